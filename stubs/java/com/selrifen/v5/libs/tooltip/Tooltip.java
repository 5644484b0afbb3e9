package com.selrifen.v5.libs.tooltip;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for ViHtarb's Tooltip (not on Maven Central): a text in a PopupWindow below its anchor,
 * shown once the anchor is attached to a window and gone when it leaves it.
 */
public final class Tooltip {
    private final PopupWindow popup;

    private Tooltip(Builder builder) {
        TextView text = new TextView(builder.anchor.getContext());
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setBackgroundColor(builder.backgroundColor);
        text.setTypeface(builder.typeface);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.cancelable);
        popup.setOutsideTouchable(builder.cancelable);
        if (builder.dismissOnClick) {
            text.setOnClickListener(v -> popup.dismiss());
        }
        builder.anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                popup.dismiss();
            }
        });
    }

    public static final class Builder {
        private final View anchor;
        private int backgroundColor;
        private int textColor;
        private Typeface typeface;
        private String text;
        private boolean cancelable;
        private boolean dismissOnClick;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Tooltip show() {
            final Tooltip tooltip = new Tooltip(this);
            anchor.post(() -> tooltip.popup.showAsDropDown(anchor));
            return tooltip;
        }
    }
}
