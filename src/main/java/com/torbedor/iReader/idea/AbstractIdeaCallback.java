package com.torbedor.iReader.idea;

import com.torbedor.net.HttpEvent;

/** Base IdeaCallback whose preProcess passes the result through and whose HTTP events are ignored. */
public abstract class AbstractIdeaCallback<T> implements IdeaCallback<T> {

    /** Pass-through by default. */
    @Override
    public IdeaResult preProcess(IdeaResult<T> ideaResult) {
        return ideaResult;
    }

    /**
     * Raw HTTP events are ignored. Override this to react to them.
     */
    @Override
    public void onHttpEvent(HttpEvent httpEvent, int eventType, Object data) {
        // no-op
    }

}
