/*
 * Describes one map theme (id, title, type, display color and image URL) that can be sent through
 * a Parcel. writeToParcel stores id, type, color and title, and MapTheme(Parcel) reads them in
 * that same order, so imgUrl is null after a round trip. The three-argument constructor leaves
 * color and imgUrl null.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MapTheme implements Parcelable {
    public int id;
    public String color;
    public String title;
    public int type;
    public String imgUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ints go before the strings, and MapTheme(Parcel) depends on this exact order.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(color);
        dest.writeString(title);
    }

    public static final Creator<MapTheme> CREATOR = new Creator<MapTheme>() {
        @Override
        public MapTheme createFromParcel(Parcel source) {
            return new MapTheme(source);
        }

        @Override
        public MapTheme[] newArray(int size) {
            return new MapTheme[size];
        }
    };

    public MapTheme() {
        super();
    }

    public MapTheme(int id, String title,int type) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    public MapTheme(int id, String title, int type, String color, String imgUrl) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.color = color;
        this.imgUrl =imgUrl;
    }

    public MapTheme(Parcel source) {
        super();
        id = source.readInt();
        type = source.readInt();
        color = source.readString();
        title = source.readString();
    }
}
