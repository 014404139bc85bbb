/*
 * Read-only banner data: title, image url and detail url, with no setters or constructor that
 * assigns them.
 */
package com.ixtetix.flashloanpre.main.bean;

/**
 * 其他贷款页顶部的广告图。
 */
public class BanerBean {
    private String title;
    private String img_url;
    private String detail_url;

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getDetail_url() {
        return detail_url;
    }
}
