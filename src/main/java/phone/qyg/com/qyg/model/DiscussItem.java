package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Discussion entry with author, reply target and content. Only id, type, userId and objectId go
 * through the parcel, in that order. The text fields, isFoot and head are never written, so they
 * come back as null, false or 0.
 */
public class DiscussItem implements Parcelable {
    public int id;
    public int type;
    public int userId;
    public int objectId;
    public boolean isFoot;
    public String dateDiff;
    public String content;
    public String userName;

    public String reply_user_name;
    public int head;

    public DiscussItem() {
    }

    /**
     * Reads the four ints in the same order that writeToParcel writes them.
     */
    public DiscussItem(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        userId = in.readInt();
        objectId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(userId);
        dest.writeInt(objectId);
    }

    public static final Creator<DiscussItem> CREATOR = new Creator<DiscussItem>() {
        @Override
        public DiscussItem[] newArray(int size) {
            return new DiscussItem[size];
        }
        @Override
        public DiscussItem createFromParcel(Parcel source) {
            return new DiscussItem(source);
        }
    };
}
