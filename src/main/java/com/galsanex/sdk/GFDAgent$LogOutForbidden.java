package com.galsanex.sdk;

/**
 * 登录被禁止（失效）时，页面清除登录信息并去登录。
 */
public interface GFDAgent$LogOutForbidden {
    void logOutForbidden();
}
