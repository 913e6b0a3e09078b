/*
 * Holds one image page for a banner-style pager. createView builds the ImageView, and UpdateUI
 * then loads the given address into that same view. UpdateUI therefore relies on createView having
 * run first on the same instance.
 */
package phone.qyg.com.qyg.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.app.utils.OptionImageUtils;
import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Page of the culture picture viewer: the whole network image, uncropped.
 */
public class CultureImageHolderView implements Holder<String> {

    /**
     * Shared between createView and UpdateUI; one holder instance serves one page view.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // FIT_CENTER scales the picture to fit inside the view without cropping, keeping its
        // aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // data is the image address; ImageLoader loads it asynchronously into the view using the
        // project's default display options.
        ImageLoader.getInstance().displayImage(data, imageView, OptionImageUtils.getDelfaultOption());
    }
}
