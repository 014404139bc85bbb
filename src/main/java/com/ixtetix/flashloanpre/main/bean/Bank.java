/*
 * Serializable lender record with read-only fields; toString prints id, name and img but leaves
 * out contact_tel.
 */
package com.ixtetix.flashloanpre.main.bean;

import java.io.Serializable;

/**
 * 放款机构：名称、logo 和联系电话。
 */
public class Bank implements Serializable {
    private int id;
    private String name;
    private String img;
    private String contact_tel;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    @Override
    public String toString() {
        return "Bank{id=" + id + ", name='" + name + "', img='" + img + "'}";
    }
}
