/*
 * Hands the first element of the shared result array to the connection's launcher as the emulator
 * check outcome.
 */
package com.elvorix.common;

final class EmulatorResultTask implements Runnable {
	private EmulatorCheckConnection connection;
	private Integer[] result;

	EmulatorResultTask(EmulatorCheckConnection connection, Integer[] result) {
		this.connection = connection;
		this.result = result;
	}

	public final void run() {
		this.connection.launcher.onEmulatorCheckDone(this.result[0]);
	}
}
