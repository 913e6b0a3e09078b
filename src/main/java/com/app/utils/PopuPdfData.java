/*
 * Shows a full-screen popup and downloads a PDF from a URL on a background thread into a fixed
 * file on external storage, then hands the outcome, file path and popup to OnPdfState. The
 * callback runs on that download thread, not the UI thread, so a receiver that touches the popup
 * must switch threads. Every download writes the same file name, so a later download overwrites
 * the earlier file.
 */
package com.app.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.app.application.QXApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import phone.qyg.com.qyg.R;

/**
 * pdf 管理内容
 */

public class PopuPdfData {
    public static PopupWindow showPdfPopup(final View v, final String pdfUrl, final OnPdfState onPdfState) {
        View view = ((LayoutInflater) QXApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popo_pdf_data, null);
        // 将布局文件映射成整个view
        final PopupWindow  popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, -1, -1);// 获得手机的窗口
        // 点击外部的时候，让popupwindow消失的下面两行代码
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The download runs off the calling thread; showPdfPopup returns the popup at once, before
        // the download ends.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // A malformed URL throws in downloadPdf before its try block. It is only printed
                    // here, and onPdfState is never called.
                    PopuPdfData.downloadPdf(pdfUrl,onPdfState,popupWindow);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

        return popupWindow;
    }

    public static void downloadPdf(String urlpath, OnPdfState onPdfState, PopupWindow popupWindow) throws Exception {
        URL u = new URL(urlpath);
        String path = createDir("test.pdf");
        int byteread;
        byte[] buffer = new byte[8192];
        try {
            HttpURLConnection urlcon = (HttpURLConnection) u.openConnection();
            double contentLegth = urlcon.getContentLength();
            BufferedInputStream bin = new BufferedInputStream(u.openStream());
            BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(path));

            // Copies in chunks of up to 8192 bytes until read returns -1 at end of stream.
            while ((byteread = bin.read(buffer)) > -1) {
                bout.write(buffer, 0, byteread);
            }
            bout.flush();
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
            onPdfState.state(OnPdfState.PDFSTATE.ERROE,null, popupWindow);
            return;
        }
        onPdfState.state(OnPdfState.PDFSTATE.SUCESS,path,popupWindow);
    }

    /**
     * Builds the qxtestDownlod folder under the external storage root, creating it and any parents
     * when missing, and returns the file path inside it; if the folder cannot be made, the failure
     * shows up as the FileOutputStream IOException, reported as ERROE.
     */
    private static String createDir(String filename) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = sdcardDir.getPath() + "/qxtestDownlod";
        File dir = new File(path);
        if (!dir.exists()) {

            dir.mkdirs();
        }

        return path + "/" + filename;
    }

    /**
     * Callback receiving the download result: SUCESS with the saved file path, or ERROE with a
     * null path, together with the popup so the receiver can close it.
     */
    public interface OnPdfState{
        public enum PDFSTATE{
            SUCESS,
            ERROE
        }
        /**
         * 状态
         * @param state 回调
         * @param filePath 文件
         * @param window 窗口
         */
        void state(PDFSTATE state, String filePath, PopupWindow window);
    }
}
