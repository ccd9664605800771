/*
 * Full-screen dialog for recovering a password with an account plus an email or phone, wired to
 * FindPasswordPresenter through BaseDialog. onConvertView binds the views and prefills the saved
 * account. The commit button hands both fields to the presenter, and the presenter answers through
 * receiveUserFindPwd. The contact typed at commit time is kept in a field so the reply can pick
 * the email or the phone message.
 */
package com.elnorix.usercenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorix.base.BaseDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

public class FindPwdDialog extends BaseDialog<FindPwdView,FindPasswordPresenter> implements FindPwdView, OnClickListener{
	private EditText accountEdit;
	private EditText contactEdit;
	private ImageView backImage;
	private Button commitButton;
    private TextView phoneText;//手机号
	private TextView tipText;//填写手机或者邮箱号
    /**
     * Contact captured on the last commit; receiveUserFindPwd reads it, so it must be set before a
     * result arrives.
     */
    private String contact;
    public FindPwdDialog(Context context) {
        super(context,ResourceUtil.getStyleId(context, "elnorix_fullscreen_dialog"));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(),"elnorix_user_center_find_pwd_dialog");
    }
    
    @Override
    protected void onConvertView(ViewDialog viewDialog) {
        backImage = (ImageView) viewDialog.getView(ResourceUtil.getId(getViewContext(), "back"));
        commitButton = (Button) viewDialog.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));
        commitButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
		viewDialog.getView(ResourceUtil.getId(getViewContext(), "close")).setOnClickListener(this);
        accountEdit = (EditText) viewDialog.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        contactEdit = (EditText) viewDialog.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));
        phoneText = (TextView) viewDialog.getView(ResourceUtil.getId(getViewContext(),"tv_phone_text"));
		tipText = (TextView) viewDialog.getView(ResourceUtil.getId(getViewContext(),"tv_findpwd_tip"));
        // The layout starts with email wording; when email is hidden, the label, hint and tip
        // switch to phone-only text.
        if(!SDKSettings.isShowEmail){
            phoneText.setText(ResourceUtil.getStringId(getViewContext(),"elnorix_phone"));
            contactEdit.setHint(ResourceUtil.getStringId(getViewContext(),"elnorix_phone_input"));
            tipText.setText(ResourceUtil.getStringId(getViewContext(),"elnorix_tip_find_pwd_tip"));
        }
        // Prefills the account last stored in the elnorix preferences under username, so the user
        // usually only types the contact.
        accountEdit.setText(Utils.getSharedPreferences(getViewContext(), "elnorix", "username"));
    }

    @Override
    public void onClick(View v) {
        // Close also ends the host screen, but only when it is UserCenterActivity, matched by
        // class name; back just dismisses the dialog.
        if(v.getId() == ResourceUtil.getId(getViewContext(), "close")){
            Activity activity = (Activity) getViewContext();
            if(activity != null && activity.getClass().getName().equals("com.elnorix.usercenter.activity.UserCenterActivity")){
                activity.finish();
            }
            dismissDialogView();
        }else  if(v.getId() == ResourceUtil.getId(getViewContext(), "back")){
            dismissDialogView();
        }else if(v.getId() == ResourceUtil.getId(getViewContext(), "usercenter_commit")){
            // Stored before the request so the result handler can tell email from phone.
            contact = contactEdit.getEditableText().toString();
            presenter.userFindPwd(getViewContext(),accountEdit.getEditableText().toString(),contact);
        }
    }
    @Override
    public void receiveUserFindPwd(int code, String msg) {
		// Only code 0 closes the dialog; -1, -2, -10 and -11 each toast their own error, and any
		// other code does nothing visible.
		if(code == 0){
            if(contact.contains("@")){
                ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_mail")));
            }else{
                ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_phone")));
            }
			dismissDialogView();
		}else if(code == -1){
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_fail")));
        }else if(code == -2){
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_param_error")));
		}else if(code == -10){
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_email_error")));
        }else if(code == -11){
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_phone_error")));
        }
    }

    @Override
    protected FindPasswordPresenter createPresenter() {
        return new FindPasswordPresenter();
    }
}
