package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.ui.bean.RetainUserBean;

/**
 * The retention popup on leaving the reader (RetainUserManager): the popup's name and text, a
 * button to stay and read on and one to leave. Either button tells the listener and closes the
 * popup; every close, by a button or by back, ends with onDismiss. While it shows it counts as the
 * global dialog (GlobalFieldRely.isShowingGlobalDialog), which the listener clears on dismiss.
 */
public class RetainUserDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogListener {
        void onConfirm(RetainUserDialog dialog);

        void onClose(RetainUserDialog dialog);

        void onDismiss();
    }

    private final RetainUserBean retainBean;
    private final View contentView;
    private final View confirmButton;
    private final View closeButton;
    private int scene;
    private OnDialogListener listener;

    public RetainUserDialog(Activity activity, RetainUserBean retainBean) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.retainBean = retainBean;
        contentView = View.inflate(activity, R.layout.dialog_retain_user, null);
        ((TextView) contentView.findViewById(R.id.retain_user_title)).setText(retainBean.getDisplayName());
        ((TextView) contentView.findViewById(R.id.retain_user_desc)).setText(retainBean.desc);
        confirmButton = contentView.findViewById(R.id.retain_user_confirm);
        closeButton = contentView.findViewById(R.id.retain_user_close);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
    }

    /** The entry scene the popup is shown for (RetainUserManager.SCENE_*). */
    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setListener(OnDialogListener listener) {
        this.listener = listener;
    }

    public void setDialogBackground(Drawable background) {
        contentView.setBackground(background);
    }

    public RetainUserBean getRetainBean() {
        return retainBean;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v == confirmButton) {
                listener.onConfirm(this);
            } else if (v == closeButton) {
                listener.onClose(this);
            }
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
    }
}
