package com.vellelor.cata.zyts.callbacks;

/**
 * Marks the object that the shelf screen hands its item events to.
 */
public interface ShelfItemCallback {
}
