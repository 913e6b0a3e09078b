// Stand-in for the MuPDF viewer activity (the PDF renderer is not served by any registry). It takes
// the file it is given as intent data (a file:// or content:// URI whose path is the file) and
// shows its name and size; no page is rendered.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

    private TextView info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = new TextView(this);
        info.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        info.setPadding(padding, padding, padding, padding);
        setContentView(info);
        File file = file(getIntent().getData());
        if (file == null) {
            info.setText("没有指定文件");
        } else if (!file.isFile()) {
            info.setText(file.getName() + "\n文件不存在");
        } else {
            setTitle(file.getName());
            info.setText(file.getName() + "\n" + Formatter.formatFileSize(this, file.length()));
        }
    }

    /**
     * The file a URI names: its path, or, when the path was written without its leading slash
     * after the scheme, the authority and path together.
     */
    static File file(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        File file = new File(uri.getPath());
        if (!file.exists() && uri.getAuthority() != null) {
            File joined = new File("/" + uri.getAuthority() + uri.getPath());
            if (joined.exists()) {
                return joined;
            }
        }
        return file;
    }
}
