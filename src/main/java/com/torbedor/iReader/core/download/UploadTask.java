/*
 * Uploads a file to a URL as a multipart/form-data POST through HttpChannel. init records the
 * file, URL, form field name and delete flag, reads the file size, and creates the channel with
 * its event listener, so it must run before upload or cancel. upload builds the request body in
 * memory and posts it. The body holds the part header, the file bytes read straight into the
 * array, and the closing boundary. Channel events are passed on to the UploadListener.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.io.UnsupportedEncodingException;

public class UploadTask {

    /**
     * BOUNDARY_END must stay in step with this value, because it is the closing delimiter for the
     * same boundary.
     */
    private static final String BOUNDARY = "---------------------------7dc3342271896";
    private static final int CHUNK_SIZE = 1024;
    private static final String BOUNDARY_END = "\r\n-----------------------------7dc3342271896--\r\n";
    private HttpChannel channel;
    private byte[] requestBody;

    private String filePath;
    private String uploadUrl;
    private String formFieldName;
    private boolean deleteOnFinish;

    private UploadListener listener;
    private int fileSize;
    private int lastChunkSize;
    private int chunkStage;
    private int chunkIndex;

    /**
     * A path without an extension is sent with ".jpg" added to its name, so "cover" is sent as
     * "cover.jpg".
     */
    private String getUploadFileName(){
        String fileName = FILE.getName(filePath);
        if (StringUtil.isEmpty(FILE.getExt(filePath))) {
            return fileName+".jpg";
        }
        return fileName;
    }

    /**
     * On any failure requestBody is left null, and upload then sends nothing.
     */
    private void buildRequestBody() {
        requestBody = null;
        StringBuilder formValue = new StringBuilder();
        formValue.append("--").append(BOUNDARY).append("\r\n")
            .append("Content-Disposition: form-data; name=\"" + formFieldName + "\"; filename=\""
                + getUploadFileName() + "\"\r\n").append("Content-Type: application/octet-stream\r\n")
            .append("\r\n");

        byte[] head = null;
        byte[] trail = null;
        int readSize = CHUNK_SIZE;
        try {
            head = formValue.toString().getBytes("UTF-8");
        } catch (Exception e) {
            LOG.E("Upload", "Encoding error 1");
            return;
        }
        // With chunkStage 0 the whole file is read from offset 0. Otherwise a CHUNK_SIZE piece is
        // read at chunkIndex * CHUNK_SIZE, cut to lastChunkSize when chunkIndex + 1 equals
        // chunkStage; for example, chunkStage 3 and chunkIndex 2 read lastChunkSize bytes from
        // offset 2048.
        if (0 == chunkStage) {
            readSize = fileSize;
        } else if (chunkStage == chunkIndex + 1) {
            readSize = lastChunkSize;
        }
        // Sizing with BOUNDARY_END.length() works because its characters are ASCII, so its UTF-8
        // byte count equals its length.
        requestBody = new byte[head.length + readSize + BOUNDARY_END.length()];
        System.arraycopy(head, 0, requestBody, 0, head.length);
        int offset = head.length;

        // File bytes are read straight into the body just after the header, so no second copy is
        // needed.
        if (!FILE.readData(filePath, 0 == chunkStage ? 0 : chunkIndex * CHUNK_SIZE, readSize, requestBody, offset)) {
            requestBody = null;
            return;
        }
        offset += readSize;
        // chunkIndex advances only after a successful read; the channel listener compares it with
        // chunkStage to tell when the last piece has been sent.
        ++chunkIndex;

        try {
            trail = BOUNDARY_END.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            requestBody = null;
            LOG.E("Upload", "Encoding error 2");
            return;
        }
        System.arraycopy(trail, 0, requestBody, offset, trail.length);
    }

    public void setListener(UploadListener l) {
        listener = l;
    }

    /**
     * If the body cannot be built, nothing is posted and the listener receives no event.
     */
    public void upload() {
        String finalURL = "";
        finalURL += URL.appendURLParam(uploadUrl);
        buildRequestBody();
        if (null == requestBody) {
            return;
        }
        channel.addHeader("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        channel.post(finalURL, requestBody);
    }

    //fieldName为表单域名称（value值为文件数据）
    public void init(String file, String url, String fieldName, boolean deleteOrNot) {
        uploadUrl = url;
        filePath = file;
        formFieldName = fieldName;
        deleteOnFinish = deleteOrNot;

        // The size is read once here, so the file must not change between init and upload.
        fileSize = (int)FILE.getSize(file);

        channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent e, int nEventType, Object objData) {
                // On event type 5 the file is deleted, if requested, once the whole file has gone
                // out: in one body when chunkStage is 0, or when chunkIndex has reached
                // chunkStage. Every event, type 5 included, is then passed to listener if one is
                // set.
                if (nEventType == 5){
                    if (0 == chunkStage || chunkStage == chunkIndex){
                        if (deleteOnFinish) {
                            FILE.delete(filePath);
                        }
                    }
                }
                if (null != listener) {
                    listener.onEvent(nEventType, objData);
                }
            }
        });
    }

    public void cancel() {
        channel.cancel();
    }
}
