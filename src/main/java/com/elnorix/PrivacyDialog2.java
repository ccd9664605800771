/*
 * Shows the privacy page inside a BaseDialog. When the config file has a PRIVACY_URL, a web view
 * loads it and the scroll view and the rl1 block are hidden; otherwise the layout's own content
 * stays in place. The back button closes the dialog, and no presenter is created.
 */
package com.elnorix;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elnorix.base.BaseDialog;
import com.elnorix.base.BasePresenter;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

public class PrivacyDialog2 extends BaseDialog implements View.OnClickListener{
    private Button backBtn;

    public PrivacyDialog2(Context context) {

        super(context,ResourceUtil.getStyleId(context,"elnorix_dialog"));
    }

    @Override
    protected void onConvertView(ViewDialog holder) {

        // The logo is hidden only when the SDK setting turns it off; otherwise the layout decides
        // whether it shows.
        if (!SDKSettings.isShowLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        backBtn = holder.getView(ResourceUtil.getId(getViewContext(),"reg_item_back_btn"));
        backBtn.setOnClickListener(this);

        ScrollView scrollView = holder.getView(ResourceUtil.getId(getViewContext(),"scrollView"));
        RelativeLayout rl = holder.getView(ResourceUtil.getId(getViewContext(),"rl1"));
        String privacyUrl = Utils.getParamCnfValuebyKey(getViewContext(),"elnorix_rhParam.cnf","PRIVACY_URL");
        if(!privacyUrl.equals("")){
            WebView web = holder.getView(ResourceUtil.getId(getViewContext(),"item"));
            web.loadUrl(privacyUrl);
            web.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the scroll view's space, while GONE takes the rl1 block out of the
            // layout.
            scrollView.setVisibility(View.INVISIBLE);
            rl.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(),"elnorix_privacy");
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name, so this only matches if the layout names the button exactly
        // like this.
        if(v.getId() == ResourceUtil.getId(getViewContext(),"reg_item_back_btn")){//上一页
            dismissDialogView();
        }
    }
}
