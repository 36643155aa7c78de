package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * Told of a module plug-in's reply, as Callback, and answers it with a bundle of its own (null for
 * no answer).
 */
public interface BackCallable {
    Bundle onReply(Bundle in, Object... os);

    /** Answers a reply that asks for an object rather than a bundle; none by default. */
    default Object onReplyObject(Bundle in, Object... os) {
        return null;
    }
}
