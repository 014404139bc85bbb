package com.galsanex.sdk;

/**
 * 定位结果回调：isSuccess 是否定位成功，tag 是发起定位时存下的 location_extra。
 */
public interface IOnMLocation {
    void onMLocation(boolean isSuccess, String tag);
}
