/*
 * Base for queued events: EventQueue sets sequence, and subclasses supply toLine for file output
 * and toJson.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import org.json.JSONObject;

public abstract class EventRecord {

    protected String type;
    public int sequence;

    public EventRecord(String type) {
        this.type = type;
    }

    public abstract String toLine();

    abstract JSONObject toJson();

}
