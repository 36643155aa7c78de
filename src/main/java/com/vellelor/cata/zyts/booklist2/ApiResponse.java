/*
 * Base reply fields: the server's code, -1 until parsed, and its message.
 */
package com.vellelor.cata.zyts.booklist2;

public class ApiResponse {

    public String msg = "";
    public int code = -1;
}
