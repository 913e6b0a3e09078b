/*
 * Course row adding video, date and registration fields to Base; it uses Base's parcel writing,
 * which leaves these fields out.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcelable;

public class Course extends Base implements Parcelable {
    public int videoStatus;
    public String videoUrl;
    public String createDate;
    public String startTime;
    public String courseDesc;
    public int regCount;
}
