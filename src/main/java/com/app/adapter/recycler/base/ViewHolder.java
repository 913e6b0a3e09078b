/*
 * Wraps one RecyclerView row. createViewHolder inflates the layout, and getView finds each child
 * view by id once and caches it. Every setter goes through getView to change text, colors, images,
 * visibility or listeners. Color strings from outside pass through parseColor, so a missing or
 * malformed color leaves the view unchanged instead of throwing.
 */
package com.app.adapter.recycler.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.CommonUtil;
import com.app.view.RatingBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * RecyclerView 条目的 ViewHolder: 按 id 缓存子 View, 并提供常用的设置方法
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    /**
     * Used for resource colors and dp-to-pixel conversion in setTextColorRes and
     * setTextDrawStroke.
     */
    private final Context context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A null lookup is never cached in effect, so an id not in the layout is searched again
        // each time, and the setters then throw NullPointerException on it.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public void setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    /**
     * 以 HTML 显示
     */
    public void setTextHTML(int viewId, String html) {
        TextView tv = getView(viewId);
        // The string goes through CommonUtil.setAttributeText before Html.fromHtml turns its
        // markup into styled text.
        tv.setText(Html.fromHtml(CommonUtil.setAttributeText(html)));
    }

    /**
     * 与 setTextHTML 相同, 以 HTML 显示
     */
    public void setTextHTMLTwo(int viewId, String html) {
        setTextHTML(viewId, html);
    }

    /**
     * 字符串资源中的 %s 替换为 value
     */
    public void setTextReplace(int viewId, int strRes, String value) {
        TextView tv = getView(viewId);
        CommonUtil.setTextReplace(tv, strRes, value);
    }

    /**
     * 服务端下发的颜色如 "#ff6633"; 为空或无法解析时不变
     */
    public void setTextColor(int viewId, String color) {
        Integer parsed = parseColor(color);
        if (parsed != null) {
            // Only a parsed color is applied: "ff6633" without the leading '#' fails parsing, and
            // a reused row then keeps the color from its previous item.
            setTextColor(viewId, parsed);
        }
    }

    public void setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
    }

    public void setTextColorRes(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        // Resources.getColor with one argument resolves the color without a theme.
        tv.setTextColor(context.getResources().getColor(colorRes));
    }

    /**
     * 给按钮描一圈 color 颜色的 1dp 边框
     */
    public void setTextDrawStroke(int viewId, String color) {
        Integer parsed = parseColor(color);
        if (parsed == null) {
            return;
        }
        View view = getView(viewId);
        // The 1dp stroke width is converted to pixels for this screen.
        int stroke = CommonUtil.dip2px(context, 1);
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            // mutate keeps the new stroke from reaching other views that share this drawable's
            // state from the same resource.
            GradientDrawable drawable = (GradientDrawable) background.mutate();
            drawable.setStroke(stroke, parsed);
        } else {
            // Any other background, or none, is replaced by a transparent rectangle with 3dp
            // corners that carries the stroke, so an earlier image or color background is lost.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.TRANSPARENT);
            drawable.setCornerRadius(CommonUtil.dip2px(context, 3));
            drawable.setStroke(stroke, parsed);
            view.setBackgroundDrawable(drawable);
        }
    }

    public void setTextDrawableLeft(int viewId, int drawableRes) {
        TextView tv = getView(viewId);
        CommonUtil.setTextViewDrawableDirection(tv, 4, drawableRes);
    }

    public void setImage(int viewId, String url, DisplayImageOptions options) {
        ImageView iv = getView(viewId);
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    /**
     * 有图片地址时显示并加载, 没有时隐藏
     */
    public void setImageState(int viewId, String url, DisplayImageOptions options) {
        boolean hasImage = CommonUtil.isRequestStr(url);
        setVisible(viewId, hasImage);
        if (hasImage) {
            // The image is requested only when the view is shown; for an empty url nothing loads
            // and the hidden view keeps its old bitmap.
            setImage(viewId, url, options);
        }
    }

    /**
     * 服务端星级为两倍值, 与场馆详情一样整除 2 后显示
     */
    public void setStar(int viewId, int star) {
        RatingBar ratingBar = getView(viewId);
        // Integer division: 7 becomes 3, 10 becomes 5, and 1 becomes 0, as do 0 and negative
        // values.
        ratingBar.setStar(star >= 1 ? star / 2 : 0);
    }

    /**
     * true 显示, false 隐藏(GONE)
     */
    public void setVisible(int viewId, boolean visible) {
        // Both states are set explicitly because rows are reused and may arrive hidden.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * true 显示, false 不可见但占位(INVISIBLE)
     */
    public void setInVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSelect(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
    }

    public void setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
    }

    public void setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
    }

    public void setPadding(int viewId, int left, int top, int right, int bottom) {
        getView(viewId).setPadding(left, top, right, bottom);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    private static Integer parseColor(String color) {
        // Values that fail CommonUtil.isRequestStr never reach the parser.
        if (!CommonUtil.isRequestStr(color)) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed. Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and
            // some color names such as "red"; anything else throws and maps to null.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
