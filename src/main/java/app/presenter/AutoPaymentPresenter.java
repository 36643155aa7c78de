/*
 * Runs the auto-payment fragment's logic. Each user action sends one keyed request (KEY_INFO,
 * KEY_CHANGE, KEY_SIGN or KEY_CLOSE) through the AutoPaymentRequester, which is built with this
 * presenter, and onPayBeanLoaded, onChangeSuccess and onCloseResult are where the answers reach
 * the view. The last loaded AutoPayBean is kept in payBean, and the view redraws from it.
 * runCommand hands a JSON command to JavascriptAction and sets pendingLoad, so the next onResume
 * reloads the info after a delay. The change, sign and show steps also log analytics events.
 */
package app.presenter;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.AutoPayBean;
import com.torbedor.iReader.ui.fragment.AutoPaymentFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

import oc.AutoPaymentRequester;

public class AutoPaymentPresenter extends FragmentPresenter<AutoPaymentFragment> {
    /**
     * Set by runCommand and cleared by the next onResume, which then reloads the info.
     */
    public boolean pendingLoad = false;
    public boolean submitting = false;
    public JavascriptAction jsAction;
    public AutoPaymentRequester requester;
    public AutoPayBean payBean;
    public static final String KEY_INFO = "info";
    public static final String KEY_CLOSE = "close";
    public static final String KEY_CHANGE = "change";
    public static final String KEY_SIGN = "sign";
    /**
     * Starts true. onPayBeanLoaded sets it again for each non-null bean: true when no bean was
     * stored yet or when the sign status differs from the stored one.
     */
    public boolean changed = true;

    public AutoPaymentPresenter(AutoPaymentFragment view) {
        super(view);
        requester = new AutoPaymentRequester(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // a command was run earlier; reload the info once back on this page
        if (pendingLoad) {
            pendingLoad = false;
            APP.showProgressDialog("正在加载…");
            if (isViewAttached() && getView().getHandler() != null) {
                // The reload waits 3000 ms. Without an attached view or handler it runs at once.
                // pendingLoad is reset above, so only the first resume after a command reloads.
                getView().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestInfo(false);
                    }
                }, 3000);
            } else {
                requestInfo(false);
            }
        }
    }

    /**
     * The first load from onViewCreated passes true. The delayed reload in onResume passes false
     * because it has already opened its own progress dialog.
     */
    public void requestInfo(boolean showProgress) {
        requester.request(KEY_INFO, showProgress);
    }

    public void onPayBeanLoaded(AutoPayBean bean) {
        if (!isViewAttached()) {
            return;
        }
        // A null bean changes nothing, not even changed. Example: stored true and new true gives
        // changed false, keeps the stored bean and shows the open-success toast. Stored false and
        // new false shows the open-fail toast. Stored true and new false replaces the bean and
        // redraws the view.
        if (bean != null) {
            changed = payBean == null || payBean.signStatus != bean.signStatus;
            if (changed) {
                payBean = bean;
                getView().updateView(payBean);
            } else {
                APP.showToast(getView().getResources().getString(bean.signStatus ? R.string.auto_payment_open_success : R.string.auto_payment_open_fail));
            }
        }
    }

    public void saveChange(boolean isSave) {
        requester.request(KEY_CHANGE, isSave);
        EventMapData data = new EventMapData();
        data.page_type = "auto_recharge";
        data.page_name = "自动充值页";
        data.cli_res_type = "save";
        Util.clickEvent(data);
    }

    /**
     * On success the view's amount and balance selections are reset to -1, and the view is redrawn
     * from the stored payBean rather than from a new bean. A false result, or no bean yet, shows
     * nothing.
     */
    public void onChangeSuccess(boolean result) {
        if (!isViewAttached()) {
            return;
        }
        if (result && payBean != null) {
            getView().setSelectedAmountIndex(-1);
            getView().setSelectedBalanceIndex(-1);
            getView().updateView(payBean);
            APP.showToast(R.string.auto_payment_change_success);
        }
    }

    /**
     * The sign request goes out first. When both price lists exist, the click event also carries
     * the price of the focused amount entry as gear and the price of the focused balance entry as
     * balance.
     */
    public void requestSign(boolean isSign) {
        requester.request(KEY_SIGN, isSign);
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "auto_recharge";
        eventMapData.page_name = "自动充值页";
        eventMapData.cli_res_type = "open";
        if (payBean != null && payBean.amountInfo != null && payBean.underAmountLevel != null
                && payBean.amountInfo.list != null && payBean.underAmountLevel.list != null) {
            AutoPayBean.PriceBean bean = payBean.amountInfo.list.get(payBean.amountInfo.focusIndex);
            SimpleArrayMap ext = new ArrayMap<>();
            if (bean != null) {
                ext.put("gear", bean.price);
            }
            bean = payBean.underAmountLevel.list.get(payBean.underAmountLevel.focusIndex);
            if (bean != null) {
                ext.put("balance", bean.price);
            }
            eventMapData.ext = ext;
        }
        Util.clickEvent(eventMapData);
    }

    public void requestClose(boolean isClose) {
        requester.request(KEY_CLOSE, isClose);
    }

    /**
     * On success the stored bean's signStatus is set to false before the view finishes. Any
     * failure shows the open_book_drm_no_net string and leaves the page open.
     */
    public void onCloseResult(boolean result) {
        if (!isViewAttached())
            return;
        if (result) {
            if (payBean != null) {
                payBean.signStatus = false;
            }
            getView().finish();
            APP.showToast(R.string.auto_payment_close_success);
        } else {
            APP.showToast(R.string.open_book_drm_no_net);
        }
    }

    public void setPayBean(AutoPayBean payBean) {
        this.payBean = payBean;
    }

    public AutoPayBean getPayBean() {
        return payBean;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load, with progress shown. Later reloads come from onResume after a command.
        requestInfo(true);

        EventMapData data = new EventMapData();
        data.page_type = "auto_recharge";
        data.page_name = "自动充值页";
        data.cli_res_type = "show";
        Util.showEvent(data);
    }

    public void runCommand(String doJson) {
        if (jsAction == null) {
            // Created on first use and reused by later commands.
            jsAction = new JavascriptAction();
        }
        // Set before the command runs, so the first onResume after it reloads the info.
        pendingLoad = true;
        jsAction.do_command(doJson);
    }
}
