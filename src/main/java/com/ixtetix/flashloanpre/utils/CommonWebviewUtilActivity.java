package com.ixtetix.flashloanpre.utils;

import com.ixtetix.flashloanpre.main.activity.H5WebActivity;

/**
 * 协议、关于、帮助等通用网页：extra "title" 和 "url"。
 */
public class CommonWebviewUtilActivity extends H5WebActivity {
}
