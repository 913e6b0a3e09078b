/*
 * Turns a comment-list JSON response into one flat list for display: each top-level comment is
 * followed directly by its replies. Every entry is tagged with the object id, replies get their
 * index and their parent's id, and the last entry of each group is marked as its foot. When no
 * comments parse, the list holds a single empty string.
 */
package phone.qyg.com.qyg.utils;

import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;

import java.util.ArrayList;
import java.util.List;

import phone.qyg.com.qyg.model.Discuss;
import phone.qyg.com.qyg.model.DiscussItem;

public class DiscussUtil {

    /**
     * 将评论列表展开为评论及其回复的平铺列表
     */
    public static List<Object> resultChangeList(String result, int objID) {

        List<Object> obj = new ArrayList<>();

        List<Discuss> models = JSONTool.jsonDefaluTranClazzs(result, "commentList", Discuss.class);
        if (!CommonUtil.isRequestList(models)) {

            // The single "" entry stands in for an empty list, so the result is never empty.
            obj.add("");
        } else {

            int j = models.size();
            for (int i = 0; i < j; i++) {
                Discuss discuss = models.get(i);
                List<DiscussItem> seconds = discuss.ansList;
                discuss.objectId=objID;
                obj.add(discuss);

                if (CommonUtil.isRequestList(seconds)) {

                    int secondsCount = seconds.size();

                    for (int z = 0; z < secondsCount; z++) {

                        DiscussItem item = seconds.get(z);
                        item.objectId = objID;
                        item.head = z;
                        // A reply's id is overwritten with its parent comment's id, so each reply
                        // points back to its thread.
                        item.id = discuss.id;
                        if(z==secondsCount-1){
                            item.isFoot=true;
                        }
                        obj.add(item);
                    }

                } else {

                    // A comment with no replies ends its own group, so it takes the foot mark
                    // itself; for example, [comment, reply0, reply1] marks reply1, and a lone
                    // comment marks itself.
                    discuss.isFoot = true;
                }
            }

        }
        return obj;
    }

}
