// Stand-in for the multiple-images-selector activity (the device gallery is not served by any
// registry). It picks at once, without showing anything: the .jpg/.jpeg/.png files of the folder
// named by system property qyg.images (default: the app's external Pictures folder), newest first,
// no smaller than the minimum size asked, at most the number asked. They come back as absolute
// paths in the "selector_results" string list with RESULT_OK, or RESULT_CANCELED when none is found.
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImagesSelectorActivity extends Activity {

    public static final String PROPERTY_FOLDER = "qyg.images";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int max = intent.getIntExtra(SelectorSettings.SELECTOR_MAX_IMAGE_NUMBER, 9);
        int minSize = intent.getIntExtra(SelectorSettings.SELECTOR_MIN_IMAGE_SIZE, 0);
        ArrayList<String> results = new ArrayList<String>();
        for (File file : images(folder(), minSize)) {
            if (results.size() >= max) {
                break;
            }
            results.add(file.getAbsolutePath());
        }
        if (results.isEmpty()) {
            Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS, results);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private File folder() {
        String path = System.getProperty(PROPERTY_FOLDER);
        if (path != null && path.trim().length() > 0) {
            return new File(path.trim());
        }
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    private static List<File> images(File folder, final int minSize) {
        List<File> images = new ArrayList<File>();
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (file.isFile() && file.length() >= minSize
                        && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file);
                }
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        return images;
    }
}
