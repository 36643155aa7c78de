/*
 * Contract for idea HTTP requests: failure code and message, success result, and a preprocessing
 * hook.
 */
package com.torbedor.iReader.idea;

import com.torbedor.net.HttpTaskListener;

public interface IdeaCallback<T> extends HttpTaskListener {

    void onFail(int code, String message);

    void onSuccess(IdeaResult<T> result);

    IdeaResult<T> preProcess(IdeaResult<T> result);

}
