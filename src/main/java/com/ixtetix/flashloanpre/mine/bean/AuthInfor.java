/*
 * Holds one authorisation entry as plain properties: two int codes, auth and auth_id, and five
 * strings, img, name, success_url, url and js. No method checks or derives anything: each getter
 * returns what its setter last stored. Strings never set stay null and ints stay 0.
 */
package com.ixtetix.flashloanpre.mine.bean;

public class AuthInfor {
    private int auth;
    private int auth_id;
    private String img;
    private String name;
    private String success_url;
    private String url;
    private String js;

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(int auth_id) {
        this.auth_id = auth_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuccess_url() {
        return success_url;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public void setSuccess_url(String success_url) {
        this.success_url = success_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
