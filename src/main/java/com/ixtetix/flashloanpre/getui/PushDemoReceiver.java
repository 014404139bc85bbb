/*
 * Handles broadcasts from the Getui push SDK by switching on the integer "action" extra: 10001
 * carries a pass-through message and 10002 a client id. For a message, it first acknowledges
 * receipt to PushManager and then decodes the payload as JSON. It picks a SharedPreferences file
 * and a small icon from the running package name, and then either clears stored login data or
 * posts a notification, depending on the "menu" code. Afterwards it records the raw text in
 * payloadLog and rebroadcasts it inside the app. For a client id, it hands the id to
 * SplashActivity for upload.
 */
package com.ixtetix.flashloanpre.getui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.main.activity.SplashActivity;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver
{

	/**
	 * 收到的透传数据记录
	 */
	public static StringBuilder payloadLog = new StringBuilder();
	/**
	 * Chosen anew for each message from the package name; only the 1005 branch writes to it.
	 */
	private SharedPreferences preferences;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		// Overwritten on every broadcast so the intent-building code below uses the context of the
		// current delivery.
		this.context = context;
		switch (bundle.getInt("action"))
		{
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");

				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				System.out.print("" + messageid);
				// 第三方回执调用接口
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
				System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
				// Stays empty when there is no payload, and that empty string is still broadcast
				// below.
				String data = "";
				if (payload != null)
				{
					// 给推送一个穿透的notification通知
					data = new String(payload);


					JSONObject jsonObject;
					try
					{

						// The bytes were decoded with the platform default charset. A missing
						// "aps" object gives empty text, and a missing "menu" gives 0, which
						// matches no case below, so only logging follows.
						jsonObject = new JSONObject(data);
						String content = jsonObject.optJSONObject("aps") == null ? "" : jsonObject.optJSONObject("aps").optString("alert");
						int menu = jsonObject.optInt("menu");

						// 根据包名选择配置文件和图标
						String packageName = context.getPackageName();
						String defaultName = context.getResources().getString(R.string.app_name);
						final int
								SHAN_DAI = 0,
								SHAN_DAI_PRE = 1,
								SHAN_DAI_HDK = 2,
								SHAN_DAI_LJQ = 3;
						int squireLogo = R.mipmap.ic_launcher;
						int color = 0;
						// Maps the package to an index and then the index to a preferences file
						// and icon, with any unknown package falling back to index 0. Example:
						// com.ixtetix.flashloanpre gives 1, so the file "ShanDaiPre" and the
						// ic_launcher_pre icon are used; the other packages use ic_launcher.
						switch (packageName)
						{
							case "com.ixtetix.flashloan":
								color = SHAN_DAI;
								break;
							case "com.ixtetix.flashloanpre":
								color = SHAN_DAI_PRE;
								break;
							case "com.ixtetix.flashloanhdk":
								color = SHAN_DAI_HDK;
								break;
							case "com.ixtetix.flashloanljq":
								color = SHAN_DAI_LJQ;
								break;
							default:
								color = SHAN_DAI;
								break;
						}
						switch (color)
						{
							case SHAN_DAI:
								preferences = context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
								squireLogo = R.mipmap.ic_launcher;
								break;
							case SHAN_DAI_PRE:
								preferences = context.getSharedPreferences("ShanDaiPre", Context.MODE_PRIVATE);
								squireLogo = R.mipmap.ic_launcher_pre;
								break;
							case SHAN_DAI_HDK:
								preferences = context.getSharedPreferences("ShanDaiHDK", Context.MODE_PRIVATE);
								squireLogo = R.mipmap.ic_launcher;
								break;
							case SHAN_DAI_LJQ:
								preferences = context.getSharedPreferences("ShanDaiLJQ", Context.MODE_PRIVATE);
								squireLogo = R.mipmap.ic_launcher;
								break;
							default:
								preferences = context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
								squireLogo = R.mipmap.ic_launcher;
								break;
						}

						Log.e("---&", "" + menu);
						NotificationManager mNotificationManager =

								(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
						// Taps go to NotificationCountReceiver with "menu" attached. The request
						// code is the menu code, so each notification type keeps its own
						// PendingIntent and its own extras.
						Intent resultIntent = new Intent(this.context, NotificationCountReceiver.class);
						resultIntent.putExtra("menu", menu);
						switch (menu)
						{
							case 1005:
								/**
								 * 登录失效
								 * 推送过来清除 webView 信息，让用户重新登录
								 */
								preferences.edit().putString("screeninfo", "").putInt("endTime", 0).putString("url", "").commit();
								break;
							// 1006 has no break and falls through to 1051, so both build the same
							// notification; any other menu value posts nothing.
							case 1006:
								/**
								 * 发送短信
								 */
							case 1051:
								/**
								 * 驳回
								 */
								PendingIntent resultPendingIntent =
										PendingIntent.getBroadcast(
												this.context,
												menu,
												resultIntent,
												PendingIntent.FLAG_UPDATE_CURRENT
										);

								mBuilder.setContentIntent(resultPendingIntent)
										.setContentTitle(defaultName)
										.setContentText(content)
										.setWhen(System.currentTimeMillis() )
										.setPriority(NotificationCompat.PRIORITY_DEFAULT) //设置该通知优先级
										.setAutoCancel(true)
										.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
								mBuilder.setSmallIcon(squireLogo);

								// Using menu as the id means a later message with the same code
								// replaces the earlier notification instead of adding one; two
								// 1051 pushes leave a single entry.
								mNotificationManager.notify(menu, mBuilder.build());
								break;

						}
					} catch (JSONException e)
					{
						Log.e("JSONException", "" + e.getMessage());
						e.printStackTrace();
					}


					Log.d("GetuiSdkDemo", "receiver payload : " + data);
					payloadLog.append(data);
					payloadLog.append("\n");

					if (GetuiSdkDemoActivity.logView != null)
					{
						GetuiSdkDemoActivity.logView.append(data + "\n");
					}
				}
				Log.e("&&&&&&&&&", data.toString());
				// The action is the package name plus ".GeTui", and setPackage limits delivery to
				// this app; the raw JSON text goes in the "json" extra.
				Intent i = new Intent(context.getPackageName() + ".GeTui");
				i.setPackage(context.getPackageName());
				i.putExtra("json", data.toString());
				this.context.sendBroadcast(i);
				break;

			case 10002:
				// 获取ClientID(CID)并上传
				String cid = bundle.getString("clientid");
				// The id is stored in the static field first, and then uploadPushToken is called
				// with the current context.
				SplashActivity.pushCode = cid;
				SplashActivity.uploadPushToken(this.context);
				Log.e("--------------cid", cid);
				if (GetuiSdkDemoActivity.clientIdView != null)
				{
					GetuiSdkDemoActivity.clientIdView.setText(cid);
				}
				break;

			default:
				break;
		}
	}

}
