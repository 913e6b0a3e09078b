/*
 * Plain data holder for an activity row, adding place, times, quota, apply-button and status
 * display fields to Base's fields.
 */
package phone.qyg.com.qyg.model;

public class Activity extends Base {
    public String address;
    public String startTime;
    public String createDate;
    public int applyBtn;
    public String applyBtnName;
    public String color;
    public String applyBtnColor;
    public int status;
    public String statusName;
    public String remainQuota;
}
