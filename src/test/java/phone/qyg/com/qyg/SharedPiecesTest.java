/*
 * Exercises two shared pieces without any server: CommonUtil's phone and password checks, and
 * CommonAdapter's click wiring inside a RecyclerView. The RecyclerView is hosted by a bare
 * Robolectric activity. The adapter test measures and lays out the list by hand, so its rows exist
 * as child views before they are clicked.
 */
package phone.qyg.com.qyg;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {

    @Test
    public void phoneAndPasswordChecks() {
        assertTrue(CommonUtil.judgePhoneNums("13800138000"));
        // Ten digits fail, and the check is expected to show a toast; the next line reads the
        // latest toast, so nothing between may toast first.
        assertFalse(CommonUtil.judgePhoneNums("1380013800"));
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // Eleven digits with a second digit of 2 must still fail, so length alone does not pass a
        // number.
        assertFalse(CommonUtil.judgePhoneNums("12800138000"));
        // the server's own format, where app_info gives one
        assertTrue(CommonUtil.isMobileFormatNO("^1[3-9]\\d{9}$", "15912345678"));
        assertFalse(CommonUtil.isMobileFormatNO("^1[3-9]\\d{9}$", "25912345678"));
        assertTrue(CommonUtil.isPassNO("abc123"));
        // A space or symbol makes the password fail, while letters mixed with digits pass.
        assertFalse(CommonUtil.isPassNO("abc 12!"));
    }

    @Test
    public void adapterItemClicksReportTheirPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recycler);
        CommonAdapter<String> adapter = new CommonAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("一", "二", "三")) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(android.R.id.text1, s);
            }
        };
        // Slot 0 records a plain click's position and slot 1 a long click's; -1 means the listener
        // never fired, which would fail the checks below.
        final int[] clicked = {-1, -1};
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                clicked[0] = position;
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                clicked[1] = position;
                // Returning true marks the long click handled; performLongClick passes that back
                // for the assertTrue below.
                return true;
            }
        });
        recycler.setAdapter(adapter);
        // RecyclerView only creates child rows on layout; measuring and laying out at 480 by 800
        // makes the second and third rows exist as children.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);

        recycler.getChildAt(1).performClick();
        assertTrue(recycler.getChildAt(2).performLongClick());
        assertEquals(1, clicked[0]);
        assertEquals(2, clicked[1]);
        // Position 2 maps back to the third data item, tying the reported position to the
        // adapter's list.
        assertEquals("三", adapter.getDatas().get(clicked[1]));
    }
}
