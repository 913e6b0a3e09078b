/*
 * Shows short Toasts from a string resource or text; blank or "null" text is dropped, and the
 * Toast is always created through CommonUtil.runOnUIThread.
 */
package com.app.utils;

import android.widget.Toast;

import com.app.application.QXApplication;

/**
 * 短提示: 任何线程都可调用, 在主线程弹出 Toast
 */
public class PromptManager {

    public static void showToast(int resId) {
        showToast(QXApplication.getContext().getString(resId));
    }

    public static void showToast(final String msg) {
        // Dropped here, before any thread switch, so no empty Toast appears.
        if (!CommonUtil.isRequestStr(msg)) {
            return;
        }
        CommonUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(QXApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
