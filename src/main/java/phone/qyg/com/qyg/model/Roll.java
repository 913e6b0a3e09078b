/*
 * Item with a title, content, image, date, source URL, a type and a related objectId. Unlike most
 * models here, every field survives a Parcel round trip. writeToParcel puts the three ints first
 * and then five strings, and Roll(Parcel) reads them in exactly that sequence.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Roll implements Parcelable {
    public int id;
    public String title;
    public String content;
    public String fixImgUrl;
    public String createDate;
    public String sourceUrl;
    public int type;
    public int objectId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with Roll(Parcel): id, type and objectId, then title, content,
        // fixImgUrl, createDate and sourceUrl.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(objectId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(fixImgUrl);
        dest.writeString(createDate);
        dest.writeString(sourceUrl);
    }

    public static final Creator<Roll> CREATOR = new Creator<Roll>() {
        @Override
        public Roll createFromParcel(Parcel source) {
            return new Roll(source);
        }

        @Override
        public Roll[] newArray(int size) {
            return new Roll[size];
        }
    };

    public Roll() {
        super();
    }

    public Roll(Parcel source) {
        super();
        id = source.readInt();
        type = source.readInt();
        objectId = source.readInt();
        title = source.readString();
        content = source.readString();
        fixImgUrl = source.readString();
        createDate = source.readString();
        sourceUrl = source.readString();
    }
}
