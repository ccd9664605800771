/*
 * Works as AnnounceDialog2, but takes the agreement address from the public agreementUrl field and
 * copies it into userAgreementUrl on every click, before the parent handles the click.
 */
package com.elnorix.com.elnorix.third.sdk.privacy;

import android.app.Activity;
import android.view.View;

import com.elnorix.AnnounceDialog2;

/**
 * 渠道的用户协议和隐私政策弹窗: 即 AnnounceDialog2, 协议地址字段名为 agreementUrl
 */
public class AnnounceDialog extends AnnounceDialog2 {
    public String agreementUrl;

    public AnnounceDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {
        // Because the copy happens at click time, setting agreementUrl at any point before a click
        // is enough; a null agreementUrl sets userAgreementUrl to null.
        userAgreementUrl = agreementUrl;
        super.onClick(v);
    }
}
