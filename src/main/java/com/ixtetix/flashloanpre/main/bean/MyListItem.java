/*
 * Mutable questionnaire row with a getter and setter for each field. Values start at Java defaults
 * (0, null and false) until set. getIft uses the get prefix rather than is for its boolean.
 */
package com.ixtetix.flashloanpre.main.bean;

/**
 * 匹配问卷的一行：标题、已选内容及其 key、是否已填。
 */
public class MyListItem {
    private int dataId;
    private String data;
    private boolean ift;
    private int key;
    private String name;

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean getIft() {
        return ift;
    }

    public void setIft(boolean ift) {
        this.ift = ift;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
