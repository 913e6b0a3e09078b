/*
 * Renders VolunteerBean rows in the item_volunteer layout with photo, name and click count. A type
 * label is shown or hidden depending on the mode passed to the constructor.
 */
package phone.qyg.com.qyg.adapter;

import android.content.Context;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.utils.OptionImageUtils;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.VolunteerBean;

public class VolunteerAdapter extends CommonAdapter<VolunteerBean> {

    /**
     * Adapter mode: 0 shows the tv_type label, and any other value hides it.
     */
    int type = 0; //0时显示类型

    public VolunteerAdapter(Context context, List<VolunteerBean> datas, int type) {
        super(context, R.layout.item_volunteer, datas);
        this.type = type;
    }

    @Override
    protected void convert(ViewHolder holder, VolunteerBean bean, int position) {
        holder.setImage(R.id.iv_head, bean.photo, OptionImageUtils.getRectRatioAct());
        holder.setText(R.id.tv_name, bean.name);
        holder.setText(R.id.tv_num, bean.click_count);
        if(type == 0){
            holder.setVisible(R.id.tv_type, true);
            // bean.type 0 is labelled 个人, and any other value is labelled 团体.
            if(bean.type == 0){
                holder.setText(R.id.tv_type,"类型:  个人");
            }else{
                holder.setText(R.id.tv_type,"类型:  团体");
            }
        }else {
            holder.setVisible(R.id.tv_type, false);
        }
    }
}
