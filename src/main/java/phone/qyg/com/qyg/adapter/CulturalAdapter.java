/*
 * Binds each Content item to an item_cultural row showing its image, title, click count, relative
 * date and source.
 */
package phone.qyg.com.qyg.adapter;

import android.content.Context;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.utils.OptionImageUtils;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Content;

/**
 * 非遗项目
 */
public class CulturalAdapter extends CommonAdapter<Content> {

    public CulturalAdapter(Context context, List<Content> datas) {
        super(context, R.layout.item_cultural, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Content bean, int position) {
        holder.setImage(R.id.item_img, bean.fixImgUrl, OptionImageUtils.getRectRatioAct());
        holder.setText(R.id.item_title, bean.title);
        // Appending "" turns the numeric count into a String before setText.
        holder.setText(R.id.item_click, bean.click_count + "");

        holder.setText(R.id.item_time, bean.dateDiff);
        holder.setText(R.id.item_source, bean.source);

    }
}
