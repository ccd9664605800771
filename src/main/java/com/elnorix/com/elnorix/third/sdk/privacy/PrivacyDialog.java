/*
 * Works as AnnounceConfirmDialog, but takes the agreement address from the public agreementUrl
 * field and copies it into userAgreementUrl on every click, before the parent handles it.
 */
package com.elnorix.com.elnorix.third.sdk.privacy;

import android.app.Activity;
import android.view.View;

import com.elnorix.AnnounceConfirmDialog;

/**
 * 渠道的拒绝协议确认弹窗: 即 AnnounceConfirmDialog, 协议地址字段名为 agreementUrl
 */
public class PrivacyDialog extends AnnounceConfirmDialog {
    public String agreementUrl;

    public PrivacyDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {
        // The copy happens at click time, so agreementUrl can be set any time before a click; a
        // null value sets userAgreementUrl to null.
        userAgreementUrl = agreementUrl;
        super.onClick(v);
    }
}
