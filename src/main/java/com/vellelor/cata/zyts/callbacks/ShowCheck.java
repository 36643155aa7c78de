/*
 * Single boolean query that an implementer answers to report readiness.
 */
package com.vellelor.cata.zyts.callbacks;

public interface ShowCheck {
    boolean isReady();
}
