/*
 * Full-screen image viewer. It takes the URL from the "image" intent extra, shows it in a
 * PhotoView through Universal Image Loader with the default options, and closes when the image is
 * tapped.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.view.View;

import com.app.base.tool.BaseActivity;
import com.app.utils.OptionImageUtils;
import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;

@ContentView(R.layout.show_web_img)
public class ShowWebImageActivity extends BaseActivity {
	
	@ViewInject(R.id.show_webimage_imageview)
	PhotoView show_webimage_imageview;
	
	String imageUrl;
	
	@Event(R.id.show_webimage_imageview)
	private void viewOnClick(View view) {
		switch (view.getId()) {
		case R.id.show_webimage_imageview:
			finish();
			break;
		}
	}
	
	@Override
	public void initSucessView() {
		// getStringExtra returns null when the extra is missing; the URL is passed to displayImage
		// unchanged.
		imageUrl = getIntent().getStringExtra("image");
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// Turns on PhotoView's gesture handling before the image is loaded into it.
		show_webimage_imageview.enable();
		ImageLoader.getInstance().displayImage(imageUrl, show_webimage_imageview, OptionImageUtils.getDelfaultOption());
	}
	
	@Override
	public void initViewHandler() {
	}
	
}
