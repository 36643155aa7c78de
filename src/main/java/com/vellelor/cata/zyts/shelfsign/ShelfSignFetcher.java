/*
 * Requests shelf sign-in data for the current account and turns the JSON reply into a SignInfo.
 * fetch builds a signed query, stores the callback and sends the request; the HTTP listener or the
 * cache checker hands text to handleResponse, which parses it on code 0, keeps it in lastSignInfo
 * and passes it to the stored callback.
 */
package com.vellelor.cata.zyts.shelfsign;

import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UrlProcessor;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FeatureSwitch;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.CacheChecker;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfSignFetcher{

    private static final String TAG = "ShelfSignFetcher";
    /**
     * Starts as an empty SignInfo so getSignInfo never returns null; replaced only after a
     * successful parse.
     */
    private SignInfo lastSignInfo = new SignInfo();
    /**
     * Each fetch overwrites this, so any reply goes to the most recent caller.
     */
    private SignCallback callback;


    private CacheChecker cacheChecker = new CacheChecker()
    {
        @Override
        public boolean isCacheAvailable(String url)
        {
            handleResponse(url);
            return true;
        }
    };


    private class SignHttpListener implements HttpTaskListener {
        @Override
        public void onHttpEvent(HttpEvent event, int resultCode, Object obj) {
            // Only code 5 with a non-null payload reaches handleResponse; code 0 and null payloads
            // are only logged and other codes ignored, so the callback is not called for them.
            switch (resultCode) {
                case 0: // error
                    LOG.D("readTimeHelper", "request  HTTP.EVENT_ON_ERROR  ");
                    break;
                case 5: // finished
                    if(obj != null) {
                        String data = (String) obj;
                        LOG.D("readTimeHelper", "request  :  " +data);
                        handleResponse(data);
                    }else{
                        LOG.D("readTimeHelper", "request  ok  data is null  ");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void handleResponse(String data)
    {
        try {
            JSONObject jo = new JSONObject(data);
            String code = jo.optString("code");
            String msg = jo.optString("msg");

            // Code 0 parses the body and notifies; 53001 is dropped silently; any other code shows
            // msg as a toast. A missing body, sign or read object throws, is logged and leaves
            // lastSignInfo unchanged.
            if ("0".equals(code)) {
                JSONObject body = jo.getJSONObject("body");
                if (body != null){
                    SignInfo signInfo = parseSignInfo(body);
                    // Updated before the callback runs, so getSignInfo inside the callback already
                    // sees the new data.
                    lastSignInfo = signInfo;

                    if (callback != null){
                        callback.onSignInfoLoaded(signInfo);
                    }
                }
            }else if (!"53001".equals(code)){
                APP.showToast(msg);
            }


        }catch (Exception e){
            LOG.E("ShelfSignFetcher", e.getMessage());
        }
    }

    private SignInfo parseSignInfo(JSONObject body) throws JSONException {
        JSONObject jsonSign = body.getJSONObject("sign");
        String buttonName = body.optString("buttonNameNew");
        int intSigned = jsonSign.optInt("isSigned");
        String desc = jsonSign.optString("desc");
        String desc2 = jsonSign.optString("desc2");

        String url = jsonSign.optString("url");

        int status = jsonSign.optInt("status");
        int jumpType = jsonSign.optInt("jumpType");
        
        int unclaimedCoin = body.optInt("unclaimedCoin");
        JSONObject jsonRead = body.getJSONObject("read");
        // read.time is required: getInt throws when it is missing or not numeric, aborting the
        // whole parse, unlike the optional fields that default to 0 or an empty string.
        int readTime = jsonRead.getInt("time");

        JSONObject jsonGold = body.optJSONObject("gold");
        
        SignInfo signinfo = new SignInfo();
        signinfo.buttonName = buttonName;
        // Only isSigned equal to 1 counts as signed; 0, a missing field or any other value gives
        // false.
        signinfo.isSigned = intSigned == 1;
        signinfo.desc = desc;
        signinfo.url = url;
        signinfo.readTime = readTime;
        signinfo.desc2 = desc2;
        signinfo.status = status;
        signinfo.jumpType = jumpType;
        signinfo.unclaimedCoin = unclaimedCoin;

        // Gold fields keep their defaults (false, 0, null) when gold is missing or empty.
        if (jsonGold != null && jsonGold.length() > 0){
            int isShow = jsonGold.optInt("isShow");
            signinfo.goldShown = isShow == 1;
            signinfo.goldAmount = jsonGold.optInt("goldAmount");
            signinfo.goldAmountText = jsonGold.optString("goldAmountText");
            signinfo.goldText = jsonGold.optString("goldText");
            signinfo.goldUrl = jsonGold.optString("url");
        }

        JSONArray jsonButtons = body.optJSONArray("button");
        if (jsonButtons != null && jsonButtons.length() > 0) {
            for (int i = 0; i < jsonButtons.length(); i++) {
                SignInfo.SignButton signButton = signinfo.new SignButton();
                // Each button entry must be a JSON object; any other element makes the cast throw
                // and aborts the parse.
                JSONObject button = (JSONObject) jsonButtons.get(i);
                signButton.num = button.optString("num");
                signButton.type = button.optString("type");
                signButton.name = button.optString("name");
                signinfo.buttons.add(signButton);
            }
        }
        return signinfo;
    }


    public SignInfo getSignInfo(){
      return lastSignInfo;
    }


    public void fetch(SignCallback callback, boolean fromCache){
        HttpChannel ht = new HttpChannel();
        ht.init();

        this.callback = callback;

        String userName = Account.getInstance().getUserName();
        Map<String, String> map = new HashMap<String, String>();
        map.put("usr", userName);

        ht.setOnHttpEventListener(new SignHttpListener());

        // The signature is added while the map holds only usr, so the needGold and aaid parameters
        // appended afterwards are not in the map it sees.
        BaseAccountHandler.addHashSignature(map);
        StringBuilder urlBuilder = new StringBuilder(Util.getUrledParamStr(map));
        if(FeatureSwitch.isEnabled()){
            urlBuilder.append("&needGold=1");
        }
        urlBuilder.append("&aaid=" + ZIDManager.getInstance().getZID(APP.getAppContext()));
        String url = urlBuilder.toString();
        ht.setCacheChecker(cacheChecker);
        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "run - usr:" + userName);
        }
        // The query is appended to the sign-data base URL, then shared URL parameters and the
        // per-user processing step are applied, in that order.
        url = URL.appendURLParam(URL.URL_SIGN_DATA + url,false,false);
        LOG.E("sign_check","initNet - before - url:" + url);
        url = UrlProcessor.INSTANCE.process(url,userName);
        LOG.E("sign_check","initNet - after - url:" + url);
        ht.request(url);
    }
}
