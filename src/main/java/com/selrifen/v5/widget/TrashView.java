/*
 * Builds the drop target as two nested frames: an inner frame padded 16 dp on every side holds a
 * 56 dp square image with the trash drawable, and this outer frame wraps that inner frame. The two
 * getters return the image and the inner frame.
 */
package com.selrifen.v5.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;

/** The drop target that hides the floating button: a padded frame around the trash image. */
public class TrashView extends FrameLayout {

    private final FrameLayout trashFrame;
    private final ImageView imageView;

    public TrashView(Context context) {
        super(context);
        int padding = Util.convertDPToPixels(context, 16);
        int size = Util.convertDPToPixels(context, 56);
        imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.com_gamota_ic_trash);
        trashFrame = new FrameLayout(context);
        trashFrame.setPadding(padding, padding, padding, padding);
        // With 16 dp of padding around a 56 dp image, the inner frame measures 88 dp on each side.
        trashFrame.addView(imageView, new LayoutParams(size, size));
        addView(trashFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getTrashFrame() {
        return trashFrame;
    }
}
