/*
 * Dialog for real-name verification by name and ID number. Confirm first checks locally that the
 * name contains only CJK ideographs, then asks RealNamePresenter to submit. The reply arrives in
 * receiveUserReqCertification, which on success closes the dialog and notifies the optional
 * CertificationCallback. Close and cancel report cancellation to the callback, and setForceView
 * hides both controls so the user can only confirm.
 */
package com.elnorix.certification;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorix.DialogViewManager;
import com.elnorix.base.BaseDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.widget.ColorButton;
import com.elnorix.util.widget.ViewDialog;

import java.util.Objects;

public class RealNameDialog extends BaseDialog<UserCertificationView,RealNamePresenter> implements UserCertificationView, View.OnClickListener{
    /**
     * These view fields are static, so all instances share them, and they hold the views from
     * whichever dialog ran onConvertView last.
     */
    private static LimitEditText realNameInput;
    private static EditText idNumberInput;
    private static TextView switchModeView;
    public  Context context;
    private static ColorButton cancelButton;
    private static ColorButton confirmButton;
    private static ImageView closeButton;

    /**
     * Optional; every use checks for null, so a dialog without a callback simply closes.
     */
    private CertificationCallback callback ;
    public RealNameDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context,"elnorix_dialog"));
        this.context=context;

    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_id_certification_dialog");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getViewContext(), "iv_close")) {
            dismissDialogView();
            if (callback != null) {
                callback.onCancelClick();
            }
        }else if (v.getId() == ResourceUtil.getId(getViewContext(), "et_id_input")) {
            //身份证输入框的点击不做处理
        }else if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_switch_mode")) {
            dismissDialogView();
            DialogViewManager.getInstance().startDialogView(getViewContext(), PhoneCertificationDialog.class);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_uncer")){
            dismissDialogView();
            if (callback != null) {
                callback.onCancelClick();
            }
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_cer")){
            //实名认证
            if (! realNameInput.getEditableText().toString().matches("[\u4e00-\u9fa5]+")) {
                // Applies the same rule as LimitEditText to the whole text. This also catches an
                // empty name, so the presenter's empty-name check is never reached from here.
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_input_realname_tip")));
            }else {
                // The ID number gets no local format check; the presenter only rejects it when
                // empty.
                presenter.reqCertificationById(getViewContext(), realNameInput.getEditableText().toString(), idNumberInput.getEditableText().toString());
            }

        }
    }


    @Override
    public void receiveUserReqCertification(int code, String msg) {
        Objects.requireNonNull(presenter);
        // On success it shows a toast, closes, then calls onSuccess. Any other code shows the
        // server message as is and leaves the callback untold.
        if (code == 0) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_id_certification_suc")));
            dismissDialogView();
            if (callback != null) {
                callback.onSuccess();
            }

        }else{
            ToastUtil.show(getViewContext(), msg);
        }
    }

    public static int dp2px(Context context, float dpVal)
    {
        // Rounds to the nearest pixel: at density 2.0, 330 dp gives 330 * 2 + 0.5 = 660.5, cast to
        // 660.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Must be called after onConvertView has bound the views. It removes cancel, makes close
     * invisible so its layout space stays, widens confirm to 330 dp and turns off cancelling.
     */
    public void setForceView(){
        cancelButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.INVISIBLE);
        // The cast assumes the confirm button's parent is a RelativeLayout; any other parent would
        // make it throw.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)confirmButton.getLayoutParams();
        params.width= dp2px(context, 330);
        confirmButton.setLayoutParams(params);
        setCancelable(false);
    }

    @Override
    protected RealNamePresenter createPresenter() {
        return new RealNamePresenter();
    }

    @Override
    protected void onConvertView(ViewDialog views) {
        realNameInput = (LimitEditText) views.getView(ResourceUtil.getId(getViewContext(), "et_name_input"));
        idNumberInput = (EditText) views.getView(ResourceUtil.getId(getViewContext(), "et_id_input"));
        switchModeView = (TextView) views.getView(ResourceUtil.getId(getViewContext(), "tv_switch_mode"));
        // The switch link is hidden on this dialog, though it still gets the click listener below.
        switchModeView.setVisibility(View.INVISIBLE);
        cancelButton = (ColorButton) views.getView(ResourceUtil.getId(getViewContext(), "bt_uncer"));
        confirmButton = (ColorButton) views.getView(ResourceUtil.getId(getViewContext(), "bt_cer"));
        closeButton = (ImageView) views.getView(ResourceUtil.getId(getViewContext(), "iv_close"));
        switchModeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        switchModeView.getPaint().setAntiAlias(true);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        switchModeView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void setCertificationCallback(CertificationCallback callback){
        this.callback = callback;
    }
}
