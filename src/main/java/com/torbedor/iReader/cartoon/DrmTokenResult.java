/*
 * Plain holder for one chapter's token, state, status and error code.
 */
package com.torbedor.iReader.cartoon;

public class DrmTokenResult {
    public int chapterId;
    public int errorCode;
    public int state;
    public int status;
    public String token;
}
