package com.vellelor.cata.zyts.server;

/**
 * A book served by the in-app resource server (see the catalog package's CatalogBook).
 */
public interface CatalogBook extends com.vellelor.cata.zyts.catalog.CatalogBook {
}
