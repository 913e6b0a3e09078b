/*
 * List-row data for a venue: address, star rating, click count, distance, image and title.
 */
package phone.qyg.com.qyg.model;

public class Venues extends Base{
    public String audit_date;
    public String address;
    public int star;
    public String click_count;
    public String distance;
    public String fixImgUrl;
    public String title;
}
