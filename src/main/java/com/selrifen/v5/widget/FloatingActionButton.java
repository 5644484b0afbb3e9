package com.selrifen.v5.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selrifen.v5.commons.Util;

/**
 * The floating button's frame: its content view at a fixed size (40 dp small, else 56 dp). It takes
 * every touch and click itself, and build() leaves it without a parent: the caller adds it to a
 * window.
 */
public class FloatingActionButton extends FrameLayout {

    /**
     * The content view is added first, so it is this frame's only child and fills a square of the
     * given pixel size.
     */
    public FloatingActionButton(Context context, View contentView, boolean small) {
        super(context);
        int size = Util.convertDPToPixels(context, small ? 40 : 56);
        addView(contentView, new LayoutParams(size, size));
        contentView.setOnClickListener(new OnClickListener() { // a click on the content is one on the button
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    /**
     * Returning true keeps every touch from the content view; its click listener fires only
     * through a direct performClick on it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;
        private boolean small;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView, boolean small) {
            this.contentView = contentView;
            this.small = small;
            return this;
        }

        /**
         * Call setContentView first: with no content view the constructor gets null.
         */
        public FloatingActionButton build() {
            return new FloatingActionButton(activity, contentView, small);
        }
    }
}
