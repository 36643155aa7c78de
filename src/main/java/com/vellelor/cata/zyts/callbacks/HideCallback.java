/*
 * Interface with one no-argument method that implementers override.
 */
package com.vellelor.cata.zyts.callbacks;

/**
 * 隐藏回调
 */
public interface HideCallback {

    void onHide();
}
