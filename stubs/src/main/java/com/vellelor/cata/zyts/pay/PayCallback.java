// Stand-in for the app's pay module (com.vellelor.cata.zyts.pay, not in the tree): the callback of a pay action, with the handlers the chapter-audio callbacks override. This stand-in runs no pay action, so nothing calls them.
package com.vellelor.cata.zyts.pay;

import com.torbedor.iReader.voice.entity.ClubFeeBean;

public abstract class PayCallback {
    public abstract boolean onFeeChange(ClubFeeBean clubFeeBean);

    public abstract void onFeeChecked(ClubFeeBean clubFeeBean);

    public abstract void onActionSuccess(PayAction action);

    public abstract void onActionCancel(PayAction action);

    public abstract void onActionFailed(PayAction action);
}
