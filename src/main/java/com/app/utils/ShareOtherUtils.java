/*
 * Wraps a link, title, description and optional thumbnail as a UMWeb and returns a ShareAction
 * limited to five platforms, with one shared listener that reports the outcome as a toast.
 */
package com.app.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享: 以网页(链接, 标题, 摘要, 缩略图)形式交给分享面板
 */
public class ShareOtherUtils {

    /**
     * 调用方拿到后 open() 打开分享面板
     */
    public static ShareAction shareTool(Activity activity, String shareAddress, String title, String text,
                                        String imgUrl) {
        UMWeb web = new UMWeb(shareAddress);
        web.setTitle(CommonUtil.setAttributeText(title));
        web.setDescription(CommonUtil.setAttributeText(text));
        // The thumbnail is set only for a usable image URL. Title and description turn null into
        // "" instead.
        if (CommonUtil.isRequestStr(imgUrl)) {
            web.setThumb(new UMImage(activity, imgUrl));
        }
        // Only the five listed platforms appear in the panel.
        return new ShareAction(activity)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(SHARE_LISTENER);
    }

    /**
     * One static listener serves every share. Its toasts go through PromptManager, so the thread
     * that calls back does not matter, and onStart shows nothing.
     */
    private static final UMShareListener SHARE_LISTENER = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            PromptManager.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            PromptManager.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            PromptManager.showToast("分享已取消");
        }
    };
}
