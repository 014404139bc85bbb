/*
 * Broadcast receiver that reads an integer menu code from the intent and opens the matching screen
 * from outside any activity. Code 1006 records an analytics event and opens OneYuanPayActivity
 * with a fixed URL and title. Code 1051 records another event. If MainActivity is running, it
 * writes the target tab into a per-package preferences file and brings MainActivity forward;
 * otherwise it starts MainActivity with an index extra. Any other code does nothing.
 */
package com.ixtetix.flashloanpre.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixtetix.flashloanpre.main.activity.MainActivity;
import com.ixtetix.flashloanpre.main.activity.OneYuanPayActivity;
import com.ixtetix.flashloanpre.myapplication.MyApplication;
import com.ixtetix.flashloanpre.net.NetConstantParams;
import com.umeng.analytics.MobclickAgent;

/**
 * Opens a page depending on the "menu" extra of the received broadcast.
 */
public class NotificationCountReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry an extras bundle. getInt returns 0 when "menu" is absent, so such
        // broadcasts fall through both branches.
        int menuId = intent.getExtras().getInt("menu");
        // The package name picks the preferences file in the 1051 branch, so several package
        // variants can share this code.
        String config = context.getPackageName();
        Log.e("ment", menuId + "");

        if (menuId == 1006) {
            MobclickAgent.onEvent(context, "10062");
            Intent intent3 = new Intent(context, OneYuanPayActivity.class);
            intent3.putExtra("url", NetConstantParams.oyuanNewIndexUrl);
            intent3.putExtra("title", "一起变土豪");
            // NEW_TASK is needed because a receiver's context is not an activity. The same flag is
            // set on every start below.
            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent3);
        } else if (menuId == 1051) {
            MobclickAgent.onEvent(context, "10048");
            // When MainActivity is already running, the tab index is passed through
            // SharedPreferences rather than an intent extra.
            if (MyApplication.isActivityRunning(MainActivity.class)) {
                // each package variant keeps its tab index in its own preferences file
                SharedPreferences sp;
                switch (config) {
                    case "com.ixtetix.flashloan":
                        sp = context.getSharedPreferences("changeIndex", Context.MODE_PRIVATE);
                        // commit writes synchronously, so the value 2 is stored before
                        // MainActivity is started below.
                        sp.edit().putInt("indexFragment", 2).commit();
                        break;
                    case "com.ixtetix.flashloanpre":
                        sp = context.getSharedPreferences("changeIndexPre", Context.MODE_PRIVATE);
                        sp.edit().putInt("indexFragment", 2).commit();
                        break;
                    case "com.ixtetix.flashloanhdk":
                        sp = context.getSharedPreferences("changeIndexHDK", Context.MODE_PRIVATE);
                        sp.edit().putInt("indexFragment", 2).commit();
                        break;
                    case "com.ixtetix.flashloanljq":
                        sp = context.getSharedPreferences("changeIndexLJQ", Context.MODE_PRIVATE);
                        sp.edit().putInt("indexFragment", 2).commit();
                        break;
                    default:
                        // Same file as com.ixtetix.flashloan, so unknown packages share that index.
                        sp = context.getSharedPreferences("changeIndex", Context.MODE_PRIVATE);
                        sp.edit().putInt("indexFragment", 2).commit();
                        break;
                }
                Intent intent1 = new Intent(context, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            } else {
                Log.e("reveiver", "not exist");
                Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A fresh start receives index 1 as an extra, not the 2 written in the running
                // case.
                i.putExtra("index", 1);
                context.startActivity(i);
            }
        }
    }
}
