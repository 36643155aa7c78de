/*
 * One request parameter, given as a key and value pair.
 */
package com.vellelor.cata.zyts.network2;

public interface Param {
    String getKey();
    String getValue();
}
