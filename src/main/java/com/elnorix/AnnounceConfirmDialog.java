package com.elnorix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.elnorix.util.ResourceUtil;

/**
 * 拒绝隐私弹窗后的二次确认：返回（回到隐私弹窗）/ 退出游戏.
 */
public class AnnounceConfirmDialog extends Dialog implements View.OnClickListener {
    public String userAgreementUrl;
    public String privacyUrl;
    private Activity activity;
    private View.OnClickListener confirmListener;
    private View.OnClickListener refuseListener;

    public AnnounceConfirmDialog(Activity activity) {
        super(activity, ResourceUtil.getStyleId(activity, "elnorix_notice"));
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "elnorix_announce_confirm_dialog"));
        findViewById(ResourceUtil.getId(activity, "elnorix_announce_back")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(activity, "elnorix_announce_exit")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(activity, "elnorix_announce_user_agreement")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(activity, "elnorix_announce_privacy")).setOnClickListener(this);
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
        int id = v.getId();
        if (id == ResourceUtil.getId(activity, "elnorix_announce_back")) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        } else if (id == ResourceUtil.getId(activity, "elnorix_announce_exit")) {
            if (refuseListener != null) {
                refuseListener.onClick(v);
            }
        } else if (id == ResourceUtil.getId(activity, "elnorix_announce_user_agreement")) {
            AnnounceDialog2.openDocument(activity, AgreementDialog.class, userAgreementUrl);
        } else if (id == ResourceUtil.getId(activity, "elnorix_announce_privacy")) {
            AnnounceDialog2.openDocument(activity, PrivacyDialog2.class, privacyUrl);
        }
    }
}
