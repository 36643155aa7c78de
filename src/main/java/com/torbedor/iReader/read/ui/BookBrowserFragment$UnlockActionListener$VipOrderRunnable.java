/*
 * Deferred VIP purchase that is handed to the login helper and runs once login succeeds. It first
 * records the VIP purchase tracking event for the captured order extension and recharge type. Then
 * it starts the charge with the extension's command URL, that type and the extension's continue
 * flag.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;

class BookBrowserFragment$UnlockActionListener$VipOrderRunnable implements Runnable {
        final BookBrowserFragment$UnlockActionListener this$1;
        final VipOrderExt ext;
        final VipOrderRechargeBean bean;

        BookBrowserFragment$UnlockActionListener$VipOrderRunnable(BookBrowserFragment$UnlockActionListener listener, VipOrderExt vipOrderext, VipOrderRechargeBean vipOrderrechargebean)
        {
            this$1 = listener;
            ext = vipOrderext;
            bean = vipOrderrechargebean;
        }

        @Override
        public void run()
        {
            this$1.this$0.trackBuyVip(ext, bean.type);
            this$1.this$0.chargeWithUrl(ext.cmdUrl, bean.type, ext.isContinue());
        }
    }
