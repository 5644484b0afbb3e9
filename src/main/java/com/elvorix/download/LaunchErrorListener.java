/*
 * Receives the action a launch error dialog's button chose; the negative button sends 1.
 */
package com.elvorix.download;

public interface LaunchErrorListener {
	void onErrorAction(int action);
}
