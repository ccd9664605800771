/*
 * A dialog that cannot be cancelled and routes clicks by comparing view ids with ids looked up by
 * name through ResourceUtil, so a subclass changes only the layout and the button names. Confirm
 * and refuse clicks go to listeners set by the caller. The two link views open AgreementDialog or
 * PrivacyDialog2 through DialogViewManager and, when a URL is set, switch that dialog to a WebView
 * showing it.
 */
package com.elnorix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnorix.base.BaseDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SHLog;

/**
 * 首次启动的隐私弹窗：用户协议、隐私政策的链接，同意 / 不同意两个按钮.
 * 协议地址（userAgreementUrl、privacyUrl）由调用方在 show() 之后赋值，点击链接时才读取.
 */
public class AnnounceDialog2 extends Dialog implements View.OnClickListener {
    /**
     * Public and read at click time; a null or empty value leaves the opened dialog showing its
     * own content.
     */
    public String userAgreementUrl;
    public String privacyUrl;
    private Activity activity;
    private View.OnClickListener confirmListener;
    private View.OnClickListener refuseListener;
    private final String layout;
    private final String confirmId;
    private final String refuseId;

    public AnnounceDialog2(Activity activity) {
        this(activity, "elnorix_announce_dialog2", "elnorix_announce_agree", "elnorix_announce_refuse");
    }

    /** 布局和确认、拒绝按钮的 id 由子类给出 */
    protected AnnounceDialog2(Activity activity, String layout, String confirmId, String refuseId) {
        super(activity, ResourceUtil.getStyleId(activity, "elnorix_notice"));
        this.activity = activity;
        this.layout = layout;
        this.confirmId = confirmId;
        this.refuseId = refuseId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain views for the confirm, refuse, user-agreement and privacy ids;
        // if one is missing, findViewById returns null and setOnClickListener throws.
        setContentView(ResourceUtil.getLayoutId(activity, layout));
        findViewById(ResourceUtil.getId(activity, confirmId)).setOnClickListener(this);
        findViewById(ResourceUtil.getId(activity, refuseId)).setOnClickListener(this);
        findViewById(ResourceUtil.getId(activity, "elnorix_announce_user_agreement")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(activity, "elnorix_announce_privacy")).setOnClickListener(this);
        // The back key and touches outside are ignored, so the dialog can only be left through
        // what the listeners do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setRefuseListener(View.OnClickListener listener) {
        this.refuseListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click; a view matching none of the four ids is
        // ignored.
        int id = v.getId();
        if (id == ResourceUtil.getId(activity, confirmId)) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        } else if (id == ResourceUtil.getId(activity, refuseId)) {
            if (refuseListener != null) {
                refuseListener.onClick(v);
            }
        } else if (id == ResourceUtil.getId(activity, "elnorix_announce_user_agreement")) {
            openDocument(activity, AgreementDialog.class, userAgreementUrl);
        } else if (id == ResourceUtil.getId(activity, "elnorix_announce_privacy")) {
            openDocument(activity, PrivacyDialog2.class, privacyUrl);
        }
    }

    /**
     * 打开协议页（AgreementDialog / PrivacyDialog2），有地址时在它的 WebView 里显示该地址.
     */
    static void openDocument(Activity activity, Class<?> dialogClass, String url) {
        SHLog.i("openDocument " + dialogClass.getSimpleName() + " url=" + url);
        // When this returns null, nothing else is done.
        BaseDialog document = DialogViewManager.getInstance().startDialogViewFeedbackView(activity, dialogClass);
        if (document != null && !TextUtils.isEmpty(url)) {
            Dialog view = document.getDialogView();
            // The document layout must have a WebView named "item" and views named "scrollView"
            // and "rl1". The page is shown, scrollView is hidden but keeps its space, and rl1 is
            // removed from the layout.
            WebView web = (WebView) view.findViewById(ResourceUtil.getId(activity, "item"));
            web.loadUrl(url);
            web.setVisibility(View.VISIBLE);
            view.findViewById(ResourceUtil.getId(activity, "scrollView")).setVisibility(View.INVISIBLE);
            view.findViewById(ResourceUtil.getId(activity, "rl1")).setVisibility(View.GONE);
        }
    }
}
