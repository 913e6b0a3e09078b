/*
 * Lays out map theme entries as two kinds of cell chosen by MapTheme.type. The value 926 gets
 * item_fit_map_two, with a coloured title and an image. Any other value gets item_fit_map_one,
 * with a coloured left marker and a title that passes its string to the OnFitnessMapTitle callback
 * when clicked. Title and image visibility follow whether CommonUtil.isRequestStr accepts the
 * title.
 */
package phone.qyg.com.qyg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ItemViewDelegate;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.utils.CommonUtil;
import com.app.utils.OptionImageUtils;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.MapTheme;

/**
 * 地图主题Adapter
 */
public class FitnessMapAdapter extends MultiItemTypeAdapter<MapTheme> {

    OnFitnessMapTitle onFitnessMapTitle;

    public interface OnFitnessMapTitle {
        void onClick(String title);
    }


    public FitnessMapAdapter(Context context, List<MapTheme> datas, OnFitnessMapTitle onFitnessMapTitle) {
        super(context, datas);
        this.onFitnessMapTitle = onFitnessMapTitle;
        addItemViewDelegate(new FitnessLineOne());
        addItemViewDelegate(new FitnessLineTwo());
    }

    public class FitnessLineOne implements ItemViewDelegate<MapTheme> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_fit_map_one;
        }

        @Override
        public boolean isForViewType(MapTheme item, int position) {
            // Both delegates test the same comparison with 926, so each item is claimed by exactly
            // one of them.
            return item.type != 926;
        }

        @Override
        public void convert(ViewHolder holder, final MapTheme model, int position) {
            holder.setText(R.id.item_title, model.title);
            holder.setInVisible(R.id.item_title, CommonUtil.isRequestStr(model.title));
            // The left marker shows only at positions 0, 4, 8 and so on, which is the first cell
            // of each run of four.
            holder.setVisible(R.id.item_left, position % 4 == 0);
            // Blank cells that fill a row carry no color; as in FitnessLineTwo, the colour is only
            // applied when isRequestStr passes.
            if (CommonUtil.isRequestStr(model.color)) {
                holder.setBackgroundColor(R.id.item_left, Color.parseColor(model.color));
            }
            // A new listener is attached on each bind and captures this row's model, so a recycled
            // view reports the title of the item it currently shows. Titles that isRequestStr
            // rejects are ignored.
            holder.setOnClickListener(R.id.item_title, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onFitnessMapTitle != null && CommonUtil.isRequestStr(model.title)) {
                        onFitnessMapTitle.onClick(model.title);
                    }
                }
            });
        }
    }

    public class FitnessLineTwo implements ItemViewDelegate<MapTheme> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_fit_map_two;
        }

        @Override
        public boolean isForViewType(MapTheme item, int position) {
            return item.type == 926;
        }

        @Override
        public void convert(ViewHolder holder, MapTheme model, int position) {
            holder.setText(R.id.item_title, model.title);
            // The colour is applied only when isRequestStr accepts it. Color.parseColor throws
            // IllegalArgumentException on text it cannot parse.
            if (CommonUtil.isRequestStr(model.color)) {
                holder.setTextColor(R.id.item_title, Color.parseColor(model.color));
            }
            holder.setInVisible(R.id.item_title, CommonUtil.isRequestStr(model.title));
            holder.setInVisible(R.id.item_img, CommonUtil.isRequestStr(model.title));
            // No image request is made when imgUrl is rejected, and nothing here clears the image
            // view in that case.
            if (CommonUtil.isRequestStr(model.imgUrl)) {
                holder.setImage(R.id.item_img, model.imgUrl, OptionImageUtils.getRectRatio43());
            }
        }
    }
}
