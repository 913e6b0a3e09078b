/*
 * Shows a toast saying that a venue, activity or course is offline. The text comes from the
 * downLineMsg object of the given JSON, with a string resource as the fallback.
 */
package phone.qyg.com.qyg.utils;

import com.app.application.QXApplication;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;

import phone.qyg.com.qyg.R;

public class ProjectDownHintUtil {

    /**
     * Type codes 0 to 2 that proDownHint compares with == to pick which message key it reads.
     */
    public static int VENUE=0;//场馆
    public static int ACT=1;//活动
    public static int COURSE=2;
    public static void proDownHint(String obj, int type){
        String downHint=JSONTool.jsonDefaluTranString(obj,"downLineMsg");
        String message="";
        if (type==VENUE){
            message=JSONTool.requestJSONfindName(downHint,"venueMsg");
        }else if (type==ACT){
            message=JSONTool.requestJSONfindName(downHint,"actMsg");
        }else if (type==COURSE){
            message=JSONTool.requestJSONfindName(downHint,"courseMsg");
        }
        if (!CommonUtil.isRequestStr(message)){
            message=QXApplication.getContext().getResources().getString(R.string.down_line_progrect_hint);
        }
        PromptManager.showToast(message);
    }

}
