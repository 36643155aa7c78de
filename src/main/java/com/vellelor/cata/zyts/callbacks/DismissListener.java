/*
 * Single-method listener taking no arguments, invoked through onDismiss.
 */
package com.vellelor.cata.zyts.callbacks;

public interface DismissListener {
    void onDismiss();
}
