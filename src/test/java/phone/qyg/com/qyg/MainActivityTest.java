/*
 * Checks that the package's launcher entry resolves to MainActivity. It then starts that activity
 * through Server and expects a pager with six pages and all six tab labels among the texts visible
 * on screen. When the qyg.print system property is set, it also prints every visible text in the
 * order Server.visibleTexts returns them.
 */
package phone.qyg.com.qyg;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.app.application.QXApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Also the README's start command: with -Dqyg.print=true it prints what the first screen shows. */
    @Test
    public void launcherIntentStartsMainActivityWithItsTabs() throws Exception {
        Server.start();
        Context context = QXApplication.getContext();
        // getLaunchIntentForPackage reads the manifest's launcher activity, so this fails if
        // another activity takes the launcher category.
        assertEquals(MainActivity.class.getName(), context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());

        MainActivity activity = Server.startMain();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        assertEquals(6, pager.getAdapter().getCount());
        List<String> texts = Server.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("首页", "活动", "培训", "地图", "资源", "我的")));
        if (Boolean.getBoolean("qyg.print")) {
            for (String text : texts) {
                System.out.println(text);
            }
        }
    }
}
