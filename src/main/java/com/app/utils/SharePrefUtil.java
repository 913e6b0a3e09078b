/*
 * Static wrapper over one private SharedPreferences file named qx_config. Every method fetches
 * that file from the application context into the static sp on first use, so any method may be
 * called first. Writes go through apply, which saves to disk in the background, except saveLong,
 * which uses commit and writes before returning. The KEY constants name the stored entries.
 */
package com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.application.QXApplication;

/**
 * sp管理
 *
 */
public class SharePrefUtil {
	private final static String SP_NAME = "qx_config";
	private static SharedPreferences sp;
	private static String tag = SharePrefUtil.class.getSimpleName();

	public static void saveBoolean(String key, boolean value) {
		if (sp == null) {
			sp = QXApplication.getContext().getSharedPreferences(SP_NAME,  Context.MODE_PRIVATE);
		}
		sp.edit().putBoolean(key, value).apply();
	}
	public static void saveString(String key, String value) {
		if (sp == null)
			sp = QXApplication.getContext()
					.getSharedPreferences(SP_NAME,  Context.MODE_PRIVATE);
		sp.edit().putString(key, value).apply();
	}

	public static void clearString(String key) {
		if (sp == null)
			sp = QXApplication.getContext()
					.getSharedPreferences(SP_NAME,  Context.MODE_PRIVATE);
		// Stores an empty string instead of removing the key, so getString afterwards returns ""
		// rather than defValue.
		sp.edit().putString(key, "").apply();
	}

	public static void clearLogingSaveData() {
		if (sp == null)
			sp = QXApplication.getContext()
					.getSharedPreferences(SP_NAME,  Context.MODE_PRIVATE);
		// Resets only the stored user entry, as an empty string; every other entry stays.
		sp.edit().putString(KEY.APP_USER, "").apply();
	}

	public static void clear() {
		if (sp == null)
			sp = QXApplication.getContext()
					.getSharedPreferences(SP_NAME,  Context.MODE_PRIVATE);
		// Removes every key in qx_config, so each later read returns its defValue.
		sp.edit().clear().apply();
	}

	public static void saveLong(String key, long value) {
		if (sp == null) {
			sp = QXApplication.getContext().getSharedPreferences(
					SP_NAME,  Context.MODE_PRIVATE);
		}
		// commit writes synchronously on the calling thread; its success result is not used.
		sp.edit().putLong(key, value).commit();
	}

	public static void saveInt(String key, int value) {
		if (sp == null) {
			sp = QXApplication.getContext().getSharedPreferences(
					SP_NAME,  Context.MODE_PRIVATE);
		}
		sp.edit().putInt(key, value).apply();
	}

	public static void saveFloat(String key, float value) {
		if (sp == null) {
			sp = QXApplication.getContext().getSharedPreferences(
					SP_NAME,  Context.MODE_PRIVATE);
		}
		sp.edit().putFloat(key, value).apply();
	}
	
	/**
	 * defValue is returned only when the key was never stored or was removed by clear; the clear
	 * methods leave "" behind.
	 */
	public static String getString(String key, String defValue) {
		if (sp == null) {
			sp = QXApplication.getContext().getSharedPreferences(
					SP_NAME,  Context.MODE_PRIVATE);
		}
		return sp.getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		if (sp == null) {
			sp = QXApplication.getContext().getSharedPreferences(
					SP_NAME,  Context.MODE_PRIVATE);
		}
		return sp.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		if (sp == null) {
			sp = QXApplication.getContext().getSharedPreferences(
					SP_NAME,  Context.MODE_PRIVATE);
		}
		return sp.getLong(key, defValue);
	}

	public static float getFloat(String key, float defValue) {
		if (sp == null) {
			sp = QXApplication.getContext().getSharedPreferences(
					SP_NAME,  Context.MODE_PRIVATE);
		}
		return sp.getFloat(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		if (sp == null) {
			sp = QXApplication.getContext().getSharedPreferences(
					SP_NAME,  Context.MODE_PRIVATE);
		}
		return sp.getBoolean(key, defValue);
	}
	
	/**
	 * Names of the entries kept in qx_config.
	 */
	public interface KEY{
		String APP_INFO = "app_info";
		String APP_INFO_SWITCH = "app_info_switch";
		String APP_VIDEO_SWITCH = "app_video_switch";
		String APP_UPDATE_SWITCH = "app_update_switch";
		String APP_USER = "app_user";
		String LATITUDE = "latitude";
		String LONTITUDE = "lontitude";
		String CITY = "city";
		String HOME_DATA = "home_data";
		String HOME_ROLL = "home_roll";
		String ACT_MODE = "act_recycele_mode";
		String COURSE_MODE = "course_recycele_mode";
		String HOME_ACT_MODE = "home_act_recycele_mode";
		String HOME_COURSE_MODE = "home_course_recycele_mode";
	}
}
