/*
 * Robolectric tests that start the main screen against the Server test helper and drive the home
 * fragment and the screens it opens: news, search, lists, web pages and videos. setUp starts
 * Server, then startMain waits until the news list has an adapter and the banner has pages, and
 * clears recorded start requests so each test sees only the intents its own clicks cause. The
 * helpers scroll rows into view, run the main looper, fake pull gestures on a SpringView, and read
 * started intents and a WebView's last loaded URL. Tests change Server's store or the network
 * state, then poll with Server.waitFor until the screen shows the change.
 */
package phone.qyg.com.qyg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.application.QXApplication;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.app.view.ConvenientBanner;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import phone.qyg.com.qyg.activity.ActivityListActivity;
import phone.qyg.com.qyg.activity.ActivityRegisActivity;
import phone.qyg.com.qyg.activity.AppFindActivity;
import phone.qyg.com.qyg.activity.ContentListActivity;
import phone.qyg.com.qyg.activity.CourseListActivity;
import phone.qyg.com.qyg.activity.CulturalListActivity;
import phone.qyg.com.qyg.activity.CulturalMarkActivity;
import phone.qyg.com.qyg.activity.FindEndActivity;
import phone.qyg.com.qyg.activity.HtmlActivity;
import phone.qyg.com.qyg.activity.LoginActivity;
import phone.qyg.com.qyg.activity.MsgActivity;
import phone.qyg.com.qyg.activity.MyActivity;
import phone.qyg.com.qyg.activity.ShowWebImageActivity;
import phone.qyg.com.qyg.activity.SupermarketActivity;
import phone.qyg.com.qyg.activity.VenueListActivity;
import phone.qyg.com.qyg.activity.VenuesListActivity;
import phone.qyg.com.qyg.activity.VideoActivity;
import phone.qyg.com.qyg.activity.VolunteerActivity;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.utils.PopuType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home feed, search, news lists, web pages and videos. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The activity started in setUp; its fragments array is read at index 0 for home, and at 1 and
     * 2 for the tabs whose find buttons preselect activities and courses.
     */
    MainActivity main;
    /**
     * Root view of fragments[0], set inside startMain so helpers and every test share it.
     */
    View home;

    @Before
    public void setUp() throws Exception {
        // Server.start has to run before startMain, which calls Server.startMain.
        Server.start();
        main = startMain();
    }

    private MainActivity startMain() throws Exception {
        final MainActivity activity = Server.startMain();
        // Read straight after start, so this assumes the home fragment has already created its
        // view.
        home = activity.fragments[0].getView();
        final RecyclerView news = (RecyclerView) home.findViewById(R.id.home_new_recycler);
        // The wait ends only when the news adapter exists and the banner has at least one page, so
        // tests that tap rows or the first banner picture never meet a half-loaded home.
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return news.getAdapter() != null
                        && ((ConvenientBanner) home.findViewById(R.id.convenientBanner)).getViewPager().getChildCount() > 0;
            }
        });
        // Start-up can record intents; clearing them here makes the first intent a test reads the
        // one its own click caused.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    /** Lets the screen lay out its lists, as a drawn frame does. */
    private static void frame() {
        // Moves the main looper's clock on by 50 milliseconds and runs what falls due, so posted
        // layout passes and short delays complete; waitFor conditions call it to keep the screen
        // moving while they poll.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The row at this position, scrolled into view. */
    private static View row(View root, int recyclerId, int position) {
        RecyclerView recycler = (RecyclerView) root.findViewById(recyclerId);
        // scrollToPosition only requests the scroll; the frame after it lets layout place the row,
        // without which findViewByPosition can return null.
        recycler.scrollToPosition(position);
        frame();
        // Null here surfaces as a NullPointerException in the caller's performClick.
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private static String nextStarted() {
        // getNextStartedActivity removes the intent from the recorded queue, so each call consumes
        // one start and two clicks need two calls in order.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when nothing was started, which makes the caller's assertEquals fail with a message
        // instead of crashing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The app asked to start this screen with a model of this id. */
    private static void assertOpened(String screen, int id) {
        // Like nextStarted this consumes one intent; if nothing was started the next line throws a
        // NullPointerException.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen, intent.getComponent().getClassName());
        // The model travels as a Parcelable inside a Bundle extra, both stored under
        // TransformController.ChangeKEY keys; the check compares Base's id field.
        Base model = intent.getBundleExtra(TransformController.ChangeKEY.INTENT_KEY)
                .getParcelable(TransformController.ChangeKEY.BUNDLE_KEY);
        assertEquals(id, model.id);
    }

    /** A finger pulling the list down (refresh) or up (load more, at the list's end) past the header's height. */
    private static void pull(SpringView spring, boolean down) {
        // The lists in the tested screens use the id recycler; when the spring holds none, as on
        // home, scrolling is skipped and the caller positions the content itself.
        RecyclerView recycler = (RecyclerView) spring.findViewById(R.id.recycler);
        if (recycler != null) {
            // A pull up needs the list at its last row so the gesture reaches the footer; a pull
            // down needs row 0.
            recycler.scrollToPosition(down ? 0 : recycler.getAdapter().getItemCount() - 1);
        }
        frame();
        // d gives the direction: +1 moves the finger down, -1 up. From y 1000 the finger moves 40
        // pixels, then to 600 pixels away (1600 for a pull down, 400 for a pull up) and lifts
        // there, farther than the header is tall.
        float y = 1000, d = down ? 1 : -1;
        long t = SystemClock.uptimeMillis();
        // Every event shares down time t and the events are stamped 10 milliseconds apart, in
        // down, move, move, up order.
        spring.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + d * 40, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + d * 600, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y + d * 600, 0));
        // idle runs what is already queued on the main looper without moving the clock, so the
        // refresh or load the release posts starts; delayed work is left to frame or waitFor.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loadedUrl(Activity html) {
        // The shadow records loadUrl calls; tests mostly check how the URL ends, since its start
        // comes from Server.
        return Shadows.shadowOf((WebView) html.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void homeShowsEverySectionAndItsRowsOpenTheirScreens() throws Exception {
        // Lays the lists out before their texts are read.
        frame();
        List<String> texts = Server.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("乌兰牧骑惠民演出走进社区", "市图书馆",
                "马头琴初级教程", "草原之夜·民族音乐会", "草原文化", "非物质文化遗产", "蒙古族民歌")));
        // A successful load keeps the feed and banner data in shared preferences under home_data
        // and home_roll; the offline test relies on this cache.
        assertTrue(SharePrefUtil.getString("home_data", "").contains("乌兰牧骑惠民演出走进社区"));
        assertTrue(SharePrefUtil.getString("home_roll", "").contains("roll-1.png"));

        // Row 1 is the second news item, which must open news page 2.
        row(home, R.id.home_new_recycler, 1).performClick();
        HtmlActivity html = Server.openNext();
        assertTrue(loadedUrl(html), loadedUrl(html).endsWith("/page/news/2.html"));

        // venue, course, activity and resource open their screen with the item's id
        Object[][] rows = {{R.id.home_venue_recycler, 1, "VenuesDetailActivity", 2},
                {R.id.home_course_recycler, 0, "CourseDetailActivity", 6},
                {R.id.home_act_recycler, 0, "ActivityDetailActivity", 10}};
        // Each entry holds a recycler id, a row position, the detail screen's simple class name
        // and the model id expected; for example, course row 0 must open CourseDetailActivity with
        // id 6.
        for (Object[] r : rows) {
            row(home, (Integer) r[0], (Integer) r[1]).performClick();
            assertOpened("phone.qyg.com.qyg.activity." + r[2], (Integer) r[3]);
        }
        // The supermarket's second image must open CultureListActivity with model id 2.
        home.findViewById(R.id.img_supermarket_two).performClick();
        assertOpened("phone.qyg.com.qyg.activity.CultureListActivity", 2);

        // the banner: the first picture (type 1) opens its page
        ViewPager pager = ((ConvenientBanner) home.findViewById(R.id.convenientBanner)).getViewPager();
        // Child order in a ViewPager need not match page order, so the loop below takes the child
        // laid out furthest left as the picture shown at item 0.
        pager.setCurrentItem(0, false);
        frame();
        View first = pager.getChildAt(0);
        for (int i = 1; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() < first.getLeft()) {
                first = pager.getChildAt(i);
            }
        }
        first.performClick();
        html = Server.openNext();
        assertTrue(loadedUrl(html), loadedUrl(html).endsWith("/page/news/1.html"));

        // pulling the feed down loads it again: news published since shows
        JSONObject news = new JSONObject();
        // A news item stamped with the current minute, with id 99 and classId 1, is added to
        // Server's store so only a reload can show it.
        news.put("id", 99);
        news.put("classId", 1);
        news.put("title", "新春文艺晚会今晚开演");
        news.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        Server.store().getJSONArray("news").add(news);
        // The pull counts as a refresh only while the scroll view is at its top.
        home.findViewById(R.id.scroll_view).scrollTo(0, 0);
        pull((SpringView) home.findViewById(R.id.springview), true);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll runs a frame so the reloaded list gets laid out before its texts are
                // read.
                frame();
                return Server.visibleTexts(home).contains("新春文艺晚会今晚开演");
            }
        });
    }

    @Test
    public void everyTileOpensItsScreen() throws Exception {
        // Pairs of view id and the screen its click must start; msg opens LoginActivity because no
        // user is logged in yet, and some ids share a target.
        Object[][] tiles = {{R.id.find, AppFindActivity.class}, {R.id.broadcast_more, ContentListActivity.class},
                {R.id.venue_more, VenuesListActivity.class}, {R.id.course_more, CourseListActivity.class},
                {R.id.ll_course_more, CourseListActivity.class}, {R.id.act_more, ActivityListActivity.class},
                {R.id.supermarket_more, SupermarketActivity.class}, {R.id.user_login, MyActivity.class},
                {R.id.msg, LoginActivity.class}, {R.id.ll_cultural, CulturalListActivity.class},
                {R.id.video_rel, VideoActivity.class}, {R.id.ll_cultural_mark, CulturalMarkActivity.class},
                {R.id.venue_rela, VenueListActivity.class}, {R.id.act_rela2, ActivityRegisActivity.class},
                {R.id.ll_volunteer, VolunteerActivity.class}, {R.id.ll_qw, VolunteerActivity.class}};
        for (Object[] tile : tiles) {
            // nextStarted consumes exactly one intent per click, so each tile must start a screen
            // for the next pair to be checked against the right intent.
            Server.click(home, (Integer) tile[0]);
            assertEquals(((Class<?>) tile[1]).getName(), nextStarted());
        }
        // with a user, messages open instead of the login
        Server.login("13800138000", "123456");
        // After Server.login the same button starts MsgActivity.
        Server.click(home, R.id.msg);
        assertEquals(MsgActivity.class.getName(), nextStarted());
        // the sign-up tile has no activity: the server refuses it and the screen stays
        Server.click(home, R.id.act_rela2);
        ActivityRegisActivity regis = Server.openNext();
        ((EditText) regis.findViewById(R.id.regis_name)).setText("王晓明");
        ((EditText) regis.findViewById(R.id.regis_phone)).setText("13800138000");
        Server.click(regis.getWindow().getDecorView(), R.id.submit);
        // Waits for the refusal toast; isFinishing staying false shows the refused submit keeps
        // the form open.
        Server.waitForToast("该活动已下线");
        assertFalse(regis.isFinishing());
    }

    @Test
    public void offlineTheHomeFeedShowsWhatWasCached() throws Exception {
        // Finishing the online main screen lets a new one be built while offline.
        main.finish();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes code that reads ConnectivityManager see no connection.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Context context = QXApplication.getContext();
        // Builds the main screen from the package's launch intent, as a launcher would start it.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity offline = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View view = offline.fragments[0].getView();
        frame();
        List<String> texts = Server.visibleTexts(view);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("乌兰牧骑惠民演出走进社区", "市图书馆", "草原文化")));
        // Five banner pages come back from the cached roll data with no network.
        assertEquals(5, ((ConvenientBanner) view.findViewById(R.id.convenientBanner)).getViewPager().getAdapter().getCount());
        pull((SpringView) view.findViewById(R.id.springview), true);
        // An offline pull must not leave the refreshing label on screen.
        assertFalse(Server.visibleTexts(view).contains("正在刷新..."));
    }

    @Test
    public void searchShowsGroupedResultsKeepsHistoryAndOpensMore() throws Exception {
        Server.click(home, R.id.find);
        final AppFindActivity find = Server.openNext();
        // Opened from home, search starts with the all theme.
        assertEquals("全部", ((TextView) find.findViewById(R.id.type_view)).getText().toString());
        EditText edit = (EditText) find.findViewById(R.id.find_edit);
        // Searching with an empty key only shows the please_add_find_key toast.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ShadowToast.showedToast(find.getString(R.string.please_add_find_key)));

        edit.setText("馆");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final FindEndActivity end = Server.openNext();
        Server.waitForText(end, "市群众艺术馆");
        RecyclerView recycler = (RecyclerView) end.findViewById(R.id.recycler);
        int rows = recycler.getAdapter().getItemCount();
        // Five rows are expected for this key, the last being the more-venues row checked below.
        assertEquals(5, rows);
        // No shown text may read null.
        assertFalse(Server.visibleTexts(end.getWindow().getDecorView()).contains("null"));
        // the last row, "more venues", searches the venues alone
        View more = row(end.getWindow().getDecorView(), R.id.recycler, rows - 1);
        assertEquals(find.getString(R.string.find_end_venue_more), Server.visibleTexts(more).get(0));
        // The more row searches venues alone on the same screen, so the wait is on its row count
        // dropping to 4.
        more.performClick();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) end.findViewById(R.id.recycler)).getAdapter().getItemCount() == 4;
            }
        });
        assertTrue(Server.visibleTexts(row(end.getWindow().getDecorView(), R.id.recycler, 3)).contains("玉泉区文化馆"));
        assertEquals(find.getString(R.string.venue), ((TextView) end.findViewById(R.id.type)).getText().toString());

        // the key is in the history of the next search
        final AppFindActivity again = Robolectric.buildActivity(AppFindActivity.class).setup().get();
        Server.waitForText(again, "馆");
        row(again.getWindow().getDecorView(), R.id.recycler, 0).performClick();
        FindEndActivity fromHistory = Server.openNext();
        assertEquals("馆", ((TextView) fromHistory.findViewById(R.id.find_edit)).getText().toString());
        // A search run from history uses the all theme.
        assertEquals("全部", ((TextView) fromHistory.findViewById(R.id.type)).getText().toString());
        // Clearing the history leaves a new search screen with the clear button gone and the key
        // no longer shown.
        Server.click(again.getWindow().getDecorView(), R.id.clear_record);
        final AppFindActivity cleared = Robolectric.buildActivity(AppFindActivity.class).setup().get();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cleared.findViewById(R.id.clear_record).getVisibility() == View.GONE;
            }
        });
        assertFalse(Server.visibleTexts(cleared.getWindow().getDecorView()).contains("馆"));
    }

    @Test
    public void theFindButtonsOfTheTabsPreselectTheirThemeWhichThePopupChanges() throws Exception {
        // The find button of fragments[2] preselects the course theme and that of fragments[1] the
        // activity theme.
        Server.click(main.fragments[2].getView(), R.id.find);
        AppFindActivity find = Server.openNext();
        assertEquals("课程", ((TextView) find.findViewById(R.id.type_view)).getText().toString());

        Server.click(main.fragments[1].getView(), R.id.find);
        find = Server.openNext();
        View root = find.getWindow().getDecorView();
        assertEquals("活动", ((TextView) find.findViewById(R.id.type_view)).getText().toString());
        EditText edit = (EditText) find.findViewById(R.id.find_edit);
        edit.setText("民族");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final FindEndActivity acts = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView recycler = (RecyclerView) acts.findViewById(R.id.recycler);
                // The wait needs both an adapter and two rows before row 1 is read.
                return recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2;
            }
        });
        assertTrue(Server.visibleTexts(row(acts.getWindow().getDecorView(), R.id.recycler, 1)).contains("民族服饰文化展"));

        // the theme popup: venues
        Server.click(root, R.id.type_view);
        // PopuType.popupWindow is a static field read here for the popup the click showed; row 1
        // of its list picks venues.
        View popup = PopuType.popupWindow.getContentView();
        row(popup, R.id.recycler, 1).performClick();
        assertEquals("场馆", ((TextView) find.findViewById(R.id.type_view)).getText().toString());
        edit.setText("民俗");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final FindEndActivity venues = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView recycler = (RecyclerView) venues.findViewById(R.id.recycler);
                return recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 1;
            }
        });
        assertTrue(Server.visibleTexts(row(venues.getWindow().getDecorView(), R.id.recycler, 0)).contains("内蒙古民俗博物馆"));
    }

    @Test
    public void newsByCategoryPagesAndSwitchesTabs() throws Exception {
        Server.click(home, R.id.broadcast_more);
        // The news list starts on its first tab with four rows; one pull up brings a fifth.
        final ContentListActivity list = Server.openNext();
        final View root = list.getWindow().getDecorView();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 4;
            }
        });
        frame();
        assertTrue(Server.visibleTexts(root).contains("乌兰牧骑惠民演出走进社区"));
        assertFalse(Server.visibleTexts(root).contains("关于春节期间场馆开放时间调整的通知"));
        pull((SpringView) list.findViewById(R.id.springview), false);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getAdapter().getItemCount() == 5;
            }
        });
        assertTrue(Server.visibleTexts(row(root, R.id.recycler, 4)).contains("农牧民文艺汇演在土左旗举行"));

        // the second tab shows the notices
        row(root, R.id.head_recycler, 1).performClick();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                frame();
                return Server.visibleTexts(root).contains("关于春节期间场馆开放时间调整的通知");
            }
        });
        assertFalse(Server.visibleTexts(root).contains("乌兰牧骑惠民演出走进社区"));

        row(root, R.id.recycler, 0).performClick();
        HtmlActivity html = Server.openNext();
        // contains is used here because the notice's page number is not fixed by this test.
        assertTrue(loadedUrl(html), loadedUrl(html).contains("/page/news/"));
    }

    @Test
    public void cultureNewsLoadsTheNextPageOnPullUp() throws Exception {
        Server.click(home, R.id.ll_cultural);
        final CulturalListActivity list = Server.openNext();
        final View root = list.getWindow().getDecorView();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page of culture news holds four rows.
                return recycler.getAdapter().getItemCount() == 4;
            }
        });
        // offline the pull only says so; back online the next pull brings page 2
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline pull.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, a pull up only shows the network_error toast and adds no rows.
        pull((SpringView) list.findViewById(R.id.springview), false);
        assertTrue(ShadowToast.showedToast(list.getString(R.string.network_error)));
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        pull((SpringView) list.findViewById(R.id.springview), false);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getAdapter().getItemCount() > 4;
            }
        });
        // The second page adds four rows (4 to 8), the third two (8 to 10), and a fourth pull
        // finds none and shows more_no_datas.
        assertEquals(8, recycler.getAdapter().getItemCount());
        pull((SpringView) list.findViewById(R.id.springview), false);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getAdapter().getItemCount() == 10;
            }
        });
        pull((SpringView) list.findViewById(R.id.springview), false);
        assertTrue(ShadowToast.showedToast(list.getString(R.string.more_no_datas)));

        // Row 9, the tenth item, must open news page 10.
        row(root, R.id.recycler, 9).performClick();
        HtmlActivity html = Server.openNext();
        assertTrue(loadedUrl(html), loadedUrl(html).endsWith("/page/news/10.html"));
    }

    @Test
    public void webPageLoadsAndATappedImageOpensTheViewer() throws Exception {
        // The first news row opens page 1, with its title shown in the back view.
        row(home, R.id.home_new_recycler, 0).performClick();
        HtmlActivity html = Server.openNext();
        assertEquals("市群众艺术馆举办“我们的节日”系列文化活动", ((TextView) html.findViewById(R.id.back)).getText().toString());
        WebView web = (WebView) html.findViewById(R.id.web_view);
        assertTrue(loadedUrl(html).endsWith("/page/news/1.html"));
        // The bridge is fetched by the name the page's script uses, imagelistner, and called
        // directly instead of through script.
        HtmlActivity.JavascriptInterface bridge = (HtmlActivity.JavascriptInterface)
                Shadows.shadowOf(web).getJavascriptInterface("imagelistner");
        // a link to a .docx goes to the online office viewer, other links load in place
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/files/a.docx");
        Intent office = Shadows.shadowOf(html).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, office.getAction());
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=http://127.0.0.1/files/a.docx", office.getDataString());
        // Any other link loads in the same WebView.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/page/news/2.html");
        assertEquals("http://127.0.0.1/page/news/2.html", loadedUrl(html));

        // openImage must start ShowWebImageActivity with the URL in the image extra.
        bridge.openImage("http://127.0.0.1/files/img/news-1.png");
        ShowWebImageActivity image = Server.openNext();
        assertEquals("http://127.0.0.1/files/img/news-1.png", image.getIntent().getStringExtra("image"));
        // Tapping the image finishes the viewer.
        Server.click(image.getWindow().getDecorView(), R.id.show_webimage_imageview);
        assertTrue(image.isFinishing());
    }

    @Test
    public void videoTabsLoadTheirStreams() throws Exception {
        Server.click(home, R.id.video_rel);
        VideoActivity video = Server.openNext();
        WebView web = (WebView) video.findViewById(R.id.webView);
        // Opening the screen loads the first tab's stream; there are five tabs, and selecting the
        // third loads its own stream.
        assertEquals("https://shangzhibo.tv/watch/8432915", Shadows.shadowOf(web).getLastLoadedUrl());
        TabLayout tabs = (TabLayout) video.findViewById(R.id.tab);
        assertEquals(5, tabs.getTabCount());
        tabs.getTabAt(2).select();
        assertEquals("https://shangzhibo.tv/watch/4487109", Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
