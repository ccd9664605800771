/*
 * Full-screen dialog for changing the password. On commit it passes the four fields to
 * ModifyPwdPresenter. When the presenter reports success, it updates the locally stored
 * credentials for that account. The account and new password are captured into fields at commit
 * time, so the result handler writes exactly what was submitted even if the inputs change while
 * the request runs. Field references come from onConvertView, which must run before any click.
 */
package com.elnorix.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnorix.base.BaseDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.UserDbHelper;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

public class ModifyPwdDialog extends BaseDialog<ModifyPwdView, ModifyPwdPresenter>
        implements ModifyPwdView, View.OnClickListener {
    private ImageView backButton;
    private EditText accountEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    /**
     * Set on each commit and read in receiveUserModifyPwd; null until the first commit.
     */
    private String account,newPassword;

    public ModifyPwdDialog(Context context) {
        super(context,ResourceUtil.getStyleId(context,"elnorix_fullscreen_dialog"));
    }

    @Override
    protected ModifyPwdPresenter createPresenter() {
        return new ModifyPwdPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_user_center_modify_pwd_dialog");
    }

    @Override
    public void onClick(View v) {
        // "close" also finishes the hosting Activity; "back" only dismisses the dialog.
        if (v.getId() == ResourceUtil.getId(getViewContext(), "close")) {
            Activity activity=(Activity)getViewContext();
            if(activity!=null){
                activity.finish();
            }
            dismissDialogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "back")) {
            dismissDialogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
                account=accountEdit.getEditableText().toString();
                newPassword=newPwdEdit.getEditableText().toString();
                // The old and confirm passwords are passed through without being kept in fields.
                presenter.userModifyPwd(getViewContext(), account, oldPwdEdit.getEditableText().toString(),
                        newPassword, confirmPwdEdit.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserModifyPwd(int state, String msg) {
        if (state == 0) {
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_modify_pwd_success")));
            //获取本地文件时候，修改本地保存的密码信息
            SharedPreferences.Editor sharedPreferencesEdit = getViewContext().getSharedPreferences("elnorix",Context.MODE_PRIVATE).edit();
            sharedPreferencesEdit.putString("password", newPassword);
            sharedPreferencesEdit.commit();
            // Both values go through sqlEscapeString, which wraps them in single quotes and
            // doubles embedded quotes. The time is the current epoch milliseconds as a quoted
            // string, such as '1700000000000'. Only rows whose name equals the submitted account
            // change; if none match, nothing is updated.
            new UserDbHelper(getViewContext()).executeSql("update user set time = '" + System.currentTimeMillis() + "',pwd = " + DatabaseUtils.sqlEscapeString(newPassword) + " where name = " + DatabaseUtils.sqlEscapeString(account));
            dismissDialogView();
        } else if (state == -1) {
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_modify_pwd_fail")));
        } else if (state == -2) {
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_http_param_error")));
        } else if (state == -9) {
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_input_wrong_pwd")));
        }
    }

    @Override
    protected void onConvertView(ViewDialog viewHolder) {
        backButton = (ImageView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "back"));
        backButton.setOnClickListener(this);
        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        oldPwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        newPwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
        confirmPwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));

        viewHolder.getView(ResourceUtil.getId(getViewContext(), "close")).setOnClickListener(this);
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit")).setOnClickListener(this);

        // Prefills only when a non-empty username is saved.
        String username = Utils.getSharedPreferences(getViewContext(), "elnorix", "username");
        if (!TextUtils.isEmpty(username)) {
            accountEdit.setText(username);
        }
    }
}
