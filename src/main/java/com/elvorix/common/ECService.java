/*
 * Bound service that answers the launcher's emulator query. onBind returns the one binder created
 * with the service. Its isEmulator is true as soon as a build field matches one of the listed
 * markers or either qemu device file exists, and false otherwise.
 */
package com.elvorix.common;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.android.internal.telephony.IEmulatorCheck;

import java.io.File;

/**
 * Answers the launcher's emulator check from the build properties and the qemu device files.
 */
public class ECService extends Service {
	private final IEmulatorCheck.Stub binder = new IEmulatorCheck.Stub() {
		public boolean isEmulator() {
			return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
					|| Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk")
					|| new File("/dev/qemu_pipe").exists() || new File("/dev/socket/qemud").exists();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
