/*
 * Callback taking a route path and a Bundle; RouterManager passes it to Postcards built for
 * unmatched paths.
 */
package com.torbedor.router.api;

import android.os.Bundle;

public interface RouterInitCallback {
    void onRouteArgs(String intent_path, Bundle bundle);
}
