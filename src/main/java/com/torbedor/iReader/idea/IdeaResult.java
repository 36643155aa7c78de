package com.torbedor.iReader.idea;

/**
 * The unwrapped answer of an idea request: the envelope's code and msg, and its body as parsed by
 * the channel.
 */
public class IdeaResult<T> {
    public int code;
    public String msg;
    public T data;
}
