/*
 * Runs one guarded attempt to start the SmAntiFraud SDK. Under the manager's shared load lock, it
 * stops if an id is already loaded or a load is in progress. Otherwise it marks a load as started,
 * builds the SDK options, registers a ShumeiIdCallback bound to this task and calls create. The
 * callback reads createCalled and callerThread to tell a result delivered inside create on the
 * same thread from one that arrives later or on another thread.
 */
package com.vellelor.cata.zyts.shumei;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.tools.LOG;

import java.util.HashSet;
import java.util.Set;

class BoxIdLoadTask
        implements Runnable {

    final Context context;

    /** SmAntiFraud.create 是否已返回 */
    boolean createCalled;

    /** 调用 SmAntiFraud.create 的线程 */
    Thread callerThread;

    BoxIdLoadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Holding loadLock makes the two flag checks and the setting of loadingBoxId a single
        // step, so two tasks started together cannot both reach create.
        synchronized (ShumeiBoxIdManager.loadLock) {

            if (ShumeiBoxIdManager.boxLoaded) {
                // 已经收到回调，不需要加载
                LOG.I("shumei_SMInitManager", "tryLoadBoxId: Runnable cancel: loadBoxSuccess");
                return;
            }
            if (ShumeiBoxIdManager.loadingBoxId) {
                LOG.I("shumei_SMInitManager", "tryLoadBoxId: Runnable cancel: isLoadingBoxId");
                return;
            }

            // Set before create so that any later task returns at the check above until the
            // callback clears the flag.
            ShumeiBoxIdManager.loadingBoxId = true;

            try {

                SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                option.setOrganization("YOUR_SHUMEI_ORGANIZATION");
                option.setAppId("YOUR_SHUMEI_APP_ID");//配置需需服务商提供
                option.setPublicKey("MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNjA3MDQwMDExWhcNNDIwNjAyMDQwMDExWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCfAWMOXXNKeSCEugkLGaf82AN+OkmwHwA/0Jh7/tlWCLzIVrdXoc6pXR38zADkloo69XHA9DuNoZF+NxXiur7gYVQYM27gdo2Yav53vJoSbPNHo5gVisRdRJiewK3VKHJ2vDtR2zhRNaIVeUUfkFETlys//72WFn4MFcmiUtiEoMA9MB+/EDgAmEsfbaKuuo3UN6IOyj0adC2UEhQoc+IalmYWEQcQ1Bg/xkFBs/h37oCy8oiNOecDqT9EYguqby/mtnWOjqsimiD73524PdYVBaLwo7y5VNUmz8frEnKXaiml8cxPrikXcLnkQCCCp7qUZxmgeDtUgKaoEGNsopCtAgMBAAGjUDBOMB0GA1UdDgQWBBTgJcKu9cVeaRfSjjPDcloXPnXNLTAfBgNVHSMEGDAWgBTgJcKu9cVeaRfSjjPDcloXPnXNLTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBQebeBRfut/cUz2MaIJ6Z56gbH/WCFP/hNb3xkwWKjG1ycIrxauQKy0wOK8ROHUOt43dmtWKn+/sTA4HfHSNzJ/XGjB2lJUWgsejUi3Vr3lOinrlDKRKjLhigcrlUpeqGT1LDWWD2uQlMjiHYBHkEoa/r6EK+++iikMMzhxDtCsb8bQ7zCEpEg8qrZpigq7+3DUgZxyWTf03YYATMpdBsEIIAlBFNqpVeTac60VBD0LVMYfpDe2gPTxvYEq+ySUi+J4X0FoYyauj2/KFfaWPczzecrW4+oTEld497g8I9BfPK98dEzu6wB3zgMU6HNIMwXvlALwuZ33sYnTSmMuOcv");
                option.usingShortBoxData(true); // 使用短格式box ID
                // The three keys added here tell the SDK not to collect Wi-Fi identifiers.
                Set<String> notCollect = new HashSet<>();
                // 禁止采集 wifi 相关信息
                notCollect.add("bssid");
                notCollect.add("ssid");
                notCollect.add("wifiip");
                option.setNotCollect(notCollect);

                // Registered before create so that a result produced while create is still running
                // also reaches this task's callback.
                SmAntiFraud.registerServerIdCallback(new ShumeiIdCallback(this));

                // Recorded before create, while createCalled is set only after create returns.
                // That lets onSuccess detect a callback that fires synchronously inside create on
                // this thread.
                callerThread = Thread.currentThread();

                ShumeiBoxIdManager.reportDevEvent("开始请求数美", "");
                LOG.I("shumei_SMInitManager", "tryLoadBoxId: Runnable: create");
                SmAntiFraud.create(context, option);
                // If create throws, createCalled stays false and the throwable is only logged.
                createCalled = true;
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

}
