/*
 * Receives callbacks from the WeChat open SDK. onCreate and onNewIntent pass the current intent to
 * ThirdAuthManager.handleIntent, with this activity as the event handler. A request either opens
 * WelcomeActivity or renames the shared file to the name in extInfo, inside the same directory,
 * and opens WelcomeActivity with that file's URI. A response that ThirdAuthHelper does not claim
 * becomes a share toast and a status on the Share singleton. The request and response paths
 * handled here end with finish(), and the lifecycle overrides wrap their super calls in
 * ActivityAgent trace markers.
 */
package com.vellelor.cata.zyts.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.IOException;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * The message's mediaObject must be a WXAppExtendObject. Any other type makes the cast throw;
     * the exception is printed, nothing is started, and the finally block still finishes the
     * activity.
     */
    private void handleShareFile(ShowMessageFromWX.Req req) {
        try {
            WXAppExtendObject param = (WXAppExtendObject) req.message.mediaObject;
            // extInfo is the target file name. It is appended to the directory part of filePath,
            // so the renamed file stays next to the original.
            String name = param.extInfo;
            if (!TextUtils.isEmpty(param.filePath) && !TextUtils.isEmpty(name)) {
                String dir = FILE.getPath(param.filePath);
                // The name is rejected if its resolved path leaves that directory; a name such as
                // "../x.txt" resolves to the parent. A rejected name opens WelcomeActivity without
                // data. If isInsideDir throws IOException, the catch below takes it.
                if (!isInsideDir(dir, new File(dir + name))) {
                    this.startActivity(new Intent(this, WelcomeActivity.class));
                    return;
                }
                File oldFile = new File(param.filePath);
                // When the source file exists, it is renamed unless the target path is already the
                // same. Afterwards, newFile.exists() decides whether the file URI is passed on.
                if (oldFile.exists()) {
                    String newFilePath = FILE.getPath(param.filePath) + name;
                    if (!param.filePath.equals(newFilePath)) {
                        oldFile.renameTo(new File(newFilePath));
                    }
                    File newFile = new File(newFilePath);
                    if (newFile.exists()) {
                        Intent intentFile = new Intent(this, WelcomeActivity.class);
                        // CLEAR_TOP reuses an existing WelcomeActivity in the task, and the file
                        // URI rides along as the intent data.
                        intentFile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentFile.setData(Uri.fromFile(newFile));
                        this.startActivity(intentFile);
                    } else {
                        this.startActivity(new Intent(this, WelcomeActivity.class));
                    }
                } else {
                    // With the source gone, a file already stored under the target name is still
                    // opened. Otherwise WelcomeActivity opens with no data.
                    String newFilePath = FILE.getPath(param.filePath) + name;
                    File newFile = new File(newFilePath);
                    if (newFile.exists()) {
                        Intent intentFile = new Intent(this, WelcomeActivity.class);
                        intentFile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentFile.setData(Uri.fromFile(newFile));
                        this.startActivity(intentFile);
                    } else {
                        this.startActivity(new Intent(this, WelcomeActivity.class));
                    }
                }
            } else {
                this.startActivity(new Intent(this, WelcomeActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.finish();
        }

    }

    /**
     * Both paths are canonicalised, so ".." segments and symbolic links are resolved before the
     * prefix test. Appending the separator stops a sibling directory from matching. For example,
     * base /a/books must not accept /a/books2/x, and "/a/books/" does not prefix it.
     */
    private static boolean isInsideDir(String dir, File file) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Used for requests that carry no file; finishes right after starting WelcomeActivity.
     */
    private void openWelcome() {
        this.startActivity(new Intent(this, WelcomeActivity.class));
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXEntryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // This activity is handed over as the IWXAPIEventHandler, so results come back through
        // onReq or onResp.
        ThirdAuthManager.getInstance(this.getApplicationContext()).handleIntent(this.getIntent(), this);
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXEntryActivity", "onCreate", false);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first, so getIntent() returns the new delivery and not the intent the
        // activity was created with.
        setIntent(intent);
        ThirdAuthManager.getInstance(this.getApplicationContext()).handleIntent(this.getIntent(), this);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Request types other than these two are ignored, and the activity stays open.
     */
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                this.openWelcome();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                this.handleShareFile((ShowMessageFromWX.Req) baseReq);
        }

    }

    public void onResp(BaseResp baseResp) {
        // ThirdAuthHelper is asked first. When it returns true, no toast is shown and no share
        // status is set, but the activity still finishes.
        boolean handle = ThirdAuthHelper.handleWeixinResponse(baseResp);

        if (!handle) {
            String result;
            // ERR_AUTH_DENIED and any unlisted code both show share_fail. Only ERR_OK also reports
            // success to Share.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = APP.getString(R.string.share_fail);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = APP.getString(R.string.share_success);
                    Share.getInstance().onShareWxSuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = APP.getString(R.string.user_cancel);
                    break;
                default:
                    result = APP.getString(R.string.share_fail);
            }

            // The raw errCode is recorded on Share before recycle() is called, and the toast comes
            // last.
            Share.getInstance().setSharedStatus(baseResp.errCode);
            Share.getInstance().recycle();
            APP.showToast(result);
        }

        this.finish();
    }

    public void onRestart() {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXEntryActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXEntryActivity", "onRestart", false);
    }

    public void onResume() {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXEntryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXEntryActivity", "onResume", false);
    }

    public void onStart() {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXEntryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXEntryActivity", "onStart", false);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.vellelor.cata.zyts.wxapi.WXEntryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
