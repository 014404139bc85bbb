package com.ixtetix.flashloanpre.main.activity;

/**
 * 一元活动页：打开 extra "url" 给出的网页。
 */
public class OneYuanPayActivity extends H5WebActivity {
}
