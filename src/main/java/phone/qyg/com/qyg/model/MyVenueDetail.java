/*
 * Full detail of a single venue booking, adding the booker's name, phone, address and order time
 * to the fields of the list row. Like MyVenue, it parcels only id, roomId and venueId, in that
 * order, and every other field is null or zero on the receiving side.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyVenueDetail implements Parcelable{
    public int id;
    public String roomName;
    public int status;// 当前状态
    public String statusName;
    public String color;
    public String orderDate;
    public int isSign;//1:可签到
    public String fixImgUrl;
    public int roomId;
    public String orderCode;
    public String userName;
    public String phone;
    public String venueName;
    public int venueId;
    public String address;
    public String orderTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These are three ints in a fixed order, and MyVenueDetail(Parcel) reads them back by
        // position. Adding a field means appending it in both places.
        dest.writeInt(id);
        dest.writeInt(roomId);
        dest.writeInt(venueId);
    }

    public static final Creator<MyVenueDetail> CREATOR = new Creator<MyVenueDetail>() {
        @Override
        public MyVenueDetail createFromParcel(Parcel source) {
            return new MyVenueDetail(source);
        }

        @Override
        public MyVenueDetail[] newArray(int size) {
            return new MyVenueDetail[size];
        }
    };

    public MyVenueDetail() {
        super();
    }

    public MyVenueDetail(Parcel source) {
        super();
        id = source.readInt();
        roomId = source.readInt();
        venueId = source.readInt();
    }
}
