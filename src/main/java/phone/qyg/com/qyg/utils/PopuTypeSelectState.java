/*
 * Shows AlertDialog lists of Base options, either for one of four app-info categories or for a
 * list the caller already holds, and reports each tap through OnAlertOnClick. showDialog maps the
 * category number to a JSON key and reads the app-info JSON from SharePrefUtil under app_info.
 * When that cache is rejected it fetches the JSON through AppHttpRequest, then passes the
 * extracted value to the string overload of setShowData. That overload parses the value into Base
 * items, while the list overload takes items directly; both build the same dialog and adapter.
 * Nothing here dismisses the dialog: the callback receives it and decides.
 */
package phone.qyg.com.qyg.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerViewItemDecoration;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.SharePrefUtil;

import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;

public class PopuTypeSelectState {

    /**
     * 显示alertDialog的值
     * @param context
     * @param type
     * @param onAlertOnClick
     */
    public static void showDialog(final Context context, final int type, final OnAlertOnClick onAlertOnClick){
        String dataStr= SharePrefUtil.getString("app_info","");
        String key="";
        // Category numbers 1 to 4 choose the marital status, education level, industry type and
        // problem type keys; no case matches any other number, so key keeps its initial value.
        switch (type){
        case 1:
            key="maritalStatus";
            break;
            case 2:
            key="eduLevel";
            break;
            case 3:
            key="industryType";
            break;
            case 4:
            key="probelmType";
            break;
        }
        // Copied into a final local because the anonymous HTTP listener below has to capture it.
        final String keyFinal=key;
        // A cached app_info string is used directly; the network is fetched only when
        // CommonUtil.isRequestStr rejects it.
        if (CommonUtil.isRequestStr(dataStr)){
                String value=JSONTool.jsonDefaluTranString(dataStr,key);
                setShowData(context, value, type,onAlertOnClick);
        }else{
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    String value=JSONTool.jsonDefaluTranString(result,keyFinal);
                    setShowData(context, value, type,onAlertOnClick);
                }
            });
        }
    }


    public static void setShowData(Context context, String result,
                                   final int dataType, final OnAlertOnClick onAlertOnClick) {
        // A value that CommonUtil.isRequestStr rejects opens no dialog and triggers no callback.
        if (CommonUtil.isRequestStr(result)){
            List<Base> themes= JSONTool.jsonTransformClazzs(result, Base.class);
            View view = LayoutInflater.from(
                    QXApplication.getContext()).inflate(R.layout.alert_dialog,null);
            final AlertDialog showAlert=  new AlertDialog.Builder(context).create();
            // show() comes before setContentView because AlertDialog installs its own content when
            // shown, which would replace a view set earlier.
            showAlert.show();
            Window window = showAlert.getWindow();
            // 设置布局
            window.setContentView(view);
            RecyclerView recycler=(RecyclerView) view.findViewById(R.id.recycler);
            LinearLayoutManager layoutVerManager=new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.addItemDecoration(new RecyclerViewItemDecoration(
                    0,QXApplication.getContext().getResources().getColor(R.color.divider),
                    CommonUtil.dip2px(QXApplication.getContext(),1), 0,0));
            recycler.setLayoutManager(layoutVerManager);
            final CommonAdapter adapter =new CommonAdapter<Base>(QXApplication.getContext(), R.layout.item_alert,themes) {
                @Override
                protected void convert(ViewHolder holder, final Base theme, int position) {

                    holder.setText(R.id.item_title,theme.title);
                    // Items whose type is 1 or 2 are drawn black; all others, including type 0,
                    // use the login_fill_btn colour.
                    if (theme.type==1||theme.type==2){
                        holder.setTextColorRes(R.id.item_title,R.color.black);
                    }else {
                        holder.setTextColorRes(R.id.item_title,R.color.login_fill_btn);
                    }
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Base theme= (Base) adapter.getData().get(position);
                    if (onAlertOnClick!=null){
                        // Passes the chosen item, the category number that showDialog received,
                        // and the dialog itself so the listener can close it.
                        onAlertOnClick.onClick(theme,dataType,showAlert);
                    }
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
     * 显示alertDialog的值
     * @param context
     * @param result
     * @param onAlertOnClick
     */
    public static void setShowData(Context context,  List<Base> result,
                                    final OnAlertOnClick onAlertOnClick) {
        // Only null skips the dialog here; an empty list still opens a dialog with no rows.
        if (result!=null){
            View view = LayoutInflater.from(
                    QXApplication.getContext()).inflate(R.layout.alert_dialog,null);
            final AlertDialog showAlert=  new AlertDialog.Builder(context).create();
            showAlert.show();
            Window window = showAlert.getWindow();
            // 设置布局
            window.setContentView(view);
            RecyclerView recycler=(RecyclerView) view.findViewById(R.id.recycler);
            LinearLayoutManager layoutVerManager=new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.addItemDecoration(new RecyclerViewItemDecoration(
                    0,QXApplication.getContext().getResources().getColor(R.color.divider),
                    CommonUtil.dip2px(QXApplication.getContext(),1), 0,0));
            recycler.setLayoutManager(layoutVerManager);
            final CommonAdapter adapter =new CommonAdapter<Base>(QXApplication.getContext(), R.layout.item_alert,result) {
                @Override
                protected void convert(ViewHolder holder, final Base theme, int position) {

                    holder.setText(R.id.item_title,theme.title);
                    if (theme.type==1||theme.type==2){
                        holder.setTextColorRes(R.id.item_title,R.color.black);
                    }else {
                        holder.setTextColorRes(R.id.item_title,R.color.login_fill_btn);
                    }
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Base theme= (Base) adapter.getData().get(position);
                    if (onAlertOnClick!=null){
                        // Reports category 0 because this overload has no category, while the
                        // string overload passes whatever number it was given.
                        onAlertOnClick.onClick(theme,0,showAlert);
                    }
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
     * Gets the tapped item, the category number (0 from the list overload), and the dialog, which
     * is still open.
     */
    public interface OnAlertOnClick{
         void onClick(Base theme, int type, AlertDialog dialog);
    }
}
