/*
 * Holds one banner page showing a network image. createView creates the ImageView once, and each
 * UpdateUI call loads the address for its position into that view. The two calls share the
 * imageView field, so UpdateUI needs createView to have run first.
 */
package phone.qyg.com.qyg.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.app.utils.OptionImageUtils;
import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner page showing one network image, cropped to fill the banner.
 */
public class NetworkImageHolderView implements Holder<String> {

    /**
     * Set in createView and reused by every later UpdateUI call on this holder.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // CENTER_CROP fills the whole view and trims whatever overflows, so there are no empty
        // bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Display options come from getRectRatio43 rather than the default ones used by the
        // culture viewer.
        ImageLoader.getInstance().displayImage(data, imageView, OptionImageUtils.getRectRatio43());
    }
}
