/*
 * Uploads a report archive. doUpload reads the packager's file and puts a query-style header of
 * device and scene fields in front of it. Both parts are framed with 4-byte lengths and posted to
 * a randomly chosen report host. The server reply decides between success, which deletes the
 * archive, and failure; either outcome goes to an optional UploadCallback.
 */
package com.torbedor.report.report;

import com.vellelor.cata.zyts.logupload.LogTopics;
import com.vellelor.cata.zyts.report2.ReportPackager;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportRequest;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportResponse;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.report.ReportDispatcher;
import com.vellelor.cata.zyts.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUploader implements ReportListener {

    /**
     * Stored by doUpload so deleteZipFile can remove the archive after a confirmed upload.
     */
    private File zipFile;

    /**
     * Optional; when it is null, outcomes are only logged or shown in a toast.
     */
    private UploadCallback callback;

    public interface UploadCallback {

        void onUploadSuccess();

        void onUploadFailure();

    }

    /**
     * Reads the whole file into memory in 4 KB chunks. The loop ends when read returns -1 at end
     * of stream, and the stream is closed even if reading throws.
     */
    private byte[] readFile(final File file) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buf = new byte[4096];
            int retLen;

            while ((retLen = stream.read(buf, 0, buf.length)) > 0) {
                baos.write(buf, 0, retLen);
            }
            return baos.toByteArray();
        } finally {
            stream.close();
        }
    }

    private void uploadZip(final byte[] zipData) throws IOException, JSONException {

        // A null or empty body, or no network, is reported as failure and nothing is sent.
        boolean valid = zipData != null && zipData.length > 0 && Device.getNetworkType() != DeviceInfor.NET_TYPE_NONE;
        if (!valid) {
            if (callback != null) {
                callback.onUploadFailure();
            }
            return;
        }

        ReportRequest httpClient = new ReportRequest(1);
        httpClient.setBody(zipData);
        ReportResponse response = httpClient.execute(ReportDispatcher.pickDomain() + "log_agent/pflog");

        // Success needs both HTTP 200 and a JSON body whose code is 0; a missing code defaults to
        // -1 and counts as failure. A body that is not JSON throws JSONException, which doUpload
        // turns into a failure callback.
        if (response != null && response.code == 200) {
            String json = response.bodyText;
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                LOG.d("uploadZipFile success");
                deleteZipFile();
                if (callback != null) {
                    callback.onUploadSuccess();
                }
            } else {
                APP.showToast(APP.getString(R.string.report_upload_fail));
                LOG.e("uploadZipFile fail because of return code is not zero");
                if (callback != null) {
                    callback.onUploadFailure();
                }
            }
        } else {
            APP.showToast(APP.getString(R.string.report_upload_fail));
            LOG.e("uploadZipFile fail because of HTTP code is not 200");
            if (callback != null) {
                callback.onUploadFailure();
            }
        }

    }

    /**
     * Joins key=value pairs with & in a fixed order, without URL-encoding. An absent key is
     * written as the text null, except scene_reason_code, which is left out when absent. The MD5
     * is taken over the raw archive bytes, not over the framed request.
     */
    private byte[] buildRequestBody(final Map<String, String> params, final byte[] zipData) throws IOException {

        StringBuilder sb = new StringBuilder();
        sb.append("topic").append("=").append(LogTopics.failedEvent);
        sb.append("&");
        sb.append("user_id").append("=").append(params.get("user_id"));
        sb.append("&");
        sb.append("model_number").append("=").append(params.get("model_number"));
        sb.append("&");
        sb.append("android_release").append("=").append(params.get("android_release"));
        sb.append("&");
        sb.append("device_id").append("=").append(params.get("device_id"));
        sb.append("&");
        sb.append("app_version").append("=").append(params.get("app_version"));
        sb.append("&");
        sb.append("network").append("=").append(params.get("network"));
        sb.append("&");
        sb.append("channel_id").append("=").append(params.get("channel_id"));
        sb.append("&");
        sb.append("app_platform").append("=").append(params.get("app_platform"));
        sb.append("&");
        sb.append("scene").append("=").append(params.get("scene"));
        sb.append("&");
        sb.append("scene_reason").append("=").append(params.get("scene_reason"));
        sb.append("&");
        sb.append("book_id").append("=").append(params.get("book_id"));
        sb.append("&");
        sb.append("ts").append("=").append(params.get("ts"));
        if (params.get("scene_reason_code") != null) {
            sb.append("&");
            sb.append("scene_reason_code").append("=").append(params.get("scene_reason_code"));
        }
        sb.append("&");
        sb.append("messageMD5").append("=").append(MD5.getMD5(zipData));

        return encodeParts(sb.toString(), zipData);
    }

    /**
     * Frames the request as [4-byte head length][head][4-byte body length][body]; the head is
     * encoded with the platform default charset.
     */
    private byte[] encodeParts(final String headString, final byte[] body) throws IOException {
        byte[] head = headString.getBytes();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(toBigEndianBytes(head.length));
        output.write(head);

        output.write(toBigEndianBytes(body.length));
        output.write(body);

        return output.toByteArray();
    }

    /**
     * Puts the most significant byte first; for example, 300 becomes 0x00 0x00 0x01 0x2C.
     */
    private byte[] toBigEndianBytes(final int v) {
        byte[] b = new byte[4];
        b[0] = (byte) (v >>> 24);
        b[1] = (byte) (v >>> 16);
        b[2] = (byte) (v >>> 8);
        b[3] = (byte) v;
        return b;
    }

    /**
     * Any IOException or JSONException on the read, build and send path is printed and reported to
     * the callback as failure. Other exceptions propagate to the caller.
     */
    protected void doUpload(final ReportPackager packager) {
        Map<String, String> params = packager.build();

        /*
         * zip 数据
         */
        byte[] zip;

        try {
            // Set before reading so that a later success deletes this same file.
            zipFile = new File(packager.getReportFilePath());
            zip = readFile(zipFile);
            byte[] body = buildRequestBody(params, zip);
            uploadZip(body);
        } catch (IOException e) {
            if (callback != null) {
                callback.onUploadFailure();
            }
            e.printStackTrace();
        } catch (JSONException e) {
            if (callback != null) {
                callback.onUploadFailure();
            }
            e.printStackTrace();
        }

    }

    public void setCallback(final UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReport(final ReportPackager packager) {
        doUpload(packager);
    }

    /**
     * Deletes the archive recorded by the last doUpload call, and does nothing before any upload.
     */
    protected void deleteZipFile() {
        if (zipFile != null) {
            zipFile.delete();
        }
    }

}
