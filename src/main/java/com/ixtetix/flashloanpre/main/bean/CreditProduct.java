/*
 * Holds one credit product as plain data: bank image, id and name strings, an extra_field string
 * array, give_time, other_apply_url, an int status, and the xd_id and xd_name pair. The single
 * constructor sets every field in declaration order. Each getter and setter reads or replaces one
 * field without checks, so nulls pass through as given.
 */
package com.ixtetix.flashloanpre.main.bean;

/**
 * @desc 信贷产品
 */
public class CreditProduct {

    private String bank_img;
    private String bank_id;
    private String bank_name;
    private String[] extra_field;
    private String give_time;
    private String other_apply_url;
    private int status;
    private int xd_id;
    private String xd_name;

    /**
     * Stores each argument as given. The extra_field array is kept by reference, so changing its
     * elements afterwards also changes what getExtra_field returns.
     */
    public CreditProduct(String bank_img, String bank_id, String bank_name, String[] extra_field, String give_time, String other_apply_url, int status, int xd_id, String xd_name) {
        this.bank_img = bank_img;
        this.bank_id = bank_id;
        this.bank_name = bank_name;
        this.extra_field = extra_field;
        this.give_time = give_time;
        this.other_apply_url = other_apply_url;
        this.status = status;
        this.xd_id = xd_id;
        this.xd_name = xd_name;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    public String getBank_img() {
        return bank_img;
    }

    public void setBank_img(String bank_img) {
        this.bank_img = bank_img;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    /**
     * Returns the stored array itself, not a copy, so writes to its elements alter this object.
     */
    public String[] getExtra_field() {
        return extra_field;
    }

    public void setExtra_field(String[] extra_field) {
        this.extra_field = extra_field;
    }

    public String getGive_time() {
        return give_time;
    }

    public void setGive_time(String give_time) {
        this.give_time = give_time;
    }

    public String getOther_apply_url() {
        return other_apply_url;
    }

    public void setOther_apply_url(String other_apply_url) {
        this.other_apply_url = other_apply_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getXd_id() {
        return xd_id;
    }

    public void setXd_id(int xd_id) {
        this.xd_id = xd_id;
    }

    public String getXd_name() {
        return xd_name;
    }

    public void setXd_name(String xd_name) {
        this.xd_name = xd_name;
    }
}
