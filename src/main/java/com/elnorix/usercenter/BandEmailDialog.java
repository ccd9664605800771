/*
 * Full-screen dialog for binding an email to an account. It prefills the account from the
 * "username" preference and hands the three field values to BandEmailPresenter on commit. It shows
 * the outcome when the presenter calls receiveUserBandEmail with the server state. Field
 * references are set in onConvertView, so onClick and the result handler rely on that having run
 * first. "close" finishes the hosting Activity as well as dismissing the dialog, while "back" only
 * dismisses.
 */
package com.elnorix.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnorix.base.BaseDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

public class BandEmailDialog extends BaseDialog<BandEmailView, BandEmailPresenter> implements BandEmailView, View.OnClickListener {
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText emailEdit;

    public BandEmailDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "elnorix_fullscreen_dialog"));
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by name through ResourceUtil on each click rather than taken from
        // a generated R class.
        if (v.getId() == ResourceUtil.getId(getViewContext(), "back")) {
            dismissDialogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "close")) {
            // The cast assumes the view context is an Activity; the null check only covers a null
            // context.
            Activity activity = (Activity) getViewContext();
            if (activity != null) {
                activity.finish();
            }
            dismissDialogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            // Validation is left to the presenter; the raw edit text is passed even when empty.
            presenter.userBandEmail(getViewContext(), accountEdit.getEditableText().toString(), pwdEdit.getEditableText().toString(), emailEdit.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserBandEmail(int state, String msg) {
        // State 0 is success: a tip dialog is shown, and on confirm the password and email fields
        // are cleared while the account stays filled in.
        if (state == 0) {
            final TipDialog.Builder builder = new TipDialog.Builder(getViewContext());
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.dialogDismiss();
                    pwdEdit.setText(null);
                    emailEdit.setText(null);
                }
            });
            builder.Create().show();
        } else if (state == 1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_email_fail_1")));
        } else if (state == -7) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_email_fail_7")));
        } else if (state == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_email_fail_8")));
        } else if (state == -9) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_email_fail_9")));
        } else {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_email_fail_fu1")));
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_user_center_band_email_dialog");
    }


    @Override
    protected BandEmailPresenter createPresenter() {
        return new BandEmailPresenter();
    }

    @Override
    protected void onConvertView(ViewDialog viewHolder) {
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "back")).setOnClickListener(this);
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit")).setOnClickListener(this);
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "close")).setOnClickListener(this);
        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        pwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        // The email field is looked up under the id "new_pwd_edit", so the layout must define that
        // id for it.
        emailEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));

        // Prefills only when a non-empty username is stored, leaving the layout's default
        // otherwise.
        String username = Utils.getSharedPreferences(getViewContext(), "elnorix", "username");
        if (!TextUtils.isEmpty(username)) {
            accountEdit.setText(username);
        }
    }
}
