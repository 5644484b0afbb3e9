/*
 * Declares one emulator query in binder-interface form. Stub registers itself under DESCRIPTOR, so
 * asInterface can hand the same object back when the binder is local.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The emulator check that ECService offers, written in the form AIDL generates (same process).
 */
public interface IEmulatorCheck extends IInterface {
	boolean isEmulator() throws RemoteException;

	abstract class Stub extends Binder implements IEmulatorCheck {
		private static final String DESCRIPTOR = "com.android.internal.telephony.IEmulatorCheck";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IEmulatorCheck asInterface(IBinder obj) {
			// A remote binder has no local interface, so this returns null, just as it does for a
			// null binder.
			return obj == null ? null : (IEmulatorCheck) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
