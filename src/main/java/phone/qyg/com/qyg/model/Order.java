/*
 * Carries a booking summary between screens as a Parcelable made only of strings. Five strings are
 * written and read in one fixed order: venue, room, status, time, mobile. Because every value is a
 * string, a mismatch between the two orders raises no error and simply swaps values.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A placed room booking, shown by VenueOrderSucessActivity.
 */
public class Order implements Parcelable {
    public String venueName;
    public String roomName;
    public String statusName;
    public String orderTime;
    public String mobile;

    /**
     * Empty constructor; every field stays null until set.
     */
    public Order() {
    }

    /**
     * Sequence must equal writeToParcel's five writes, one for one.
     */
    public Order(Parcel in) {
        venueName = in.readString();
        roomName = in.readString();
        statusName = in.readString();
        orderTime = in.readString();
        mobile = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If a field is added, it must be written and read at the same position in both methods.
        dest.writeString(venueName);
        dest.writeString(roomName);
        dest.writeString(statusName);
        dest.writeString(orderTime);
        dest.writeString(mobile);
    }

    /**
     * Found by name by the Android framework when an Order is unparceled.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }

        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }
    };
}
