package com.torbedor.iReader.exception;

/**
 * A server answer whose envelope carries a non-zero "code": the code and the answer's "msg".
 */
public class JSONCodeException extends Exception {

    public final int mCode;

    public JSONCodeException(int code, String msg) {
        super(msg);
        mCode = code;
    }
}
