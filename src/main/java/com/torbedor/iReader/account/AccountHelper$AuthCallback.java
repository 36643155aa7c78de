/*
 * HTTP listener for AccountHelper.publishNote that turns the account-auth response into one
 * follow-up action. Event type 0 and event type 5 both close the progress dialog. On type 5 the
 * body is parsed as JSON, and its "code" picks a branch: success callback, a nickname retry that
 * republishes, login prompt, bind-phone dialog, server message dialog, extra callback, or a toast.
 * The seven fields are captured at publish time and are passed back unchanged when a retry
 * republishes.
 */
package com.torbedor.iReader.account;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.ui.manager.IdeaSettingsManager;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import org.json.JSONObject;

class AccountHelper$AuthCallback implements HttpTaskListener {
    final String content;
    final String errorMessage;
    final Runnable extra;
    final Runnable onFailure;
    final Runnable onSuccess;
    final String message;
    final String source;

    /**
     * publishNote passes its errorMessage argument into message and its message argument into
     * errorMessage. The Reload/Retry runnables pass them back in the same crossed order, so a
     * republish receives the original values.
     */
    AccountHelper$AuthCallback(Runnable onFailure, Runnable onSuccess, String source, String message, String errorMessage, String content, Runnable extra) {
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
        this.source = source;
        this.message = message;
        this.errorMessage = errorMessage;
        this.content = content;
        this.extra = extra;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int eventType, Object eventData) {
        // Event type 0 only runs onFailure. No response body is examined.
        if (eventType == 0) {
            APP.hideProgressDialog();
            if (this.onFailure != null) {
                IreaderApplication.getInstance().post(this.onFailure);
            }
        } else if (eventType == 5) {
            APP.hideProgressDialog();
            // A null body on type 5 closes the dialog and runs no callback at all.
            if (eventData != null) {
                try {
                    final JSONObject json = new JSONObject(eventData.toString());
                    // A missing or non-numeric code becomes -1. That value falls through to the
                    // toast branch below.
                    int code = json.optInt("code", -1);
                    // Any non-zero code marks idea settings for refresh before branching. This
                    // includes the codes that are handled specially.
                    if (code != 0) {
                        IdeaSettingsManager.getInstance().setNeedRefresh(true);
                    }
                    if (code == 0) {
                        if (this.onSuccess != null) {
                            IreaderApplication.getInstance().post(this.onSuccess);
                        }
                    } else if (code == 53007) {
                        // Both runnables given to MineRely.changeNickName call publishNote again
                        // with this callback's values, so a successful follow-up resends the same
                        // note.
                        MineRely.changeNickName(APP.getCurrActivity(), new AccountHelper$AuthCallback$RetryPublish(this), new AccountHelper$AuthCallback$ReloadPublish(this));
                    } else if (code == 50000) {
                        // this.message holds publishNote's errorMessage argument. This is the same
                        // text runWithNoteAuth passes when the account lacks a login or real name.
                        AccountHelper.showLoginRequired(this.message, this.source);
                    } else if (code == 50001) {
                        AccountHelper.showBindPhoneError(this.errorMessage);
                    } else if (code == 50007) {
                        AccountHelper.showServerMessage(json);
                    } else if (code != 60002) {
                        IreaderApplication.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                IdeaSettingsManager.getInstance().setNeedRefresh(true);
                                APP.showToast(json.optString("msg", APP.getAppContext().getString(R.string.account_auth_fail)));
                            }
                        });
                    } else if (this.extra != null) {
                        IreaderApplication.getInstance().post(this.extra);
                    }
                } catch (Exception e) {
                    if (this.onFailure != null) {
                        IreaderApplication.getInstance().post(this.onFailure);
                    }
                }
            }
        }
    }
}
