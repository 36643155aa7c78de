package com.torbedor.sls.util

import org.json.JSONObject

/**
 * Puts values into a log's JSON without letting a bad key or value stop the caller: a null or
 * empty string is left out (putString, putParam), a failure is ignored.
 */
object JsonParamWriter {

    fun putString(json: JSONObject, key: String, value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }
        try {
            json.put(key, value)
        } catch (e: Exception) {
        }
    }

    fun putParam(json: JSONObject, key: String, value: String?) {
        putString(json, key, value)
    }

    fun putValue(json: JSONObject, key: String, value: Any?) {
        if (value == null) {
            return
        }
        try {
            json.put(key, value)
        } catch (e: Exception) {
        }
    }
}
