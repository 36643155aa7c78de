package com.torbedor.analytics.listener;

import org.json.JSONObject;

/**
 * Told of each event the SDK records and of identity changes.
 */
public interface SAEventListener {

    void trackEvent(JSONObject jsonObject);

    void login();

    void logout();

    void identify();

    void resetAnonymousId();
}
