/*
 * Debug output helpers. systemPrintl and systemPrintlKey print a prefixed line to standard output;
 * the show, showLong and showShort methods have empty bodies, so calling them does nothing.
 * isApkDebugable reports whether the installed app carries the debuggable flag.
 */
package com.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.app.application.QXApplication;

/**
 * 打印
 *
 */
public class SystemPrintl {
	private final static String TAG_KEY_TEXT = "DDY-L";
	public final static boolean isDebug = true;
	private final static boolean isShow = false;

	public static void show() {
	}

	public static boolean isApkDebugable() {
		try {
			ApplicationInfo info = QXApplication.getContext()
					.getApplicationInfo();
			// Masks the application flags with FLAG_DEBUGGABLE, so any set bit there means true;
			// any exception while reading the info returns false.
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {

		}
		return false;
	}

	public static void show(Context context, CharSequence message, int duration) {
	}

	public static void show(Context context, int message) {
	}

	public static void showLong(Context context, CharSequence message) {
	}

	public static void showLong(Context context, int message) {
	}

	public static void showShort(Context context, CharSequence message) {
	}

	public static void showShort(Context context, int message) {
	}

	public static void systemPrintl(String outMsg) {
		System.out.println(TAG_KEY_TEXT + ":" + outMsg);
	}

	/**
	 * 打印
	 * @param keyText 打印
	 * @param outMsg 消息
	 */
	public static void systemPrintlKey(String keyText, String outMsg) {
		System.out.println(keyText + ":" + outMsg);
	}
}
