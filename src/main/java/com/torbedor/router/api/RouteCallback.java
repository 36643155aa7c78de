/*
 * Route lifecycle hooks: found, arrival, lost with its exception, and a boolean intercept check.
 */
package com.torbedor.router.api;

import android.content.Context;
import android.net.Uri;

public interface RouteCallback {
    void onFound(Context context, Uri uri);

    void onArrival(Context context, Uri uri);

    void onLost(Context context, Uri uri, Throwable exception);

    boolean onIntercept(Context context, Uri uri);
}
