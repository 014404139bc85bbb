/*
 * Shows a four-column grid of share targets in a popup and sends prepared parameters to the one
 * that is tapped. A caller sets the ShareBean and then calls initShareParams. Only that call
 * copies the bean into the map, so a bean set afterwards has no effect until it is called again.
 * Tapping an item starts the share and dismisses the popup.
 */
package com.ixtetix.flashloanpre.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ixtetix.flashloanpre.main.adapter.ShareAdapter;
import com.ixtetix.flashloanpre.main.bean.ShareBean;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享弹窗：朋友圈、QQ、微信、QQ空间，点一项即把 ShareBean 的内容分享到那里。
 */
public class SharePopupWindow extends PopupWindow {
    /**
     * The tapped grid position indexes this array directly, so its order has to follow the grid's
     * item order.
     */
    private static final String[] PLATFORMS = {"WechatMoments", "QQ", "Wechat", "QZone"};
    private final Context context;
    private PlatformActionListener platformActionListener;
    private ShareBean shareBean;
    private final HashMap<String, Object> shareParams = new HashMap<>();

    public SharePopupWindow(Context context) {
        super(context);
        this.context = context;
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(new ShareAdapter(context));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                share(position);
            }
        });
        setContentView(grid);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        platformActionListener = listener;
    }

    public void setShareBean(ShareBean shareBean) {
        this.shareBean = shareBean;
    }

    /** 把 ShareBean 转成分享参数 */
    public void initShareParams() {
        // Clearing first means a null bean leaves the map empty instead of keeping the previous
        // bean's values.
        shareParams.clear();
        if (shareBean != null) {
            shareParams.put("title", shareBean.getTitle());
            shareParams.put("text", shareBean.getText());
            shareParams.put("imageUrl", shareBean.getImageUrl());
            shareParams.put("url", shareBean.getUrl());
        }
    }

    private void share(int position) {
        Platform platform = ShareSDK.getPlatform(context, PLATFORMS[position]);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(shareParams);
        // The popup closes right after the share starts; results arrive only through the platform
        // listener.
        dismiss();
    }
}
