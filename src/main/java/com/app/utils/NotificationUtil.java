/*
 * Posts a system notification for a Message that opens MsgDetialsActivity with the message
 * attached. The NotificationManager is fetched once from the application context and kept in a
 * static field. message.id is both the notification id, so a later message with the same id
 * replaces the shown one, and the PendingIntent request code; a null message posts nothing.
 */
package com.app.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.app.application.QXApplication;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.MsgDetialsActivity;
import phone.qyg.com.qyg.model.Message;

public class NotificationUtil {
	static NotificationManager manager;
	public static void sendNotification(Context ct,Message message){
		if(null!=message){
			if(manager ==null){
				manager = (NotificationManager) QXApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			}
			
			SystemPrintl.systemPrintl("我在执行消息请求--->>>"+message.id);
			//通知
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ct);
			builder.setTicker("消息通知");
			builder.setContentTitle("应用通知消息");
			String content = message.content;
			// Text longer than 30 characters is cut to its first 30; a 45-character message shows
			// characters 0 to 29.
			if(CommonUtil.isRequestStr(content)&&content.length()>30){
				content = content.substring(0, 30);
			}
			builder.setContentText(content);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setLargeIcon(BitmapFactory.decodeResource(QXApplication.getContext().getResources(), R.mipmap.ic_launcher));

			Intent intent = new Intent(QXApplication.getContext(), MsgDetialsActivity.class);
			Bundle data = new Bundle();
			// The message travels as a Parcelable under "bundle_key" inside a Bundle stored under
			// "intent_key", and the activity must read both keys to get it back.
			data.putParcelable("bundle_key", message);
			intent.putExtra("intent_key", data); 
			//意图
			builder.setContentIntent(PendingIntent.getActivity(QXApplication.getContext(), message.id, intent, 0));
			//声音+震动+闪光灯
			builder.setDefaults(NotificationCompat.DEFAULT_ALL);

			manager.notify(message.id, builder.build());
		}
	}
}
