/*
 * Reply holding a single parsed value plus a times count.
 */
package com.vellelor.cata.zyts.booklist2;

public class ValueResult<T> extends ApiResponse {

    public T value;

    public int times;
}
