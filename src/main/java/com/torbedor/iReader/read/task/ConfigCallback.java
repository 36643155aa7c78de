/*
 * Reports a request's outcome: a JSONObject on success, or a failure with no detail.
 */
package com.torbedor.iReader.read.task;

import org.json.JSONObject;

public interface ConfigCallback {
    void onSuccess(JSONObject body);

    void onFail();
}
