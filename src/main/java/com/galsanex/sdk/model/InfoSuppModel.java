package com.galsanex.sdk.model;

public class InfoSuppModel {
    public String msg;
    public int resBg;
    public int status;
    /**
     * New instances start not current; other fields default.
     */
    public boolean isCurrent = false;
}
