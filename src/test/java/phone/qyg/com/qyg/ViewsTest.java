/*
 * Drives two custom widgets inside a bare Robolectric activity. The banner test builds three text
 * pages from a holder creator. It advances the paused main looper in 3000 ms steps to see the
 * auto-turn move one page at a time and wrap to the start, then clicks the third page. The rating
 * test lays the bar out 500 px wide and touches it at chosen x positions under full and half step
 * sizes.
 */
package phone.qyg.com.qyg;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.view.ConvenientBanner;
import com.app.view.RatingBar;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void bannerTurnsItsPagesAndReportsTheClickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConvenientBanner<String> banner = new ConvenientBanner<>(activity);
        activity.setContentView(banner);
        // A one-slot array lets the anonymous listener hand the clicked position back to the test;
        // -1 means no click has happened yet.
        final int[] clicked = {-1};
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder() {
                // The holder keeps the TextView it creates so that UpdateUI can later set the text
                // on that same view.
                return new Holder<String>() {
                    TextView view;

                    @Override
                    public View createView(Context context) {
                        view = new TextView(context);
                        return view;
                    }

                    @Override
                    public void UpdateUI(Context context, int position, String data) {
                        view.setText(data);
                    }
                };
            }
        }, Arrays.asList("一", "二", "三")).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked[0] = position;
            }
        });
        assertEquals(3, banner.getViewPager().getAdapter().getCount());

        banner.startTurning(3000);
        // Each 3000 ms advance matches the period passed to startTurning and should turn exactly
        // one page: 0 to 1, then 1 to 2, then back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, banner.getViewPager().getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, banner.getViewPager().getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, banner.getViewPager().getCurrentItem());

        banner.getViewPager().setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is found by its text rather than by child index, and the cast relies on each
        // child being the holder's TextView.
        for (int i = 0; i < banner.getViewPager().getChildCount(); i++) {
            View page = banner.getViewPager().getChildAt(i);
            if ("三".equals(((TextView) page).getText().toString())) {
                page.performClick();
            }
        }
        assertEquals(2, clicked[0]);
    }

    @Test
    public void ratingFollowsTheTouchedStar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingBar rating = new RatingBar(activity);
        activity.setContentView(rating);
        // Laying the bar out by hand gives it a 500 px width, so x 350 falls at 70 % of it and x
        // 120 at 24 %.
        rating.layout(0, 0, 500, 100);
        final float[] changed = {0};
        rating.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                changed[0] = ratingCount;
            }
        });
        long now = SystemClock.uptimeMillis();
        rating.setStepSize(RatingBar.StepSize.Full);
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 350, 50, 0));
        assertEquals(4f, rating.getStar(), 0f);
        assertEquals(4f, changed[0], 0f);

        rating.setStepSize(RatingBar.StepSize.Half);
        // An up event also sets the rating; after switching to half steps, x 120 is expected to
        // give 1.5 rather than a whole star.
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 50, 0));
        assertEquals(1.5f, rating.getStar(), 0f);
    }
}
