/*
 * Receives SmAntiFraud's result for one BoxIdLoadTask, writes it into ShumeiBoxIdManager's static
 * state and triggers an upload. onSuccess stores a server-origin result and marks the id loaded,
 * unless the result arrives synchronously inside create on the caller's thread. onError clears the
 * loading flag and stores the SDK's current device id only as a fallback.
 */
package com.vellelor.cata.zyts.shumei;

import android.text.TextUtils;

import com.vellelor.cata.zyts.device.DeviceIdUtil;
import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.tools.LOG;

class ShumeiIdCallback implements SmAntiFraud.IServerSmidCallback {

    final BoxIdLoadTask loadTask;

    ShumeiIdCallback(BoxIdLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onError(int resultCode) {
        LOG.I("shumei_SMInitManager", "onIdError: " + resultCode);
        ShumeiBoxIdManager.loadingBoxId = false;
        String deviceId = SmAntiFraud.getDeviceId();
        // The fallback is written only when no result exists yet, so it never overwrites a server
        // result; boxLoaded stays false.
        if (ShumeiBoxIdManager.boxIdResult == null && !TextUtils.isEmpty(deviceId)) {
            // 写入本地回退值，不标记 boxLoaded
            ShumeiBoxIdManager.boxIdResult = new ShumeiBoxIdManager.BoxIdResult(deviceId, false);
        }
        ShumeiBoxIdManager.reportDevEvent("请求数美失败", "onError:" + resultCode);
        ShumeiBoxIdManager.reportBoxIdError("获取数美ID失败", "onError:" + resultCode);
        // An upload is attempted even after an error; sendBoxId stops early if no fallback could
        // be stored.
        ShumeiBoxIdManager.sendBoxId("请求数美失败");
    }

    @Override
    public void onSuccess(String boxId) {
        LOG.I("shumei_SMInitManager", "onIdSuccess: " + boxId + ", time:" + ShumeiBoxIdManager.callbackCounter.incrementAndGet());
        if (TextUtils.isEmpty(boxId)) {
            LOG.I("shumei_SMInitManager", "onIdSuccess: 请求数美失败: boxId为空");
            ShumeiBoxIdManager.reportDevEvent("请求数美失败", "boxId为空:" + boxId);
            ShumeiBoxIdManager.reportBoxIdError("获取数美ID失败", "boxId为空");
        } else {
            // Only well-formed ids are cached in lastBoxId, but any non-empty id becomes the
            // upload result.
            if (DeviceIdUtil.INSTANCE.hasBoxIdFormat(boxId)) {
                ShumeiBoxIdManager.lastBoxId = boxId;
            }
            ShumeiBoxIdManager.boxIdResult = new ShumeiBoxIdManager.BoxIdResult(boxId, true);
            // If create has returned, or the callback runs on another thread, the load counts as
            // complete. Otherwise create is still running on this thread, so the method returns
            // after storing the result, without setting boxLoaded or uploading.
            if (loadTask.createCalled) {
                // create 已返回，回调为异步结果
            } else if (loadTask.callerThread != Thread.currentThread()) {
                // 回调来自其他线程
            } else {
                // create 执行中在同一线程回调，不视为加载完成
                return;
            }
            ShumeiBoxIdManager.boxLoaded = true;
            ShumeiBoxIdManager.loadingBoxId = false;
            LOG.I("shumei_SMInitManager", "onIdSuccess: 请求数美成功");
            ShumeiBoxIdManager.reportDevEvent("请求数美成功", "time:" + ShumeiBoxIdManager.callbackCounter.get());
            ShumeiBoxIdManager.sendBoxId("请求数美成功");
        }
    }


}
