/*
 * Feeds a mixed list of venues, content, courses and activities into one RecyclerView and picks
 * each row's layout by the item's runtime class. Each of the four delegates registered in the
 * constructor claims items of one model class in isForViewType and binds that class's fields in
 * convert. The cast in convert holds because the adapter hands an item only to a delegate whose
 * isForViewType accepted it. An item of any other class is claimed by none of these delegates.
 */
package phone.qyg.com.qyg.adapter;

import android.content.Context;

import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ItemViewDelegate;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.utils.OptionImageUtils;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Activity;
import phone.qyg.com.qyg.model.Content;
import phone.qyg.com.qyg.model.Course;
import phone.qyg.com.qyg.model.Venues;

public class AllAdapter extends MultiItemTypeAdapter<Object> {

    public AllAdapter(Context context, List<Object> datas) {
        super(context, datas);
        // To show a new model type, add a delegate here with its own layout and instanceof check.
        addItemViewDelegate(new VenuesAdapter());

        addItemViewDelegate(new ContentAdapter());

        addItemViewDelegate(new CourseAdapter());

        addItemViewDelegate(new ActAdapter());
    }


    public class VenuesAdapter implements ItemViewDelegate<Object> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_item_venues;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return item instanceof Venues;
        }

        @Override
        public void convert(ViewHolder holder, Object model, int position) {
            Venues venues = (Venues) model;
            holder.setText(R.id.item_title, venues.title);
            // Venue rows use the same image options as course rows, while activity rows use
            // getRectRatioAct.
            holder.setImage(R.id.item_img, venues.fixImgUrl, OptionImageUtils.getRectRatio43());
        }
    }


    public class ContentAdapter implements ItemViewDelegate<Object> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_item_content;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return item instanceof Content;
        }

        @Override
        public void convert(ViewHolder holder, Object model, int position) {
            Content content = (Content) model;
            // Content rows bind only a title and have no image.
            holder.setText(R.id.item_title, content.title);
        }
    }


    public class CourseAdapter implements ItemViewDelegate<Object> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_item_course;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return item instanceof Course;
        }

        @Override
        public void convert(ViewHolder holder, Object model, int position) {
            Course course = (Course) model;
            holder.setText(R.id.item_title, course.title);
            // Course rows show the start time in the item_address view and the registration count
            // in item_number, turned into a String first.
            holder.setText(R.id.item_address, course.startTime);
            holder.setText(R.id.item_number, String.valueOf(course.regCount));
            holder.setImage(R.id.item_img, course.fixImgUrl, OptionImageUtils.getRectRatio43());
        }
    }


    public class ActAdapter implements ItemViewDelegate<Object> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_item_act;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return item instanceof Activity;
        }

        @Override
        public void convert(ViewHolder holder, Object model, int position) {
            Activity act = (Activity) model;
            holder.setText(R.id.item_title, act.title);
            holder.setText(R.id.item_address, act.startTime);
            holder.setText(R.id.item_map, act.address);
            // String.valueOf turns a null statusName into the text "null" rather than passing
            // null.
            holder.setText(R.id.item_state, String.valueOf(act.statusName));
            // The status text colour comes straight from the model's color value, not from a
            // colour resource.
            holder.setTextColor(R.id.item_state,act.color);
            holder.setImage(R.id.item_img, act.fixImgUrl, OptionImageUtils.getRectRatioAct());
        }
    }
}
