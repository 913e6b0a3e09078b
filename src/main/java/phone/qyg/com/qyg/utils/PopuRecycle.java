/*
 * Builds full-screen popups that show Base items in a four-column grid below an anchor view,
 * highlight the item that matches the current selection, and hand a tapped item back through
 * OnClickState. Both public builders inflate the same layout into the shared static popupWindow,
 * place it, set up the grid and then call setRecycleDatas to attach the adapter. On API 24+,
 * setPopuThemes also sets empty_layout's height to the anchor's bottom minus the status bar and
 * lets taps there close the popup. In both builders the text view closes it too.
 */
package phone.qyg.com.qyg.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerSpace;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.utils.CommonUtil;
import com.app.utils.SystemPrintl;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;

public class PopuRecycle {

    /**
     * Tells setRecycleDatas how to label cells; only THMEE is handled there, so any other value
     * would give every cell an empty title.
     */
    public enum  EnumType{
        THMEE,TIME,LEVL
    }
    /**
     * Holds the popup built most recently by either builder; each call overwrites it, so only the
     * last window can be reached here.
     */
    public static PopupWindow  popupWindow;
    public static PopupWindow  setPupoClassifyCourse(Activity activity, View view, List<Base> models,
                                                     final Base themeModel, final OnClickState onClickState){
        LayoutInflater inflater = (LayoutInflater)QXApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popuView = inflater.inflate(R.layout.popuwind, null);
        RecyclerView recycler= (RecyclerView) popuView.findViewById(R.id.recycler);
        TextView text= (TextView) popuView.findViewById(R.id.text);
        popupWindow = new PopupWindow(popuView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // From API 24 the popup is placed by hand. getLocationInWindow gives the anchor's
        // top-left, and adding the anchor's height puts the popup's top at its bottom edge: an
        // anchor at y=300 that is 120 px tall gives y=420. Older versions use showAsDropDown.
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
        // The background drawable lets outside touches close the window; on older platforms
        // PopupWindow ignores outside touches when it has no background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        GridLayoutManager girdLayoutManager=new GridLayoutManager(
                QXApplication.getContext(),
                4,
                LinearLayoutManager.VERTICAL,false);
        // The spacing decoration gets the same span count of 4 as the grid layout manager below,
        // so the gaps line up with the columns.
        RecyclerSpace space=new RecyclerSpace(4,-1);
        recycler.addItemDecoration(space);
        recycler.setLayoutManager(girdLayoutManager);
        setRecycleDatas(popupWindow,recycler,models,EnumType.THMEE,themeModel,onClickState);
        // Copied into a final local so the listener keeps this window instead of reading the
        // static field, which a later call may replace.
        final PopupWindow finalPopupWindow = popupWindow;
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalPopupWindow.dismiss();
            }
        });
        return popupWindow;
    }
    public static PopupWindow  setPopuThemes(Context context,View view, List<Base> models,
                                             final Base themeModel, final OnClickState onClickState){
        LayoutInflater inflater = (LayoutInflater)QXApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popuView = inflater.inflate(R.layout.popuwind, null);
        RecyclerView recycler= (RecyclerView) popuView.findViewById(R.id.recycler);
        TextView text= (TextView) popuView.findViewById(R.id.text);
        LinearLayout empty_layout= (LinearLayout) popuView.findViewById(R.id.empty_layout);
        popupWindow = new PopupWindow(popuView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        SystemPrintl.systemPrintl("我当前的版本号是--->>>"+android.os.Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            int []  location = new  int [ 2 ];
            view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标，含通知栏高度
            SystemPrintl.systemPrintl("我当前的版本号是--高度->>>"+location[ 1 ]+",控件本身高度:"+view.getHeight());
            // This sum is the anchor's bottom in window coordinates, which includes the status
            // bar, so the status bar height (the top of the visible display frame) is subtracted:
            // a bottom of 420 with a 60 px status bar makes empty_layout 360 px tall. A sum of 0
            // keeps the layout's own height.
            int emptyHeight=location[ 1 ] + view.getHeight();

            if (emptyHeight>0){
                Rect rectangle = new Rect();
                // Casts context to Activity, so this builder needs an Activity even though the
                // parameter type is Context.
                Window window = ((Activity)context).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                int statusBarHeight = rectangle.top;
                SystemPrintl.systemPrintl("状态栏的高度--->>"+statusBarHeight);
                ViewGroup.LayoutParams params= empty_layout.getLayoutParams();
                params.height=emptyHeight-statusBarHeight;
                empty_layout.setLayoutParams(params);
            }
            // Unlike the other builder, API 24+ still uses showAsDropDown here; empty_layout's
            // height does the offsetting instead of an explicit position.
            popupWindow.showAsDropDown(view);
        } else  {
            popupWindow.showAsDropDown(view);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        GridLayoutManager girdLayoutManager=new GridLayoutManager(
                QXApplication.getContext(),
                4,
                LinearLayoutManager.VERTICAL,false);
        RecyclerSpace space=new RecyclerSpace(4,-1);
        recycler.addItemDecoration(space);
        recycler.setLayoutManager(girdLayoutManager);
        setRecycleDatas(popupWindow,recycler,models,EnumType.THMEE,themeModel,onClickState);
        final PopupWindow finalPopupWindow = popupWindow;
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalPopupWindow.dismiss();
            }
        });
        // A tap on the strip closes the popup without reporting any item.
        empty_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalPopupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * 设置数据
     * @param popupWindow
     * @param recycler
     * @param models
     * @param type
     * @param themeModel
     * @param onClickState
     */
    private static void setRecycleDatas(final PopupWindow popupWindow, RecyclerView recycler,
                                                   List models, final EnumType type,
                                                   final Base themeModel, final OnClickState onClickState){
        // If CommonUtil.isRequestList rejects models, no adapter is attached and the grid stays
        // empty, though the window is already showing.
        if (CommonUtil.isRequestList(models)){
            final CommonAdapter adapter =new CommonAdapter<Object>(
                    QXApplication.getContext(), R.layout.item_city, models) {
                @Override
                protected void convert(ViewHolder holder, Object model, int position) {
                String title = "";
                if (type.equals(EnumType.THMEE)) {
                    title =((Base)model).title;
                    // A cell is highlighted when its title equals the selection's title; a null
                    // themeModel highlights nothing.
                    if (themeModel!=null&&(((Base)model).title.equals(themeModel.title))){
                        holder.setSelect(R.id.item_city,true);
                        holder.setTextColorRes(R.id.item_city,R.color.login_fill_btn);
                    }
                }
                holder.setText(R.id.item_city,title);
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Dismisses first, then takes the item at the tapped position from the
                    // adapter's data and forwards it with the type. onClickState is called without
                    // a null check, so callers must supply one.
                    if (popupWindow != null && (popupWindow.isShowing()))
                        popupWindow.dismiss();
                    Object obj = adapter.getData().get(position);
                    onClickState.OnItemClick(obj, type);
                }
                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recycler.setAdapter(adapter);
        }
    }

    /**
     * Gets the tapped element of the list that was passed in, typed as Object, plus the EnumType
     * the list was shown with.
     */
    public interface OnClickState{
         void OnItemClick(Object model, EnumType type);
    }
}
