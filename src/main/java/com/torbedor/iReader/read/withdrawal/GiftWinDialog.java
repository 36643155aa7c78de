package com.torbedor.iReader.read.withdrawal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Offers the gift wheel after a successful withdrawal (WithdrawCashDialog, which opens it only while
 * the gift config GoldHelper.giftWinConfig is the wheel's): a button opens the wheel page, whose
 * address the withdrawal answer gave (giftParam). sourceType says where the withdrawal started and
 * goes to the page with it.
 */
public class GiftWinDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final String giftParam;
    private final int sourceType;
    private final View contentView;
    private final View goButton;
    private final View closeButton;

    public GiftWinDialog(Activity activity, String giftParam, int sourceType) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        this.giftParam = giftParam;
        this.sourceType = sourceType;
        contentView = View.inflate(activity, R.layout.gift_win_dialog_layout, null);
        goButton = contentView.findViewById(R.id.Id_gift_win_go);
        closeButton = contentView.findViewById(R.id.Id_gift_win_close);
        goButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        goButton.setEnabled(!TextUtils.isEmpty(giftParam));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(dialog -> GlobalFieldRely.isShowingGlobalDialog = false);
    }

    @Override
    public void onClick(View v) {
        if (v == goButton) {
            String url = giftParam + (giftParam.contains("?") ? "&" : "?") + "sourceType=" + sourceType;
            PluginRely.startActivityOrFragment(activity, url, null);
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
    }
}
