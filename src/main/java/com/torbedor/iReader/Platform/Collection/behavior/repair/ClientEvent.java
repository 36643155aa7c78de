/*
 * Uploads client data under the "client" name through EventUploadTask and, on success, stores the
 * client data sign in SPHelperTemp under "clientdatasign".
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.LOG;

public class ClientEvent extends EventUploadTask {

    public ClientEvent() {
        // The client payload is built once, when the task is constructed.
        super("client", ReportDataUtil.buildClientData());
    }

    @Override
    protected void onUploadSuccess() {
        LOG.d("ClientData Upload success");
        String clientDataSign = ReportDataUtil.getClientDataSign(BEvent.getAppContext());
        SPHelperTemp.getInstance().setString("clientdatasign", clientDataSign);
    }

    @Override
    protected void onUploadFailed() {

    }
}
