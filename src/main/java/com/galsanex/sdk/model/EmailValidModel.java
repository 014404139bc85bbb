/*
 * Plain data holder of public fields with no methods, describing one entry by title, key, image,
 * several URLs and flags.
 */
package com.galsanex.sdk.model;

public class EmailValidModel {
    public String css;
    public boolean disabled;
    public String endUrl;
    public String image;
    public int imageRes;
    public String js;
    public String key;
    public String secondaryUrl;
    public String startUrl;
    public String title;
    public boolean usePCUA;
    public String website;
}
