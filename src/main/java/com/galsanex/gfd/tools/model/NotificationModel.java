/*
 * Holds one notification's title and content, read once from a JSON object; optString gives an
 * empty string for a missing key, so neither field is null.
 */
package com.galsanex.gfd.tools.model;

import org.json.JSONObject;

/**
 * 一条通知：标题和内容。
 */
public class NotificationModel {
    private final String title;
    private final String content;

    public NotificationModel(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
