/*
 * A single-line TextView that scrolls overflowing text without end. It uses marquee ellipsizing
 * with a repeat limit of -1 (unlimited), and isFocused always reports true so the marquee runs
 * without the view taking focus.
 */
package com.elnorix.util.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字: 总是处于焦点状态, 使文字滚动
 */
public class MarqueTextView extends TextView {

    public MarqueTextView(Context context) {
        this(context, null);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
