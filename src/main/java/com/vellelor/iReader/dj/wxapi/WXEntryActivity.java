/*
 * Receives callbacks from the WeChat open SDK, with ThirdAuthManager.handleIntent dispatching each
 * intent to this activity. Requests either open WelcomeActivity or forward a shown message to
 * ShowFromWXActivity.launch. A mini program launch response is copied into a Bundle and passed to
 * the AdProxy. Other responses go to ThirdAuthHelper first and, if it does not claim them, become
 * a toast whose text depends on whether Share reports a WeChat share. onResp always finishes the
 * activity.
 */
package com.vellelor.iReader.dj.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.ui.ShowFromWXActivity;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * The whole request is passed on unchanged. This method does not call finish() itself.
     */
    private void handleShareRequest(ShowMessageFromWX.Req req) {
        ShowFromWXActivity.launch(this, req);
    }

    private void openWelcome() {
        this.startActivity(new Intent(this, WelcomeActivity.class));
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdAuthManager.getInstance(this.getApplicationContext()).handleIntent(this.getIntent(), this);

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ThirdAuthManager.getInstance(this.getApplicationContext()).handleIntent(this.getIntent(), this);
    }

    protected void onPause() {
        super.onPause();
    }

    public void onReq(BaseReq baseReq) {
        // A type 4 request is cast to ShowMessageFromWX.Req, so it must be that class. Other types
        // are ignored.
        switch (baseReq.getType()) {
            case 3:
                this.openWelcome();
                break;
            case 4:
                this.handleShareRequest((ShowMessageFromWX.Req) baseReq);
        }

    }

    public void onResp(BaseResp baseResp) {
        // 19: response to launching a mini program
        if (baseResp != null && 19 == baseResp.getType()) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            Bundle bundle = new Bundle();
            launchMiniProResp.toBundle(bundle);
            // The proxy may be null, and then the response is dropped with no toast. The
            // transact_command key is written after toBundle, so it wins over any field of the
            // same name and tells the proxy which operation the bundle carries.
            AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy != null) {
                bundle.putString("transact_command", "response_mini_program");
                adProxy.transact(bundle, null);
            }
        } else {
            boolean handle = ThirdAuthHelper.handleWeixinResponse(baseResp);

            if (!handle) {
                // The text starts as a hard-coded fallback. The share_* strings replace it only
                // while Share.isShareWx() is true, so an errCode of -4 with no active share keeps
                // the fallback.
                String result = "跳转失败";
                switch (baseResp.errCode) {
                    case -4:
                        if (Share.getInstance().isShareWx()) {
                            result = APP.getString(R.string.share_fail);
                        }
                        break;
                    case 0:
                        // On 0, only the toast wording depends on isShareWx. onShareWxSuccess is
                        // called either way.
                        result = Share.getInstance().isShareWx() ? APP.getString(R.string.share_success) : "跳转成功";
                        Share.getInstance().onShareWxSuccess();
                        break;
                    case -2:
                        result = APP.getString(R.string.user_cancel);
                        break;
                    default:
                        if (Share.getInstance().isShareWx()) {
                            result = APP.getString(R.string.share_fail);
                        }
                }

                // The raw errCode is stored before recycle(), matching the order used for every
                // unclaimed code.
                Share.getInstance().setSharedStatus(baseResp.errCode);
                Share.getInstance().recycle();
                APP.showToast(result);
            }
        }

        this.finish();
    }
}
