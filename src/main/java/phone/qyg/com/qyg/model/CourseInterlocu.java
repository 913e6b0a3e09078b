/*
 * Question row pairing the asker's fields with fields prefixed a, plus an answer count.
 */
package phone.qyg.com.qyg.model;

public class CourseInterlocu extends Base {
    public String ans_name;
    public String atitle;
    public String auser_name;
    public int aid;
    public int ansCount;

    public String user_name;
    public String create_date;

}
