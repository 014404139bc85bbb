/*
 * Drives the native navigation bar from JavaScript with four actions: set the title, hide or show
 * the header, set the right button, and set the left button. Each UI change is posted with
 * runOnUiThread, and execute reports success right after posting, before the view has actually
 * changed. Views are looked up by id in the activity on every call and are skipped when absent.
 * Button taps call back into the page by loading javascript:DS.navBar.rightButtonClick() or
 * leftButtonClick() in the web view.
 */
package com.galsanex.cordova.plugin.navbar;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanex.gfd.tools.ViewUtils;
import com.galsanex.gfd_sdk.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NavbarPlugin extends CordovaPlugin {
    private static final String PLUGIN_SET_TITLE = "setTitle"; //设置标题
    private static final String PLUGIN_SET_LEFT_ITEM = "setLeftItem"; //设置左侧按钮
    private static final String PLUGIN_SET_RIGHT_ITEM = "setRightItem"; //设置右侧按钮
    private static final String PLUGIN_NAV_HIDDEN = "setNavHidden"; //设置标题栏隐藏

    /**
     * Returns null when the index is past the end of the array or getString throws, so callers may
     * receive null for a missing argument.
     */
    private String getParamAtIndex(JSONArray args, int index) {
        String param = null;
        if (index < args.length()) {
            try {
                param = args.getString(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    private void setNavBarTitle(final String name) {
        final Activity activity = this.cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv_title = (TextView) activity.findViewById(R.id.tv_title);
                if (tv_title != null) {
                    tv_title.setText(name);
                }
            }
        });
    }

    /**
     * isGone true hides the header view, llyt_header; false shows it again.
     */
    private void setNavBarHidden(final boolean isGone) {
        final Activity activity = this.cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout header = (LinearLayout)activity.findViewById(R.id.llyt_header);
                if(header != null){
                    ViewUtils.setGone(header ,isGone);
                }
            }
        });
    }

    /**
     * The url becomes the image of the right (operation) button. Both buttons are then bound to
     * their JavaScript click handlers.
     */
    private void setNavBtn(final String url) {
        final Activity activity = this.cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageButton ibtn_operation = (ImageButton) activity.findViewById(R.id.ibtn_operation);
                ImageButton ibtn_back = (ImageButton) activity.findViewById(R.id.ibtn_back);
                if (ibtn_operation != null) {
                    Uri uri = Uri.parse(url);
                    ViewUtils.setInvisible(ibtn_operation ,false);
                    ibtn_operation.setImageURI(uri);
                    ibtn_operation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webView.loadUrl("javascript:DS.navBar.rightButtonClick()");
                        }
                    });
                    // The back button is handled only inside the operation-button check, so it is
                    // left untouched when the operation button is absent.
                    if(ibtn_back != null){
                        ibtn_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                webView.loadUrl("javascript:DS.navBar.leftButtonClick()");
                            }
                        });
                        ViewUtils.setInvisible(ibtn_back ,false);
                    }
                }
            }
        });
    }

    /**
     * Mirrors setNavBtn, except the url image goes on the back button; the right button is still
     * shown and wired but keeps its current image.
     */
    private void setLeftNavBtn(final String url) {
        final Activity activity = this.cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageButton ibtn_operation = (ImageButton) activity.findViewById(R.id.ibtn_operation);
                ImageButton ibtn_back = (ImageButton) activity.findViewById(R.id.ibtn_back);
                if (ibtn_operation != null) {
                    ViewUtils.setInvisible(ibtn_operation,false);
                    ibtn_operation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webView.loadUrl("javascript:DS.navBar.rightButtonClick()");
                        }
                    });
                    // As in setNavBtn, the back button is configured only when the operation
                    // button exists too.
                    if(ibtn_back != null){
                        Uri uri = Uri.parse(url);
                        ViewUtils.setInvisible(ibtn_back , false);
                        ibtn_back.setImageURI(uri);
                        ibtn_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                webView.loadUrl("javascript:DS.navBar.leftButtonClick()");
                            }
                        });
                        ViewUtils.setInvisible(ibtn_back ,false);
                    }
                }
            }
        });
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean actionValid = true;

        if (PLUGIN_NAV_HIDDEN.equals(action)) {
            // Any value other than "hidden", including a missing argument, shows the bar.
            if ("hidden".equals(getParamAtIndex(args, 0))) {
                setNavBarHidden(true);
            }
            else {
                setNavBarHidden(false);
            }
            callbackContext.success();
        }
        else if (PLUGIN_SET_TITLE.equals(action)) {
                setNavBarTitle(getParamAtIndex(args, 0));
                callbackContext.success();
        }
        else if(PLUGIN_SET_RIGHT_ITEM.equals(action)){
                setNavBtn(getParamAtIndex(args, 0));
                callbackContext.success();
        }
        else if (PLUGIN_SET_LEFT_ITEM.equals(action)) {
                setLeftNavBtn(getParamAtIndex(args, 0));
                callbackContext.success();
        }
        else {
            // An unknown action sends an error to the callback and returns false, which Cordova
            // treats as an unhandled action.
            callbackContext.error("can shu bu pi pei");
            actionValid = false;
        }

        return actionValid;
    }
}
