/*
 * A plain Button subclass whose constructors add no behavior; the one-argument form passes a null
 * attribute set.
 */
package com.elnorix.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * sdk 主色调的按钮
 */
public class ColorButton extends Button {

    public ColorButton(Context context) {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
