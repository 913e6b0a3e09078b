/*
 * Shared fields for list and detail models, with constructors for common subsets and Parcelable
 * support. The parcel carries id, user_id, relp_id, url, more, title, fixImgUrl and shareAddress.
 * type, hintType and ans_user_type are not written, so they come back as 0 after unparceling.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Base implements Parcelable {
    public int id;
    public int user_id, relp_id;
    public int type, hintType;
    public String url, more;
    public String title;
    public String fixImgUrl, shareAddress;
    public int ans_user_type;

    public Base() {

    }

    public Base(String title) {
        this.title = title;
    }

    /**
     * Takes type before id, the reverse of the order the fields are declared in.
     */
    public Base(int type, int id, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    public Base(String url, String title) {
        this.url = url;
        this.title = title;
    }

    /**
     * Reads three ints and then five strings, mirroring writeToParcel field by field; the two must
     * change together.
     */
    public Base(Parcel in) {
        id = in.readInt();
        user_id = in.readInt();
        relp_id = in.readInt();
        url = in.readString();
        more = in.readString();
        title = in.readString();
        fixImgUrl = in.readString();
        shareAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeInt(relp_id);
        dest.writeString(url);
        dest.writeString(more);
        dest.writeString(title);
        dest.writeString(fixImgUrl);
        dest.writeString(shareAddress);
    }

    public static final Creator<Base> CREATOR = new Creator<Base>() {

        @Override
        public Base[] newArray(int size) {
            return new Base[size];
        }

        @Override
        public Base createFromParcel(Parcel source) {
            return new Base(source);
        }
    };
}
