// Stand-in for the Baidu map SDK's marker image (the map SDK is not served by any registry).
// It keeps where the image came from and, for a view, the view's picture.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final int resourceId;
    private final String path;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId, String path, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.path = path;
        this.bitmap = bitmap;
    }

    /**
     * The drawable id for fromResource, 0 otherwise.
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * The path for fromPath, null otherwise.
     */
    public String getPath() {
        return path;
    }

    /**
     * The picture of the view for fromView, null otherwise or when the view had no size.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
