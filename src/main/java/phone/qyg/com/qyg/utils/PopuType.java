/*
 * Shows a wrap-content popup below an anchor view that lists Base titles one per row with 1 dp
 * dividers, and after dismissing it returns the tapped item through OnClickState. setPopuThemes
 * creates and places the window in the shared static field, then setRecycleDatas attaches the
 * adapter. No item is highlighted.
 */
package phone.qyg.com.qyg.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerViewItemDecoration;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.utils.CommonUtil;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;

public class PopuType {


    /**
     * Every setPopuThemes call overwrites this, so it points only to the latest popup; the click
     * listener uses its own parameter instead.
     */
    public static PopupWindow popupWindow;
    public static PopupWindow  setPopuThemes(Activity activity, View view, List<Base> models,
                                             final Base themeModel, final OnClickState onClickState){
        LayoutInflater inflater = (LayoutInflater)QXApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popuView = inflater.inflate(R.layout.popu_type, null);
        RecyclerView recycler= (RecyclerView) popuView.findViewById(R.id.recycler);
        popupWindow = new PopupWindow(popuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On API 24+ the top-left is worked out by hand: the anchor's window x, and its window y
        // plus its height, so the popup starts at the anchor's bottom edge. Earlier versions rely
        // on showAsDropDown.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            int []  location = new  int [ 2 ];
            view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标，含通知栏高度
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    location[0],location[ 1 ] + view.getHeight());
        } else  {
            popupWindow.showAsDropDown(view);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // update() applies the focus and outside-touch flags to the window that is already
        // showing; the background is set after it.
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayoutManager  layoutManager=new LinearLayoutManager(
                QXApplication.getContext(),LinearLayoutManager.VERTICAL,false);
        // Rows are separated by a divider in the divider colour whose 1 dp thickness
        // CommonUtil.dip2px converts to pixels.
        recycler.addItemDecoration(new RecyclerViewItemDecoration(
                0,QXApplication.getContext().getResources().getColor(R.color.divider),
                CommonUtil.dip2px(QXApplication.getContext(),1), 0,0));
        recycler.setLayoutManager(layoutManager);
        setRecycleDatas(popupWindow,recycler,models,themeModel,onClickState);
        return popupWindow;
    }
    private static void setRecycleDatas(final PopupWindow popupWindow, RecyclerView recycler,
                                                   List<Base> models, final Base themeModel, final OnClickState onClickState){
        // If CommonUtil.isRequestList rejects models, no adapter is attached and the popup shows
        // an empty list.
        if (CommonUtil.isRequestList(models)){
            final CommonAdapter adapter =new CommonAdapter<Base>(
                    QXApplication.getContext(), R.layout.item_find_type, models) {
                @Override
                protected void convert(ViewHolder holder, final Base model, int position) {
                    holder.setText(R.id.item_city,model.title);
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Dismisses first, then reports the item. onClickState is called without a
                    // null check, so a listener is required.
                    if (popupWindow != null && (popupWindow.isShowing()))
                        popupWindow.dismiss();
                    Object obj = adapter.getData().get(position);
                    onClickState.OnItemClick(obj);
                }
                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recycler.setAdapter(adapter);
        }
    }

    public interface OnClickState{
         void OnItemClick(Object model);
    }
}
