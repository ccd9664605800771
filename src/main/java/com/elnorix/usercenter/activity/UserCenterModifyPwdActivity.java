/*
 * Changes the signed-in user's password. The commit button stores SDKSettings.uname and the new
 * password in fields, then sends the old password, new password and confirmation text to
 * ModifyPwdPresenter. When receiveUserModifyPwd reports code 0, the new password is written to the
 * "elnorix" SharedPreferences and to the user table through UserDbHelper. The user is then sent
 * back to UserCenterActivity. Codes -1, -2 and -9 show a toast, and any other code is ignored.
 */
package com.elnorix.usercenter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorix.base.BaseActivity;
import com.elnorix.usercenter.ModifyPwdPresenter;
import com.elnorix.usercenter.ModifyPwdView;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.UserDbHelper;
import com.elnorix.util.Utils;

public class UserCenterModifyPwdActivity extends BaseActivity<ModifyPwdView, ModifyPwdPresenter> implements ModifyPwdView, View.OnClickListener {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private TextView commitView;
    private TextView accountView;

    /**
     * Both are captured when the form is submitted, so the success callback stores the values that
     * were actually sent even if the inputs are edited in the meantime.
     */
    private String uname;
    private String newPwd;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this,"elnorix_user_modify_pwd");
    }

    @Override
    protected void initViews() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this,"elnorix_modify_pwd_ing")));
        baseSetContentView(null);
        oldPwdInput = findViewById(ResourceUtil.getId(this,"et_pwd_input"));
        newPwdInput = findViewById(ResourceUtil.getId(this,"et_new_pwd_input"));
        confirmPwdInput = findViewById(ResourceUtil.getId(this,"et_confirm_new_pwd_input"));
        commitView = findViewById(ResourceUtil.getId(this,"iv_usercenter_commit"));
        accountView = findViewById(ResourceUtil.getId(this,"tv_account_number"));
        accountView.setText(SDKSettings.uname);
        commitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if(id==ResourceUtil.getId(this,"ib_center_back")){
          finish();
        }else if(id==ResourceUtil.getId(this,"iv_usercenter_commit")){
          uname = SDKSettings.uname;
          newPwd = newPwdInput.getEditableText().toString();
          // Arguments go as account, old password, new password, confirmation; whether the new and
          // confirmation texts match is not checked here.
          presenter.userModifyPwd(this,uname,oldPwdInput.getEditableText().toString(), newPwd,confirmPwdInput.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserModifyPwd(int code, String message) {
        if (code == 0) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_modify_pwd_success")));
            // Written to the private "elnorix" preferences file; commit writes synchronously on
            // this thread, unlike apply.
            SharedPreferences preferences = getSharedPreferences("elnorix", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();//获取编辑器
            editor.putString("password", newPwd);
            editor.commit();
            UserDbHelper instance = new UserDbHelper(this);
            // The row is matched by account name and stamped with the current epoch milliseconds;
            // for example, a new password it's is written as 'it''s'.
            String sql = "update user set time = '" + System.currentTimeMillis() + "',pwd = '" + escapeSql(newPwd) + "' where name = '" + escapeSql(uname) + "'";
            instance.executeSql(sql);
            Bundle bundle = new Bundle();
            bundle.putString("status","usercenter");
            Utils.startActivity(this, UserCenterActivity.class,bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (code == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_modify_pwd_fail")));
        } else if (code == -2) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_http_param_error")));
        } else if(code == -9){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_input_wrong_pwd")));
        }
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // A null value is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected ModifyPwdPresenter createPresenter() {
        return new ModifyPwdPresenter();
    }
}
