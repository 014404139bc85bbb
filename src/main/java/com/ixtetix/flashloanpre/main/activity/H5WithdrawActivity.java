package com.ixtetix.flashloanpre.main.activity;

/**
 * 提现页：打开 extra "url" 给出的网页。
 */
public class H5WithdrawActivity extends H5WebActivity {
}
