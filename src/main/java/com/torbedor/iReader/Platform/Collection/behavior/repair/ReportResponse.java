/*
 * Pairs a status code with a raw response body and decodes the body as UTF-8 text once, in the
 * constructor; a null body makes the constructor throw.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.UnsupportedEncodingException;

public class ReportResponse {
    public byte[] body;
    public String bodyText;
    public int code;

    public ReportResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
        try {
            this.bodyText = new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.bodyText = "";
        }
    }
}
