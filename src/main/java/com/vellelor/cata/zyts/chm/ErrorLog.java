/*
 * Keeps a single shared record of the last reported error: a code, class name, method name and
 * message. Readers call set when they fail, which overwrites the previous record, and toString
 * formats it.
 */
package com.vellelor.cata.zyts.chm;

import android.annotation.SuppressLint;

public class ErrorLog {
    private String message = new String("");
    private String className = new String("");
    private String methodName = new String("");
    private int code = 0;

    final public static int CODE_OK = 0;
    final public static int CODE_ERROR = 1;

    static private ErrorLog instance = null;

    /**
     * The object is created on the first call and returned on every later one.
     */
    static public ErrorLog getInstance()
    {
        if(instance == null){
            instance = new ErrorLog();
        }
        return  instance;
    }
    private ErrorLog()
    {

    }
    public String getClassName() {
        return className;
    }
    public int getCode() {
        return code;
    }
    /**
     * All four fields are replaced at once, so only the latest error survives. The record starts
     * as CODE_OK with empty strings.
     */
    public void set(int code, String className, String methodName, String message)
    {
        this.code = code;
        this.message = message;
        this.className = className;
        this.methodName = methodName;
    }
    public String getMessage() {
        return message;
    }
    public String getMethodName() {
        return methodName;
    }
    @Override
    @SuppressLint("DefaultLocale")
    public String toString()
    {
        return String.format("Code:%d, ClassName:%s, MethodName:%s, message:%s",
                code, className, methodName, message);
    }

}
