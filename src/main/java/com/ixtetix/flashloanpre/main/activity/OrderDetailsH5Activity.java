package com.ixtetix.flashloanpre.main.activity;

/**
 * 订单详情页：打开 extra "url" 给出的网页。
 */
public class OrderDetailsH5Activity extends H5WebActivity {
}
