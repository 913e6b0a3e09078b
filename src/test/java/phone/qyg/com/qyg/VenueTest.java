/*
 * Drives the venue screens end to end against the server. Every test starts the server and
 * MainActivity, then clicks through list, detail, booking table and my-bookings screens, opening
 * each next activity from the intent the app fired. The private helpers find rows by their text,
 * read table cells by position, fake pull gestures on SpringView and poll the main looper until an
 * asynchronous load settles. Some tests edit the server's store directly or book through raw HTTP
 * as a second user to set up conflicts.
 */
package phone.qyg.com.qyg;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.vhtable.vhtableview.VHTableView;
import com.app.xutils.Xutils;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import phone.qyg.com.qyg.activity.LoginActivity;
import phone.qyg.com.qyg.activity.MyActivity;
import phone.qyg.com.qyg.activity.MyVenueDetailActivity;
import phone.qyg.com.qyg.activity.MyVenueListActivity;
import phone.qyg.com.qyg.activity.VenueFieldActivity;
import phone.qyg.com.qyg.activity.VenueListActivity;
import phone.qyg.com.qyg.activity.VenueOrderSucessActivity;
import phone.qyg.com.qyg.activity.VenuesDetailActivity;
import phone.qyg.com.qyg.activity.VenuesListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VenueTest {

    /**
     * Server address from Server.start, kept so a test can point the app back after Server.offline
     * and can call endpoints directly.
     */
    String base;
    /**
     * Launched fresh for each test; startMain returns only once app_info is cached, so screens
     * opened from it can read it.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        base = Server.start();
        main = Server.startMain();
    }

    @Test
    public void venuesListFiltersByTypeAndPagesOn() throws Exception {
        Server.click(main.getWindow().getDecorView(), R.id.venue_more);
        final VenuesListActivity list = Server.openNext();
        // The first page holds 4 venues; the wait is on the exact count, so a load returning more
        // or fewer times out.
        final RecyclerView recycler = waitForRows(list, 4);
        assertTrue(Server.visibleTexts(recycler).contains("市群众艺术馆"));

        // Each pull-up asks for the next page: the second page brings the total to 6, and the
        // third pull brings nothing new, so the count stays 6 and the no-more-data toast shows.
        pullUp((SpringView) list.findViewById(R.id.springview));
        waitForRows(list, 6);
        pullUp((SpringView) list.findViewById(R.id.springview));
        Server.waitForToast(list.getString(R.string.more_no_datas));
        assertEquals(6, recycler.getAdapter().getItemCount());

        // act_there opens a type filter in a popup; picking a type reloads the list, expected to
        // hold one venue, and the button then shows the chosen type.
        Server.click(list.getWindow().getDecorView(), R.id.act_there);
        clickRow(popupRecycler(), "图书馆");
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("图书馆", ((TextView) list.findViewById(R.id.act_there)).getText().toString());
        clickRow((RecyclerView) list.findViewById(R.id.recycler), "市图书馆");
        VenuesDetailActivity detail = Server.openNext();
        // waitForText matches a whole TextView text, so label and value must sit in one string.
        Server.waitForText(detail, "营业时间：08:30-20:00");
    }

    @Test
    public void plainVenueListOpensTheTappedVenue() throws Exception {
        Server.click(main.getWindow().getDecorView(), R.id.venue_rela);
        VenueListActivity list = Server.openNext();
        RecyclerView recycler = waitForRows(list, 4);
        SpringView spring = (SpringView) list.findViewById(R.id.springview);
        // a next page that fails to come: the footer closes and the next pull asks for that page again
        Server.offline();
        pullUp(spring);
        Server.waitForToast(list.getString(R.string.network_error));
        // Pointing back at the server makes the next pull succeed; a count of exactly 6 shows the
        // failed page was asked for again, neither skipped nor doubled.
        System.setProperty(Xutils.SERVER_PROPERTY, base);
        pullUp(spring);
        waitForRows(list, 6);
        clickRow(recycler, "内蒙古民俗博物馆");
        VenuesDetailActivity detail = Server.openNext();
        Server.waitForText(detail, "电话：0471-3456789");

        // every venue gone offline: a refresh finds none and its header closes
        for (Object venue : Server.store().getJSONArray("venues")) {
            ((com.alibaba.fastjson.JSONObject) venue).put("offline", 1);
        }
        // The store was edited in memory, so this refresh sees every venue offline without any
        // other request from the app.
        pullDown(spring);
        Server.waitForToast(list.getString(R.string.empty_data));
        // The header's refreshing text must be gone, so an empty result still closes the refresh.
        assertFalse(Server.visibleTexts(spring).contains("正在刷新..."));
    }

    @Test
    public void venueDetailShowsRoomsActivitiesAndAsksLoginToOrder() throws Exception {
        VenuesDetailActivity detail = openVenue("市群众艺术馆");
        List<String> texts = Server.visibleTexts(detail.getWindow().getDecorView());
        // The venue's rooms show as tabs; the first room's introduction is shown at first, and
        // tapping another room swaps the text.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("排练厅", "多功能厅")));
        TextView intro = (TextView) detail.findViewById(R.id.venue_type_content);
        assertTrue(intro.getText().toString().contains("把杆"));
        clickRow((RecyclerView) detail.findViewById(R.id.type_recycler), "多功能厅");
        assertTrue(intro.getText().toString().contains("120人"));

        // Only the target class of the started intent is checked; getNextStartedActivity consumes
        // that intent, so the order click below is the next one recorded.
        clickRow((RecyclerView) detail.findViewById(R.id.recycler_act), "翰墨青城·书法作品展");
        assertEquals(phone.qyg.com.qyg.activity.ActivityDetailActivity.class.getName(), Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Server.click(detail.getWindow().getDecorView(), R.id.order);
        // With no user logged in, ordering leads to LoginActivity instead of the booking table.
        assertEquals(LoginActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reservingTwoSlotsShowsTheOrder() throws Exception {
        // login stores the user in preferences before any screen opens, so the booking table sees
        // a logged-in user.
        Server.login("13800138000", "123456");
        final VenueFieldActivity field = openField("市群众艺术馆");
        VHTableView table = (VHTableView) field.findViewById(R.id.vht_table);
        // Two slot rows, 0 and 4, in column 3, which by cell's numbering is two days after today;
        // selecting any free cell shows the order bar.
        cell(table, 0, 3).performClick();
        cell(table, 4, 3).performClick();
        assertEquals(View.VISIBLE, field.findViewById(R.id.rela_order).getVisibility());
        Server.click(field.getWindow().getDecorView(), R.id.submit_order);
        // The submit is answered on another thread, so the test polls until a start is recorded;
        // peek leaves the intent in place for openNext.
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().peekNextStartedActivity() != null;
            }
        });
        VenueOrderSucessActivity order = Server.openNext();
        List<String> texts = Server.visibleTexts(order.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("预订成功", "排练厅", "13800138000")));
        String time = ((TextView) order.findViewById(R.id.time_recycler)).getText().toString();
        assertTrue(time, time.contains("09:00-10:30") && time.contains("19:00-20:30"));

        // back on the table, reloaded: the booked slots are taken now
        final View old = cell(table, 0, 3);
        // Finishing the order screen and restarting the table's activity makes it reload; the
        // reload is seen when the cell View is replaced, since old still points at the discarded
        // one.
        order.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(field);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cell((VHTableView) field.findViewById(R.id.vht_table), 0, 3) != old;
            }
        });
        // The booked slot is taken now, so clicking it leaves the order bar hidden, while the free
        // slot below it still selects.
        cell(table, 0, 3).performClick();
        assertEquals(View.GONE, field.findViewById(R.id.rela_order).getVisibility());
        cell(table, 1, 3).performClick();
        assertEquals(View.VISIBLE, field.findViewById(R.id.rela_order).getVisibility());
    }

    @Test
    public void switchingRoomLoadsThatRoomsTakenSlots() throws Exception {
        Server.login("13800138000", "123456");
        final VenueFieldActivity field = openField("市群众艺术馆");
        final VHTableView table = (VHTableView) field.findViewById(R.id.vht_table);
        // the user's own booking holds 多功能厅 15:30-17:00 the day after tomorrow; 排练厅 is free then
        cell(table, 3, 3).performClick();
        assertEquals(View.VISIBLE, field.findViewById(R.id.rela_order).getVisibility());

        // Kept to detect the room switch, because the table rebuilds its cells when the new room's
        // slots arrive.
        final View old = cell(table, 3, 3);
        clickRow((RecyclerView) field.findViewById(R.id.head_recycler), "多功能厅");
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getChildCount() > 1 && cell(table, 3, 3) != old;
            }
        });
        // Switching room drops the selection made in the other room, so the bar is hidden before
        // any new click.
        assertEquals(View.GONE, field.findViewById(R.id.rela_order).getVisibility());
        cell(table, 3, 3).performClick();
        // The same slot is taken in this room, so it selects nothing; the slot above it is free.
        assertEquals(View.GONE, field.findViewById(R.id.rela_order).getVisibility());
        cell(table, 2, 3).performClick();
        assertEquals(View.VISIBLE, field.findViewById(R.id.rela_order).getVisibility());
    }

    @Test
    public void tableRefusesTakenCellsAFifthSlotAndASlotBookedMeanwhile() throws Exception {
        Server.login("13800138000", "123456");
        final VenueFieldActivity field = openField("市群众艺术馆");
        VHTableView table = (VHTableView) field.findViewById(R.id.vht_table);
        // room 101 of venue 1 is booked tomorrow 10:30-12:00 by another user in the seed
        cell(table, 1, 2).performClick();
        assertEquals(View.VISIBLE, field.findViewById(R.id.bottom_rela).getVisibility());
        // Four cells of column 4 are selected, and a fifth in that column must be refused with a
        // toast.
        for (int row = 0; row < 4; row++) {
            cell(table, row, 4).performClick();
        }
        cell(table, 4, 4).performClick();
        Server.waitForToast(field.getString(R.string.current_file_number_hint));

        // Books time 1 of room 101 as a second user through raw HTTP, three days ahead, which is
        // the same day as column 4; the reply must carry status 0.
        String sheet = bookAsOtherUser(1, 101, 1);
        assertTrue(sheet, sheet.contains("\"status\":0"));
        // Submitting now meets the slot booked meanwhile; the refusal shows as a dialog, and no
        // order screen starts.
        Server.click(field.getWindow().getDecorView(), R.id.submit_order);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = Server.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.toString().contains("已被预订"));
        assertEquals(null, app().getNextStartedActivity());
    }

    @Test
    public void myBookingsCancelAndDetail() throws Exception {
        Server.login("13800138000", "123456");
        // From the home screen, user_login opens MyActivity, and its venue_rela opens the user's
        // bookings.
        Server.click(main.getWindow().getDecorView(), R.id.user_login);
        MyActivity my = Server.openNext();
        Server.click(my.getWindow().getDecorView(), R.id.venue_rela);
        final MyVenueListActivity list = Server.openNext();
        final RecyclerView recycler = waitForRows(list, 4);
        // rowTexts lays the list out tall so all four rows are children; their texts mix room
        // names with status labels.
        List<String> texts = rowTexts(recycler);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("多功能厅", "待使用", "已取消")));
        // a booking of a venue gone offline only says so
        rowWithText(recycler, "土左旗文化活动中心").performClick();
        Server.waitForToast("该场馆已下线，暂时无法查看");
        assertEquals(null, app().getNextStartedActivity());

        View row = rowWithText(recycler, "多功能厅");
        // Cancelling asks first in a popup; delete_sure in the latest popup window confirms.
        row.findViewById(R.id.quit_reserve).performClick();
        app().getLatestPopupWindow().getContentView().findViewById(R.id.delete_sure).performClick();
        Server.waitForToast(list.getString(R.string.quit_reserve_sucess));
        // The list reloads after cancelling, so the row is looked up again on each poll instead of
        // keeping the old View.
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View r = rowWithText((RecyclerView) list.findViewById(R.id.recycler), "多功能厅");
                return r != null && Server.visibleTexts(r).contains("已取消");
            }
        });

        // The status tabs filter the list: the cancelled tab must show the just-cancelled booking
        // and the seeded cancelled one, and leave out the completed one.
        clickRow((RecyclerView) list.findViewById(R.id.head_recycler), "已取消");
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> t = rowTexts((RecyclerView) list.findViewById(R.id.recycler));
                return t.contains("多功能厅") && t.contains("社教活动室") && !t.contains("报告厅");
            }
        });

        // Back on all, four rows again; opening the completed booking shows its detail without a
        // visible cancel button.
        clickRow((RecyclerView) list.findViewById(R.id.head_recycler), "全部");
        waitForRows(list, 4);
        rowWithText((RecyclerView) list.findViewById(R.id.recycler), "报告厅").performClick();
        final MyVenueDetailActivity detail = Server.openNext();
        Server.waitForText(detail, "已完成");
        List<String> shown = Server.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("市图书馆", "报告厅")));
        assertFalse(detail.findViewById(R.id.quit_reserve).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancellingFromTheDetailFreesTheSlot() throws Exception {
        Server.login("13800138000", "123456");
        Server.click(main.getWindow().getDecorView(), R.id.user_login);
        MyActivity my = Server.openNext();
        Server.click(my.getWindow().getDecorView(), R.id.venue_rela);
        MyVenueListActivity list = Server.openNext();
        // reserve_info inside the row opens the booking's detail screen.
        rowWithText(waitForRows(list, 4), "多功能厅").findViewById(R.id.reserve_info).performClick();
        final MyVenueDetailActivity detail = Server.openNext();
        Server.waitForText(detail, "待使用");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.quit_reserve).getVisibility());
        Server.click(detail.getWindow().getDecorView(), R.id.quit_reserve);
        app().getLatestPopupWindow()
                .getContentView().findViewById(R.id.delete_sure).performClick();
        // The detail updates in place after cancelling and hides its cancel button.
        Server.waitForText(detail, "已取消");
        assertEquals(View.GONE, detail.findViewById(R.id.quit_reserve).getVisibility());

        // From the booking detail, venue_rela opens the venue, and ordering there reaches the
        // booking table again.
        Server.click(detail.getWindow().getDecorView(), R.id.venue_rela);
        VenuesDetailActivity venue = Server.openNext();
        Server.waitForText(venue, "市群众艺术馆");
        Server.click(venue.getWindow().getDecorView(), R.id.order);
        final VenueFieldActivity field = Server.openNext();
        final VHTableView table = (VHTableView) field.findViewById(R.id.vht_table);
        // The table first fills with the default room; saving a cell only after that load means
        // the next wait really sees the switch to the other room.
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getChildCount() > 1;
            }
        });
        final View old = cell(table, 3, 3);
        clickRow((RecyclerView) field.findViewById(R.id.head_recycler), "多功能厅");
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cell(table, 3, 3) != old;
            }
        });
        // The slot freed by the cancel selects again.
        cell(table, 3, 3).performClick();
        assertEquals(View.VISIBLE, field.findViewById(R.id.rela_order).getVisibility());
    }

    // ---- helpers ----


    private static org.robolectric.shadows.ShadowApplication app() {
        // Robolectric's record of the activities the application started and the popup windows it
        // showed.
        return Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * Waits on the title text because the detail fills in only after its request answers.
     */
    private VenuesDetailActivity openVenue(String title) throws Exception {
        Server.click(main.getWindow().getDecorView(), R.id.venue_more);
        VenuesListActivity list = Server.openNext();
        clickRow(waitForRows(list, 4), title);
        VenuesDetailActivity detail = Server.openNext();
        Server.waitForText(detail, title);
        return detail;
    }

    /**
     * Waits until the table has more than one child, the state reached once its slot grid has
     * loaded.
     */
    private VenueFieldActivity openField(String title) throws Exception {
        VenuesDetailActivity detail = openVenue(title);
        Server.click(detail.getWindow().getDecorView(), R.id.order);
        final VenueFieldActivity field = Server.openNext();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((VHTableView) field.findViewById(R.id.vht_table)).getChildCount() > 1;
            }
        });
        return field;
    }

    /** The slot cell of the table: row = time slot, column = day (1 = today). */
    private static View cell(VHTableView table, int row, int column) {
        // Walks VHTableView's children by fixed positions, child 1 then child 0 for the body and
        // child 1 then child 0 for the rows; cell(table, 0, 3) is row 0's child at index 2. An
        // index past the end gives null and a NullPointerException.
        ViewGroup body = (ViewGroup) ((ViewGroup) table.getChildAt(1)).getChildAt(0);
        ViewGroup rows = (ViewGroup) ((ViewGroup) body.getChildAt(1)).getChildAt(0);
        return ((ViewGroup) rows.getChildAt(row)).getChildAt(column - 1);
    }

    /** Books a slot as 13900139000 through the server's own endpoints (a second phone). */
    private String bookAsOtherUser(int venueId, int roomId, int timeId) throws Exception {
        // Plain HttpURLConnection, not Xutils, so this login does not go through the app's request
        // code.
        String login = get(base + "/mobi/dologin?login_name=13900139000&password=abc12345");
        // Pulls the access_token value from the raw JSON with a regex; with no match, replaceAll
        // leaves the whole body, which would then be sent as the token.
        String token = login.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        // Three days after today is column 4 in cell's numbering.
        String day = java.time.LocalDate.now().plusDays(3).toString();
        // A JSON list of time id and date pairs; it is URL-encoded below because it holds quotes
        // and braces.
        String data = "[{\"time_id\":" + timeId + ",\"sub_time\":\"" + day + "\"}]";
        return get(base + "/mobi/venueinfo/subvenuereservat?token=" + token + "&venueId=" + venueId
                + "&room_id=" + roomId + "&timeIds=" + timeId + "&data=" + URLEncoder.encode(data, "UTF-8"));
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The \A delimiter makes next() return the whole stream as one token, and an empty body
        // gives an empty string; getInputStream throws IOException on an HTTP error status.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static RecyclerView waitForRows(final Activity activity, final int count) throws Exception {
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looked up on every poll because the list may not exist yet; a null view or
                // adapter only means not ready.
                RecyclerView r = (RecyclerView) activity.findViewById(R.id.recycler);
                return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() == count;
            }
        });
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    private static RecyclerView popupRecycler() {
        // The list inside the most recently shown popup window, such as the type filter.
        return (RecyclerView) app().getLatestPopupWindow().getContentView().findViewById(R.id.recycler);
    }

    /** The texts of all rows, the list laid out tall enough to hold them. */
    private static List<String> rowTexts(RecyclerView recycler) {
        // A height of 4000 lets all rows of these short lists be laid out as children, since
        // RecyclerView only keeps views for what fits.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        return Server.visibleTexts(recycler);
    }

    private static View rowWithText(RecyclerView recycler, String text) {
        // Called only for its layout side effect, so getChildAt reaches every row.
        rowTexts(recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (Server.visibleTexts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        // null when no row shows the text; clickRow turns that into an error listing what is
        // visible.
        return null;
    }

    private static void clickRow(RecyclerView recycler, String text) {
        View row = rowWithText(recycler, text);
        if (row == null) {
            throw new AssertionError("no row " + text + " in " + Server.visibleTexts(recycler));
        }
        row.performClick();
        // Idling runs the main-thread work the click posted.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Drags the list down past its top, as a finger asking for a refresh. */
    private static void pullDown(SpringView spring) {
        // Scrolls to the top first so the drag reads as a pull past it; the finger then moves down
        // 600 from y 100 to 700 within 30 ms and lifts.
        spring.findViewById(R.id.recycler).scrollBy(0, -100000);
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** Drags the list up past its end, as a finger asking for the next page. */
    private static void pullUp(SpringView spring) {
        // Scrolls to the end first; the drag then moves up from y 700 to 100, the mirror of
        // pullDown.
        spring.findViewById(R.id.recycler).scrollBy(0, 100000);
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
