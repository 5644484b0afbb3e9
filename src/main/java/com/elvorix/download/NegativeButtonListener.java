package com.elvorix.download;

import android.content.DialogInterface;

/**
 * The negative dialog button reports action 1 to the listener, if one is set.
 */
final class NegativeButtonListener implements DialogInterface.OnClickListener {
	private LaunchErrorListener listener;

	NegativeButtonListener(LaunchErrorListener current)
	{
		this.listener = current;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// With no listener the button only closes the dialog.
		if (this.listener != null)
		{
			this.listener.onErrorAction(1);
		}
	}
}
