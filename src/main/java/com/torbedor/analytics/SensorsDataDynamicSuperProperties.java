package com.torbedor.analytics;

import org.json.JSONObject;

/**
 * Properties read again for every event as it is built. Returning null adds none.
 */
public interface SensorsDataDynamicSuperProperties {

    JSONObject getDynamicSuperProperties();
}
