/*
 * Turns WeChat open SDK payment responses into app broadcasts. Intents from onCreate and
 * onNewIntent go to ThirdAuthManager.handleIntent, with this activity as the handler. onResp
 * broadcasts an OK or FAIL action for responses of type 5, and it finishes the activity for every
 * response. Requests are ignored, and the lifecycle overrides only wrap their super calls in
 * ActivityAgent trace markers.
 */
package com.vellelor.cata.zyts.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.ActivityOnlineBase;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;

public class WXPayEntryActivity extends ActivityOnlineBase implements IWXAPIEventHandler {
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXPayEntryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        ThirdAuthManager.getInstance(this.getApplicationContext()).handleIntent(this.getIntent(), this);
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXPayEntryActivity", "onCreate", false);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs before dispatch, so the handler reads the newly delivered intent.
        setIntent(intent);
        ThirdAuthManager.getInstance(this.getApplicationContext()).handleIntent(this.getIntent(), this);
    }

    public void onReq(BaseReq baseReq) {

    }

    public void onResp(BaseResp baseResp) {
        // A response of any other type sends no broadcast but still finishes the activity.
        if (baseResp.getType() == 5) {
            if (baseResp.errCode != 0) {
                int result;
                // An errCode of -2 becomes -9000; any other non-zero code, such as -1, becomes
                // -8000. OnlineHelper.getPayResultJson turns that number into JSON, which is
                // attached under KEY_PAY_RESULT_JSON.
                switch (baseResp.errCode) {
                    case -2:
                        result = -9000;
                        break;
                    default:
                        result = -8000;
                }

                Intent resultIntent = new Intent("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL");
                resultIntent.putExtra("KEY_PAY_RESULT_JSON", OnlineHelper.getPayResultJson(result));
                this.sendBroadcast(resultIntent);
            } else {
                // The success broadcast carries no extras, so receivers learn the outcome from the
                // action alone.
                Intent resultIntent = new Intent("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK");
                this.sendBroadcast(resultIntent);
            }
        }

        this.finish();
    }

    public void onRestart() {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXPayEntryActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXPayEntryActivity", "onRestart", false);
    }

    public void onResume() {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXPayEntryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXPayEntryActivity", "onResume", false);
    }

    public void onStart() {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXPayEntryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXPayEntryActivity", "onStart", false);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXPayEntryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
