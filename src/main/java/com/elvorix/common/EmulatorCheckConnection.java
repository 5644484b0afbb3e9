/*
 * Asks a bound emulator-check service whether the device is an emulator, then hands the answer to
 * the launcher's UI thread through EmulatorResultTask. The answer travels in a one-element array
 * holding 1 for an emulator, 0 for a real device, or -1 when the binder gives no interface or the
 * remote call fails.
 */
package com.elvorix.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.internal.telephony.IEmulatorCheck;
import com.elvorix.AppContext;
import com.elvorix.download.AppLog;

final class EmulatorCheckConnection implements ServiceConnection {
	final JamLaunchActivity launcher;

	EmulatorCheckConnection(JamLaunchActivity launcher) {
		this.launcher = launcher;
	}

	public final void onServiceConnected(ComponentName names, IBinder binder) {
		IEmulatorCheck check = IEmulatorCheck.Stub.asInterface(binder);

		final Integer[] emulatorInfo = new Integer[] { Integer.valueOf(-1) };
		if (check != null) {
			try {
				emulatorInfo[0] = Integer.valueOf(check.isEmulator() ? 1 : 0);

				this.launcher.unbindService(this);
			} catch (RemoteException e) {
				// A failed remote call also records -1 in the shared AppContext value before the
				// result task runs.
				AppContext.emulatorInfo = -1;
				AppLog.warn("ECService crash:" + e.toString());
			}
		}
		// Posted even after a failure, so the launcher always receives a value.
		this.launcher.runOnUiThread(new EmulatorResultTask(this, emulatorInfo));
	}

	public final void onServiceDisconnected(ComponentName component) {
	}
}
