/*
 * Holds one institution record as Java-serializable plain data: an int id and name, int date_min
 * and date_max and float limit_min and limit_max bounds, a float year_rate, many string fields,
 * several int flags, a pending boolean and a nested Bank. Most fields have a plain getter and
 * setter with no validation. examine, repayment and make_order have getters only, so nothing in
 * this class ever assigns them. toString prints every field in one fixed order that differs from
 * the declaration order.
 */
package com.ixtetix.flashloanpre.main.bean;

import java.io.Serializable;

public class Institution implements Serializable{

    private String activity_jump_url;

    public String getActivity_jump_url() {
        return activity_jump_url;
    }

    public void setActivity_jump_url(String activity_jump_url) {
        this.activity_jump_url = activity_jump_url;
    }

    private String rate_quota;

    public String getRate_quota() {
        return rate_quota;
    }

    public void setRate_quota(String rate_quota) {
        this.rate_quota = rate_quota;
    }

    private String activity_photo_url;
    public String getActivity_photo_url() {
        return activity_photo_url;
    }

    public void setActivity_photo_url(String activity_photo_url) {
        this.activity_photo_url = activity_photo_url;
    }

    private String extra_label;
    public String getExtra_label() {
        return extra_label;
    }

    public void setExtra_label(String extra_label) {
        this.extra_label = extra_label;
    }

    /**
     * Defaults to false. It is read through isPending() and written through setIsPending.
     */
    private boolean isPending;
    private int id;
    private String name;
    /**
     * Each bound here and in the limit pair below is set on its own. Nothing in this class keeps
     * date_min at or below date_max, or limit_min at or below limit_max.
     */
    private int date_min;
    private int date_max;
    private float limit_min;
    private float limit_max;
    private String give_time;
    private int sort;
    private int succ_count;
    private String apply;
    private String stuff;
    private String authentication;

    private String month_cost;

    public String getMonth_cost() {
        return month_cost;
    }

    public void setMonth_cost(String month_cost) {
        this.month_cost = month_cost;
    }



    private String counter_fee;
    public String getCounter_fee() {
        return counter_fee;
    }

    public void setCounter_fee(String counter_fee) {
        this.counter_fee = counter_fee;
    }

    private String monthly_cost;

    public String getMonthly_cost() {
        return monthly_cost;
    }

    public void setMonthly_cost(String monthly_cost) {
        this.monthly_cost = monthly_cost;
    }

    /**
     * examine has no setter, so this returns null unless the field is assigned by something other
     * than this class's methods.
     */
    public String getExamine() {
        return examine;
    }

    private String examine;

    /**
     * Like examine, repayment is only read, through getRepayment, and starts as null.
     */
    private String repayment;


    /**
     * is_login, make_order, is_h5 and which_form are plain ints that read 0 until assigned.
     */
    private int is_login;



    /**
     * make_order has a getter but no setter, so it reads 0 unless it is assigned outside these
     * methods.
     */
    private int make_order;

    public int getMake_order() {
        return make_order;
    }

    public int getIs_login() {
        return is_login;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    private int is_h5;

    public int getIs_h5() {
        return is_h5;
    }

    public void setIs_h5(int is_h5) {
        this.is_h5 = is_h5;
    }

    private String content;
    private float year_rate;
    private int status;
    private int u_time;
    private String term_quota;


    /**
     * Java serialization of an Institution with a non-null bank also needs Bank to be
     * serializable. Otherwise writeObject throws NotSerializableException.
     */
    private Bank bank;
    public Bank getBank() {
        return bank;
    }
    public void setBank(Bank bank) {
        this.bank = bank;
    }


    public boolean isPending() {
        return isPending;
    }

    public void setIsPending(boolean isPending) {
        this.isPending = isPending;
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

    public int getDate_min() {
        return date_min;
    }

    public void setDate_min(int date_min) {
        this.date_min = date_min;
    }

    public int getDate_max() {
        return date_max;
    }

    public void setDate_max(int date_max) {
        this.date_max = date_max;
    }

    public float getLimit_min() {
        return limit_min;
    }

    public String getAuthentication() {
        return authentication;
    }


    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setLimit_min(float limit_min) {
        this.limit_min = limit_min;
    }

    public float getLimit_max() {
        return limit_max;
    }

    public void setLimit_max(float limit_max) {
        this.limit_max = limit_max;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSucc_count() {
        return succ_count;
    }

    public void setSucc_count(int succ_count) {
        this.succ_count = succ_count;
    }

    public String getApply() {
        return apply;
    }

    public void setApply(String apply) {
        this.apply = apply;
    }

    public String getStuff() {
        return stuff;
    }

    public void setStuff(String stuff) {
        this.stuff = stuff;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getTerm_quota() {
        return term_quota;
    }

    public void setTerm_quota(String term_quota) {
        this.term_quota = term_quota;
    }




    public String getRepayment() {
        return repayment;
    }


    private int which_form;

    public int getWhich_form() {
        return which_form;
    }

    public void setWhich_form(int which_form) {
        this.which_form = which_form;
    }

    public String getGive_time() {
        return give_time;
    }

    public void setGive_time(String give_time) {
        this.give_time = give_time;
    }

    /**
     * Builds a one-line dump of all fields. Strings are wrapped in single quotes and print as null
     * when unset, and bank is rendered through its own toString or as null. For example, id 3 and
     * name A with everything else at its default gives Institution{isPending=false, id=3,
     * name='A', date_min=0, and so on through bank=null.
     */
    @Override
    public String toString() {
        return "Institution{" +
                "isPending=" + isPending +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", date_min=" + date_min +
                ", date_max=" + date_max +
                ", limit_min=" + limit_min +
                ", limit_max=" + limit_max +
                ", give_time='" + give_time + '\'' +
                ", sort=" + sort +
                ", succ_count=" + succ_count +
                ", apply='" + apply + '\'' +
                ", stuff='" + stuff + '\'' +
                ", authentication='" + authentication + '\'' +
                ", examine='" + examine + '\'' +
                ", repayment='" + repayment + '\'' +
                ", term_quota='" + term_quota + '\'' +
                ", rate_quota='" + rate_quota + '\'' +
                ", is_h5=" + is_h5 +
                ", is_login=" + is_login +
                ", make_order=" + make_order +
                ", month_cost='" + month_cost + '\'' +
                ", counter_fee='" + counter_fee + '\'' +
                ", monthly_cost='" + monthly_cost + '\'' +
                ", content='" + content + '\'' +
                ", year_rate=" + year_rate +
                ", status=" + status +
                ", u_time=" + u_time +
                ", which_form=" + which_form +
                ", bank=" + bank +
                ", extra_label='" + extra_label + '\'' +
                ", activity_photo_url='" + activity_photo_url + '\'' +
                ", activity_jump_url='" + activity_jump_url + '\'' +
                '}';
    }
}
