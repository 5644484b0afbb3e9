package com.elvorix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the back key, so a launcher dialog can only be left through its buttons.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// True consumes the key on both down and up; other keys pass on.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
