/*
 * Answer row in a question thread, adding author, content, count and time fields to Base.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcelable;

public class CourseInterItem extends Base implements Parcelable {
    public int ansCount;
    public String create_date;
    public String ans_name;
    public String user_name;
    public String content;
    public String dateDiff;

}
