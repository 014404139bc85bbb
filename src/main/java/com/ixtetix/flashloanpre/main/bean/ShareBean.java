/*
 * Mutable share payload of title, text, image url and link url, set one field at a time. No field
 * is checked, so any of them may still be null when read.
 */
package com.ixtetix.flashloanpre.main.bean;

/**
 * 分享的内容。
 */
public class ShareBean {
    private String title;
    private String text;
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
