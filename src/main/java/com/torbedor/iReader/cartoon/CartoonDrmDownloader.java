/*
 * Requests a DRM token for one chapter over HTTP, saves it, and hands the outcome to a
 * DrmDownloadState that the calling thread blocks on. requestToken builds signed parameters,
 * including the type and vipCode saved by an earlier run, then sends the request and waits. Result
 * event 5 is parsed: code 0 writes the decoded token file plus a JSON info file and posts
 * STATE_RETRY; any other code posts STATE_FAILED with the server's message, code and status.
 * startDrmDownload runs DRMHelper and waits the same way. waitForState blocks only while state is
 * -1, so a state left from an earlier post makes the next wait return at once.
 */
package com.torbedor.iReader.cartoon;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DrmCallback;
import com.torbedor.iReader.core.drm.DrmFileHelper;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CartoonDrmDownloader {

    public static final int    DEFAULT_FLAG = 1;
    public static final String MSG_TYPE_KEY = "msgtype";
    public static final String TOKEN_KEY    = "token";

    private static final String DEVICE_ID_PARAM = "devId";
    private static final String VIP_CODE_PARAM  = "vipCode";
    private static final String USER_NAME_PARAM = "usrName";
    private static final String TYPE_PARAM      = "type";
    private static final String FID_PARAM = "fid";
    private static final String CHAPTER_ID_PARAM = "chapterId";
    private static final String BOOK_ID_PARAM = "bookId";

    /**
     * Shared with the caller and used as the monitor for both wait and notify; every post method
     * writes it under that lock.
     */
    public DrmDownloadState downloadState;
    private HttpCacheRequest request;
    protected String vipCode;
    private String bookId;
    private int    chapterId;
    private int msgType;
    private int status;
    private String errorMessage;
    private int responseCode;
    private boolean forceRefresh;
    private final String vipCodeKey = "vipCode";

    public CartoonDrmDownloader(String bookId, int chapterId, boolean forceRefresh, DrmDownloadState downloadState) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.forceRefresh = forceRefresh;
        this.downloadState = downloadState;
    }

    /**
     * State -1 means nothing has been posted yet; waitForState blocks only on that value.
     */
    public static class DrmDownloadState {
        public static final int STATE_PENDING = 1;
        public static final int STATE_RETRY = 2;
        public static final int STATE_SUCCESS = 3;
        public static final int STATE_DOWNLOADING = 4;
        public static final int STATE_FAILED = 5;

        public int state = -1;
        public int chapterId;
        public String errorMessage;
        public int errorCode;
        public int status;

        /**
         * Puts every field back to its unset value, so the next waitForState call blocks again.
         */
        protected void reset() {

            state = -1;
            chapterId = -1;
            errorMessage = "";
            errorCode = -1;
            status = -1;
        }
    }

    private void readDrmMsgType() {
        // Reset first, so a missing or unreadable info file sends type 0.
        msgType = 0;
        // bookId must parse as an int, and this parseInt sits outside the try, so a non-numeric id
        // throws to the caller.
        String path = DrmFileHelper.getTokenInfoPath(Integer.parseInt(bookId), chapterId);

        if (FILE.isExist(path)) {
            String json = FILE.read(path);
            try {
                JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();
                msgType = obj.optInt(MSG_TYPE_KEY);
                vipCode = obj.optString(vipCodeKey);
            } catch (Exception e) {
                LOG.E("CartoonDRM", "getDrmMsgTypeAndVipCode");
            }
        }
    }

    private Map<String, String> buildRequestParams() {
        ArrayMap<String, String> params = new ArrayMap<>();

        params.put(BOOK_ID_PARAM, bookId);
        params.put(CHAPTER_ID_PARAM, String.valueOf(chapterId));
        params.put(DEVICE_ID_PARAM, Util.urlEncode(DeviceInfor.getDeviceId()));
        params.put(USER_NAME_PARAM, Account.getInstance().getUserName());
        // The signature is added while the map holds only the book, chapter, device and user
        // entries; type, fid and vipCode are put after it.
        BaseAccountHandler.addHashSignature(params);
        readDrmMsgType();
        params.put(TYPE_PARAM, String.valueOf(msgType));
        params.put(FID_PARAM, String.valueOf(72));

        // vipCode is sent only when the saved info file gave a non-empty one.
        if (!StringUtil.isEmpty(vipCode)) {
            params.put(VIP_CODE_PARAM, vipCode);
        }

        return params;
    }

    private void waitForState() {
        synchronized (downloadState) {
            try {
                if (downloadState.state == -1) {
                    // A single wait with no loop; any notify, or an interrupt (which is printed
                    // and swallowed), ends it.
                    downloadState.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void createParentDir(String path) {
        // The path must contain File.separator, otherwise lastIndexOf gives -1 and substring
        // throws.
        String parent = path.substring(0, path.lastIndexOf(File.separator));
        FILE.createDir(parent);
    }

    /**
     * Leaves errorCode and status as they were, unlike postResult, which sets all five fields.
     */
    private void postState(int state, int chapterId, String errorMessage) {
        synchronized (downloadState) {
            downloadState.state = state;
            downloadState.chapterId = chapterId;
            downloadState.errorMessage = errorMessage;
            downloadState.notify();
        }
    }

    private void postResult(int state, int chapterId, String errorMessage, int errorCode, int status) {
        synchronized (downloadState) {
            downloadState.state = state;
            downloadState.chapterId = chapterId;
            downloadState.errorMessage = errorMessage;
            downloadState.errorCode = errorCode;
            downloadState.status = status;
            downloadState.notify();
        }
    }

    private String parseTokenResponse(String resp) {
        JSONObject json = null;
        String drmToken = null;
        try {
            json = new JSONObject(resp);
            // responseCode is kept on the instance so requestToken can pass it on when no token
            // comes back.
            responseCode = json.getInt("code");
            if (responseCode == 0) {
                JSONObject body = json.getJSONObject("body");
                drmToken = body.getString(TOKEN_KEY);
                // type and vipCode are read from the top-level JSON, not from body; writeDrmFile's
                // return value is not checked, so the token is returned even if saving it failed.
                writeDrmFile(drmToken, json.optInt("type"), json.optString(vipCodeKey));
            } else {
                status = json.optInt("status");
                errorMessage = json.optString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E("CartoonDRM", "parseDRMTokenType");
        }

        // Null whenever code is not 0 or parsing throws, and the caller treats that as failure.
        return drmToken;
    }

    private boolean writeDrmFile(String drmToken, int msgType, String vipCode) {
        try {
            // The token file holds the Base64-decoded bytes, while the info file below keeps the
            // encoded string together with the type and vipCode that readDrmMsgType loads next
            // time.
            byte[] rights = BASE64.decode(drmToken);
            FILE.writeFile(rights, DrmFileHelper.getTokenFilePath(Integer.parseInt(bookId), chapterId));

            JSONObject json = new JSONObject();
            json.putOpt(TOKEN_KEY, drmToken);
            json.putOpt(MSG_TYPE_KEY, msgType);
            json.putOpt(vipCodeKey, vipCode);

            String path = DrmFileHelper.getTokenInfoPath(Integer.parseInt(bookId), chapterId);
            // Only the info file's directory is created here.
            createParentDir(path);
            FILE.writeFile(json.toString().getBytes(), path);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E("CartoonDRM", "writeDrmFile");
            return false;
        }
    }

    public void startDrmDownload() {
        DRMHelper helper = new DRMHelper();
        helper.setCallback(new DrmCallback() {
            @Override
            public void onSuccess(String bookPath) {
                postState(DrmDownloadState.STATE_SUCCESS, 0, "");
            }

            @Override
            public void onError(String err) {
                // The error text from DRMHelper is dropped; an empty message is posted.
                postState(DrmDownloadState.STATE_FAILED, 4352, "");
            }
        });

        // Blocks the calling thread until one of the callbacks posts.
        helper.start();
        waitForState();
    }

    public void requestToken() {
        Map<String, String> params = buildRequestParams();

        request = new HttpCacheRequest(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                switch (event) {
                    case 0:
                        // Any posted state wakes the thread blocked in waitForState, so this event
                        // ends the wait just as the result event does.
                        postState(DrmDownloadState.STATE_DOWNLOADING, -1, obj == null ? null : (String) obj);
                        break;
                    case 5: {
                        String token = parseTokenResponse((String) obj);
                        // A non-empty token means the token was stored; STATE_RETRY is posted with
                        // chapter 0.
                        if (!TextUtils.isEmpty(token)) {
                            postState(DrmDownloadState.STATE_RETRY, 0, "");
                        } else {
                            postResult(DrmDownloadState.STATE_FAILED, chapterId, errorMessage, responseCode, status);
                        }
                    }
                    break;
                }
            }
        });

        request.sendRequest(URL.appendURLParamNoSign(URL.URL_DRM_TOKEN_CARTOON_DOWNLOAD), params);
        waitForState();
    }

}
