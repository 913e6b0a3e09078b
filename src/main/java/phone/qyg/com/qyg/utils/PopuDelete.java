/*
 * Shows a full-screen confirm popup over any view, fills its title, button labels and optional
 * body from a Delete model, and reports the user's choice through DeleteState. Both buttons and a
 * tap on the popup's root view dismiss the window and then call back with the position that was
 * passed in; only the confirm button reports true.
 */
package phone.qyg.com.qyg.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.utils.CommonUtil;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Delete;

public class PopuDelete {
    public static void showPopuWinDeleteCourse(View view, Delete delete, int layout,
                                               final int position, final DeleteState state){
        LayoutInflater inflater = (LayoutInflater) QXApplication.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popuView = inflater.inflate(layout, null);
        final PopupWindow  popupWindow = new PopupWindow(popuView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // The window is shown first, at -1,-1 with no gravity in the given view's window, and the
        // focus and outside-touch flags are set afterwards, so update() is needed to apply them to
        // the window that is already showing.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, -1, -1);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        TextView title= (TextView) popuView.findViewById(R.id.delete_title_text);
        TextView content= (TextView) popuView.findViewById(R.id.delete_content_text);
        TextView delete_quit= (TextView) popuView.findViewById(R.id.delete_quit);
        TextView delete_sure= (TextView) popuView.findViewById(R.id.delete_sure);
        // With a null Delete the layout's own texts stay; a non-null one overwrites the title and
        // both button labels, and when CommonUtil.isRequestStr rejects its content the content
        // view is hidden rather than left blank.
        if (delete!=null){
            title.setText(delete.title);
            delete_quit.setText(delete.quit);
            delete_sure.setText(delete.sure);
            String contentStr= delete.content;
            if (CommonUtil.isRequestStr(contentStr)){
                content.setText(CommonUtil.setAttributeText(delete.content));
            }else {
                content.setVisibility(View.GONE);
            }
        }
        delete_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                if (state!=null){
                    state.state(false,position);
                }
            }
        });
        delete_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                if (state!=null){
                    state.state(true,position);
                }
            }
        });

        // A tap on the popup's background counts as a cancel, reporting false just like the quit
        // button.
        popuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                if (state!=null){
                    state.state(false,position);
                }
            }
        });
    }

    /**
     * Gets whether the user confirmed plus the position handed to showPopuWinDeleteCourse, so the
     * caller can match the answer to the item it asked about.
     */
    public interface DeleteState{
        void state(boolean isSure, int position);
    }
}
