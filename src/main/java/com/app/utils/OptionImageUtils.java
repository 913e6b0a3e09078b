/*
 * Builds Universal Image Loader display options lazily: each getter builds its options on the
 * first call and returns that same instance afterwards. All four share baseBuilder's memory and
 * disk caching, EXIF handling and RGB_565 decoding. The 4:3 and activity options are built
 * identically, with a grey colour for loading, empty and failed images. The avatar uses one
 * drawable for all three cases, and the default has none.
 */
package com.app.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import phone.qyg.com.qyg.R;

/**
 * Universal Image Loader 的显示选项: 列表图片, 头像和默认选项
 */
public class OptionImageUtils {

    /**
     * 图片未出现前和加载失败时显示的浅灰底色
     */
    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;

    private static DisplayImageOptions rectRatio43;
    private static DisplayImageOptions rectRatioAct;
    private static DisplayImageOptions personIcon;
    private static DisplayImageOptions defaultOption;

    /**
     * 4:3 的场馆, 课程, 资讯等图片
     */
    public static DisplayImageOptions getRectRatio43() {
        if (rectRatio43 == null) {
            // A single ColorDrawable serves as the loading, empty-URI and failure image for these
            // options.
            rectRatio43 = placeholderBuilder(new ColorDrawable(PLACEHOLDER_COLOR)).build();
        }
        return rectRatio43;
    }

    /**
     * 活动与文化资源的图片
     */
    public static DisplayImageOptions getRectRatioAct() {
        if (rectRatioAct == null) {
            rectRatioAct = placeholderBuilder(new ColorDrawable(PLACEHOLDER_COLOR)).build();
        }
        return rectRatioAct;
    }

    /**
     * 用户头像, 没有图片时显示默认头像
     */
    public static DisplayImageOptions getPersonIcon() {
        if (personIcon == null) {
            personIcon = baseBuilder()
                    .showImageOnLoading(R.drawable.my_head)
                    .showImageForEmptyUri(R.drawable.my_head)
                    .showImageOnFail(R.drawable.my_head)
                    .build();
        }
        return personIcon;
    }

    /**
     * 无占位图, 用于查看大图
     */
    public static DisplayImageOptions getDelfaultOption() {
        // With no placeholder the view keeps its previous content while loading, on an empty URI
        // and on failure.
        if (defaultOption == null) {
            defaultOption = baseBuilder().build();
        }
        return defaultOption;
    }

    public static void setImage43(ImageView imageView, String url) {
        // Loads with the shared 4:3 options, building them on first use.
        ImageLoader.getInstance().displayImage(url, imageView, getRectRatio43());
    }

    private static DisplayImageOptions.Builder placeholderBuilder(Drawable placeholder) {
        return baseBuilder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder);
    }

    private static DisplayImageOptions.Builder baseBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
