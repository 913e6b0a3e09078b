/*
 * Binds each Culture item in a list adapter to an item_cultural_mark cell that shows only its
 * image.
 */
package phone.qyg.com.qyg.adapter;

import android.content.Context;

import com.app.adapter.list.CommonAdapter;
import com.app.adapter.list.ViewHolder;
import com.app.utils.OptionImageUtils;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Culture;

/**
 * 文化标志的物
 */
public class CulturalMarkAdapter extends CommonAdapter<Culture> {

    /**
     * The list is untyped, so each element must be a Culture, or passing it to convert throws
     * ClassCastException.
     */
    public CulturalMarkAdapter(Context context, List datas) {
        super(context, R.layout.item_cultural_mark, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, Culture item, int position) {
        viewHolder.setImage(R.id.iv_img, item.fixImgUrl, OptionImageUtils.getRectRatioAct());
    }
}
