/*
 * Getter and setter pair through which an implementer exposes an int count.
 */
package com.vellelor.cata.zyts.callbacks;

public interface ItemCounter {
    void setCount(int count);

    int getCount();
}
