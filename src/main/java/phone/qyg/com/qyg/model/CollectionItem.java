/*
 * Parcelable favorite entry with id, favorite count, target object, title, date and image. Only
 * the first six fields are written; objectType and isClick come back as 0 after unparceling.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectionItem implements Parcelable {

    public int id, favNum;
    public int objectId;
    public String title;
    public String favDate;
    public String fixImgUrl;
    public int objectType;
    public int isClick;

    public CollectionItem() {

    }

    /**
     * Reads three ints and then three strings, in the same order that writeToParcel writes them.
     */
    public CollectionItem(Parcel in) {
        id = in.readInt();
        favNum = in.readInt();
        objectId = in.readInt();
        title = in.readString();
        favDate = in.readString();
        fixImgUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(favNum);
        dest.writeInt(objectId);
        dest.writeString(title);
        dest.writeString(favDate);
        dest.writeString(fixImgUrl);
    }

    public static final Creator<CollectionItem> CREATOR = new Creator<CollectionItem>() {

        @Override
        public CollectionItem[] newArray(int size) {
            return new CollectionItem[size];
        }

        @Override
        public CollectionItem createFromParcel(Parcel source) {
            return new CollectionItem(source);
        }
    };
}
