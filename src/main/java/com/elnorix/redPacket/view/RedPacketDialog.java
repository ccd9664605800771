/*
 * Shows a full-screen, transparent dialog whose WebView loads the red packet page for the current
 * player. onCreate reads the package code, token, role id, server id and red packet id from
 * SDKSettings. It passes them through RsaUtils.getURLEncoded and Utils.getBase64 to build one
 * param query value, then loads the URL with JavaScript enabled. Window gravity and the enter
 * animation depend on the orientation at creation time, and the close button dismisses the dialog.
 */
package com.elnorix.redPacket.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;
import com.elnorix.util.RsaUtils;

public class RedPacketDialog extends Dialog implements View.OnClickListener {

    public RedPacketDialog(Context     context) {
        super(context);
        // Removing the title must be requested before any content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);


    }

    @Override
    public void onClick(View v) {

        // Only the close button registers this listener, so any click that arrives here closes the
        // dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is requested again here, still before setContentView as the window requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(ResourceUtil.getLayoutId(getContext(),"elnorix_rh_red_packet"));

        // SDKSettings values are read when the dialog is created, so they must be set before it is
        // first shown.
        final String packageCode = SDKSettings.package_code;

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);

        WebView webView=(WebView)findViewById(ResourceUtil.getId(getContext(),"content"));


        String[]    contents    = {
                packageCode,
                SDKSettings.token,
                SDKSettings.roleId,
                SDKSettings.serverId,String.valueOf(SDKSettings.redPackageId)

        };

        String urlEncoded= RsaUtils.getURLEncoded(contents);
        String param= Utils.getBase64(urlEncoded);

        // baseUrl is joined to the path with no separator added, so it must end with its own
        // slash.
        String url=SDKSettings.baseUrl+"xyx/h5_red_packet"+"?param="+param;

        // JavaScript is enabled before loadUrl so the page's scripts run on the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Orientation is read only once, here. Landscape centres the dialog and slides it in from
        // the left; any other orientation docks it at the bottom and slides it up.
        Configuration configuration = getContext().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().getAttributes().windowAnimations = ResourceUtil.getStyleId(getContext(),
                    "elnorix_red_packet_dialog_animation_enter_from_left");
        } else {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().getAttributes().windowAnimations = ResourceUtil.getStyleId(getContext(),
                    "elnorix_red_packet_dialog_animation_enter_from_bottom");
        }

        ImageButton  close=(ImageButton) findViewById(ResourceUtil.getId(getContext(), "close"));

        close.setOnClickListener(this);

    }

}
