/*
 * Holds one loan product as plain properties: an amount range as floats (limit_min to limit_max),
 * a term range as ints (date_min to date_max), a yearly rate, several int codes, a name, a
 * give_time string and a nested Bank object. Getters return exactly what setters stored, and no
 * method derives or checks any value. Unset numbers stay 0, and unset references stay null.
 */
package com.ixtetix.flashloanpre.mine.bean;

import com.ixtetix.flashloanpre.main.bean.Bank;

public class Xindai {
    private int id;
    private String name;
    private String give_time;
    /**
     * Nothing here compares the two bounds, so code reading a range cannot rely on limit_min being
     * at most limit_max, or date_min at most date_max.
     */
    private float limit_min;
    private int date_max;
    private float limit_max;
    private int date_min;
    private float year_rate;
    private int status;
    private int u_time;
    /**
     * Held by reference, so changes made through the object returned by getBank show up here too.
     */
    private Bank bank;
    private int whether_button;

    public int getWhether_button() {
        return whether_button;
    }

    public void setWhether_button(int whether_button) {
        this.whether_button = whether_button;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGive_time() {
        return give_time;
    }

    public void setGive_time(String give_time) {
        this.give_time = give_time;
    }

    public float getLimit_min() {
        return limit_min;
    }

    public void setLimit_min(float limit_min) {
        this.limit_min = limit_min;
    }

    public int getDate_max() {
        return date_max;
    }

    public void setDate_max(int date_max) {
        this.date_max = date_max;
    }

    public float getLimit_max() {
        return limit_max;
    }

    public void setLimit_max(float limit_max) {
        this.limit_max = limit_max;
    }

    public int getDate_min() {
        return date_min;
    }

    public void setDate_min(int date_min) {
        this.date_min = date_min;
    }

    public float getYear_rate() {
        return year_rate;
    }

    public void setYear_rate(float year_rate) {
        this.year_rate = year_rate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getU_time() {
        return u_time;
    }

    public void setU_time(int u_time) {
        this.u_time = u_time;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }
}
