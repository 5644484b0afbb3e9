/*
 * Dialog button handler that, on any click, passes 0 to the stored LaunchErrorListener, or does
 * nothing when there is none.
 */
package com.elvorix.download;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	private LaunchErrorListener listener;
	
	DialogClickListener(LaunchErrorListener current)
	{
		this.listener = current;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.listener != null)
		{
			this.listener.onErrorAction(0);
		}
	}


}
