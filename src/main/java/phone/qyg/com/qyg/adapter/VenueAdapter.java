/*
 * Binds Venues into item_venue_two rows through CommonAdapter, which supplies the single layout
 * and calls convert for each position to fill the image, title, click count, audit date and
 * address.
 */
package phone.qyg.com.qyg.adapter;

import android.content.Context;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.utils.OptionImageUtils;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Venues;

public class VenueAdapter extends CommonAdapter<Venues> {

    public VenueAdapter(Context context, List<Venues> datas) {
        super(context, R.layout.item_venue_two, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Venues venues, int position) {
        holder.setImage(R.id.item_img, venues.fixImgUrl,
                OptionImageUtils.getRectRatioAct());
        holder.setText(R.id.item_title, venues.title);
        // Concatenating with an empty string turns click_count into its text form before setText.
        holder.setText(R.id.item_click, ""+venues.click_count);
        holder.setText(R.id.item_time, venues.audit_date);
        holder.setText(R.id.item_address, venues.address);
    }
}
