/*
 * Hosts the account hub in one of two modes, chosen in onCreate by whether the launching intent
 * carries a "url" extra. With the extra, a full-screen web page is loaded and its script can call
 * into the SDK through FloatH5Bridge. Without it, a native menu is shown and its buttons are
 * routed to onClick. onClick resolves each view id by resource name through ResourceUtil. It then
 * opens a dialog through the DialogViewManager singleton, finishes the screen, or starts
 * UserCertificationActivity with a page address in a Bundle.
 */
package com.elnorix.usercenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.elnorix.DialogViewManager;
import com.elnorix.base.BaseActivity;
import com.elnorix.floatingView.view.ProgressWebView;
import com.elnorix.usercenter.BandEmailDialog;
import com.elnorix.usercenter.BindPhoneDialog;
import com.elnorix.usercenter.CancellationVerifyDialog;
import com.elnorix.usercenter.FindPwdDialog;
import com.elnorix.usercenter.FloatH5Bridge;
import com.elnorix.usercenter.ModifyPwdDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;

public class UserCenterActivity extends Activity implements View.OnClickListener {
    private PopupWindow popupWindow = null;


    @Override
    public void onClick(View view) {
        // Each branch looks the id up by resource name, so these names must match the layout; a
        // click whose id matches no branch does nothing.
        int id = view.getId();
        // This branch and the four below pass this activity and a dialog class to the
        // DialogViewManager singleton.
        if (id == ResourceUtil.getId(this, "modify_password")) {
            DialogViewManager.getInstance().startDialogView(this, ModifyPwdDialog.class);
        } else if (id == ResourceUtil.getId(this, "bind_mobile")) {
            DialogViewManager.getInstance().startDialogView(this, BindPhoneDialog.class);
        } else if (id == ResourceUtil.getId(this, "bind_mail")) {
            DialogViewManager.getInstance().startDialogView(this, BandEmailDialog.class);
        } else if (id == ResourceUtil.getId(this, "drop_account")) {
            DialogViewManager.getInstance().startDialogView(this, CancellationVerifyDialog.class);
        } else if (id == ResourceUtil.getId(this, "find_password")) {
            DialogViewManager.getInstance().startDialogView(this, FindPwdDialog.class);
        } else if (id == ResourceUtil.getId(this, "back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "bt_gift")) {
            popupWindow.dismiss();
        } else if (id == ResourceUtil.getId(this, "bt_forum")) {
            popupWindow.dismiss();
        } else if (id == ResourceUtil.getId(this, "bt_prefecture")) {
            popupWindow.dismiss();
        } else if (id == ResourceUtil.getId(this, "iv_certification")) {
            // The param value is built from game id, channel id and token, run through
            // RsaUtils.getDecodeParams and then Utils.getBase64, and appended to
            // SDKSettings.baseUrl.
            Bundle bundle = new Bundle();
            bundle.putString("url",SDKSettings.baseUrl + "userExt/act_realname?param=" + Utils.getBase64(RsaUtils.getDecodeParams(new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token})));
            Utils.startActivity(this, UserCertificationActivity.class,bundle);

        } else if (id == ResourceUtil.getId(this, "iv_custody")) {
            // Starts the same UserCertificationActivity as the certification branch; only the
            // fixed url placed in the bundle differs.
            Bundle bundle = new Bundle();
            bundle.putString("url","http://wap.example/parent/?hidetop=1");
            Utils.startActivity(this, UserCertificationActivity.class,bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before either setContentView call below, otherwise the
        // framework throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //设置系统UI
        int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
        // The new bits are ORed into the current flags so bits already set are kept; the layout
        // extends under the status and navigation bars while both are hidden.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);// set systemui flag
        String url = getIntent().getStringExtra("url");
        // A non-null url selects web mode, and the return below means none of the native menu
        // listeners are attached in that case.
        if (url != null) {
            //悬浮菜单的网页, 网页通过shFloatViewJSFunction打开sdk的弹窗
            setContentView(ResourceUtil.getLayoutId(this, "elnorix_user_gift"));
            ProgressWebView webView = findViewById(ResourceUtil.getId(this, "wb_user_info"));
            // JavaScript must be enabled or the page cannot call the bridge object registered on
            // the next lines.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new BaseActivity.SiteWebViewClient(url));
            webView.addJavascriptInterface(new FloatH5Bridge(this), "shFloatViewJSFunction");
            // The token is appended with "&", so the passed url is expected to carry a query
            // already; for example "...?a=1" becomes "...?a=1&tokenid=" followed by the token.
            webView.loadUrl(url + "&tokenid=" + SDKSettings.token);
            return;
        }
        setContentView(ResourceUtil.getLayoutId(this,"elnorix_user_center"));

        // Each id listed here must exist in the user-center layout, because a null from
        // findViewById would throw on setOnClickListener.
        findViewById(ResourceUtil.getId(this,"find_password")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this,"modify_password")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this,"bind_mail")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this,"bind_mobile")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this,"drop_account")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this,"back")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this,"iv_certification")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this,"iv_custody")).setOnClickListener(this);

    }


}
