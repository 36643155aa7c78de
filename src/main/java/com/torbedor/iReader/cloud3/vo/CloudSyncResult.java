package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

/**
 * Result of a cloud sync request: the reply texts, or an error code.
 */
public interface CloudSyncResult {

    void onFinish(ArrayList<String> result);

    void onError(int code);
}
