/*
 * Carries two ints, loan_cnt and t, each read and replaced through a plain getter and setter and 0
 * until set.
 */
package com.ixtetix.flashloanpre.main.bean;

public class Loan {


    private int loan_cnt;
    private int t;

    public int getLoan_cnt() {
        return loan_cnt;
    }

    public void setLoan_cnt(int loan_cnt) {
        this.loan_cnt = loan_cnt;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

}
