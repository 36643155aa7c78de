/*
 * Mutable holder pairing an integer code with a text message.
 */
package com.torbedor.net;

public class CodeMessage{
    public int code;
    public String message;
}
