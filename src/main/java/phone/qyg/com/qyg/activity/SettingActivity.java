/*
 * Settings screen with three on/off switches stored as booleans in SharePrefUtil, plus cache size
 * and clearing, the app version, password change and logout. initData reads the stored flags and
 * the user record to set the initial view state. Each switch tap reads the stored flag, inverts
 * it, updates the selected state of the view and saves the new value. Logout and password change
 * are shown only while a user record is stored.
 */
package phone.qyg.com.qyg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CleanMessageUtil;
import com.app.utils.CommonUtil;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;

import java.text.MessageFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;

@ContentView(R.layout.setting)
/**
 * 设置中心
 */
public class SettingActivity extends BaseActivity {
	
	@ViewInject(R.id.app_info)
	TextView app_info;//消息推送
	@ViewInject(R.id.app_video)
	TextView app_video;//无图模式
	@ViewInject(R.id.app_update)
	TextView app_update;//自动更新
	@ViewInject(R.id.clear_app)
	RelativeLayout clear_app;//清除缓存
	@ViewInject(R.id.back)
	TextView back;//TitleMsg
	@ViewInject(R.id.cache_vaule)
	TextView cache_vaule;//缓存内容
	@ViewInject(R.id.quit_login)
	TextView quit_login;//退出登录
	@ViewInject(R.id.app_version)
	TextView app_version;//app版本信息
	@ViewInject(R.id.app_update_rela)//自动更新楼
	RelativeLayout app_update_rela;
	@ViewInject(R.id.update_password)//修改密码
	TextView update_password;
	
	
	/**
	 * A non-empty value means a user is logged in; it controls whether logout and password change
	 * are visible.
	 */
	String userInfo;//用户信息
	
	
	@Event({R.id.back, R.id.update_password, R.id.app_version, R.id.app_update, R.id.quit_login, R.id.app_info, R.id.app_video, R.id.app_update_rela,
		R.id.clear_app})
	private void viewOnClick(View view){
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.update_password://修改密码
			TransformController.transformController(this, UpdatePasswordActivity.class);
			break;
		case R.id.app_info:
			/**
			 * 提供各种开关的存入功能
			 */
			boolean app_info_switch = SharePrefUtil.getBoolean("app_info_switch", false);
			boolean isApp_info_select=app_info_switch?false:true;
			app_info.setSelected(isApp_info_select);
			SharePrefUtil.saveBoolean("app_info_switch",isApp_info_select);
			
			
			break;
		case R.id.app_video:
			boolean app_video_switch = SharePrefUtil.getBoolean("app_video_switch", false);
			boolean isApp_video_select=app_video_switch?false:true;
			app_video.setSelected(isApp_video_select);
			SharePrefUtil.saveBoolean("app_video_switch",isApp_video_select);
			
			
			break;
		case R.id.app_update:
			boolean app_update_switch = SharePrefUtil.getBoolean("app_update_switch", false);
			boolean isApp_update__select=app_update_switch?false:true;
			app_update.setSelected(isApp_update__select);
			SharePrefUtil.saveBoolean("app_update_switch",isApp_update__select);
			
			
			break;
		case R.id.clear_app://清除缓存
			CleanMessageUtil.clearAllCache(QXApplication.getContext());
			// After clearing, the label is set to "0.0" directly rather than measured again.
			cache_vaule.setText("0.0");
			break;
		case R.id.quit_login://退出登录
			// Logout clears the saved login data, sends a local "app.qx.login" broadcast with an
			// empty intent_key so that registered receivers can react, and blanks app_user.
			SharePrefUtil.clearLogingSaveData();
			Intent intent = new Intent("app.qx.login");
			intent.putExtra("intent_key","");
			LocalBroadcastManager.getInstance(QXApplication.getContext()).sendBroadcast(intent);
			SharePrefUtil.saveString("app_user", "");//清除用户信息
			finish();
			break;
		}
		
	}

	@Override
	public void initSucessView() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The label shows the size string returned by CleanMessageUtil.getTotalCacheSize.
		cache_vaule.setText(CleanMessageUtil.getTotalCacheSize(QXApplication.getContext()));
		userInfo = SharePrefUtil.getString("app_user", "");
		//非登录状态隐藏退出登录
		quit_login.setVisibility(isRequestStr(userInfo)?View.VISIBLE:View.GONE);
		update_password.setVisibility(isRequestStr(userInfo)?View.VISIBLE:View.GONE);
		boolean app_info_switch = SharePrefUtil.getBoolean("app_info_switch", false);
		boolean app_video_switch = SharePrefUtil.getBoolean("app_video_switch", false);
		boolean app_update_switch = SharePrefUtil.getBoolean("app_update_switch", false);
		app_info.setSelected(app_info_switch);
		app_video.setSelected(app_video_switch);
		app_update.setSelected(app_update_switch);
		// The version from CommonUtil.getVersion fills the placeholder of the app_version_key
		// pattern.
		app_version.setText(MessageFormat.format(QXApplication.getContext().getResources().
				getString(R.string.app_version_key),CommonUtil.getVersion()));
	}

	@Override
	public void initViewHandler() {
	}
	
}
