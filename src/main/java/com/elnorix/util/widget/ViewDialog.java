/*
 * A title-less Dialog that takes a layout resource as its content and then lets a ViewConverter
 * bind the views. showDialogView does the same and also shows the dialog. The id-based helpers
 * look views up in that content.
 */
package com.elnorix.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 以布局为内容的对话框: 加载布局后交给 ViewConverter 绑定视图
 */
public class ViewDialog extends Dialog {

    public interface ViewConverter {
        void onConvert(Context context, ViewDialog dialog);
    }

    public ViewDialog(Context context) {
        super(context);
        // The feature request has to precede setContentView, which setDialogView calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ViewDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** 加载布局, 绑定视图并显示 */
    public void showDialogView(Context context, int layoutId, ViewConverter converter) {
        setDialogView(context, layoutId, converter);
        show();
    }

    /** 加载布局并绑定视图, 不显示 */
    public Dialog setDialogView(Context context, int layoutId, ViewConverter converter) {
        setContentView(layoutId);
        // Runs after setContentView, so the converter can reach the layout's views through
        // getView.
        if (converter != null) {
            converter.onConvert(context, this);
        }
        return this;
    }

    public void dismissDialogView() {
        // The check makes a call on a dialog that is not showing do nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // Unchecked cast to whatever type the caller assigns to, so a wrong type fails with
        // ClassCastException at the caller. An unknown id returns null, which makes the setters
        // below throw NullPointerException.
        return (T) findViewById(id);
    }

    public void setInVisible(int id) {
        getView(id).setVisibility(View.INVISIBLE);
    }

    public void setGone(int id) {
        getView(id).setVisibility(View.GONE);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
