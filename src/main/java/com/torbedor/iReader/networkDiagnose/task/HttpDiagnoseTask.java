/*
 * Measures an HTTP request to target through HttpChannel: execute records the start time, issues
 * the request and waits for the channel's listener. A response body becomes a HttpDiagnoseResult
 * holding the response text and the round-trip milliseconds. A failure becomes a DiagnoseException
 * with the same elapsed time. The queue listener is signalled with onFail on both success and
 * failure.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.text.TextUtils;

import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

public class HttpDiagnoseTask extends DiagnoseTask<HttpDiagnoseResult> {
    private HttpChannel channel;
    /**
     * Written in the listener on event types 0 and 5, then paired with startTime to compute the
     * elapsed time.
     */
    private long endTime;
    private long startTime;

    public HttpDiagnoseTask(DiagnoseTask.Callback<HttpDiagnoseResult> callback, String target) {
        super(callback, target);
    }

    @Override
    public void cancel() {
        if (this.channel != null) {
            this.channel.cancel();
            if (this.listener != null) {
                this.listener.onComplete();
            }
        }
    }

    @Override
    public void execute() {
        // A null or empty target is reported here without creating a channel, and the listener
        // is told the task failed.
        if (TextUtils.isEmpty(this.target)) {
            this.callback.onError(new DiagnoseException("地址不能为空"));
            if (this.listener != null) {
                this.listener.onFail();
            }
            return;
        }
        this.channel = new HttpChannel();
        this.channel.setHttpListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object obj) {
                // type 0 reports a failed request, type 5 delivers the response body
                if (type != 0) {
                    switch (type) {
                        case 5:
                            // For example, a startTime of 1000 and a body arriving at 1250 give a
                            // reported time of 250 ms.
                            HttpDiagnoseTask.this.endTime = System.currentTimeMillis();
                            // A null body ends the event without calling the callback or the
                            // listener.
                            if (obj != null) {
                                String response = (String) obj;
                                HttpDiagnoseResult result = new HttpDiagnoseResult();
                                result.setResponse(response);
                                result.setTime(HttpDiagnoseTask.this.endTime - HttpDiagnoseTask.this.startTime);
                                if (HttpDiagnoseTask.this.callback != null) {
                                    HttpDiagnoseTask.this.callback.onSuccess(result);
                                }
                                if (HttpDiagnoseTask.this.listener != null) {
                                    HttpDiagnoseTask.this.listener.onFail();
                                    return;
                                }
                                return;
                            }
                            return;
                        // Any other event type is ignored, so the task stays pending until a type
                        // 0 or 5 event arrives or cancel is called.
                        default:
                            return;
                    }
                } else {
                    HttpDiagnoseTask.this.endTime = System.currentTimeMillis();
                    if (HttpDiagnoseTask.this.callback != null) {
                        HttpDiagnoseTask.this.callback.onError(new DiagnoseException("请求失败", HttpDiagnoseTask.this.endTime - HttpDiagnoseTask.this.startTime));
                    }
                    if (HttpDiagnoseTask.this.listener != null) {
                        HttpDiagnoseTask.this.listener.onFail();
                    }
                }
            }
        });
        // Timing starts after the listener is installed and just before the request, so channel
        // setup is not counted.
        this.startTime = System.currentTimeMillis();
        this.channel.request(this.target);
    }
}
