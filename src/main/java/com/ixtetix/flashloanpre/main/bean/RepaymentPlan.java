/*
 * Read-only installment row: date stays a raw string and status an int code, with no setters.
 */
package com.ixtetix.flashloanpre.main.bean;

/**
 * 还款计划中的一期。status 1 正常还款，2 已逾期，3 已还款。
 */
public class RepaymentPlan {
    private String date;
    private int status;

    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }
}
