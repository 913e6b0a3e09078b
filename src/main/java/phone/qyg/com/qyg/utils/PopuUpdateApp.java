/*
 * Shows a full-screen update prompt with a title and message, returns the window, and reports
 * button taps through OnClickState. The static isUpdate flag links the two buttons: tapping
 * confirm sets it to true, and from then on the quit button neither dismisses the popup nor calls
 * back, since nothing here resets it.
 */
package phone.qyg.com.qyg.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.utils.CommonUtil;

import phone.qyg.com.qyg.R;

public class PopuUpdateApp {
    public static PopupWindow popupWindow;
    public static PopupWindow  setPopuAppUpdate(View view,String title, String msg,
                                                final OnClickState onClickState){
        LayoutInflater inflater = (LayoutInflater) QXApplication.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popuView = inflater.inflate(R.layout.popu_app_info, null);
        popupWindow = new PopupWindow(popuView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Shown at -1,-1 with no gravity in the given view's window before the flags are set;
        // update() then applies the focus and outside-touch settings.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, -1, -1);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView delete_content_text= (TextView) popuView.findViewById(R.id.delete_content_text);
        TextView delete_msg_text= (TextView) popuView.findViewById(R.id.delete_msg_text);
        delete_content_text.setText(CommonUtil.setAttributeText(title));
        delete_msg_text.setText(CommonUtil.setAttributeText(msg));
        popuView.findViewById(R.id.delete_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quit works only while no update has been confirmed, and it reports false with a
                // null text view.
                if (!isUpdate) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (onClickState != null) {
                        onClickState.OnItemClick(null, false);
                    }
                }
            }
        });
        final TextView delete_sure= (TextView) popuView.findViewById(R.id.delete_sure);
        delete_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickState!=null){
                    // The confirm button disables itself before calling back and is handed to the
                    // listener as a TextView. With a null listener the button stays enabled, but
                    // isUpdate still becomes true.
                    delete_sure.setEnabled(false);
                    onClickState.OnItemClick(delete_sure,true);
                }
                isUpdate=true;
            }
        });
        return popupWindow;
    }
    public static boolean isUpdate=false;
    public interface OnClickState{
        void OnItemClick(TextView text, boolean isSure);
    }
}
