/*
 * Loads and updates the author-notice privacy setting for the current user and pushes the result
 * into the message-notification screen. fetchAuthorNotice reads from the privacy endpoint, and
 * setPrivacyStatus writes one kind/status pair to the setprivacy endpoint. Both parse the reply
 * into the shared authorNotice field on the HTTP callback, then switch to the UI thread to hand
 * that value to the fragment or show a no-network toast. The presenter passed in must expose a
 * view that is a FragmentMessageNotification, because every UI step casts to it. Attachment is
 * checked before posting and again inside the runnable, because the screen can go away between the
 * two checks.
 */
package com.torbedor.iReader.setting.model;

import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.presenter.MessageNotificationPresenter;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.setting.ui.FragmentMessageNotification;
import com.torbedor.iReader.tools.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyModel
{
    /**
     * These are the values for the kinds parameter of setPrivacyStatus; nothing in this class uses
     * them directly.
     */
    public static final int             KIND_1       = 1;
    public static final int             KIND_2       = 2;
    public static final int             KIND_3       = 3;
    public static final int             KIND_4       = 4;

    private final String                privacyUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/home/privacy?";
    private final String                setPrivacyUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/home/setprivacy?";

    /**
     * Holds the last parsed notice state and starts at "0". It is written while handling a
     * response and read later inside the UI-thread runnables.
     */
    private String                      authorNotice = "0";
    private MessageNotificationPresenter view;

    public PrivacyModel(MessageNotificationPresenter view)
    {
        this.view = view;
    }

    /**
     * Both the fragment and its activity must be present; view.getView() is fetched separately for
     * each check.
     */
    private boolean isViewAttached()
    {
        return view.getView() != null && view.getView().getActivity() != null;
    }

    /**
     * Ignores the response code and returns true whenever a body object exists. An author_notice
     * that StringUtil.isEmpty accepts, or exactly "open", becomes "1"; anything else becomes "0",
     * e.g. "close" gives "0".
     */
    private boolean parseAuthorNotice(Object obj)
    {
        // A non-string or empty payload skips parsing and returns false, which leads to the
        // failure toast.
        if (obj != null && obj instanceof String && !TextUtils.isEmpty((String) obj)){

            final String notice;
            try
            {
                JSONObject flipObject = new JSONObject((String) obj);
                JSONObject body = flipObject.optJSONObject("body");
                if (body != null){
                    notice = body.optString("author_notice");
                } else {
                    return false;
                }

                if (StringUtil.isEmpty(notice))
                {
                    authorNotice = "1";
                }
                else if (notice.equals("open"))
                {
                    authorNotice = "1";
                }
                else
                {
                    authorNotice = "0";
                }

                return true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Used for the write reply. It requires code 0 and stores author_notice exactly as the server
     * sent it, instead of mapping it to "1" or "0". With code 0 but no body it still returns true,
     * and authorNotice keeps its previous value.
     */
    private boolean parseNoticeWithCode(Object obj)
    {
        if (obj != null && obj instanceof String && !TextUtils.isEmpty((String) obj)){

            try
            {
                JSONObject flipObject = new JSONObject((String) obj);
                // optInt gives 0 for a missing code, so a reply without one is treated as success.
                int code = flipObject.optInt("code");
                JSONObject body = flipObject.optJSONObject("body");

                if(code == 0){
                    if(body != null) {
                        authorNotice = body.optString("author_notice");
                    }
                    return true;
                }else{
                    return false;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * kind is sent as its decimal text, e.g. KIND_2 becomes "2"; status is passed through
     * unchanged.
     */
    public void setPrivacyStatus(int kind, String status) {
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        // kinds and status go in after addSignParam, so at that call the map holds only usr.
        map.put("kinds", "" + kind);
        map.put("status", status);

        String url = PluginRely.appendURLParam(setPrivacyUrl + UrlParamUtil.buildParamStr(map, "usr"));
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object t, Object... extData) {
                // 0: request failed, 5: response received
                switch (msgType) {
                    case 0: {
                        if (isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isViewAttached()) return;
                                    PluginRely.showToast(((FragmentMessageNotification) view.getView()).getResources().getString(R.string.open_book_drm_no_net));
                                }
                            });
                        }
                        break;
                    }
                    case 5: {
                        // Parsing happens on the callback thread before the switch to the UI
                        // thread; only the boolean result and the authorNotice field cross over.
                        final boolean success = parseNoticeWithCode(t);
                        if (isViewAttached()) {
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isViewAttached()) return;
                                    // On success the fragment receives whatever authorNotice now
                                    // holds, which on this path is the raw server value.
                                    if (success) {
                                        ((FragmentMessageNotification) view.getView()).updateAuthorNotice(authorNotice);
                                    } else {
                                        PluginRely.showToast(((FragmentMessageNotification) view.getView()).getResources().getString(R.string.open_book_drm_no_net));
                                    }
                                }
                            });
                        }
                        break;
                    }
                }
            }
        }, null);
    }

    /**
     * Sends only the user and sign fields; the outcome reaches the fragment through
     * updateAuthorNotice or a toast.
     */
    public void fetchAuthorNotice()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);

        String url = PluginRely.appendURLParam(privacyUrl + UrlParamUtil.buildParamStr(map, "usr"));
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener()
        {

            @Override
            public <T> void onHttpEvent(int msgType, Object t, Object... extData)
            {
                // 0: request failed, 5: response received
                switch (msgType)
                {
                    case 0:
                    {
                        if (isViewAttached())
                        {
                            PluginRely.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!isViewAttached()) return;
                                    PluginRely.showToast(((FragmentMessageNotification) view.getView()).getResources().getString(R.string.open_book_drm_no_net));
                                }
                            });
                        }
                        break;
                    }
                    case 5:
                    {
                        // Uses the mapping parser, so on success the fragment receives "1" or "0"
                        // here.
                        final boolean success = parseAuthorNotice(t);
                        if (isViewAttached())
                        {
                            PluginRely.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!isViewAttached()) return;
                                    if (success)
                                    {
                                        ((FragmentMessageNotification) view.getView()).updateAuthorNotice(authorNotice);
                                    }
                                    else
                                    {
                                        PluginRely.showToast(((FragmentMessageNotification) view.getView()).getResources().getString(R.string.open_book_drm_no_net));
                                    }
                                }
                            });
                        }
                        break;
                    }
                }
            }

        }, null);
    }
}
