package com.torbedor.iReader.networkDiagnose.task;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

import java.net.InetAddress;

/**
 * Resolves a host name on a worker thread and reports its address and the lookup time. Like the
 * other tasks, the listener hears of the end (onFail, so that a queue goes on) before the callback
 * gets the result. A logical host of the app (URL.resolve) is looked up as the host it stands for.
 */
public class DnsDiagnoseTask extends DiagnoseTask<DNSDiagnoseResult> {

    private volatile boolean cancelled;

    public DnsDiagnoseTask(DiagnoseTask.Callback<DNSDiagnoseResult> callback, String host) {
        super(callback, host);
    }

    public String getHost() {
        return target;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(this.target)) {
            if (this.callback != null) {
                this.callback.onError(new DiagnoseException("域名不能为空"));
            }
            if (this.listener != null) {
                this.listener.onFail();
            }
            return;
        }
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                String address = null;
                try {
                    String host = android.net.Uri.parse(URL.resolve("http://" + target + "/")).getHost();
                    address = InetAddress.getByName(host).getHostAddress();
                } catch (Exception e) {
                    address = null;
                }
                long end = System.currentTimeMillis();
                if (cancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onFail();
                }
                if (callback == null) {
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    callback.onError(new DiagnoseException("域名解析失败", end - start));
                } else {
                    DNSDiagnoseResult result = new DNSDiagnoseResult();
                    result.setTime(end - start);
                    result.setAddress(address);
                    callback.onSuccess(result);
                }
            }
        }, "DnsDiagnoseTask").start();
    }
}
