/*
 * Robolectric tests drive the event screens through real taps, touch drags and popup windows
 * against a local server, then check the shown rows and the JSON records the server stored. These
 * event screens are the event tab, the event list, the detail page, sign-up, my sign-ups, comments
 * and favourites. Helpers lay each RecyclerView out at a fixed size so its rows exist as child
 * views, poll with Server.waitFor until loads that run off the main thread settle, and reach popup
 * windows through the window manager's list of root views. Tests that switch the app offline put
 * the address from setUp back into Xutils.SERVER_PROPERTY before the next request must succeed.
 * Server.login has to run before any step that signs up, comments or favourites.
 */
package phone.qyg.com.qyg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.application.QXApplication;
import com.app.utils.CommonUtil;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.app.xutils.Xutils;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import phone.qyg.com.qyg.activity.ActivityDetailActivity;
import phone.qyg.com.qyg.activity.ActivityListActivity;
import phone.qyg.com.qyg.activity.ActivityRegisActivity;
import phone.qyg.com.qyg.activity.CultureVideoDetailActivity;
import phone.qyg.com.qyg.activity.DiscussActivity;
import phone.qyg.com.qyg.activity.HtmlActivity;
import phone.qyg.com.qyg.activity.baidu.MapActivity;
import phone.qyg.com.qyg.activity.LoginActivity;
import phone.qyg.com.qyg.activity.MyActivityDetailActivity;
import phone.qyg.com.qyg.activity.MyActivityListActivity;
import phone.qyg.com.qyg.activity.MyCollectListActivity;
import phone.qyg.com.qyg.activity.ReleaseDiscussActivity;
import phone.qyg.com.qyg.model.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Activities, sign-ups, comments, favourites and share. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    /**
     * Address returned by Server.start; after Server.offline a test writes it back into
     * Xutils.SERVER_PROPERTY so later requests reach the server again.
     */
    String base;

    @Before
    public void setUp() {
        // Runs before each test, so every test gets the address it may need to restore after an
        // offline step.
        base = Server.start();
    }

    @Test
    public void actTabFiltersPagesAndSwitchesToGrid() throws Exception {
        Context context = QXApplication.getContext();
        // Launching through the package's launcher intent starts MainActivity as the system would;
        // setup() then takes it through create, start and resume.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        // Tab child 1 is the event tab; the next assertion checks that the pager followed the
        // click to page 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        // The fragment is read from MainActivity's fragments array at the same index as the pager
        // page.
        View tab = main.fragments[1].getView();
        final RecyclerView list = recycler(tab);
        // The first page holds four events; the pull below asks for page two, and a count of 8
        // shows that the page was appended rather than replacing the first.
        waitRows(list, 4);
        assertEquals(Arrays.asList("惠民电影周·露天放映", "草原之夜·民族音乐会", "非遗剪纸体验课", "春天的诗·诗歌朗诵会"), titles(list));

        pullUp((SpringView) tab.findViewById(R.id.springview));
        waitRows(list, 8);

        // act_two opens the type popup; picking a row reloads the list from the first page, and
        // waitFor compares titles in exact order.
        Server.click(tab, R.id.act_two);
        clickRow(popupRecycler(), "讲座培训");
        waitFor(list, Arrays.asList("非遗剪纸体验课", "少儿舞蹈公益培训班", "马头琴艺术讲座"));
        assertEquals("讲座培训", ((TextView) tab.findViewById(R.id.act_two)).getText().toString());
        // A status filter stacks on the type filter, so only one event is left; resetting the
        // status to all states brings the three type-filtered rows back for the grid checks.
        Server.click(tab, R.id.act_there);
        clickRow(popupRecycler(), "报名截止");
        waitFor(list, Arrays.asList("马头琴艺术讲座"));
        Server.click(tab, R.id.act_there);
        clickRow(popupRecycler(), "全部状态");

        // toGrid returns only after the adapter object has changed, and the chosen mode is then
        // stored in shared preferences under the key checked next.
        toGrid(tab, list);
        assertEquals("grid", SharePrefUtil.getString("home_act_recycele_mode", ""));
        waitFor(list, Arrays.asList("非遗剪纸体验课", "少儿舞蹈公益培训班", "马头琴艺术讲座"));
        View first = rows(list).get(0);
        assertGridRow(list, first);
        assertEquals("立即报名", ((TextView) first.findViewById(R.id.subscribe)).getText().toString());
        // The sign-up button in a grid row opens the registration screen with that row's event,
        // which the title check confirms.
        first.findViewById(R.id.subscribe).performClick();
        ActivityRegisActivity regis = Server.openNext();
        waitText(regis, R.id.title, "非遗剪纸体验课");

        // Tapping the row itself, not its button, opens the detail screen of the same event.
        first.performClick();
        ActivityDetailActivity detail = Server.openNext();
        waitText(detail, R.id.title, "非遗剪纸体验课");
    }

    @Test
    public void activityListFiltersByAreaAndShowsEmptyState() throws Exception {
        final ActivityListActivity screen = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        RecyclerView list = recycler(root);
        waitRows(list, 4);
        // act_five opens the sort popup; sorting by popularity reorders the first page without
        // changing its length.
        Server.click(root, R.id.act_five);
        clickRow(popupRecycler(), "人气最高");
        waitFor(list, Arrays.asList("草原之夜·民族音乐会", "非遗剪纸体验课", "摄影大赛颁奖典礼", "翰墨青城·书法作品展"));
        // The area filter keeps the sort chosen before it; the result is the two events in that
        // area.
        Server.click(root, R.id.act_one);
        clickRow(popupRecycler(), "回民区");
        waitFor(list, Arrays.asList("全民广场舞大赛", "民族服饰文化展"));
        // Switching to grid after filtering must keep the filtered rows, not reload the unfiltered
        // list.
        toGrid(root, list);
        waitFor(list, Arrays.asList("全民广场舞大赛", "民族服饰文化展"));
        assertGridRow(list, rows(list).get(0));

        // The time filter for today matches nothing, so the screen shows its empty-state text; the
        // check reads the whole window because the list has no rows to search.
        Server.click(root, R.id.act_four);
        clickRow(popupRecycler(), "今天");
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Server.visibleTexts(root).contains("暂无数据");
            }
        });
    }

    @Test
    public void detailShowsActivityCommentsAndGatedButtons() throws Exception {
        // Event 1 is opened without a login, so the sign-up and favourite buttons below lead to
        // the login screen.
        ActivityDetailActivity detail = detail(1);
        View root = detail.getWindow().getDecorView();
        waitText(detail, R.id.title, "草原之夜·民族音乐会");
        assertEquals("联系电话：0471-4567890", text(root, R.id.detail_phone));
        assertTrue(text(root, R.id.detail_person).startsWith("已2人预约"));
        final RecyclerView comments = (RecyclerView) root.findViewById(R.id.discuss_recycler);
        // The detail page shows all five comments; the count label agrees with the rows.
        waitRows(comments, 5);
        assertEquals("共5条评论", text(root, R.id.discuss_count));
        List<String> texts = Server.visibleTexts(comments);
        assertTrue(texts.toString(), texts.contains("期待！去年的音乐会非常震撼。"));
        assertTrue(texts.toString(), texts.toString().contains("我也报名了，现场见！"));

        // Tapping the phone line opens a dialog whose title is the bare number, without the label
        // prefix.
        Server.click(root, R.id.detail_phone);
        assertEquals("0471-4567890", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // nextStarted pops one started intent per call and throws when none was queued, so each
        // tap here must start exactly the expected screen.
        Server.click(root, R.id.more_info);
        assertEquals(HtmlActivity.class.getName(), nextStarted().getComponent().getClassName());
        Server.click(root, R.id.detail_map);
        assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With no sharing platform available the share tap only shows a toast and starts nothing.
        Server.click(root, R.id.share);
        Server.waitForToast("暂无可用的分享平台");

        // Without a login, sign-up starts the login screen; the null check proves that it started
        // nothing else as well.
        Server.click(root, R.id.regis);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Server.click(root, R.id.chollect);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Event 6 has ended, and its sign-up tap shows the refusal toast rather than the login
        // screen even though no one is logged in.
        ActivityDetailActivity ended = detail(6);
        waitText(ended, R.id.title, "摄影大赛颁奖典礼");
        Server.click(ended.getWindow().getDecorView(), R.id.regis);
        Server.waitForToast("该活动暂不能报名");
    }

    @Test
    public void registerStoresSignUpUntilQuotaIsFull() throws Exception {
        // Signing up needs a login; this account is the one the stored sign-up belongs to.
        Server.login("13800138000", "123456");
        ActivityDetailActivity detail = detail(3);
        waitText(detail, R.id.title, "非遗剪纸体验课");
        Server.click(detail.getWindow().getDecorView(), R.id.regis);
        ActivityRegisActivity regis = Server.openNext();
        waitText(regis, R.id.title, "非遗剪纸体验课");
        View root = regis.getWindow().getDecorView();

        // Submitting with an empty form stops at the name check before the phone is looked at.
        Server.click(root, R.id.submit);
        Server.waitForToast("请输入报名人姓名");
        ((EditText) root.findViewById(R.id.regis_name)).setText("王晓明");
        ((EditText) root.findViewById(R.id.regis_phone)).setText("1380013");
        // A seven-digit number fails the phone format check and shows the app's own format
        // message.
        Server.click(root, R.id.submit);
        Server.waitForToast(regis.getString(R.string.mobile_phone_format_is_wrong));

        ((EditText) root.findViewById(R.id.regis_phone)).setText("13800138000");
        ((EditText) root.findViewById(R.id.regis_remark)).setText("带孩子");
        // A valid form is accepted, shows the success toast and finishes the registration screen.
        Server.click(root, R.id.submit);
        Server.waitForToast("报名成功");
        assertTrue(regis.isFinishing());
        // The newest entry in the server's sign-up list records the event id 3 and the remark
        // typed above.
        JSONObject signUp = last("signups");
        assertEquals(3, signUp.getIntValue("actId"));
        assertEquals("带孩子", signUp.getString("remark"));

        // A new detail screen reads the count again: three sign-ups against a limit of three, so
        // the next sign-up is refused.
        ActivityDetailActivity full = detail(3);
        waitText(full, R.id.detail_person, "已3人预约(限3人)");
        Server.click(full.getWindow().getDecorView(), R.id.regis);
        Server.waitForToast("该活动暂不能报名");
    }

    @Test
    public void mySignUpsOpenTicketFilterAndCancel() throws Exception {
        Server.login("13800138000", "123456");
        final phone.qyg.com.qyg.activity.MyActivity my = Robolectric.buildActivity(phone.qyg.com.qyg.activity.MyActivity.class).setup().get();
        // The sign-ups entry on the personal screen opens the list of this user's sign-ups.
        Server.click(my.getWindow().getDecorView(), R.id.subscribe_rela);
        MyActivityListActivity screen = Server.openNext();
        View root = screen.getWindow().getDecorView();
        final RecyclerView list = recycler(root);
        waitRows(list, 4);
        // a next page that fails to come keeps the rows, and the next pull asks for it again
        Server.offline();
        // The wait ends once the footer's loading text is gone, which is when the failed page
        // request has been handled.
        final SpringView spring = (SpringView) root.findViewById(R.id.springview);
        pullUp(spring);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Server.visibleTexts(spring).contains("正在加载...");
            }
        });
        // The failed page shows the network error toast, while the list stays visible with its
        // first four rows.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.network_error)));
        assertTrue(list.isShown());
        assertEquals(4, rows(list).size());
        // With the server address back, a second pull asks for page two again and brings the list
        // to five rows.
        System.setProperty(Xutils.SERVER_PROPERTY, base);
        pullUp(spring);
        waitRows(list, 5);

        // This sign-up succeeded, so its row offers both the ticket link and the cancel button.
        View row = rowWith(list, "草原之夜·民族音乐会");
        row.findViewById(R.id.act_regis_info).performClick();
        MyActivityDetailActivity ticket = Server.openNext();
        // The ticket screen shows the electronic ticket number and the sign-up state from the
        // server.
        waitText(ticket, R.id.electronic_ticket, "80123456");
        assertEquals("报名成功", text(ticket.getWindow().getDecorView(), R.id.regis_state));

        // An event taken offline cannot be opened from the list; only a toast appears.
        rowWith(list, "元宵灯谜会").performClick();
        Server.waitForToast("该活动已下线，暂时无法查看");
        // A rejected sign-up hides the cancel button, yet tapping the row still opens its event.
        View rejected = rowWith(list, "全民广场舞大赛");
        assertFalse(rejected.findViewById(R.id.quit_regis).getVisibility() == View.VISIBLE);
        rejected.performClick();
        ActivityDetailActivity act = Server.openNext();
        waitText(act, R.id.title, "全民广场舞大赛");

        // The earlier row view is reused; cancelling asks for confirmation in a popup, and the
        // server then marks sign-up 1 as cancelled.
        assertEquals(View.VISIBLE, row.findViewById(R.id.quit_regis).getVisibility());
        row.findViewById(R.id.quit_regis).performClick();
        popupView(R.id.delete_sure).performClick();
        Server.waitForToast("已取消报名");
        assertEquals("cancel", byId("signups", 1).getString("state"));
        // After the cancel the list reloads with one row fewer, four instead of five.
        waitRows(list, 4);

        // The header tabs filter by state; the cancelled tab shows two events.
        RecyclerView head = (RecyclerView) root.findViewById(R.id.head_recycler);
        clickRow(head, "已取消");
        waitFor(list, Arrays.asList("惠民电影周·露天放映", "草原之夜·民族音乐会"));
    }

    @Test
    public void commentsListAndPostCommentAndReply() throws Exception {
        // A second account posts the comment and the reply, so stored records can be told apart
        // from the first user's.
        Server.login("13900139000", "abc12345");
        // The controller is kept so that the detail screen's lifecycle can be replayed later to
        // refresh its comment count.
        ActivityController<ActivityDetailActivity> controller = detailController(1);
        ActivityDetailActivity detail = controller.get();
        View root = detail.getWindow().getDecorView();
        waitText(detail, R.id.title, "草原之夜·民族音乐会");
        waitText(detail, R.id.discuss_count, "共5条评论");

        // The full comment list pages four then one; a third pull finds nothing more and says so.
        Server.click(root, R.id.discuss_more);
        DiscussActivity all = Server.openNext();
        RecyclerView list = recycler(all.getWindow().getDecorView());
        waitRows(list, 4);
        pullUp((SpringView) all.findViewById(R.id.springview));
        waitRows(list, 5);
        pullUp((SpringView) all.findViewById(R.id.springview));
        Server.waitForToast("没有更多数据了");
        View first = rows(list).get(0);
        assertEquals("期待！去年的音乐会非常震撼。", text(first, R.id.item_summary));

        // The reply button of the first comment opens the posting screen in reply mode, which its
        // back label shows.
        first.findViewById(R.id.item_reply).performClick();
        ReleaseDiscussActivity reply = Server.openNext();
        assertEquals("回复", text(reply.getWindow().getDecorView(), R.id.back));
        ((EditText) reply.findViewById(R.id.content)).setText("一起去");
        // a send that fails leaves the button for another try
        Server.offline();
        // While offline the send fails with the service error toast, and the send button is
        // enabled again for a retry.
        Server.click(reply.getWindow().getDecorView(), R.id.release);
        Server.waitForToast(reply.getString(R.string.service_error));
        assertTrue(reply.findViewById(R.id.release).isEnabled());
        // After the address is restored the same button sends, and the stored record points at
        // comment 5 and its author user 3.
        System.setProperty(Xutils.SERVER_PROPERTY, base);
        Server.click(reply.getWindow().getDecorView(), R.id.release);
        Server.waitForToast("回复成功");
        JSONObject stored = last("comments");
        assertEquals(5, stored.getIntValue("parentId"));
        assertEquals(3, stored.getIntValue("replyUserId"));

        // A plain comment from the detail page is refused while empty, then stored against event 1
        // as kind act with parent 0, meaning top level.
        Server.click(root, R.id.send_discuss);
        ReleaseDiscussActivity post = Server.openNext();
        View postRoot = post.getWindow().getDecorView();
        Server.click(postRoot, R.id.release);
        Server.waitForToast("请输入评论内容");
        ((EditText) post.findViewById(R.id.content)).setText("音乐会很棒");
        Server.click(postRoot, R.id.release);
        Server.waitForToast("评论成功");
        assertTrue(post.isFinishing());
        stored = last("comments");
        assertEquals("act", stored.getString("kind"));
        assertEquals(1, stored.getIntValue("objectId"));
        assertEquals(0, stored.getIntValue("parentId"));

        // Pausing, stopping and restarting the detail screen makes it read the count again, now
        // six with the new comment.
        controller.pause().stop().restart().start().resume();
        waitText(detail, R.id.discuss_count, "共6条评论");

        // with the server out of reach, the comment list says so
        Server.offline();
        // The comment list opens while the server is out of reach and reports the service error.
        Server.click(root, R.id.discuss_more);
        Server.openNext();
        Server.waitForToast(detail.getString(R.string.service_error));
    }

    @Test
    public void favouriteFromDetailThenRemoveInMyFavourites() throws Exception {
        // This account already has event 1 among its favourites, so the first tap removes it.
        Server.login("13800138000", "123456");
        ActivityDetailActivity collected = detail(1);
        waitText(collected, R.id.title, "草原之夜·民族音乐会");
        Server.click(collected.getWindow().getDecorView(), R.id.chollect);
        Server.waitForToast("已取消收藏");
        // favourite searches only records with userId 1, so null means this user's favourite of
        // event 1 is gone.
        assertNull(favourite(1, 1));
        // Clearing the toast record means the later waits can only match toasts shown after this
        // point.
        ShadowToast.reset();

        ActivityDetailActivity detail = detail(3);
        waitText(detail, R.id.title, "非遗剪纸体验课");
        Server.click(detail.getWindow().getDecorView(), R.id.chollect);
        Server.waitForToast("收藏成功");
        // The new favourite is stored with type 1 and object 3, the same type the removed event
        // favourite was looked up with.
        JSONObject fav = last("favourites");
        assertEquals(1, fav.getIntValue("type"));
        assertEquals(3, fav.getIntValue("objectId"));

        // The favourites screen opens on its venue tab, which lists two venues.
        MyCollectListActivity screen = Robolectric.buildActivity(MyCollectListActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        RecyclerView list = recycler(root);
        RecyclerView tabs = (RecyclerView) root.findViewById(R.id.head_recycler);
        waitFor(list, Arrays.asList("土左旗文化活动中心", "市群众艺术馆"));
        // A venue taken offline gives only a toast when tapped.
        rowWith(list, "土左旗文化活动中心").performClick();
        Server.waitForToast("该场馆已下线，暂时无法查看");
        // The resource tab lists a video, and tapping it starts the video detail screen.
        clickRow(tabs, "资源");
        waitFor(list, Arrays.asList("蒙古族长调民歌"));
        rowWith(list, "蒙古族长调民歌").performClick();
        assertEquals(CultureVideoDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The event tab shows four favourites including event 3 added above; a pull adds a fifth.
        clickRow(tabs, "活动");
        waitFor(list, Arrays.asList("非遗剪纸体验课", "民族服饰文化展", "春天的诗·诗歌朗诵会", "少儿舞蹈公益培训班"));
        pullUp((SpringView) root.findViewById(R.id.springview));
        waitRows(list, 5);

        ShadowToast.reset();
        // the long press is consumed, so lifting the finger does not also open the item
        assertTrue(rowWith(list, "非遗剪纸体验课").performLongClick());
        // Confirming the popup removes event 3; the list reloads and the fifth favourite moves up
        // into view.
        popupView(R.id.delete_sure).performClick();
        Server.waitForToast("已取消收藏");
        waitFor(list, Arrays.asList("民族服饰文化展", "春天的诗·诗歌朗诵会", "少儿舞蹈公益培训班", "翰墨青城·书法作品展"));
        // A remaining row still opens its event's detail screen.
        rowWith(list, "民族服饰文化展").performClick();
        ActivityDetailActivity opened = Server.openNext();
        waitText(opened, R.id.title, "民族服饰文化展");
    }

    // ---- helpers ----

    private static ActivityDetailActivity detail(int id) {
        return detailController(id).get();
    }

    /**
     * ActivityDetailActivity reads a Base parcel from a Bundle nested in the intent: the Base goes
     * under BUNDLE_KEY and the Bundle under INTENT_KEY, with the event id as Base's second
     * argument.
     */
    private static ActivityController<ActivityDetailActivity> detailController(int id) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(TransformController.ChangeKEY.BUNDLE_KEY, new Base(0, id, ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class);
        intent.putExtra(TransformController.ChangeKEY.INTENT_KEY, bundle);
        // setup() takes the screen through create, start and resume, so its first request is
        // already on its way when this returns.
        return Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup();
    }

    /**
     * Each call takes one intent off Robolectric's queue of started activities, so two calls in a
     * row check two separate starts.
     */
    private static Intent nextStarted() {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the text view with this id in the activity's window holds exactly the text.
     */
    private static void waitText(final android.app.Activity activity, final int id, final String text) throws Exception {
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity.getWindow().getDecorView(), id));
            }
        });
    }

    /**
     * Looks only for the view with id recycler, so the list must carry that id in each screen
     * passed here.
     */
    private static RecyclerView recycler(View root) {
        return (RecyclerView) root.findViewById(R.id.recycler);
    }

    /** Lays the list out and returns its row views. */
    private static List<View> rows(RecyclerView list) {
        // Running the main looper first lets posted adapter updates land before the layout pass.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView creates child views only for rows that fit; an 8000-pixel height fits every
        // row of these lists, so two pages of eight rows all become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(text(row, R.id.item_title));
        }
        return titles;
    }

    /**
     * Compares the number of laid-out children, not the adapter's item count, so rows must
     * actually be bound.
     */
    private static void waitRows(final RecyclerView list, final int count) throws Exception {
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && rows(list).size() == count;
            }
        });
    }

    /**
     * Matches the whole title list in order; a list that still holds an extra or stale row keeps
     * the wait going.
     */
    private static void waitFor(final RecyclerView list, final List<String> titles) throws Exception {
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && titles.equals(titles(list));
            }
        });
    }

    /**
     * Returns the first row whose shown texts include the text and fails the test when none does.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (View row : rows(list)) {
            if (Server.visibleTexts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Idling after the click runs the reload or screen start that the row's listener posted.
     */
    private static void clickRow(RecyclerView list, String text) {
        rowWith(list, text).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest window that holds a view with this id (popups). */
    @SuppressWarnings("unchecked")
    private static View popupView(int id) throws Exception {
        // Popups are separate windows, invisible from the activity's view tree;
        // WindowManagerGlobal's private mViews list holds the root view of every window that was
        // added.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field field = global.getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> views = (List<View>) field.get(instance);
        // Scanning from the end finds the window added most recently, so a new popup wins over an
        // older one with the same view id.
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no popup with view " + id);
    }

    private static RecyclerView popupRecycler() throws Exception {
        return (RecyclerView) popupView(R.id.recycler);
    }

    /** Drags the list up past its end, as a person asks for the next page. */
    private static void pullUp(SpringView spring) {
        // Scrolling any ScrollView child to its bottom puts the content at its end, so an upward
        // drag reads as asking for more.
        for (int i = 0; i < spring.getChildCount(); i++) {
            if (spring.getChildAt(i) instanceof ScrollView) {
                ((ScrollView) spring.getChildAt(i)).fullScroll(View.FOCUS_DOWN);
            }
        }
        long t = SystemClock.uptimeMillis();
        // The events go straight to the SpringView: down at y 1500, moves to 1400 then 200, and
        // up, an upward drag of 1300 pixels past the end.
        spring.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 1400, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 200, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 200, 0));
        // Idling runs the load the release started, or the failure handling when offline.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches the list to grid and waits for the grid adapter; the list adapter can't bind grid rows meanwhile. */
    private static void toGrid(View root, final RecyclerView list) throws Exception {
        // The current adapter is kept so the wait can tell when the grid adapter has replaced it.
        final RecyclerView.Adapter listMode = list.getAdapter();
        Server.click(root, R.id.recycler_mode);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != listMode;
            }
        });
    }

    /** A grid row shows its state in the state's colour (报名中 #ff6633) over one 1dp divider, however often the list reloaded. */
    private static void assertGridRow(RecyclerView list, View row) {
        Spanned time = (Spanned) ((TextView) row.findViewById(R.id.item_time_state)).getText();
        ForegroundColorSpan[] colours = time.getSpans(0, time.length(), ForegroundColorSpan.class);
        // Exactly one span, so rebinding after reloads must not stack colour spans on the row's
        // text.
        assertEquals(1, colours.length);
        assertEquals(Color.parseColor("#ff6633"), colours[0].getForegroundColor());
        // getBottomDecorationHeight sums the offsets of every item decoration on the row, so
        // decorations added again on each reload would push it above 1dp.
        assertEquals(CommonUtil.dip2px(list.getContext(), 1), list.getLayoutManager().getBottomDecorationHeight(row));
    }

    /**
     * Takes the newest entry; an empty array gives index -1 and the lookup throws.
     */
    private static JSONObject last(String key) throws Exception {
        JSONArray list = Server.store().getJSONArray(key);
        return list.getJSONObject(list.size() - 1);
    }

    /**
     * Matches only records of userId 1 with the given type and object, and returns null when none
     * is left.
     */
    private static JSONObject favourite(int type, int objectId) throws Exception {
        for (Object o : Server.store().getJSONArray("favourites")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("userId") == 1 && f.getIntValue("type") == type && f.getIntValue("objectId") == objectId) {
                return f;
            }
        }
        return null;
    }

    /**
     * Scans the named array for the record with this id and returns null if there is none.
     */
    private static JSONObject byId(String key, int id) throws Exception {
        for (Object o : Server.store().getJSONArray(key)) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
