package com.elvorix.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image view as high as its parent allows, its width following the image's aspect ratio.
 */
public class ResizableImageView extends ImageView {
	public ResizableImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// With no drawable or no intrinsic height there is no aspect ratio, so normal measuring
		// applies.
		if (d == null || d.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The width spec is ignored. For example, height 600 and a 400x300 image give a width of
		// ceil(600*400/300) = 800.
		setMeasuredDimension((int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight()), height);
	}
}
