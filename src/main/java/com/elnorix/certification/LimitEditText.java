/*
 * Text field that rejects committed text unless it consists only of characters in the range U+4E00
 * to U+9FA5, showing a hint toast instead. It replaces the keyboard's input connection with a
 * wrapper whose commitText runs that check on each committed chunk before passing it on.
 */
package com.elnorix.certification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.elnorix.util.ResourceUtil;
import com.elnorix.util.ToastUtil;

public class LimitEditText extends EditText {

    /**
     * Kept so the inner wrapper can look up the hint string and show the toast.
     */
    private Context context;

    public LimitEditText (Context context) {
        super(context);
        this.context = context;
    }

    public LimitEditText (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LimitEditText (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Text the keyboard commits now passes through the wrapper's check; mutable false is
        // handed to InputConnectionWrapper as is.
        return new RealNameInputConnection(super.onCreateInputConnection(outAttrs), false);
    }

    class RealNameInputConnection extends InputConnectionWrapper implements InputConnection{

        public RealNameInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {

            // The whole chunk must match, so a commit mixing a Latin letter with an ideograph is
            // dropped entirely. An empty commit also fails, because + needs at least one
            // character. Returning false leaves the field unchanged.
            if (!text.toString().matches("[\u4e00-\u9fa5]+")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_input_realname_tip")));
                return false;
            }else {
                return super.commitText(text, newCursorPosition);
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Key events go straight to the target without the ideograph check.
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean setSelection(int start, int end) {
            return super.setSelection(start, end);
        }
    }
}
