package com.torbedor.iReader.core.serializedEpub;

import com.vellelor.cata.zyts.readorder.BackgroundReadOrderTask;
import com.vellelor.cata.zyts.readorder.ReadOrderManager;

/**
 * The chapter-download (read-order) tasks of serialized epub books, by the book's file path, which
 * is the key of its task in ReadOrderManager (ReadOrderManager.getEpubStore()).
 */
public class EpubStore {

    /** A read-order task for the book at bookPath is known. */
    public boolean hasTask(String bookPath) {
        return ReadOrderManager.getInstance().getTask(bookPath) != null;
    }

    /** Starts (in the background) the read-order task of the book at bookPath, if there is one. */
    public void startTask(String bookPath) {
        BackgroundReadOrderTask task = ReadOrderManager.getInstance().getTask(bookPath);
        if (task != null) {
            ReadOrderManager.getInstance().addAndStartBackgroundTask(task);
        }
    }
}
