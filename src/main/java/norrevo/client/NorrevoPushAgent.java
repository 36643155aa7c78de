/*
 * Starts push either by handing off to NorrevoService or by bringing up the in-process machinery.
 * That machinery is network state tracking, the socket threads and the reconnect loop. setCid
 * registers the device id with NorrevoEnv only when the id, the app key and the user name are all
 * non-empty. startPush and restartPush differ in the do_command value put in the service intent.
 */
package norrevo.client;

import android.content.Intent;
import android.text.TextUtils;

import norrevo.reconnect.ReconnectManager;

import norrevo.util.Logger;
import norrevo.util.PushSwitch;

import com.torbedor.norrevo.service.NorrevoService;

public class NorrevoPushAgent {

    public static NorrevoPushAgent instance = new NorrevoPushAgent();

    public static NorrevoPushAgent getInstance() {
        return instance;
    }

    public String getAppKey() {
        return "YOUR_PRODUCT_ID";
    }

    /**
     * Called by NorrevoClient after fetching an id and by SocketThreadManager when it first starts
     * the write thread. The empty string returned for a zero device id skips registration.
     */
    public void setCid(String cid) {
        String aid = getAppKey();
        String userName = NorrevoEnv.getInstance().getUserName();
        Logger.info("NorrevoPushAgent [[setCid]]" + " aid:" + aid + " userName:" + userName +
                " cid:" + cid);
        if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(aid) && !TextUtils.isEmpty(userName)) {
            NorrevoEnv.getInstance().register(aid, cid, 8, userName);
        }
    }

    public void startPush() {
        try {
            // The status is set before the service starts, so it stays set even if startService
            // throws and the error is only logged.
            NorrevoEnv.getInstance().setPushStatus(2);
            Intent intent =
                    new Intent(NorrevoEnv.getInstance().getContext(), NorrevoService.class);
            intent.putExtra("do_command", 3);
            NorrevoEnv.getInstance().getContext().startService(intent);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Goes through startPush only when push is not enabled. Otherwise it turns the switch on and
     * starts the local components in this order.
     */
    public void initPush() {
        if (!NorrevoEnv.getInstance().isPushEnabled()) {
            startPush();
        } else {
            PushSwitch.setState(NorrevoEnv.getInstance().getContext(), 1);
            NorrevoEnv.getInstance().setPushStatus(1);
            NetworkState.getInstance().register();
            // A repeat call while already started changes nothing, because startThread checks its
            // started flag.
            SocketThreadManager.getInstance().startThread();
            ReconnectManager.getInstance().startReconnect();
        }
    }

    public void restartPush() {
        Intent intent = new Intent(NorrevoEnv.getInstance().getContext(), NorrevoService.class);
        intent.putExtra("do_command", 2);
        NorrevoEnv.getInstance().getContext().startService(intent);
        Logger.info("NorrevoPushAgent [[restartPush]]" + " myPid:" + android.os.Process.myPid() + " getName:" +
                Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());
    }
}
