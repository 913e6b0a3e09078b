/*
 * Plain data holder for one activity sign-up record, adding sign-up, status, contact and
 * verification fields to what it inherits from Base.
 */
package phone.qyg.com.qyg.model;

public class MyActDetail extends Base{
    public int actId;
    public String signDate;
    public String actTime;
    public String actaddress;
    public int status;
    public String statusName;
    public String remark;
    public String user_name;
    public String verification_code;
    public String phone;
    public String audit_reason;
    public String signTime;
    public String color;
    public String address;
}
