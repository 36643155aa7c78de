/*
 * Looks up the device's DNS server through NetTools and times the lookup. It reports either the
 * server with the elapsed milliseconds, or an error carrying the same duration.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.text.TextUtils;

import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.tools.NetTools;

public class DnsServerDiagnoseTask extends DiagnoseTask<DNSServerResult> {
    public DnsServerDiagnoseTask(DiagnoseTask.Callback<DNSServerResult> callback) {
        super(callback, null);
    }

    /**
     * cancel stops nothing here; it only signals onComplete to the listener.
     */
    @Override
    public void cancel() {
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    @Override
    public void execute() {
        long start = System.currentTimeMillis();
        String dnsServer = NetTools.getDnsServer();
        long end = System.currentTimeMillis();
        // The listener is signalled before the callback on both outcomes, and always through
        // onFail, which in DiagnoseTaskQueue advances to the next task.
        if (this.listener != null) {
            this.listener.onFail();
        }
        if (TextUtils.isEmpty(dnsServer)) {
            if (this.callback != null) {
                this.callback.onError(new DiagnoseException("获取DNS解析服务器失败", end - start));
            }
        } else if (this.callback != null) {
            DNSServerResult result = new DNSServerResult();
            result.setTime(end - start);
            result.setDnsServer(dnsServer);
            this.callback.onSuccess(result);
        }
    }
}
