/*
 * One venue booking in the user's list, with venue and room names, order date and code, status
 * with display color, and sign-in and click flags. Parceling keeps only the three ints id, roomId
 * and venueId, so the strings and flags come back null or zero.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyVenue implements Parcelable {
    public String venueName;
    public int id;
    public String roomName;
    public int status;// 当前状态
    public String statusName;
    public String color;
    public int venueId;
    public String orderDate;
    public int isSign;//1:可签到
    public String fixImgUrl;
    public int isClick;//1可点
    public int roomId;
    public String orderCode;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // MyVenue(Parcel) reads back id, roomId and venueId by position, so both sides must change
        // together.
        dest.writeInt(id);
        dest.writeInt(roomId);
        dest.writeInt(venueId);
    }

    public static final Creator<MyVenue> CREATOR = new Creator<MyVenue>() {
        @Override
        public MyVenue createFromParcel(Parcel source) {
            return new MyVenue(source);
        }

        @Override
        public MyVenue[] newArray(int size) {
            return new MyVenue[size];
        }
    };

    public MyVenue() {
        super();
    }

    public MyVenue(Parcel source) {
        super();
        id = source.readInt();
        roomId = source.readInt();
        venueId = source.readInt();
    }
}
