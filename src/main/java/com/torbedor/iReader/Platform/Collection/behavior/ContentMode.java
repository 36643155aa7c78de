/*
 * Carries four string attributes of a piece of content and renders them as a JSON object or a JSON
 * string. Instances are created only through the nested ContentBuilder: its chained setters fill
 * its fields, then build() passes it to the private constructor. toJson then emits one key for
 * each field that is not empty.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.tools.LOG;

import util.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentMode implements Serializable {
    public String content_type;
    public String content_id;
    public String content;
    public String content_number;


    /**
     * Copies each builder value once, so setting the builder again afterwards affects only later
     * builds.
     */
    private ContentMode(ContentBuilder contentBuilder) {
        this.content = contentBuilder.content;
        this.content_id = contentBuilder.contentId;
        this.content_type = contentBuilder.contentType;
        this.content_number = contentBuilder.contentNumber;
    }


    /**
     * Keys match the field names, and a field that StringUtils.isEmpty reports as empty is
     * omitted. Setting only content_id and content therefore yields a two-key object. A
     * JSONException is logged, and the partial object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!StringUtils.isEmpty(content_type)) {
                json.put("content_type", content_type);
            }
            if (!StringUtils.isEmpty(content_id)) {
                json.put("content_id", content_id);
            }
            if (!StringUtils.isEmpty(content)) {
                json.put("content", content);
            }
            if (!StringUtils.isEmpty(content_number)) {
                json.put("content_number", content_number);
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Setters store values as given and return this so calls can be chained.
     */
    public static class ContentBuilder {
        private String contentType;
        private String contentId;
        private String content;
        private String contentNumber;

        public ContentBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ContentBuilder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public ContentBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ContentBuilder setContentNumber(String contentNumber) {
            this.contentNumber = contentNumber;
            return this;
        }

        public ContentMode build() {
            return new ContentMode(this);
        }

    }
}
