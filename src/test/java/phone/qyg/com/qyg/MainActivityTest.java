package phone.qyg.com.qyg;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.app.application.QXApplication;
import com.app.utils.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentStartsMainActivityWithItsTabs() throws Exception {
        Server.start();
        Context context = QXApplication.getContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SharePrefUtil.getString("app_info", "").isEmpty();
            }
        });
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        assertEquals(6, pager.getAdapter().getCount());
        List<String> texts = Server.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("首页", "活动", "培训", "地图", "资源", "我的")));
        if (Boolean.getBoolean("qyg.print")) {
            for (String text : texts) {
                System.out.println(text);
            }
        }
    }
}
