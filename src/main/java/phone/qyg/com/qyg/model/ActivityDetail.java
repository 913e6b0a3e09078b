/*
 * Holds an activity's detail fields on top of Base and can travel in a Parcel. Only twelve fields
 * go through the parcel, from id to shareAddress. The sign-up times, speaker, phone, sponsor,
 * apply and collection flags, counts and limits are never written, so they are null or 0 after
 * unparceling.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityDetail extends Base implements Parcelable {
    public int isHtml;
    public String endTime;
    public String address;
    public String latitude;
    public String startTime;
    public String longitude;
    public String actDeclare;

    public String signStartTime;
    public String signEndTime;
    public String speaker;
    public String phone;
    public String sponsor;
    public int applyBtn;
    public int isCollection;
    public int memCount;
    public String limitStr;
    public String limitPerson;

    public ActivityDetail() {
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    public ActivityDetail(Parcel in) {
        id = in.readInt();
        isHtml = in.readInt();
        more = in.readString();
        title = in.readString();
        endTime = in.readString();
        address = in.readString();
        latitude = in.readString();
        startTime = in.readString();
        longitude = in.readString();
        fixImgUrl = in.readString();
        actDeclare = in.readString();
        shareAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(isHtml);
        dest.writeString(more);
        dest.writeString(title);
        dest.writeString(endTime);
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(startTime);
        dest.writeString(longitude);
        dest.writeString(fixImgUrl);
        dest.writeString(actDeclare);
        dest.writeString(shareAddress);
    }

    /**
     * Rebuilds each object through the Parcel constructor, so the fields that constructor does not
     * read stay at their defaults.
     */
    public static final Creator<ActivityDetail> CREATOR = new Creator<ActivityDetail>() {

        @Override
        public ActivityDetail[] newArray(int size) {
            return new ActivityDetail[size];
        }

        @Override
        public ActivityDetail createFromParcel(Parcel source) {
            return new ActivityDetail(source);
        }
    };
}
