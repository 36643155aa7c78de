package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.ui.fetcher.Model.GuideVipBean;

/**
 * The reader's VIP offer dialog: the pop's title and text, and one button that hands over to
 * onClick (which opens the offer) and closes the dialog.
 */
public class VipPopDialog {

    public static AlertDialog show(Context context, GuideVipBean.Pop pop, View.OnClickListener onClick) {
        return showWithUrl(context, pop, null, onClick);
    }

    /** As show, with url (the page the offer came from) shown under the text when given. */
    public static AlertDialog showWithUrl(Context context, GuideVipBean.Pop pop, String url,
            final View.OnClickListener onClick) {
        String message = pop.content == null ? "" : pop.content;
        if (!TextUtils.isEmpty(url)) {
            message = message + "\n" + url;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(pop.title)
                .setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(pop.btnText) ? "开通会员" : pop.btnText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                if (onClick != null) {
                                    onClick.onClick(null);
                                }
                                d.dismiss();
                            }
                        })
                .create();
        dialog.show();
        return dialog;
    }
}
