/*
 * Presenter that validates a password-change form, sends it through LoginApi with a progress tip,
 * and forwards the server reply for user/pwd_change to the attached ModifyPwdView. Checks run in a
 * fixed order and stop at the first failure with a toast.
 */
package com.elnorix.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.elnorix.base.BasePresenter;
import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.ToastUtil;

public class ModifyPwdPresenter extends BasePresenter<ModifyPwdView> {
	private LoginApi userService = new UserRequestFactory();
	
	@Override
	protected void onRequestResult(String url, int resultCode, String msg,
			String data) {
		// Replies for other URLs are ignored; the view may have detached while the request ran,
		// hence the null check.
		if(url.equals("user/pwd_change")){
			if(getView() != null){
				getView().receiveUserModifyPwd(resultCode,msg);
			}
		}
	}
	
	/**
	 * 用户修改密码
	 * @param context
	 * @param account
	 * @param oldPwd
	 * @param newPwd
	 * @param confirmPwd
	 */
	public void userModifyPwd(Context context,String account,String oldPwd,String newPwd,String confirmPwd){
		// Nothing happens, not even a toast, when checkGameConfig returns false.
		if(checkGameConfig(context)){
			if(TextUtils.isEmpty(account)){
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_account")));
				return;
			}
			if(TextUtils.isEmpty(oldPwd)){
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_modify_pwd_old_null")));
				return;
			}
			if(TextUtils.isEmpty(newPwd)){
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_modify_pwd_new_null")));
				return;
			}
			// The new password must be 6 to 15 characters inclusive, e.g. 'abc12' (5) or any
			// 16-character one is rejected.
			if(newPwd.length()<6 || newPwd.length()>15){
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_regist_pwd_error")));
				return;
			}
			if(TextUtils.isEmpty(confirmPwd)){
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_modify_pwd_confirm_null")));
				return;
			}
			if(!confirmPwd.equals(newPwd)){
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_modify_pwd_confirm_err")));
				return;
			}
			// Only the account, old and new password go into the parameters; confirmPwd is used
			// solely for the equality check above.
			String params = RsaUtils.getRegisterAndLoginParams(null,new String[]{account,oldPwd,newPwd}, null,true);
			// 设置请求的API及参数并发送请求
			sendRequestWithTip(userService.userModifyPwd(params),context.getString(ResourceUtil.getStringId(context, "elnorix_modify_pwd_ing")));
		}
	}
}
