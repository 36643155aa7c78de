package com.torbedor.iReader.message.data;

/**
 * A server answer of the message centre: its code, message and body (data).
 */
public class MsgResult<T> {
    public int code;
    public String msg;
    public T data;

    public MsgResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
