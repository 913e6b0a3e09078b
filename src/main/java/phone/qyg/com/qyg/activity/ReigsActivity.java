/*
 * Registration screen where the user enters a phone number, an SMS code and a password, checks
 * them locally, then posts them to /mobi/user/saveregister and closes on success. The code button
 * asks for an SMS and starts a 60-second countdown on a background thread, which posts messages to
 * handler so the label changes on the main thread. One TextWatcher, shared by all three fields,
 * enables submit only while every field is non-empty. Phone numbers are checked against a pattern
 * that initData reads from the cached app_info JSON.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.regis)
public class ReigsActivity extends BaseActivity implements TextWatcher{
	
	@ViewInject(R.id.phone)
	EditText phoneEdit;//手机号
	@ViewInject(R.id.code)
	EditText code;//验证码
	@ViewInject(R.id.one_pass)
	EditText one_pass;//第一次输入密码
	@ViewInject(R.id.submit)
	TextView submit;//提交按钮
	@ViewInject(R.id.regis_botton)
	TextView regis_botton;//底部注册按钮
	@ViewInject(R.id.verification_code)
	TextView verification_code;//验证码
	@ViewInject(R.id.back)
	TextView back;//返回按钮
	
	/**
	 * HTML markup that initViewHandler renders into the bottom agreement button through
	 * textViewHTTPText.
	 */
	private String botoom_title="注册登录内蒙古文化云即表示您同意"+"«<font color='#00a3ea'>用户协议</font>»";
	private String REG_NORMAL = "0";// 正常注册
	private String REG_OTHER = "1";// 第三方注册
	private String reg_type = REG_NORMAL;
	private int VERIFICATIONCONTENTSTR_SIZE = 6;
	/**
	 * Shared by the countdown thread, which decrements it, and handler, which displays it and sets
	 * it back to 60 when the count finishes.
	 */
	int countdown=60;//验证码倒计时计时器
	
	String appInfo;
	/**
	 * Pattern taken from app_info in appInfo(); judgePhoneNums passes it to
	 * CommonUtil.isMobileFormatNO.
	 */
	String format;//内蒙古现在的手机号替换的格式是
	
	
	@Event({R.id.back,R.id.submit,R.id.verification_code,R.id.regis_botton})
	private void viewOnClick(View view){
		switch (view.getId()) {
		case R.id.back://返回按钮
			finish();
			break;
		case R.id.submit://提交按钮
			String phoneStr=getEditToString(phoneEdit);
			String codeStr=getEditToString(code);
			String onePassStr=getEditToString(one_pass);
			
			// Password length is checked first and must be between 6 and 16 inclusive. For
			// example, a length of 5 shows password_number_hint and stops, while a length of 8
			// goes on to the isPassNO format check; an empty password stops here.
			int length=onePassStr.length();
			if (length>=6&&length<=16) {
				if (!CommonUtil.isPassNO(onePassStr)) {
					PromptManager.showToast(R.string.pass_format_hint);
					return;
				}
			}else {
				PromptManager.showToast(R.string.password_number_hint);
				return;
			}
			
			if (!isRequestStr(phoneStr)||!isRequestStr(codeStr)||!isRequestStr(onePassStr)){
				PromptManager.showToast(R.string.phone_password_no);
				return;
			}
			
			if (!judgePhoneNums(phoneStr)) {
				PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
				return;
			}
			
			//所有账号信息检测完毕
			submit.setEnabled(false);//防止再次点击
			// Submit stays disabled until the callback runs, so a second tap cannot send a
			// duplicate request.
			mapKeys.put("mobile", phoneStr);
			mapKeys.put("password", onePassStr);
			mapKeys.put("mobile_code", codeStr);
			AppHttpRequest.appQuitState("/mobi/user/saveregister", mapKeys, new AppHttpRequest.OnAppHttpListener() {
				public void onAppHttpState(boolean isState, String response) {
					// Re-enabled on both outcomes, so a failed registration can be sent again
					// without leaving the screen.
					submit.setEnabled(true);//防止再次点击
					if (isState) {//请求注册
						PromptManager.showToast(R.string.register_success);
						finish();
					}else{
						PromptManager.showToast(JSONTool.errorHint(response));
					}
				}
			});
			break;
		case R.id.verification_code://验证码
			String phoneNums =phoneEdit.getText().toString();
			// On an invalid number no SMS is requested and no countdown starts, so the button
			// stays clickable.
			if (judgePhoneNums(phoneNums)) {
				updateVerification(phoneNums);
				// Stays unclickable until handler receives -8 when the countdown ends.
				verification_code.setClickable(false);
				verification_code.setText("重新发送(" + countdown + ")");
				new Thread(new Runnable() {
					public void run() {
						// Each pass sends -9 so the label shows the current count, sleeps one
						// second, then decrements; starting from 60 this gives about sixty
						// one-second updates before -8 restores the label.
						while (countdown > 0) {
							handler.sendEmptyMessage(-9);
							if (countdown <= 0) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							countdown--;
						}
						handler.sendEmptyMessage(-8);
					}
				}).start();
			}
			break;
		case R.id.regis_botton://底部按钮
			// The agreement URL comes from the userAgreement field of cached app_info; if nothing
			// is cached, the tap does nothing.
			String result = SharePrefUtil.getString("app_info", "");
			if(isRequestStr(result)){
				String url =JSONTool.jsonDefaluTranString(result, "userAgreement");
				Base base = new Base(url,getString(R.string.info_msg));
				TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, base);
			}
			break;
			
		}
	}
	/**
	 * @param phoneNums
	 * 获取验证码
	 */
	private void updateVerification(final String phoneNums) {
		if (!judgePhoneNums(phoneNums)) {
			PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
			return;
		}
		mapKeys.put("mobile", phoneNums);
		AppHttpRequest.httpRequestDefalut("/mobi/sendsms", mapKeys, new AppHttpRequest.OnAppHttpListener() {
			public void onAppHttpState(boolean isState, String response) {
				// Only a successful request shows a toast, with the text JSONTool.errorHint
				// extracts from the response; a failure shows nothing here.
				if (isState) {
					PromptManager.showToast(JSONTool.errorHint(response));
				}
			}
		});
	}
	/**
	 * @param phoneNums
	 * 验证手机号是否正确
	 */
	private boolean judgePhoneNums(String phoneNums) {
		// A number is valid only when it passes the length check against 11 and matches format;
		// otherwise a toast is shown and false is returned.
		if (CommonUtil.isMatchLength(phoneNums, 11)&&
				CommonUtil.isMobileFormatNO(format, phoneNums)) {
			return true;
		}
		PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
		return false;
	}

	/**
	 * Runs on the main thread: -9 shows the remaining seconds, and -8 restores the label, makes
	 * the button clickable again and resets countdown to 60.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.what == -9) {
				verification_code.setText("重新发送("+countdown+")");
			}else if(msg.what == -8){
				verification_code.setText("获取验证码");
				verification_code.setClickable(true);
				countdown=60;
			}
		};
	};
	
	
	@Override
	public void initSucessView() {
		
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		appInfo();
	}
	
	/**
	 * 应用基础信息
	 */
	private void appInfo() {
		appInfo = SharePrefUtil.getString("app_info","");
		// If nothing is cached, app info is requested, and the callback stores a successful
		// response in appInfo.
		if (!CommonUtil.isRequestStr(appInfo)) {
			AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
				public void onAppHttpState(boolean isState, String response) {
					if (isState) {
						appInfo = response;
					}
				}
			});
		}
		// mobileFormat is a nested JSON value whose format field holds the phone pattern.
		String mobileForamt = JSONTool.jsonDefaluTranString(appInfo, "mobileFormat");
		format = JSONTool.requestJSONfindName(mobileForamt,"format");
		SystemPrintl.systemPrintl("我的手机对比正则表达式--->>"+format);
	}
	
	
	@Override
	public void initViewHandler() {
		textViewHTTPText(regis_botton, botoom_title);
		
		phoneEdit.addTextChangedListener(this);
		code.addTextChangedListener(this);
		one_pass.addTextChangedListener(this);
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String phoneStr=getEditToString(phoneEdit);
		String codeStr=getEditToString(code);
		String onePassStr=getEditToString(one_pass);
		
		// Submit is enabled with the blue frame only when all three fields are non-empty;
		// otherwise it is disabled with the grey frame.
		if (isRequestStr(phoneStr)&&isRequestStr(codeStr)&&isRequestStr(onePassStr)) {
			submit.setEnabled(true);
			submit.setBackgroundResource(R.drawable.blue_btn_frame);
		}else{
			submit.setEnabled(false);
			submit.setBackgroundResource(R.drawable.ash_btn_frame);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {}
	
}
