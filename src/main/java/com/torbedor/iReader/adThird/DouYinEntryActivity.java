/*
 * Receives a Douyin open-API result intent and hands the response to
 * ThirdAuthHelper.handleTiktokResponse, passing null on a bad intent, then closes itself. It also
 * supplies page properties for screen tracking.
 */
package com.torbedor.iReader.adThird;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinEntryActivity extends AppCompatActivity implements IApiEventHandler, ScreenAutoTracker {
    DouYinOpenApi openApi;
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject object = null;
        try {
            object = new JSONObject();
            String pageTitle = "抖音授权页";
            object.put("$screen_name", pageTitle);
            object.put("$title", pageTitle);
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = DouYinOpenApiFactory.create(this);
        // When create returns null no handler runs, so finish is not called here.
        if (openApi != null) {
            openApi.handleIntent(getIntent(), (IApiEventHandler) this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        // null marks the error path for ThirdAuthHelper; finish follows each result, so the
        // activity serves one callback.
        ThirdAuthHelper.handleTiktokResponse(null);
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ThirdAuthHelper.handleTiktokResponse(baseResp);
        finish();
    }

    @Override
    public String getScreenUrl() {
        return null;
    }
}
