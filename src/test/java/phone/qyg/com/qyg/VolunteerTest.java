/*
 * Walks the volunteer and talent screens end to end against the Server helper. Each test starts
 * from the launcher activity's first fragment once its home list is ready. Tests reach screens by
 * clicking home entries and take each started activity with Server.openNext. They wait on views,
 * toasts or the server's store rather than sleeping. The row helpers scroll a row into place
 * before reading it, and the pull helpers fake finger drags on the SpringView to page or refresh.
 * The sign-up test hands a picture folder to the image selector through a system property that
 * tearDown clears.
 */
package phone.qyg.com.qyg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.application.QXApplication;
import com.app.xutils.Xutils;
import com.liaoinstan.springview.widget.SpringView;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import phone.qyg.com.qyg.activity.HtmlActivity;
import phone.qyg.com.qyg.activity.MyActivity;
import phone.qyg.com.qyg.activity.VolunteerActivity;
import phone.qyg.com.qyg.activity.VolunteerDetailActivity;
import phone.qyg.com.qyg.activity.VolunteerRegActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Volunteers and cultural talents, signing up, and the certification page. */
@RunWith(RobolectricTestRunner.class)
public class VolunteerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    View home;
    String base;

    @Before
    public void setUp() throws Exception {
        // The base address is kept so the first test can point the app back at it after going
        // offline.
        base = Server.start();
        Context context = QXApplication.getContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        home = main.fragments[0].getView();
        // Waiting until the home list has an adapter keeps tests from starting on an unfinished
        // home screen.
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) home.findViewById(R.id.home_new_recycler)).getAdapter() != null;
            }
        });
        // Clearing the activities launched so far leaves only those the test itself starts for it
        // to take.
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // The sign-up test sets this property; clearing it keeps later tests' image selector away
        // from a deleted temporary folder.
        System.clearProperty(ImagesSelectorActivity.PROPERTY_FOLDER);
    }

    /** The names the list holds once it has this many rows. */
    private static List<String> names(final VolunteerActivity list, final int rows) throws Exception {
        // Waits for an exact item count, so a list that overshoots or stays short never satisfies
        // it. It then reads each row's name through row, which scrolls the row on screen first,
        // since a recycled list only has views for laid-out positions.
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getAdapter().getItemCount() == rows;
            }
        });
        String[] names = new String[rows];
        for (int i = 0; i < rows; i++) {
            names[i] = ((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString();
        }
        return Arrays.asList(names);
    }

    private static View row(Activity activity, int position) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // Scrolling and then idling 50 ms gives the list a layout pass; findViewByPosition returns
        // null for a position that is not laid out.
        recycler.scrollToPosition(position);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /** A finger pulling up at the end of the list, past the footer's height. */
    private static void pullUp(Activity activity) {
        // Scrolls to the last row so the drag starts at the list's end, then drags up from y 1000
        // to 400, a 600 px pull, and releases. Calling onTouchEvent directly skips touch dispatch,
        // and idling runs whatever the release posts.
        row(activity, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount() - 1);
        SpringView spring = (SpringView) activity.findViewById(R.id.springview);
        long t = SystemClock.uptimeMillis();
        spring.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 960, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry with this title in the list dialog that shows. */
    private static void pick(String title) {
        // Takes the latest alert dialog and idles 50 ms so its rows exist. It clicks the first row
        // whose visible text contains the title, and failing to find one fails the test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView recycler = (RecyclerView) dialog.getWindow().getDecorView().findViewById(R.id.recycler);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (Server.visibleTexts(recycler.getChildAt(i)).contains(title)) {
                recycler.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void volunteersByTabAndPageTalentsAndADetail() throws Exception {
        Server.click(home, R.id.ll_volunteer);
        VolunteerActivity list = Server.openNext();
        assertEquals("志愿者", ((TextView) list.findViewById(R.id.back)).getText().toString());
        assertEquals(Arrays.asList("赵敏", "王丽", "刘洋", "阿拉坦"), names(list, 4));
        // a next page that fails to come: the footer closes and the next pull asks for that page again
        Server.offline();
        pullUp(list);
        Server.waitForToast(list.getString(R.string.network_error));
        // Setting the server property back to the base address brings the app online again; 张红 as
        // the fifth row shows the retried page is the second one.
        System.setProperty(Xutils.SERVER_PROPERTY, base);
        pullUp(list);
        assertEquals("张红", names(list, 5).get(4));
        // With the data used up, a further pull only shows the no-more-data toast.
        pullUp(list);
        assertTrue(ShadowToast.showedToast(list.getString(R.string.more_no_datas)));

        // The second tab switches the same activity to teams: two rows, each labelled as a group.
        Server.click(list.getWindow().getDecorView(), R.id.tv_type_2);
        assertEquals(Arrays.asList("大召社区舞蹈队", "青城文艺志愿服务队"), names(list, 2));
        assertTrue(Server.visibleTexts(row(list, 0)).contains("类型:  团体"));
        row(list, 1).performClick();
        // The detail fills in after loading, so the test waits for the name before checking the
        // other fields.
        final VolunteerDetailActivity detail = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.tv_name)).getText().toString().equals("青城文艺志愿服务队");
            }
        });
        assertTrue(Server.visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("志愿者", "男", "其他",
                "内蒙古", "由50余名文艺骨干组成，常年开展送文化下乡活动。")));

        Server.click(home, R.id.ll_qw);
        // The talents entry opens the same activity class under another title, with the type tabs
        // hidden.
        VolunteerActivity talents = Server.openNext();
        assertEquals("群文人才", ((TextView) talents.findViewById(R.id.back)).getText().toString());
        assertEquals(View.GONE, talents.findViewById(R.id.ll_type).getVisibility());
        assertEquals(Arrays.asList("李建国", "其木格", "乌云", "张秀兰"), names(talents, 4));
        row(talents, 2).performClick();
        final VolunteerDetailActivity talent = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) talent.findViewById(R.id.tv_name)).getText().toString().equals("乌云");
            }
        });
        assertEquals("群文人才", ((TextView) talent.findViewById(R.id.back)).getText().toString());
        assertEquals("长调歌唱家，致力于长调民歌的传承与推广。", ((TextView) talent.findViewById(R.id.tv_content)).getText().toString());

        // no volunteer left: the person tab keeps none of the teams
        Server.store().getJSONArray("volunteers").clear();
        // The first list activity stays alive under the later screens, so its person tab can still
        // be clicked; an empty-data toast and a zero item count are expected.
        Server.click(list.getWindow().getDecorView(), R.id.tv_type_1);
        Server.waitForToast(list.getString(R.string.empty_data));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void signUpWithAPhotoIsStoredAndListed() throws Exception {
        File pictures = folder.newFolder("pictures");
        byte[] photo = new byte[120000];
        photo[0] = (byte) 0x89;
        // The 500-byte file gives the selector a smaller picture to pass over; the 120000-byte one
        // must be the one uploaded, as the byte comparison at the end checks.
        Files.write(new File(pictures, "small.png").toPath(), new byte[500]);
        Files.write(new File(pictures, "head.png").toPath(), photo);
        System.setProperty(ImagesSelectorActivity.PROPERTY_FOLDER, pictures.getAbsolutePath());

        Server.click(home, R.id.ll_volunteer);
        VolunteerActivity list = Server.openNext();
        names(list, 4);
        Server.click(list.getWindow().getDecorView(), R.id.send_discuss);
        VolunteerRegActivity reg = Server.openNext();
        View root = reg.getWindow().getDecorView();
        assertEquals("志愿者报名", ((TextView) reg.findViewById(R.id.back)).getText().toString());

        // Submitting the empty form must stop at the name check.
        Server.click(root, R.id.send_discuss);
        assertTrue(ShadowToast.showedToast("姓名不能为空"));

        // the photo: the selector answers the image that is big enough
        Server.click(root, R.id.iv_head);
        // The selector does not run on its own here. The test builds it from the intent the form
        // asked with, then hands its result code and intent back to the form as if it had
        // returned.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(reg).getNextStartedActivityForResult();
        ImagesSelectorActivity selector = Robolectric.buildActivity(ImagesSelectorActivity.class, asked.intent).create().get();
        Shadows.shadowOf(reg).receiveResult(asked.intent, Shadows.shadowOf(selector).getResultCode(),
                Shadows.shadowOf(selector).getResultIntent());

        ((EditText) reg.findViewById(R.id.et_name)).setText("高娃");
        ((EditText) reg.findViewById(R.id.et_card)).setText("150102199001011234");
        ((EditText) reg.findViewById(R.id.et_phone)).setText("13500135000");
        Server.click(root, R.id.rb_women);
        Server.click(root, R.id.tv_political);
        pick("群众");
        Server.click(root, R.id.ll_bir);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the field shows 1992-05-09.
        birthday.updateDate(1992, 4, 9);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1992-05-09", ((TextView) reg.findViewById(R.id.tv_time)).getText().toString());
        Server.click(root, R.id.tv_code);
        Server.waitForToast("验证码已发送，请注意查收");
        ((EditText) reg.findViewById(R.id.et_code)).setText("000000".equals(Server.smsCode("13500135000")) ? "111111" : "000000");
        Server.click(root, R.id.send_discuss);
        Server.waitForToast("验证码错误");

        // the server takes the ID card, phone and code only as a POST form, never in the URL
        ((EditText) reg.findViewById(R.id.et_code)).setText(Server.smsCode("13500135000"));
        Server.click(root, R.id.send_discuss);
        Server.waitForToast("提交成功!");
        // On success the form finishes itself.
        assertTrue(reg.isFinishing());

        JSONArray volunteers = Server.store().getJSONArray("volunteers");
        JSONObject saved = volunteers.getJSONObject(volunteers.size() - 1);
        assertEquals("高娃", saved.getString("name"));
        // The test expects the women button stored as sex 1 and the 群众 choice as political 3.
        assertEquals(1, saved.getIntValue("sex"));
        assertEquals(3, saved.getIntValue("political"));
        assertEquals("1992-05-09", saved.getString("birth_day"));
        try (InputStream in = new URL(saved.getString("photo")).openStream()) {
            // The buffer is one byte longer than the photo, so a served file with any extra byte
            // fails the comparison. The loop ends at end of stream, or once the buffer is full,
            // when a zero-length read returns 0.
            byte[] served = new byte[photo.length + 1];
            int n = 0;
            for (int r; (r = in.read(served, n, served.length - n)) > 0; ) {
                n += r;
            }
            assertArrayEquals(photo, Arrays.copyOf(served, n));
        }

        // Pulling down refreshes the list, and the new sign-up must then appear as its first row.
        pullDown(list);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Server.visibleTexts(row(list, 0)).contains("高娃");
            }
        });
    }

    /** A finger pulling down at the top of the list, past the header's height. */
    private static void pullDown(Activity activity) {
        // Mirrors pullUp: it starts at row 0 and drags down from y 100 to 700 before releasing.
        row(activity, 0);
        SpringView spring = (SpringView) activity.findViewById(R.id.springview);
        long t = SystemClock.uptimeMillis();
        spring.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 140, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void certificationPageFromMyActivity() throws Exception {
        // The user entry opens MyActivity, whose volunteer row opens a web page in HtmlActivity.
        Server.click(home, R.id.user_login);
        MyActivity my = Server.openNext();
        Server.click(my.getWindow().getDecorView(), R.id.zyz_rl);
        HtmlActivity html = Server.openNext();
        assertEquals("志愿者", ((TextView) html.findViewById(R.id.back)).getText().toString());
        String url = Shadows.shadowOf((WebView) html.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL must be built on the current server address and end with the sign-up view path;
        // fetching it directly checks the served page text.
        assertTrue(url, url.startsWith(System.getProperty(Xutils.SERVER_PROPERTY)) && url.endsWith("/volunteer/signView.shtml"));
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(readAll(in), "UTF-8");
            assertTrue(page, page.contains("志愿者认证") && page.contains("5人"));
        }
    }

    /**
     * Reads in 8 KB chunks until read returns -1 at end of stream, gathering everything into one
     * array.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }
}
