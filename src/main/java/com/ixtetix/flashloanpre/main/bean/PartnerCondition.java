/*
 * Immutable title and content pair; PartnerDetailsActivity builds one for each non-empty condition
 * text and hands the list to its adapter.
 */
package com.ixtetix.flashloanpre.main.bean;

/**
 * 机构详情页的一条申请条件。
 */
public class PartnerCondition {
    private String title;
    private String content;

    public PartnerCondition(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
