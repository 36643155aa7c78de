package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * The reply of a module (ad, book browser, ...) to a transact request.
 */
public interface Callback {

    void onReply(Bundle bundle, Object... objects);
}
