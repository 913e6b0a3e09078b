/*
 * Shows a comment thread in one RecyclerView with three kinds of row: top-level Discuss comments,
 * model.DiscussItem replies, and String placeholders drawn as an empty row. Both comment rows bind
 * their text and divider visibility and wire a reply button. The button sends a user with no
 * usable stored "app_user" value to LoginActivity; otherwise it copies the adapter's type onto the
 * model and opens ReleaseDiscussActivity with it. The constructor's type is shared by both comment
 * delegates.
 */
package phone.qyg.com.qyg.adapter;

import android.content.Context;
import android.view.View;

import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ItemViewDelegate;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.utils.CommonUtil;
import com.app.utils.OptionImageUtils;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;

import java.text.MessageFormat;
import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.LoginActivity;
import phone.qyg.com.qyg.activity.ReleaseDiscussActivity;
import phone.qyg.com.qyg.model.Discuss;

public class DiscussAdapter extends MultiItemTypeAdapter<Object> {

    /**
     * MessageFormat pattern for reply rows: {0} is the replier and {1} the person replied to, both
     * coloured, then {2} the text. MessageFormat treats single quotes as quoting, so they are
     * dropped and the colour attribute comes out unquoted.
     */
    String REPLY_CONTENT = "<font color='#01aefd'>{0}</font> 回复 <font color='#01aefd'>{1}</font> {2}";
    /**
     * Comment context from the caller: 2 hides the rating bar on top-level rows, and any value is
     * copied onto a model before the reply screen opens.
     */
    int type;

    public DiscussAdapter(Context context, List<Object> datas, int type) {
        super(context, datas);
        this.type = type;
        addItemViewDelegate(new DiscussItem());
        addItemViewDelegate(new DiscussItemSecong());
        addItemViewDelegate(new EmptyItem());
    }

    public class EmptyItem implements ItemViewDelegate<Object> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_discuss_empty;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            // A String item stands for an empty state; convert binds nothing, so its content is
            // never shown.
            return item instanceof String;
        }

        @Override
        public void convert(ViewHolder holder, Object model, int position) {

        }
    }


    public class DiscussItem implements ItemViewDelegate<Object> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_discuss;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return item instanceof Discuss;
        }

        @Override
        public void convert(ViewHolder holder, Object obj, int position) {
            final Discuss model = (Discuss) obj;
            holder.setText(R.id.item_name, model.userName);
            holder.setText(R.id.item_address, model.dateDiff);
            holder.setText(R.id.item_summary, model.content);
            holder.setStar(R.id.rating_bar, model.star);
            // The star rating is always set but is shown only when type is not 2.
            holder.setVisible(R.id.rating_bar, type != 2);
            // The bottom divider appears only on items whose isFoot is true.
            holder.setVisible(R.id.item_foot_divide, model.isFoot);
            holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getPersonIcon());
            holder.setOnClickListener(R.id.item_reply, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String appUser = SharePrefUtil.getString("app_user", "");
                    // When CommonUtil.isRequestStr rejects the stored user string, the tap opens
                    // login instead of the reply screen.
                    if (!CommonUtil.isRequestStr(appUser)) {
                        TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                    } else {
                        // type is written onto the list's own model object, so the item keeps it
                        // after the screen opens.
                        model.type = type;
                        TransformController.transformControllerModel(QXApplication.getContext(), ReleaseDiscussActivity.class, model);
                    }

                }
            });
        }
    }

    public class DiscussItemSecong implements ItemViewDelegate<Object> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_discuss_second;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return item instanceof phone.qyg.com.qyg.model.DiscussItem;
        }

        @Override
        public void convert(ViewHolder holder, Object obj, int position) {
            final phone.qyg.com.qyg.model.DiscussItem model = (phone.qyg.com.qyg.model.DiscussItem) obj;
            // The top divider shows only on replies whose head field is 0.
            holder.setVisible(R.id.item_head_divide, model.head == 0);
            holder.setVisible(R.id.item_foot_divide, model.isFoot);
            // Each of the three values goes through CommonUtil.setAttributeText before it is put
            // into the HTML pattern.
            holder.setTextHTMLTwo(R.id.item_name_content, MessageFormat.format(REPLY_CONTENT, CommonUtil.setAttributeText(model.userName), CommonUtil.setAttributeText(model.reply_user_name), CommonUtil.setAttributeText(model.content)));
            holder.setText(R.id.item_address, model.dateDiff);
            holder.setOnClickListener(R.id.item_reply, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String appUser = SharePrefUtil.getString("app_user", "");
                    if (!CommonUtil.isRequestStr(appUser)) {
                        TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                    } else {
                        // As in top-level rows, the reply object itself carries the adapter's type
                        // into ReleaseDiscussActivity.
                        model.type = type;
                        TransformController.transformControllerModel(QXApplication.getContext(), ReleaseDiscussActivity.class, model);
                    }
                }
            });
        }
    }
}
