package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bookable time slot with status, type, times and id. The parcel carries just end_time, weekDate
 * and start_time, in that order. Every other field is null or 0 after unparceling.
 */
public class FieldPrice implements Parcelable {
    public int status, type;
    public String start_time, end_time;
    public String weekDate, time_str;
    public String sub_time, book_time;
    public int time_id;

    public FieldPrice() {
    }

    /**
     * Reads the three strings in exactly the order that writeToParcel writes them.
     */
    public FieldPrice(Parcel in) {
        end_time = in.readString();
        weekDate = in.readString();
        start_time = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(end_time);
        dest.writeString(weekDate);
        dest.writeString(start_time);
    }
    public static final Creator<FieldPrice> CREATOR = new Creator<FieldPrice>() {

        @Override
        public FieldPrice[] newArray(int size) {
            return new FieldPrice[size];
        }

        @Override
        public FieldPrice createFromParcel(Parcel source) {
            return new FieldPrice(source);
        }
    };
}
