package com.selrifen.v5.libs.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for medyo's FancyButton (not on Maven Central): the plain Button the layouts name. */
public class FancyButton extends Button {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
