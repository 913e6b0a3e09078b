/*
 * Generic xUtils request callback: on success it checks the response text for a code, clears the
 * saved user for some codes, and logs the result. Errors and cancellations are only logged, and
 * finishing clears the static key maps shared by BaseActivity and BaseFragment.
 */
package com.app.xutils;

import com.app.base.tool.BaseActivity;
import com.app.base.tool.BaseFragment;
import com.app.utils.JSONTool;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;

import org.xutils.common.Callback;

public class MyCallBack<ResultType> implements Callback.CommonCallback<ResultType> {
    @Override
    public void onSuccess(final ResultType result) {
        // The code lookup runs only when isStatus rejects the text and it contains "code". result
        // must be non-null, because toString is called on it without a check.
        if (!JSONTool.isStatus(result.toString()) && result.toString().contains("code")) {
            int code = JSONTool.requestJSONfindNameCount(result.toString(), null, "code");
            // Codes 100 and 101 drop the stored user
            if (code == 100 || code == 101) {
                SharePrefUtil.saveString("app_user", "");
            }
        }
        SystemPrintl.systemPrintl("onSuccess" + result.toString());
    }

    @Override
    public void onError(final Throwable ex, final boolean isOnCallback) {
        SystemPrintl.systemPrintl("请求onError" + ex.getMessage());
    }

    @Override
    public void onCancelled(final Callback.CancelledException cex) {
        SystemPrintl.systemPrintl("请求onCancelled");
    }

    @Override
    public void onFinished() {
        SystemPrintl.systemPrintl("请求onFinished");
        // Cleared whatever the request's outcome.
        BaseActivity.mapKeys.clear();
        BaseFragment.fMapKeys.clear();
    }

}
