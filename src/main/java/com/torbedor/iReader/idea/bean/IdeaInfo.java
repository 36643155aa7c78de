package com.torbedor.iReader.idea.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something that goes to the cloud note service as JSON: a request body, or one idea in it.
 */
public interface IdeaInfo {

    JSONObject getJSONObject() throws JSONException;
}
