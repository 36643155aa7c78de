/*
 * Contract for a controllable download task: set params, headers and a start–end range, then
 * start, pause, cancel or release it.
 */
package app.download;

import java.util.HashMap;

public interface Download {
    void start();

    void setParams(HashMap<String, Object> params);

    void setHeaders(HashMap<String, String> headers);

    void setRange(int start, int end);

    void pause();

    void cancel();

    void release();

    boolean isRunning();

    Object getParam(String key);
}
