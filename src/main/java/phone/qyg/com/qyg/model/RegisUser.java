package phone.qyg.com.qyg.model;

/**
 * Activity sign-up form, sent as JSON in the "data" parameter.
 */
public class RegisUser {
    public String name;
    public String phone;
    public String address;
    public String remark;

    public RegisUser(String name, String phone, String address, String remark) {
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.remark = remark;
    }
}
