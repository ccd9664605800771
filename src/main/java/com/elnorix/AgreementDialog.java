/*
 * Shows the user agreement in a dialog built on BaseDialog: onConvertView fills the layout named
 * by getLayoutId, loads the bundled agreement text into a scrollable text view, and switches to a
 * web view when the config file gives a USER_AGREEMENT_URL. The back button is the only click
 * handled, and it closes the dialog. No presenter is created, so no requests go through the base
 * class.
 */
package com.elnorix;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnorix.base.BaseDialog;
import com.elnorix.base.BasePresenter;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AgreementDialog  extends BaseDialog implements View.OnClickListener{
    private Button backBtn;

    public AgreementDialog(Context context) {
        // The theme is looked up by resource name at run time, so the style must exist in the host
        // package under exactly this name.
        super(context,ResourceUtil.getStyleId(context,"elnorix_dialog"));
    }
    /**
     * Reads the asset line by line and adds a newline after every line, including the last, so a
     * file holding the lines "a" and "b" comes back as "a\nb\n". On an IOException the trace is
     * printed and null is returned.
     */
    private String readAgreementText() {
        // 定义一个 StringBuilder 对象，用于存放文本内容
        StringBuilder builder = new StringBuilder();
        try {
            // 定义一个 BufferedReader 对象，用于缓存读取文本内容
            BufferedReader br = new BufferedReader(new InputStreamReader(getViewContext().getAssets().open("elnorix_user_agreement.txt")));
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line + "\n");
            }
            // 关闭 BufferedReader 对象，释放资源
            br.close();
            // 返回 StringBuilder 对象中的内容
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 如果读取失败，返回 null
        return null;
    }
    @Override
    protected void onConvertView(ViewDialog holder) {
        if (!SDKSettings.isShowLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        backBtn = holder.getView(ResourceUtil.getId(getViewContext(),"reg_item_back_btn"));
        backBtn.setOnClickListener(this);
        TextView textView = holder.getView(ResourceUtil.getId(getViewContext(),"agreement_text"));
        textView.setText(readAgreementText());
        ScrollView scrollView = holder.getView(ResourceUtil.getId(getViewContext(),"scrollView"));
        // The agreement text above is loaded even when this URL is set; a non-empty value only
        // changes which view is visible.
        String sumDetaileUrl = Utils.getParamCnfValuebyKey(getViewContext(),"elnorix_rhParam.cnf","USER_AGREEMENT_URL");
        RelativeLayout rl = holder.getView(ResourceUtil.getId(getViewContext(),"rl1"));
        if(!sumDetaileUrl.equals("")){
            WebView web = (WebView) holder.getView(ResourceUtil.getId(getViewContext(),"item"));
            web.loadUrl(sumDetaileUrl);
            web.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the scroll view's space in the layout, while GONE takes the rl1
            // block out of it entirely.
            scrollView.setVisibility(View.INVISIBLE);
            rl.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(),"elnorix_agreement");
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
