/*
 * Robolectric tests drive the app's culture-resource screens against a local HTTP server that is
 * started again before each test. Each test launches the main screen, then moves through the
 * portal web tab, subject lists, the document, image and video detail screens, and the cultural
 * mark tabs. A tap that starts a screen is followed by Server.openNext, which returns the running
 * activity, so each navigation helper hands back the next screen. Data arrives asynchronously, so
 * checks poll through Server.waitFor, mostly after settle has idled the main looper and laid the
 * window out at 1080x1920.
 */
package phone.qyg.com.qyg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.utils.SharePrefUtil;
import com.app.view.ConvenientBanner;
import com.app.xutils.Xutils;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import phone.qyg.com.qyg.activity.CulturalMarkActivity;
import phone.qyg.com.qyg.activity.CultureFileDetailActivity;
import phone.qyg.com.qyg.activity.CultureFileImgLookActivity;
import phone.qyg.com.qyg.activity.CultureFileTxtActivity;
import phone.qyg.com.qyg.activity.CultureImgDetailActivity;
import phone.qyg.com.qyg.activity.CultureListActivity;
import phone.qyg.com.qyg.activity.CultureTypeActivity;
import phone.qyg.com.qyg.activity.CultureVideoDetailActivity;
import phone.qyg.com.qyg.activity.HtmlActivity;
import phone.qyg.com.qyg.activity.SupermarketActivity;
import phone.qyg.com.qyg.activity.WordActivity;
import phone.qyg.com.qyg.fragment.SuperMarketFragment;
import phone.qyg.com.qyg.model.Culture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs under Robolectric so activities, the main looper, toasts, web views and the connectivity
 * service are shadowed in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CultureTest {

    /**
     * Root URL returned by Server.start; expected page, file and video URLs are built by prefixing
     * it.
     */
    String base;
    Context context;
    /**
     * Main screen launched in setUp; its tab at index 4 and its home entries lead into every flow
     * below.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started before any activity, so requests made during launch already reach
        // it.
        base = Server.start();
        context = QXApplication.getContext();
        // the system's sticky connectivity broadcast, which the video player waits for
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Launching through the package's launcher intent starts the main screen as the home
        // screen would.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Blocks until the "app_info" preference is non-empty, so launch-time loading has stored
        // its result before a test acts.
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SharePrefUtil.getString("app_info", "").isEmpty();
            }
        });
        // Drops activities started during launch, so the first openNext in a test returns the
        // screen that test asked for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    // ---- portal ----

    @Test
    public void supermarketTabShowsThePortalWhoseSubjectLinkOpensTheSubjectList() throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        // Clicking the fifth child of the tab strip must also move the pager to page 4.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        SuperMarketFragment tab = (SuperMarketFragment) main.fragments[4];
        // The portal starts with class -1 in its URL.
        String url = loaded((WebView) tab.getView().findViewById(R.id.web_view));
        assertEquals(base + "/resinfo/res_list/-1.shtml", url);
        // The page is fetched over HTTP because the shadowed web view does not run it; the test
        // reads the page's markup and calls the bridge itself.
        String page = fetch(url);
        assertTrue(page.contains("window.MyJSPhone.resourceClassify()"));

        // Calls the bridge method with the same argument the subject link's onclick would pass.
        tab.testWithParam(linkArgument(page, "非物质文化遗产"));
        final CultureListActivity list = Server.openNext();
        assertEquals("非物质文化遗产", ((TextView) list.findViewById(R.id.back)).getText().toString());
        waitForTexts(list, "蒙古族皮雕技艺", "剪纸非遗传承人访谈");
    }

    @Test
    public void supermarketFromHomeSwitchesClassThroughTheClassificationScreen() throws Exception {
        Server.click(main.getWindow().getDecorView(), R.id.supermarket_more);
        SupermarketActivity market = Server.openNext();
        WebView web = (WebView) market.findViewById(R.id.web_view);
        assertEquals(base + "/resinfo/res_list/-1.shtml", loaded(web));

        market.resourceClassify();
        final CultureTypeActivity types = Server.openNext();
        waitForTexts(types, "数字图书", "非遗影像", "艺术欣赏", "地方文献");
        RecyclerView grid = (RecyclerView) types.findViewById(R.id.recycler);
        assertEquals("全部", Server.visibleTexts(item(grid, 0)).get(0));
        // a main screen that was closed meanwhile no longer hears the picked class
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Picking position 2 closes the chooser and reloads the supermarket's web view with class
        // 2 where -1 was.
        item(grid, 2).performClick();
        assertTrue(types.isFinishing());
        String url = loaded(web);
        assertEquals(base + "/resinfo/res_list/2.shtml", url);
        // The class-2 page contains one subject title and not the other, so the server filtered by
        // class.
        String page = fetch(url);
        assertTrue(page.contains("非物质文化遗产"));
        assertFalse(page.contains("草原文化"));
    }

    // ---- subject list ----

    @Test
    public void subjectListPagesAndNarrowsByItsThreeFilterRows() throws Exception {
        // The first page shows four rows; the fifth title is absent until a pull-up asks for the
        // next page.
        final CultureListActivity list = openSubject("非物质文化遗产");
        waitForTexts(list, "勒勒车制作技艺", "剪纸非遗传承人访谈", "蒙古族皮雕技艺", "非遗展演掠影");
        assertFalse(Server.visibleTexts(list.getWindow().getDecorView()).contains("传统美术项目汇报"));
        pullUp(list);
        waitForTexts(list, "传统美术项目汇报");
        // A second pull-up gets nothing more, and the app answers with the more_no_datas toast.
        pullUp(list);
        Server.waitForToast(context.getString(R.string.more_no_datas));

        RecyclerView nodes = (RecyclerView) list.findViewById(R.id.one_recycler);
        RecyclerView types = (RecyclerView) list.findViewById(R.id.two_recycler);
        RecyclerView units = (RecyclerView) list.findViewById(R.id.there_recycler);
        // Each filter row puts "全部" first, followed by the values loaded for this subject.
        assertEquals(Arrays.asList("全部", "传统技艺", "传统美术"), Server.visibleTexts(nodes));
        assertEquals(Arrays.asList("全部", "文档", "图片", "视频"), Server.visibleTexts(types));
        assertEquals(Arrays.asList("全部", "非遗保护中心", "市群众艺术馆"), Server.visibleTexts(units));

        // Filters stack: a node, then a type, then a unit narrow the rows to three, then two, then
        // none.
        item(nodes, 1).performClick();
        waitForRows(list, "勒勒车制作技艺", "蒙古族皮雕技艺", "非遗展演掠影");
        item(types, 1).performClick();
        waitForRows(list, "勒勒车制作技艺", "蒙古族皮雕技艺");
        item(units, 2).performClick();
        // With no titles given, waitForRows passes once the recycler is hidden or has no children.
        waitForRows(list);
    }

    @Test
    public void subjectListWhoseFiltersFailToLoadShowsTheError() throws Exception {
        tapSubject("非物质文化遗产");
        // Going offline before openNext builds the list means the list screen's own requests fail
        // from the start.
        Server.offline();
        final CultureListActivity list = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Settling on each poll lets posted error callbacks run and refreshes layout, so
                // isShown reflects the current state.
                settle(list);
                return list.findViewById(R.id.btn_reload).isShown();
            }
        });
    }

    // ---- document resources ----

    @Test
    public void documentDetailOpensItsTextFileAndSendsOtherKindsToAComputer() throws Exception {
        CultureListActivity list = openSubject("非物质文化遗产");
        CultureFileDetailActivity detail = openRow(list, "蒙古族皮雕技艺");
        waitForTexts(detail, "资源编号：QYG-R0004", "作者：非遗保护中心", "类型：非物质文化遗产 / 传统技艺",
                "发布单位：非遗保护中心", "关键词：非遗 皮雕");
        // The size is matched by a pattern, decimal KB, because its exact value depends on the
        // served file.
        assertTrue(((TextView) detail.findViewById(R.id.file_size)).getText().toString().matches("文件大小：[\\d.]+KB"));
        assertEquals("页数：1页", ((TextView) detail.findViewById(R.id.file_page)).getText().toString());

        // For this row the look button opens the text viewer, whose content is loaded from the
        // file.
        Server.click(detail.getWindow().getDecorView(), R.id.look_file);
        final CultureFileTxtActivity txt = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) txt.findViewById(R.id.item_content)).getText().toString()
                        .contains("工匠以牛皮为材料，经过设计、雕刻、染色等工序制成精美的工艺品。");
            }
        });

        // Back on the list, which is still alive, a pull-up loads the fifth row.
        pullUp(list);
        CultureFileDetailActivity other = openRow(list, "传统美术项目汇报");
        waitForTexts(other, "页数：12页");
        Server.click(other.getWindow().getDecorView(), R.id.look_file);
        // For this file the button only toasts culture_file_pc_look and starts no activity.
        assertEquals(context.getString(R.string.culture_file_pc_look), ShadowToast.getTextOfLatestToast());
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    public void wordFileShowsItsParagraphs() throws Exception {
        CultureFileDetailActivity detail = openRow(openSubject("青城历史"), "大召寺历史沿革");
        waitForTexts(detail, "资源编号：QYG-R0006");
        Server.click(detail.getWindow().getDecorView(), R.id.look_file);
        // This row's file opens in WordActivity, whose header shows the resource title.
        final WordActivity word = Server.openNext();
        assertEquals("大召寺历史沿革", ((TextView) word.findViewById(R.id.back)).getText().toString());
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The two paragraphs are expected joined by a newline.
                return ((TextView) word.findViewById(R.id.item_content)).getText().toString()
                        .contains("大召寺始建于明代，是呼和浩特最早建成的寺庙之一。\n本文梳理了大召寺的历史沿革与建筑特色。");
            }
        });
    }

    @Test
    public void pdfFileIsDownloadedAndHandedToTheRenderer() throws Exception {
        CultureFileDetailActivity detail = openRow(openSubject("草原文化"), "草原歌舞艺术概论");
        waitForTexts(detail, "页数：3页");
        Server.click(detail.getWindow().getDecorView(), R.id.look_file);
        // Polls instead of calling openNext at once, because the renderer starts only after the
        // file has downloaded.
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        MuPDFActivity pdf = Server.openNext();
        // The renderer is given the downloaded file's path as the intent data.
        File file = new File(pdf.getIntent().getData().getPath());
        assertEquals("test.pdf", file.getName());
        // ISO-8859-1 maps every byte to one char, so the binary file reads without decoding errors
        // and the "%PDF" header can be checked.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(Server.visibleTexts(pdf.getWindow().getDecorView()).get(0).startsWith("test.pdf\n"));
    }

    @Test
    public void imageFileOpensInTheImageViewer() throws Exception {
        CultureFileDetailActivity detail = openRow(openSubject("少儿阅读"), "小马驹找妈妈（绘本）");
        waitForTexts(detail, "资源编号：QYG-R0008");
        Server.click(detail.getWindow().getDecorView(), R.id.look_file);
        final CultureFileImgLookActivity look = Server.openNext();
        assertEquals("小马驹找妈妈（绘本）", ((TextView) look.findViewById(R.id.back)).getText().toString());
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The image view has a drawable only after the image has loaded.
                return ((ImageView) look.findViewById(R.id.img)).getDrawable() != null;
            }
        });
    }

    // ---- image gallery ----

    @Test
    public void imageGalleryCaptionsFollowThePages() throws Exception {
        final CultureImgDetailActivity gallery = openRow(openSubject("非物质文化遗产"), "非遗展演掠影");
        // The caption starts with the page counter, "1/2" on the first of two pages.
        waitForTexts(gallery, "1/2开幕式", "作者：市群众艺术馆");
        ConvenientBanner banner = (ConvenientBanner) gallery.findViewById(R.id.convenientBanner);
        assertEquals(2, banner.getViewPager().getAdapter().getCount());
        // The second image has no text, so its caption is the counter followed by
        // img_content_empty.
        banner.getViewPager().setCurrentItem(1);
        assertEquals("2/2" + context.getString(R.string.img_content_empty),
                ((TextView) gallery.findViewById(R.id.item_content)).getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.info_linear).getVisibility());
        // The title button makes the hidden info block visible.
        Server.click(gallery.getWindow().getDecorView(), R.id.title_btn);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.info_linear).getVisibility());
    }

    // ---- video ----

    @Test
    public void videoResourceListsItsVideosAndPlaysThem() throws Exception {
        final CultureVideoDetailActivity video = openRow(openSubject("蒙古族民歌"), "蒙古族长调民歌");
        // Each clip is listed with its duration, above the resource's description.
        waitForTexts(video, "辽阔的草原", "04:32", "走马", "03:58", "长调民歌演唱视频合集。");
        Server.click(video.getWindow().getDecorView(), R.id.course_play);
        View player = video.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Play starts the first clip, whose file name ends in -1.
        assertEquals(base + "/files/video/res-3-1.mp4",
                Shadows.shadowOf((android.widget.VideoView) player).getVideoURIString());

        item((RecyclerView) video.findViewById(R.id.recycler), 1).performClick();
        // Idling runs the posted switch, after which the player holds the second clip's URL.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "/files/video/res-3-2.mp4",
                Shadows.shadowOf((android.widget.VideoView) player).getVideoURIString());
    }

    @Test
    public void videoCheckStartedOfflineEndsWithTheScreen() throws Exception {
        // tapRow rather than openRow keeps the controller here, so the test can drive the screen
        // through to destroy.
        tapRow(openSubject("蒙古族民歌"), "蒙古族长调民歌");
        ActivityController<CultureVideoDetailActivity> screen = Robolectric.buildActivity(CultureVideoDetailActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        CultureVideoDetailActivity video = screen.get();
        waitForTexts(video, "辽阔的草原");
        Server.click(video.getWindow().getDecorView(), R.id.course_play);
        // Baseline of Timer threads already running, since timerThreads counts them across the
        // whole JVM.
        final int timers = timerThreads();
        // the connection drops while a clip plays: a timer watches the buffered end
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the broadcast tells the screen the connection is gone while a
        // clip plays.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new Timer thread exists after the broadcast.
        assertEquals(timers + 1, timerThreads());
        screen.pause().stop().destroy();
        // Polled, because the timer thread can end some time after destroy returns.
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return timerThreads() == timers;
            }
        });
    }

    // ---- cultural mark ----

    @Test
    public void culturalMarkTabsListTheirCategoryAndOpenTheResourcePage() throws Exception {
        Server.click(main.getWindow().getDecorView(), R.id.ll_cultural_mark);
        final CulturalMarkActivity mark = Server.openNext();
        TabLayout tabs = (TabLayout) mark.findViewById(R.id.tab);
        // Six tabs; index 3 is expected to read "民族历史".
        assertEquals(6, tabs.getTabCount());
        assertEquals("民族历史", tabs.getTabAt(3).getText().toString());
        final ViewPager pager = (ViewPager) mark.findViewById(R.id.viewpager);

        final GridView all = grid(pager, 0);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page of tab 0 holds four items.
                return all.getAdapter().getCount() == 4;
            }
        });
        // Selecting the last item scrolls the grid to its end, so an upward pull counts as asking
        // for more.
        all.setSelection(3);
        settle(mark);
        pull((SpringView) all.getParent(), true);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return all.getAdapter().getCount() == 8;
            }
        });

        // Selecting tab 4 makes the pager create that tab's fragment, whose grid loads three
        // items.
        tabs.getTabAt(4).select();
        final GridView heritage = grid(pager, 4);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heritage.getAdapter().getCount() == 3;
            }
        });
        // The opened URL carries 4 rather than the clicked position 2, so the page comes from the
        // item's data.
        heritage.performItemClick(heritage.getAdapter().getView(2, null, heritage), 2, 2);
        HtmlActivity html = Server.openNext();
        assertEquals(base + "/page/res/4.html", loaded((WebView) html.findViewById(R.id.web_view)));
    }

    @Test
    public void culturalMarkTabAsksAgainForThePageThatFailed() throws Exception {
        Server.click(main.getWindow().getDecorView(), R.id.ll_cultural_mark);
        CulturalMarkActivity mark = Server.openNext();
        GridView all = grid((ViewPager) mark.findViewById(R.id.viewpager), 0);
        SpringView spring = (SpringView) all.getParent();
        waitForCount(all, 4);
        // a failed load-more: the next pull brings page 2
        all.setSelection(3);
        settle(mark);
        // The failed load-more is followed by a good pull that must bring page 2, reaching 8
        // items.
        pullUnreached(spring, true);
        pull(spring, true);
        waitForCount(all, 8);
        // a failed refresh keeps both pages, so the next pull brings page 3, not page 2 again
        all.setSelection(0);
        settle(mark);
        // A pull down from the top while offline is a failed refresh.
        pullUnreached(spring, false);
        // Selecting the last of the 8 items puts the grid at its end again, so the next pull up
        // asks for more.
        all.setSelection(7);
        settle(mark);
        pull(spring, true);
        waitForCount(all, 12);
        // pages 1 to 3 in order, newest first
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ids.add(((Culture) all.getAdapter().getItem(i)).id);
        }
        // Twelve ids from three pages of four, in the order the adapter holds them.
        assertEquals(Arrays.asList(14, 13, 12, 11, 9, 8, 10, 5, 4, 3, 2, 1), ids);
    }

    // ---- helpers ----

    /** The running threads of java.util.Timer. */
    private static int timerThreads() {
        // Counts every live thread whose name starts with "Timer-", the default name of a
        // java.util.Timer thread, so callers compare against a baseline.
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                n++;
            }
        }
        return n;
    }

    /** The portal's subject link for this title, as the page's onclick passes it to the bridge. */
    private static String linkArgument(String page, String title) {
        // Captures the single-quoted argument of each testWithParam call in the page.
        Matcher m = Pattern.compile("testWithParam\\('([^']*)'\\)").matcher(page);
        while (m.find()) {
            // &quot; is replaced before &amp;, so "&amp;quot;" ends as "&quot;" and not as a quote
            // mark.
            String arg = m.group(1).replace("&quot;", "\"").replace("&amp;", "&");
            // The title must appear inside quotes, so "文化" matches only an argument with exactly
            // that quoted value and not "草原文化".
            if (arg.contains("\"" + title + "\"")) {
                return arg;
            }
        }
        // Failing here means the page has no link whose argument holds this title.
        throw new AssertionError("no link for " + title);
    }

    /** Opens a subject's list the way the portal tab's link does. */
    private CultureListActivity openSubject(String title) throws Exception {
        tapSubject(title);
        return Server.openNext();
    }

    /** Taps the portal tab's link of a subject, which asks for its list. */
    private void tapSubject(String title) throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        SuperMarketFragment tab = (SuperMarketFragment) main.fragments[4];
        // The portal page is fetched anew on each call because the web view's page is never run.
        tab.testWithParam(linkArgument(fetch(loaded((WebView) tab.getView().findViewById(R.id.web_view))), title));
    }

    /** Taps the list row with this title and starts the detail screen it asks for. */
    private <T extends Activity> T openRow(final CultureListActivity list, final String title) throws Exception {
        // T is chosen by the caller's variable; a different detail screen fails with a
        // ClassCastException at that assignment.
        tapRow(list, title);
        return Server.openNext();
    }

    /** Taps the list row with this title, which asks for its detail screen. */
    private static void tapRow(final CultureListActivity list, final String title) throws Exception {
        // Waits first so the row has been loaded before the adapter is searched.
        waitForTexts(list, title);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler);
        // item lays the list out before each lookup, so the view searched is bound to its current
        // data.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = item(rows, i);
            if (Server.visibleTexts(row).contains(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String loaded(WebView web) {
        // Idling first lets a posted loadUrl run; the result is the last URL the shadow recorded.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at end of stream, then decodes the collected bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Lays the list out and gives the view of one of its items. */
    private static View item(RecyclerView recycler, int position) {
        // An exact 1080x1920 measure and layout makes the recycler bind holders for the positions
        // that fit on screen; other positions have no holder and fail the assertion.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position, holder);
        return holder.itemView;
    }

    private static void settle(Activity activity) {
        // Runs main-looper tasks due within 50 ms of simulated time, then lays the whole window
        // out so visibility and texts are current.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void waitForTexts(final Activity activity, final String... texts) throws Exception {
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                settle(activity);
                // containsAll ignores order and extra texts; waitForRows is the check that needs
                // an exact list.
                return Server.visibleTexts(activity.getWindow().getDecorView()).containsAll(Arrays.asList(texts));
            }
        });
    }

    /** Waits until the subject list shows just these row titles. */
    private static void waitForRows(final CultureListActivity list, final String... titles) throws Exception {
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                settle(list);
                RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler);
                List<String> shown = new ArrayList<>();
                // A hidden recycler, as when the list is empty, leaves shown empty, which matches
                // a call with no titles.
                if (rows.isShown()) {
                    // Reads the laid-out children, not the adapter, so only rows on screen count.
                    for (int i = 0; i < rows.getChildCount(); i++) {
                        shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
                    }
                }
                return shown.equals(Arrays.asList(titles));
            }
        });
    }

    private static void pullUp(CultureListActivity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler);
        // Scrolling to the last row and laying it out puts the list at its end before the spring
        // view is dragged.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        item(rows, rows.getAdapter().getItemCount() - 1);
        pull((SpringView) list.findViewById(R.id.springview), true);
    }

    /** Drags the content (scrolled to its end, or top) up (or down) and lets go, as a finger asking for more (or a refresh) would. */
    private static void pull(SpringView spring, boolean up) {
        long t = SystemClock.uptimeMillis();
        // Up: DOWN at y=1500, MOVEs from 1450 to 100 in 50-pixel steps, 28 of them, and UP at
        // 1600-1500=100. Down mirrors this from 100 to 1500.
        int from = up ? 1500 : 100, step = up ? -50 : 50;
        // Every event reuses time t, so the drag has no duration.
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, from, 0));
        for (int y = from + step; y >= 100 && y <= 1500; y += step) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 1600 - from, 0));
        // Idling runs what the spring view posted on release, such as starting the request.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls while the server can't be reached, and waits for the failed request's toast. */
    private void pullUnreached(SpringView spring, boolean up) throws Exception {
        // Baseline, so the wait below ends only on a toast raised after this pull.
        final int toasts = ShadowToast.shownToastCount();
        Server.offline();
        pull(spring, up);
        // The server property is set back to base after the pull, so requests made later go to the
        // test server.
        System.setProperty(Xutils.SERVER_PROPERTY, base);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
    }

    private static void waitForCount(final GridView grid, final int count) throws Exception {
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the adapter's count, not the views on screen, so items scrolled out of
                // view still count.
                return grid.getAdapter().getCount() == count;
            }
        });
    }

    /** The grid of the cultural mark tab at this position, once the pager has made it. */
    private static GridView grid(final ViewPager pager, final int position) throws Exception {
        // The wait below watches this instance's view, so it relies on getItem returning the
        // fragment the pager shows.
        final android.support.v4.app.Fragment tab = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(position);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.getView() != null;
            }
        });
        // The grid is looked up in the tab's own view once it exists.
        return (GridView) tab.getView().findViewById(R.id.gridview);
    }
}
