/*
 * Volunteer record extending Base; sex, click_count and v_id are strings here, while type is an
 * int.
 */
package phone.qyg.com.qyg.model;

public class VolunteerBean extends Base{

    public String sex;
    public String v_id;//志愿者id
    public String content;
    public String click_count;
    public String name;
    public String political;
    public String province;//省份
    public int type;
    public String photo;

}
