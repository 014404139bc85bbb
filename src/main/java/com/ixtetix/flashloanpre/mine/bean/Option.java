/*
 * Pairs the integer key sent to the server with the displayed name. It is Serializable, so it can
 * travel in intent extras.
 */
package com.ixtetix.flashloanpre.mine.bean;

import java.io.Serializable;

/**
 * 选项：key 是提交给服务器的值，name 是显示的文字。
 */
public class Option implements Serializable {
    private int key;
    private String name;

    public Option() {
    }

    public Option(int key, String name) {
        this.key = key;
        this.name = name;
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

    @Override
    public String toString() {
        // List adapters display toString, so this name is the visible text.
        return name;
    }
}
