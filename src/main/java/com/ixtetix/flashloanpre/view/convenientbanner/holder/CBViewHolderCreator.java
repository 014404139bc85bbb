/*
 * Factory called each time a page is instantiated, to supply a fresh holder.
 */
package com.ixtetix.flashloanpre.view.convenientbanner.holder;

/**
 * 为广告栏的每一页创建 Holder。
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
