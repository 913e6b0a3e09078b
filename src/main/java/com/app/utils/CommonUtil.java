/*
 * Static helpers shared across the app: string and list presence checks, pixel and screen sizes,
 * the app version, storage and network state, phone and password format checks, TextView text and
 * icon setup, and a dial dialog. Methods without a Context argument get one from
 * QXApplication.getContext(). judgePhoneNums reports bad input through PromptManager.showToast.
 * That toast path relies on runOnUIThread, which sends work through one Handler bound to the main
 * Looper.
 */
package com.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.app.application.QXApplication;

import java.io.File;
import java.util.List;

import phone.qyg.com.qyg.R;

/**
 * 通用静态工具: 字符串与列表判断, 尺寸, 网络, 格式校验, TextView 设置, 拨号对话框
 */
public class CommonUtil {

    /**
     * 升级安装包的下载目录
     */
    public static final String APP_HOST_PATH_APK = getSDPath() + File.separator + "com.qyg.app";

    /**
     * Created when the class loads and bound to the main Looper, so runnables posted from any
     * thread run on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 非 null, 去掉空白后非空, 且不是 "null"
     */
    public static boolean isRequestStr(String str) {
        // Both tests use the trimmed text, so "", "  " and " null " all count as missing. Only
        // lowercase "null" is rejected, so "NULL" passes.
        return str != null && str.trim().length() > 0 && !"null".equals(str.trim());
    }

    public static boolean isRequestList(List<?> list) {
        // Null and empty lists both give false.
        return list != null && list.size() > 0;
    }

    /**
     * null 时为空串, 其余(Integer, String ...)转为字符串
     */
    public static String setAttributeText(Object obj) {
        // Keeps null out of TextViews and URIs: null becomes "" instead of the text "null" that
        // String.valueOf gives for a null reference.
        return obj == null ? "" : String.valueOf(obj);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreentWidth() {
        // Read from the application context's display metrics, not from any particular window.
        return QXApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreentHeight() {
        return QXApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 当前应用的 versionName, 取不到时为空串
     */
    public static String getVersion() {
        Context context = QXApplication.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing versionName and an unknown package both give "", so callers can show the
            // result without a null check.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 外部存储根目录; 未挂载时用应用的文件目录
     */
    public static String getSDPath() {
        // Only the mounted state uses external storage. The result also builds APP_HOST_PATH_APK
        // when the class loads.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // When getContext() returns null, the system data directory is used instead of the app's
        // files directory.
        Context context = QXApplication.getContext();
        return context != null ? context.getFilesDir().getAbsolutePath() : Environment.getDataDirectory().getAbsolutePath();
    }

    public static boolean isNetWork() {
        // Any connected network type, Wi-Fi or not, counts as available.
        return isNetworkAvailable(QXApplication.getContext()) != 0;
    }

    /**
     * 0 无网络, 1 WIFI, 2 其它(移动网络等)
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network and a network that is not connected all
        // give 0.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // A connected Wi-Fi network gives 1, and any other connected type, such as mobile, gives
        // 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean isMatchLength(String str, int length) {
        // Null gives false whatever the length.
        return str != null && str.length() == length;
    }

    public static boolean isMobileNO(String mobile) {
        // Eleven digits in all: a 1, one digit from 3 to 9, then nine more digits. A number
        // starting 12, or one with ten digits, fails.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 按服务端下发的手机号正则校验; 没有正则时用默认规则
     */
    public static boolean isMobileFormatNO(String regex, String mobile) {
        // A null, blank or "null" regex falls back to isMobileNO. Otherwise String.matches must
        // match the whole number, and an invalid pattern throws PatternSyntaxException.
        if (!isRequestStr(regex)) {
            return isMobileNO(mobile);
        }
        return mobile != null && mobile.matches(regex);
    }

    /**
     * 密码只能由字母和数字组成
     */
    public static boolean isPassNO(String pass) {
        // The pattern needs at least one character, so an empty string, spaces or symbols all
        // fail.
        return pass != null && pass.matches("^[A-Za-z0-9]+$");
    }

    /**
     * 11 位且格式正确的手机号返回 true, 否则提示并返回 false
     */
    public static boolean judgePhoneNums(String phoneNums) {
        // The length check runs before the pattern. On failure the prompt can be shown from any
        // calling thread, because PromptManager posts it to the main thread.
        if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)) {
            return true;
        }
        PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
        return false;
    }

    /**
     * 用 separator 连接, 如 [3, 4, 7] 得 "3,4,7"
     */
    public static String listToString(List<Integer> list, char separator) {
        StringBuilder sb = new StringBuilder();
        // A null or empty list yields "". No separator is added before the first element or after
        // the last.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * 在主线程执行; 已在主线程时直接执行
     */
    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the work runs at once, so it happens before this method returns.
        // Posting instead would delay it until after the current message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // From other threads this returns at once, and the runnable runs later on the main
            // thread.
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * 按数字键盘方向设置图标: 4 左, 6 右, 8 上, 2 下
     */
    public static void setTextViewDrawableDirection(TextView textView, int direction, int res) {
        Drawable drawable = textView.getResources().getDrawable(res);
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so its bounds are
        // set to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switch (direction) {
            case 4:
                // Each case sets all four compound drawables, so an icon already on another side
                // is cleared.
                textView.setCompoundDrawables(drawable, null, null, null);
                break;
            case 6:
                textView.setCompoundDrawables(null, null, drawable, null);
                break;
            case 8:
                textView.setCompoundDrawables(null, drawable, null, null);
                break;
            case 2:
                textView.setCompoundDrawables(null, null, null, drawable);
                break;
            // Any other direction leaves the TextView's drawables as they were.
            default:
                break;
        }
    }

    /**
     * 以 HTML 显示
     */
    public static void textViewSetText(TextView textView, String html) {
        // A null html string shows empty text.
        textView.setText(Html.fromHtml(setAttributeText(html)));
    }

    /**
     * 字符串资源中的 %s 替换为 value
     */
    public static void setTextReplace(TextView textView, int strRes, String value) {
        // The value is the format argument of the string resource, and null is passed as "".
        textView.setText(textView.getResources().getString(strRes, setAttributeText(value)));
    }

    /**
     * 两行: 星期和缩小显示的日期
     */
    public static CharSequence weekAndSmallDate(String week, String date) {
        SpannableStringBuilder builder = new SpannableStringBuilder(setAttributeText(week));
        builder.append("\n");
        // The date part starts after the week and the newline. For week "Mon" the start is 4, so
        // the span covers only the date.
        int start = builder.length();
        builder.append(setAttributeText(date));
        // The date is drawn at 80% of the TextView's text size.
        builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 拨号确认框, 确定后打开拨号界面
     */
    public static void showAlertDialog(final Activity activity, String title, String msg, final String phone) {
        // The negative button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in, and the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
