/*
 * Room entry within a venue, extending Base with room and venue ids, content text and the venue
 * title. Parceling writes the inherited id, venueId and venueTitle in that order. roomId and
 * content are not carried, so they come back as zero and null.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VenueActRoom extends Base implements Parcelable {
    public int roomId;
    public int venueId;
    public String content;
    public String venueTitle;

    public VenueActRoom() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id here is the field inherited from Base, not roomId.
        dest.writeInt(id);
        dest.writeInt(venueId);
        dest.writeString(venueTitle);
    }

    public static final Creator<VenueActRoom> CREATOR = new Creator<VenueActRoom>() {
        @Override
        public VenueActRoom createFromParcel(Parcel source) {
            return new VenueActRoom(source);
        }

        @Override
        public VenueActRoom[] newArray(int size) {
            return new VenueActRoom[size];
        }
    };

    public VenueActRoom(Parcel source) {
        super();
        id = source.readInt();
        venueId = source.readInt();
        venueTitle = source.readString();

    }
}
