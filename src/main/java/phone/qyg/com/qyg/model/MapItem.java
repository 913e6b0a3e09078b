/*
 * Holds one point shown on a map, with its coordinates kept as strings, and can be passed between
 * Android components as a Parcelable. Only objectId, city, latitude and longitude go into a
 * parcel. The Parcel constructor reads them back in the same order that writeToParcel writes them,
 * so every other field arrives at its default after unparceling.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MapItem implements Parcelable {
    public String title;
    public String latitude;
    public String longitude;
    public String address;
    public int objectId;
    public int objectType;
    public String city;//城市
    public int status;// 当前状态
    public String statusName;
    public String color;
    public String phone;
    public String more;
    public String offHour;//开闭馆时间
    public String fixImgUrl;
    public String startTime;//活动开始时间
    public int actCount;
    public String distance;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match MapItem(Parcel): the int first, then city, latitude and longitude.
        // Reordering either side shifts values into the wrong fields.
        dest.writeInt(objectId);
        dest.writeString(city);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    public static final Creator<MapItem> CREATOR = new Creator<MapItem>() {
        @Override
        public MapItem createFromParcel(Parcel source) {
            return new MapItem(source);
        }

        @Override
        public MapItem[] newArray(int size) {
            return new MapItem[size];
        }
    };

    public MapItem() {
        super();
    }


    /**
     * @param la 纬度
     * @param lo 经度
     */
    public MapItem(String la,String lo){
        latitude =la;
        longitude = lo;
    }

    public MapItem(Parcel source) {
        super();
        objectId = source.readInt();
        city = source.readString();
        latitude = source.readString();
        longitude = source.readString();
    }
}
