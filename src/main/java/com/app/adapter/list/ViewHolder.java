/*
 * Keeps one inflated row view and a cache of its child views. The holder stores itself as the
 * row's tag, so get can hand back the same holder whenever the list passes that row back for
 * reuse, and getView looks each child up only once.
 */
package com.app.adapter.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ListView/GridView 条目的 ViewHolder: 挂在 convertView 的 tag 上, 按 id 缓存子 View
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because the list adds the row itself; the parent only supplies
        // layout params.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * convertView 为空时新建条目, 否则复用它的 ViewHolder
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The tag must be a ViewHolder, so convertView has to come from this class; any other view
        // fails the cast.
        return (ViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A null lookup is never cached in effect, so an id missing from the layout is searched
        // again on each call and returns null.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public void setImage(int viewId, String url, DisplayImageOptions options) {
        ImageView iv = getView(viewId);
        // ImageLoader must already be initialized, which QXApplication.onCreate does.
        ImageLoader.getInstance().displayImage(url, iv, options);
    }
}
