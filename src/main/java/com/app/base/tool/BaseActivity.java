/*
 * Base for every screen. onCreate stores the activity as mContext, lets xUtils inject annotated
 * views, then calls the three abstract hooks in a fixed order. The other methods forward to
 * CommonUtil, ImageLoader, SharePrefUtil and the input method service, so subclasses share one way
 * to check input, load images and read passed-in models.
 */
package com.app.base.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.CommonUtil;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.x;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * 所有页面的基类: 注入视图后依次调用 initSucessView, initData, initViewHandler
 */
public abstract class BaseActivity extends FragmentActivity {

    /** 请求参数, 每次请求结束后由 MyCallBack 清空 */
    public static Map<String, String> mapKeys = new HashMap<>();

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Injection must run before initSucessView so view-bound fields are already set; then
        // views come first, data second and listeners last.
        x.view().inject(this);
        initSucessView();
        // savedInstanceState is null on a fresh start and non-null when the activity is recreated.
        initData(savedInstanceState);
        initViewHandler();
    }

    public abstract void initSucessView();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initViewHandler();

    /**
     * 取出 TransformController 传入的模型, 没有时为 null
     */
    public Object getTransModels() {
        // A missing bundle and a bundle without the model both give null; the caller casts the
        // result to the expected Parcelable type.
        Bundle bundle = getIntent().getBundleExtra(TransformController.ChangeKEY.INTENT_KEY);
        if (bundle == null) {
            return null;
        }
        return bundle.getParcelable(TransformController.ChangeKEY.BUNDLE_KEY);
    }

    public boolean isRequestStr(String str) {
        return CommonUtil.isRequestStr(str);
    }

    public boolean isRequestList(List<?> list) {
        return CommonUtil.isRequestList(list);
    }

    public String setAttributeText(Object obj) {
        return CommonUtil.setAttributeText(obj);
    }

    public String getEditToString(TextView textView) {
        // The text is trimmed, so a field holding only spaces reads as "".
        return textView.getText().toString().trim();
    }

    public void setImgPath(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 输入框有内容且不是提示语时为 true
     */
    public boolean isNotEmptyOrHint(EditText editText, int hintRes) {
        String value = getEditToString(editText);
        // Text equal to the hint string counts as empty, as does whitespace after trimming.
        return !TextUtils.isEmpty(value) && !value.equals(getString(hintRes));
    }

    public boolean isNotEmptyOrHintMinCount(EditText editText, int hintRes, int minCount) {
        // Length is counted after trimming: "  ab " with a minCount of 3 fails.
        return isNotEmptyOrHint(editText, hintRes) && getEditToString(editText).length() >= minCount;
    }

    /**
     * 已登录返回 true (未登录时由调用方打开登录页)
     */
    public boolean isUserLogin() {
        // Logged in means the stored "app_user" value passes isRequestStr; "" is the default when
        // nothing is stored.
        return isRequestStr(SharePrefUtil.getString("app_user", ""));
    }

    public void dismissDialog(AlertDialog dialog) {
        // Does nothing for null or for a dialog that is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public String addStr(int labelRes, String value) {
        // The label resource text comes first, then the value as formatted by setAttributeText.
        return getString(labelRes) + setAttributeText(value);
    }

    public void textViewHTTPText(TextView textView, String html) {
        CommonUtil.textViewSetText(textView, html);
    }

    public void closeKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
