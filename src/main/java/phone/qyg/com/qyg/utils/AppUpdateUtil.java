/*
 * Checks the server version cached in "app_info" against the installed version, offers an update
 * popup, and on confirmation downloads an APK, checks that its package name and signatures match
 * the installed app, and then opens the system installer. The static popupUpdateWindow is shared
 * between appUpdate and the download callback, which dismisses it once the file arrives. Version
 * strings are compared one numeric segment at a time by isNewVersion.
 */
package phone.qyg.com.qyg.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 对app 进行更新
 */
public class AppUpdateUtil {

    /**
     * Holds the most recently shown update popup so the download callback can close it.
     */
    static PopupWindow popupUpdateWindow = null;

    /**
     * 更新
     */
    public static void appUpdate(String result, final View view) {

        boolean appUpdateSwitch = SharePrefUtil.getBoolean("app_update_switch", false);
        int available = CommonUtil.isNetworkAvailable(QXApplication.getContext());
        // The check is skipped only when the stored switch is on and the network status is neither
        // 0 nor 1; with the switch off it always goes ahead.
        if (available != 0 && available != 1 && appUpdateSwitch) {
            return;
        }

        // Depends on httpAppInfo having cached the constants earlier; without them no update is
        // offered.
        final String appInfoValue = SharePrefUtil.getString("app_info","");
        if(!CommonUtil.isRequestStr(appInfoValue)){
            return;
        }

        String appVersionStr = JSONTool.jsonDefaluTranString(appInfoValue, "appVersion");
        final String versionValue = JSONTool.requestJSONfindName(appVersionStr, "version");
        if (!CommonUtil.isRequestStr(versionValue)) {
            return;
        }

        String appVersion = CommonUtil.getVersion();
        if (!CommonUtil.isRequestStr(appVersion)) {
            return;
        }
        if (isNewVersion(versionValue, appVersion)) {



            SystemPrintl.systemPrintl("需要升级");
            final String msgHint = JSONTool.requestJSONfindName(appVersionStr, "message");
            String titleHint = JSONTool.requestJSONfindName(appVersionStr, "title");

            // Appending the current time makes each download URL unique per call.
            final String url = JSONTool.requestJSONfindName(appVersionStr,"url")+"?time="+System.currentTimeMillis();
            SystemPrintl.systemPrintl("下载的url--->>>"+url);
            SystemPrintl.systemPrintl("下载的地址--->>>"+CommonUtil.getSDPath()+File.separator+"com.qyg.app");

            popupUpdateWindow = PopuUpdateApp.setPopuAppUpdate(view, titleHint, msgHint, new PopuUpdateApp.OnClickState() {
                @Override
                public void OnItemClick(final TextView view, boolean isState) {

                    if (isState) {

                        RequestParams params = new RequestParams(url);
                        params.setAutoRename(false);
                        // With auto-rename off, the timestamp in the file name gives every
                        // download its own APK file.
                        params.setSaveFilePath(CommonUtil.APP_HOST_PATH_APK+File.separator+"com.qyg.phone."+System.currentTimeMillis()+".apk");
                        x.http().get(params, new Callback.ProgressCallback<File>() {
                            @Override
                            public void onSuccess(File file) {

                                if (popupUpdateWindow != null) {
                                    if (popupUpdateWindow.isShowing()) {
                                        popupUpdateWindow.dismiss();
                                    }
                                }
                                //下载成功后
                                String mFilePth = file.getPath();
                                SystemPrintl.systemPrintl("下载到的地址是:"+mFilePth);
                                // A package that fails the name and signature check is deleted,
                                // and no installer is started.
                                if (!isSignedAsThisApp(mFilePth)) {
                                    SystemPrintl.systemPrintl("下载失败");
                                    file.delete();
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(//设置文件的路径和类型
                                        Uri.parse("file://" + mFilePth), "application/vnd.android.package-archive");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//从非 Activity 的 Context 启动需要新任务栈

                                QXApplication.getContext().startActivity(intent);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                                SystemPrintl.systemPrintl("下载失败");
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onWaiting() {

                            }

                            @Override
                            public void onStarted() {

                            }

                            @Override
                            public void onLoading(final long total, final long current, boolean isDownloading) {


                                SystemPrintl.systemPrintl("current："+current+"，total："+total);

                                CommonUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A total of 0 means the size is unknown; this branch also
                                        // avoids dividing by zero below.
                                        if(total==0){
                                            view.setText("正在下载中...");
                                        }else{
                                            // The math is done in long before the cast; for
                                            // example, current 512 and total 2048 give 51200 /
                                            // 2048 = 25, shown as "下载25%". The text is changed
                                            // inside runOnUIThread because Android views may only
                                            // be changed on the UI thread.
                                            int progress = (int)(current*100/total);
                                            view.setText("下载"+progress+"%");

                                        }
                                    }
                                });
                            }
                        });


                    }
                }
            });
        }

    }

    /**
     * 服务器版本是否比本地新: 逐段按数字比较, 段数少的补 0, 每段只取开头的数字
     */
    public static boolean isNewVersion(String lineVersion, String localVersion) {
        // Example: "1.10.2" against "1.9" matches at 1, then 10 > 9 gives true. "2.0" against
        // "2.0.0" pads the missing segment with 0, finds no difference and returns false.
        String[] lines = lineVersion.split("\\.");
        String[] locals = localVersion.split("\\.");
        for (int i = 0; i < Math.max(lines.length, locals.length); i++) {
            int line = i < lines.length ? versionNumber(lines[i]) : 0;
            int local = i < locals.length ? versionNumber(locals[i]) : 0;
            if (line != local) {
                return line > local;
            }
        }
        return false;
    }

    private static int versionNumber(String segment) {
        // Keeps only the leading digits, so "3beta" gives 3, while "rc1" gives an empty string,
        // which counts as 0.
        String digits = segment.trim().replaceFirst("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * 校验下载的安装包与当前应用的包名和签名一致
     */
    private static boolean isSignedAsThisApp(String apkPath) {
        Context context = QXApplication.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, has no signatures, or declares a package name
        // other than this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing the signatures as sets ignores their order and any duplicates, so the two
            // apps must have exactly the same signers.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
