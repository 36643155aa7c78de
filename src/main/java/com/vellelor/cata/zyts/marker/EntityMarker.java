package com.vellelor.cata.zyts.marker;

/**
 * Marker interface.
 */
public interface EntityMarker {

}
