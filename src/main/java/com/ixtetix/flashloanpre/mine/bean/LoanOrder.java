/*
 * Holds one loan order read from the server, with field names matching the JSON keys and only
 * getters exposed. xindai starts as an empty Xindai rather than null.
 */
package com.ixtetix.flashloanpre.mine.bean;

/**
 * 我的借款中的一笔订单。updated_at 是秒级时间戳，r_status 是订单状态 1-10。
 */
public class LoanOrder {
    private int id;
    /**
     * In seconds, so multiply by 1000 before building a java.util.Date.
     */
    private long updated_at;
    private int money;
    private int r_status;
    private int overdue;
    private String r_month_repayment;
    private int month;
    private int loanday;
    private Xindai xindai = new Xindai();

    public int getId() {
        return id;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public int getMoney() {
        return money;
    }

    public int getR_status() {
        return r_status;
    }

    public int getOverdue() {
        return overdue;
    }

    public String getR_month_repayment() {
        return r_month_repayment;
    }

    public int getMonth() {
        return month;
    }

    public int getLoanday() {
        return loanday;
    }

    public Xindai getXindai() {
        return xindai;
    }
}
