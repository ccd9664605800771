/*
 * Dialog that collects account, password, phone number and verification code and hands them to
 * BindPhonePresenter, which reports back through the two receive callbacks. onConvertView binds
 * the widgets and the shared click listener, then builds a single tab. onClick routes by view id
 * to the code request, the bind request, or back to the account-password dialog. A successful code
 * request disables the code button and starts a 60-second countdown that labels it with the
 * seconds left, and the countdown's onFinish re-enables it. A successful bind stops the countdown
 * and dismisses the dialog.
 */
package com.elnorix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elnorix.base.BaseDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.widget.ViewDialog;

public class BindMobileDialog extends BaseDialog<BindPhoneView, BindPhonePresenter>
        implements BindPhoneView, View.OnClickListener {

    private Button confirmButton;
    private TextView getVerifyCodeView;
    private EditText accountField;
    private EditText passwordField;
    private EditText mobileField;
    private EditText verifyCodeField;
    private ImageButton closeButton;
    private TabHost tabHost;
    /**
     * Runs for 60000 ms in 1000 ms steps, and onTick shows whole seconds left, e.g. 59999 ms shows
     * "59s". The null checks guard against the label not being bound.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            try {
                if (getVerifyCodeView != null) {
                    getVerifyCodeView.setEnabled(true);
                    getVerifyCodeView.setText(ResourceUtil.getStringId(getViewContext(), "elnorix_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getVerifyCodeView != null) {
                    getVerifyCodeView.setText(millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public BindMobileDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "elnorix_dialog"));
    }

    private void stopCountdown() {
        if (countDownTimer != null) {
            // onFinish is called directly so the code button is re-enabled and its label reset,
            // because cancel() alone does not invoke onFinish.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_new_bind_mobile_view");
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Ids are resolved by name at runtime through ResourceUtil, so this is an if chain rather
        // than a switch on constants.
        if (id == ResourceUtil.getId(getViewContext(), "confirm")) {
            String mobile = mobileField.getText().toString();
            String account = accountField.getText().toString();
            String password = passwordField.getText().toString();
            String code = verifyCodeField.getText().toString();

            // The raw field text is passed on as typed, and the outcome arrives later in
            // receiveUserBandPhone.
            presenter.userBandPhone(getViewContext(), account, password, mobile, code);
        } else if (id == ResourceUtil.getId(getViewContext(), "get_verify_code")) {
            String mobile = mobileField.getText().toString();
            String account = accountField.getText().toString();
            String password = passwordField.getText().toString();

            presenter.userBandPhoneGetCode(getViewContext(), account, password, mobile);
        } else if (id == ResourceUtil.getId(getViewContext(), "close")) {
            // Closing reopens the account-password dialog before dismissing this one.
            DialogViewManager.getInstance().startDialogView(getViewContext(), AccountPwdDialog.class);
            dismissDialogView();
        }
    }

    @Override
    public void receiveUserBandPhone(int errorCode, String extra) {
        // 0 means bound and -1 shows a failure toast; any other code gives no feedback.
        if (errorCode == 0) {
            ToastUtil.show(getViewContext()
                    , getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_phone_success")));
            stopCountdown();
            dismissDialogView();
        } else if (errorCode == -1) {
            ToastUtil.show(getViewContext()
                    , getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_phone_fail")));
        }
    }

    @Override
    public void receiveUserBandPhoneGetCode(int errorCode, String extra) {
        if (errorCode == 0) {
            // Disabling the label blocks repeat requests until the timer's onFinish. The text is
            // set to "60s" at once, before the timer's first tick replaces it.
            getVerifyCodeView.setEnabled(false);
            getVerifyCodeView.setText("60s");
            countDownTimer.start();
        } else if (errorCode == -1) {
            ToastUtil.show(getViewContext()
                    , getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_get_phone_code_fail")));
        } else if (errorCode == -7) {
            ToastUtil.show(getViewContext()
                    , getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_phone_hasband")));
        } else if (errorCode == -8) {
            ToastUtil.show(getViewContext()
                    , getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_account_hasband")));
        } else if (errorCode == -9) {
            ToastUtil.show(getViewContext()
                    , getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_pwd_error")));
        }
    }

    private void initTabs(ViewDialog dialog) {
        // The cast requires the view context to be an Activity; any other Context throws
        // ClassCastException here.
        LayoutInflater mInflater = ((Activity) getViewContext()).getLayoutInflater();
        tabHost = (TabHost) dialog.getView(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost is found by id rather than hosted in a
        // TabActivity.
        tabHost.setup();
        View tabView = mInflater.inflate(
                ResourceUtil.getLayoutId(getViewContext(), "elnorix_tabhost_tab_layout"), null);
        TextView tab = (TextView) tabView.findViewById(ResourceUtil.getId(getViewContext(), "title"));
        // The tab label is a Unicode-escaped literal rather than a string resource.
        tab.setText("\u7ed1\u5b9a\u624b\u673a");
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tabView)
                .setContent(ResourceUtil.getId(getViewContext(), "tab1")));
        // With a single tab, index 0 gets the visible underline and the dark title color.
        selectTab(0);
    }

    @Override
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter();
    }

    @Override
    protected void onConvertView(ViewDialog viewDialog) {
        Context context = getViewContext();
        accountField = (EditText) viewDialog.getView(ResourceUtil.getId(context, "account"));
        passwordField = (EditText) viewDialog.getView(ResourceUtil.getId(context, "password"));
        verifyCodeField = (EditText) viewDialog.getView(ResourceUtil.getId(context, "verify_code"));
        confirmButton = (Button) viewDialog.getView(ResourceUtil.getId(context, "confirm"));
        getVerifyCodeView = (TextView) viewDialog.getView(ResourceUtil.getId(context, "get_verify_code"));
        mobileField = (EditText) viewDialog.getView(ResourceUtil.getId(context, "mobile"));
        closeButton = (ImageButton) viewDialog.getView(ResourceUtil.getId(context, "close"));
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        getVerifyCodeView.setOnClickListener(this);
        // Not cancelable, so back press and outside touches do not dismiss it; the close button is
        // the way out.
        setCancelable(false);
        initTabs(viewDialog);
    }

    /**
     * Highlights the tab at index by showing its underline and setting its title to #222222. Every
     * other tab hides its underline (INVISIBLE keeps the space) and gets #868686. Each tab
     * indicator must contain views with the ids underline and title, or findViewById returns null
     * and this throws.
     */
    private void selectTab(int index) {
        TabWidget tabWidget = tabHost.getTabWidget();
        int count = tabWidget.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabWidget.getChildAt(i);

            ImageView underline = (ImageView) child.findViewById(
                    ResourceUtil.getId(getViewContext(), "underline"));
            underline.setVisibility(index == i ? View.VISIBLE : View.INVISIBLE);

            TextView title = (TextView) child.findViewById(
                    ResourceUtil.getId(getViewContext(), "title"));
            title.setTextColor(Color.parseColor(index == i ? "#222222" : "#868686"));
        }
    }
}
