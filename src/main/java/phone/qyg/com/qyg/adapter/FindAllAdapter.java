/*
 * Binds a mixed list of Activity, Venues, Course and Base objects into rows through five item
 * delegates registered in the constructor. For each position the base adapter asks the delegates
 * which one claims the item through isForViewType, then inflates that delegate's layout and calls
 * its convert. The three content delegates match by class and share tenPadding for their left and
 * right inset. Base objects are split by their type field between the find_item_head and
 * find_item_foot layouts.
 */
package phone.qyg.com.qyg.adapter;

import android.content.Context;

import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ItemViewDelegate;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.utils.CommonUtil;
import com.app.utils.OptionImageUtils;

import java.text.MessageFormat;
import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Activity;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Course;
import phone.qyg.com.qyg.model.Venues;

public class FindAllAdapter extends MultiItemTypeAdapter<Object> {
    /**
     * Template for MessageFormat, where {0} is replaced by the value passed in. MessageFormat
     * treats single quotes as quoting, so the quotes around the colour are dropped from the output
     * and the colour text passes through literally.
     */
    String RESULT_COUNT = "相关结果<font color='#01aefd'>{0}</font>个";

    public FindAllAdapter(Context context, List<Object> datas) {
        super(context, datas);
        // The delegates test for Activity, Venues, Course, and Base with type 1 or 2, so a plain
        // Base with any other type is claimed by none of them.
        addItemViewDelegate(new ActAdapter());
        addItemViewDelegate(new VenuesAdapter());
        addItemViewDelegate(new CourseAdapter());
        addItemViewDelegate(new BaseHeadAdapter());
        addItemViewDelegate(new BaseFootAdapter());
    }

    /**
     * Ten dp converted to pixels with the application context. As a field initializer it is set
     * while the adapter is constructed, before any convert call.
     */
    int tenPadding = CommonUtil.dip2px(QXApplication.getContext(), 10);

    public class ActAdapter implements ItemViewDelegate<Object> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.home_item_act;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return (item instanceof Activity);
        }

        @Override
        public void convert(ViewHolder holder, Object model, int position) {
            // The cast relies on isForViewType having matched this item as an Activity. The start
            // time goes into item_address and the address into item_map, and the status text is
            // coloured with act.color.
            Activity act = (Activity) model;
            holder.setText(R.id.item_title, act.title);
            holder.setText(R.id.item_address, act.startTime);
            holder.setText(R.id.item_map, act.address);
            holder.setText(R.id.item_state, String.valueOf(act.statusName));
            holder.setTextColor(R.id.item_state, act.color);
            holder.setImage(R.id.item_img, act.fixImgUrl, OptionImageUtils.getRectRatioAct());
            holder.setPadding(R.id.item_layout, tenPadding, 0, tenPadding, 0);
        }
    }


    public class VenuesAdapter implements ItemViewDelegate<Object> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_venue;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return (item instanceof Venues);
        }

        @Override
        public void convert(ViewHolder holder, Object obj, int position) {
            Venues model = (Venues) obj;
            holder.setText(R.id.item_title, model.title);
            holder.setText(R.id.item_distance, String.valueOf(model.distance));
            holder.setText(R.id.item_map, model.address);
            holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatio43());
            holder.setStar(R.id.rating_bar, model.star);
            holder.setPadding(R.id.item_layout, tenPadding, 0, tenPadding, 0);
        }
    }

    public class CourseAdapter implements ItemViewDelegate<Object> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_course_list;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return (item instanceof Course);
        }

        @Override
        public void convert(ViewHolder holder, Object obj, int position) {
            Course model = (Course) obj;
            holder.setText(R.id.item_title, model.title);
            holder.setText(R.id.item_address, model.startTime);
            // Here the state view shows the registration count rather than a status name, and the
            // description goes through setTextHTMLTwo.
            holder.setText(R.id.item_state, String.valueOf(model.regCount));
            holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatioAct());
            holder.setTextHTMLTwo(R.id.item_summary, model.courseDesc);
            holder.setPadding(R.id.item_layout, tenPadding, 0, tenPadding, 0);
        }
    }

    public class BaseHeadAdapter implements ItemViewDelegate<Object> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.find_item_head;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            // Type 1 selects the head layout, and convert formats model.id into RESULT_COUNT; for
            // example an id of 5 yields 相关结果<font color=#01aefd>5</font>个.
            return (item instanceof Base) && ((Base) item).type == 1;
        }

        @Override
        public void convert(ViewHolder holder, Object obj, int position) {
            Base model = (Base) obj;
            holder.setText(R.id.item_title, model.title);
            holder.setTextHTMLTwo(R.id.item_cout, MessageFormat.format(RESULT_COUNT, model.id));
        }
    }

    public class BaseFootAdapter implements ItemViewDelegate<Object> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.find_item_foot;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            // Type 2 selects the foot layout, which only receives the title.
            return (item instanceof Base) && ((Base) item).type == 2;
        }

        @Override
        public void convert(ViewHolder holder, Object obj, int position) {
            Base model = (Base) obj;
            holder.setText(R.id.item_title, model.title);
        }
    }
}
