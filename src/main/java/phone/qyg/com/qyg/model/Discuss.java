package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A comment with its replies (ansList). Only id, type, userId and objectId are parceled: the reply
 * screen needs no more. isFoot and objectId are set locally, star is twice the star count.
 */
public class Discuss implements Parcelable {
    public int id;
    public int type;
    public int userId;
    public int objectId;
    public boolean isFoot;
    public String userName;
    public String dateDiff;
    public String content;
    public int star;
    public String fixImgUrl;
    public List<DiscussItem> ansList;

    public Discuss() {
    }

    public Discuss(Parcel in) {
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

    public static final Creator<Discuss> CREATOR = new Creator<Discuss>() {
        @Override
        public Discuss[] newArray(int size) {
            return new Discuss[size];
        }

        @Override
        public Discuss createFromParcel(Parcel source) {
            return new Discuss(source);
        }
    };
}
