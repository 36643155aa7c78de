package com.vellelor.cata.zyts.callbacks;

/**
 * Marks the object that the shelf screen hands its scroll events to.
 */
public interface ShelfScrollCallback {
}
