/*
 * Full description of one venue: rating, collection flag, contact, coordinates, opening hours,
 * description, and lists of images, activities and activity rooms. Its Parcel form holds the id
 * and seven strings, several of them (more, title, fixImgUrl, shareAddress) inherited from Base.
 * The lists, star, isCollection, phone, actCount, venueDesc and offHours are not written and
 * arrive null or zero.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VenueDetail extends Base implements Parcelable {
    public int isCollection;
    public int star;
    public String phone;
    public String address;
    public String latitude;
    public String longitude;
    public int actCount;
    public List<Roll> imgList;
    public List<Activity> actList;
    public String venueDesc;
    public List<VenueActRoom> venueActRoom;
    public String offHours;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence id, more, title, address, latitude, longitude, fixImgUrl, shareAddress must
        // match VenueDetail(Parcel) exactly, because Parcel reads values by position.
        dest.writeInt(id);
        dest.writeString(more);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(fixImgUrl);
        dest.writeString(shareAddress);

    }

    public static final Creator<VenueDetail> CREATOR = new Creator<VenueDetail>() {
        @Override
        public VenueDetail createFromParcel(Parcel source) {
            return new VenueDetail(source);
        }

        @Override
        public VenueDetail[] newArray(int size) {
            return new VenueDetail[size];
        }
    };

    public VenueDetail() {
        super();
    }

    public VenueDetail(Parcel source) {
        super();
        id = source.readInt();
        more = source.readString();
        title = source.readString();
        address = source.readString();
        latitude = source.readString();
        longitude = source.readString();
        fixImgUrl = source.readString();
        shareAddress = source.readString();
    }
}
