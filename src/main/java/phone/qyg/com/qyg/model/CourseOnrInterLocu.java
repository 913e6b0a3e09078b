/*
 * One question with its author, content, date, count and nested list of answer items.
 */
package phone.qyg.com.qyg.model;

import java.util.List;

public class CourseOnrInterLocu extends Base {
    public String user_name;
    public String content;
    public String create_date;
    public List<CourseInterItem> ansList;
    public int ansCount;
}
