/*
 * Two-step account-closure dialog. In step one (panel ll1), the entered account and password are
 * checked by the presenter only for being non-empty. A positive check switches to step two (panel
 * ll2), where the agreement box must be ticked before the presenter sends the user/close request.
 * Credentials are captured into fields at step one, and step two reuses them. The server reply
 * returns through onRequestResult to receiveUserCancellationConfirm. On success the hosting
 * Activity is finished, so the dialog's context must be an Activity.
 */
package com.elnorix.usercenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnorix.base.BaseDialog;
import com.elnorix.base.BasePresenter;
import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

/**
 * 用户中心-注销账号
 * 第一步填写账号密码，第二步阅读注销须知并确认，确认后请求 user/close
 */
public class CancellationVerifyDialog extends BaseDialog<CancellationConfirmView, CancellationVerifyDialog.CancellationPresenter>
        implements CancellationAccountCheckView, CancellationConfirmView, View.OnClickListener {
    private EditText accountEdit;
    private EditText pwdEdit;
    private CheckBox agreeCheckBox;
    /**
     * Kept so showStep can toggle the panels; showStep therefore works only after onConvertView
     * has set it.
     */
    private ViewDialog viewDialog;
    /**
     * Filled when the step-one confirm is tapped; step two sends these stored values, not the
     * current text.
     */
    private String account;
    private String password;

    public CancellationVerifyDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "elnorix_fullscreen_dialog"));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_user_center_cancellation_dialog");
    }

    @Override
    protected CancellationPresenter createPresenter() {
        return new CancellationPresenter();
    }

    @Override
    protected void onConvertView(ViewDialog viewHolder) {
        viewDialog = viewHolder;
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "back")).setOnClickListener(this);
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "close")).setOnClickListener(this);
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "cancellation_confirm")).setOnClickListener(this);
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "cancellation_cancel")).setOnClickListener(this);
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "confirm_cancellation")).setOnClickListener(this);
        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        pwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "pwd_edit"));
        agreeCheckBox = (CheckBox) viewHolder.getView(ResourceUtil.getId(getViewContext(), "checkbox"));

        // The in-memory user name wins; saved preferences are used only when it is empty.
        String username = SDKSettings.uname;
        if (TextUtils.isEmpty(username)) {
            username = Utils.getSharedPreferences(getViewContext(), "elnorix", "username");
        }
        if (!TextUtils.isEmpty(username)) {
            accountEdit.setText(username);
        }
        showStep(1);
    }

    /**
     * 1: 账号校验页  2: 注销确认页
     */
    private void showStep(int step) {
        // Any step other than 1 or 2 hides both panels.
        viewDialog.getView(ResourceUtil.getId(getViewContext(), "ll1")).setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        viewDialog.getView(ResourceUtil.getId(getViewContext(), "ll2")).setVisibility(step == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(getViewContext(), "back")) {
            dismissDialogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "close")) {
            Activity activity = (Activity) getViewContext();
            if (activity != null) {
                activity.finish();
            }
            dismissDialogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "cancellation_confirm")) {
            account = accountEdit.getEditableText().toString();
            password = pwdEdit.getEditableText().toString();
            presenter.userCancellationAccountCheck(getViewContext(), account, password);
        } else if (id == ResourceUtil.getId(getViewContext(), "cancellation_cancel")) {
            // Returns to step one without clearing the stored account and password.
            showStep(1);
        } else if (id == ResourceUtil.getId(getViewContext(), "confirm_cancellation")) {
            // Unticked agreement shows a hint and sends nothing.
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_cancellation_hint_agreement_hint")));
                return;
            }
            presenter.userCancellationConfirm(getViewContext(), account, password);
        }
    }

    @Override
    public void receiveUserCancellationAccountCheck(int code, String msg) {
        // Code 0 moves to step two; any other code shows a generic account tip and stays on step
        // one.
        if (code == 0) {
            showStep(2);
        } else {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_cancellation_account_tip")));
        }
    }

    @Override
    public void receiveUserCancellationConfirm(int code, String msg) {
        // 0 shows success, finishes the Activity and closes. -9 reports a wrong password and
        // returns to step one, where confirming again re-captures the credentials. -2 reports a
        // parameter error. Any other code shows the server message when one is present.
        if (code == 0) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_cancellation_success_text")));
            Activity activity = (Activity) getViewContext();
            if (activity != null) {
                activity.finish();
            }
            dismissDialogView();
        } else if (code == -9) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_input_wrong_pwd")));
            showStep(1);
        } else if (code == -2) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_http_param_error")));
        } else if (code != -101 && !TextUtils.isEmpty(msg)) {
            // -101 为网络失败，BasePresenter 已提示
            ToastUtil.show(getViewContext(), msg);
        }
    }

    /**
     * 注销账号的请求
     */
    public static class CancellationPresenter extends BasePresenter<CancellationConfirmView> {
        /**
         * Typed on CancellationConfirmView. The account-check callback lives on a second
         * interface, reached by an instanceof test.
         */
        private LoginApi loginApi = new UserRequestFactory();

        @Override
        protected void onRequestResult(String key, int state, String msg, String response) {
            // Only the user/close reply is handled; other keys are ignored, and a detached view
            // drops the reply.
            if (key.equals("user/close")) {
                if (getView() != null) {
                    getView().receiveUserCancellationConfirm(state, msg);
                }
            }
        }

        /** 账号和密码都已填写, 否则提示 */
        private boolean filled(Context context, String account, String password) {
            // Account is checked first, so with both fields empty only the account toast appears.
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_cancellation_error_text_account_empty")));
                return false;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_cancellation_error_text_password_empty")));
                return false;
            }
            return true;
        }

        /**
         * 校验账号密码都已填写
         */
        public void userCancellationAccountCheck(Context context, String account, String password) {
            // Purely local: no request is sent. A null view or one not implementing the check
            // interface fails instanceof, so nothing happens.
            if (filled(context, account, password) && getView() instanceof CancellationAccountCheckView) {
                ((CancellationAccountCheckView) getView()).receiveUserCancellationAccountCheck(0, "");
            }
        }

        /**
         * 确认注销：user/close
         */
        public void userCancellationConfirm(Context context, String account, String password) {
            // The request goes out only when checkGameConfig returns true.
            if (checkGameConfig(context)) {
                // Keys are game id, channel id and login token; contents are the step-one account
                // and password; no tails are passed.
                String keys[] = new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token};
                String contents[] = new String[]{account, password};
                String data = RsaUtils.getRegisterAndLoginParams(keys, contents, null, true);
                // The reply comes back under key user/close to onRequestResult.
                sendRequestWithTip(loginApi.userCancellation(data), context.getString(ResourceUtil.getStringId(context, "elnorix_cancellation_applying")));
            }
        }
    }
}
