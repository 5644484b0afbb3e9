package com.elvorix.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Progress bar image: the level of its drawable (a clip drawable) shows the progress.
 */
public class GameProgressBar extends ImageView {
	public GameProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 0..100 becomes the drawable level 0..10000
	public void setProgress(int progress) {
		// Level 10000 shows the full clip. For example, 50 gives 5000, half shown. Nothing clamps
		// input outside 0..100.
		setImageLevel(progress * 100);
	}
}
