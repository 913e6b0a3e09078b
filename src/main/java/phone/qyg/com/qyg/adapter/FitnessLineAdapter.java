/*
 * Shows route results, where each LineInfo is drawn either as a route summary or as a location
 * row, chosen by localType. The route delegate turns duration and distance into Chinese units and
 * picks title or line_name by type. The location delegate only wires a click that forwards to the
 * OnLocalHostMap callback given to the constructor.
 */
package phone.qyg.com.qyg.adapter;

import android.content.Context;
import android.view.View;

import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ItemViewDelegate;
import com.app.adapter.recycler.base.ViewHolder;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.baidu.LineInfo;

/**
 * 路线item Adapter
 */
public class FitnessLineAdapter extends MultiItemTypeAdapter<LineInfo> {

    /**
     * Callback from the constructor. It may be null, and then clicks on the location row do
     * nothing.
     */
    OnLocalHostMap onLocalHostMap;

    public interface OnLocalHostMap {
        void onClickLocal();
    }

    public FitnessLineAdapter(Context context, List<LineInfo> datas, OnLocalHostMap onLocalHostMap) {
        super(context, datas);
        this.onLocalHostMap = onLocalHostMap;
        addItemViewDelegate(new FitnessLineOne());
        addItemViewDelegate(new FitnessLineTwo());
    }

    /**
     * 路线详情
     */
    public class FitnessLineOne implements ItemViewDelegate<LineInfo> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_line_detail;
        }

        @Override
        public boolean isForViewType(LineInfo item, int position) {
            // localType 0 goes here and every other value goes to FitnessLineTwo, so each item
            // matches exactly one delegate.
            return item.localType == 0;
        }

        @Override
        public void convert(ViewHolder holder, LineInfo model, int position) {
            int time = model.duration;
            int distance = model.distance;

            // Duration is split with integer division. Under 3600 only minutes show, so 2700 gives
            // 45分钟. Otherwise hours and leftover minutes show, so 5400 gives 1小时30分钟. Leftover
            // seconds are dropped.
            if (time / 3600 == 0) {
                holder.setText(R.id.user_name, time / 60 + "分钟");
            } else {
                holder.setText(R.id.user_name, time / 3600 + "小时" + time % 3600 / 60 + "分钟");
            }
            // distance * 10 / 10000 in float equals distance / 1000; for example 12345 gives
            // 12.345公里.
            holder.setText(R.id.item_distance, (float) Math.round(distance * 10) / 10000 + "公里");

            int type = model.type;
            // Type 1 hides the transit row and shows the title. Any other type shows line_name and
            // reveals the walking row only when walk is positive, though its text is set either
            // way.
            if (type == 1) {
                holder.setVisible(R.id.transit_linear, false);
                holder.setText(R.id.line_name, model.title);
            } else {
                int walk = model.walk;
                holder.setText(R.id.line_name, model.line_name);
                holder.setVisible(R.id.transit_linear, walk > 0);
                holder.setText(R.id.item_walk, "步行" + walk + "米");
            }
        }
    }

    /**
     * 地点详情
     */
    public class FitnessLineTwo implements ItemViewDelegate<LineInfo> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.line_local_map;
        }

        @Override
        public boolean isForViewType(LineInfo item, int position) {
            return item.localType != 0;
        }

        @Override
        public void convert(ViewHolder holder, LineInfo model, int position) {
            holder.setOnClickListener(R.id.local_host, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onLocalHostMap != null) {
                        onLocalHostMap.onClickLocal();
                    }
                }
            });
        }
    }
}
