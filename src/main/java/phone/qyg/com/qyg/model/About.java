/*
 * Carries a page address and title between screens as a Parcelable. The Parcel constructor must
 * read the two strings back in the same order that writeToParcel wrote them.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page (about us, user agreement) opened in HtmlActivity: its address and title.
 */
public class About implements Parcelable {
    public String url;
    public String title;

    public About(String url, String title) {
        this.url = url;
        this.title = title;
    }

    /**
     * Reads url and then title. Swapping these reads would silently swap the two values, since
     * both are strings.
     */
    public About(Parcel in) {
        url = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 tells Android the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
    }

    /**
     * Android looks up this static field by name to rebuild About objects from a Parcel.
     */
    public static final Creator<About> CREATOR = new Creator<About>() {
        @Override
        public About[] newArray(int size) {
            return new About[size];
        }

        @Override
        public About createFromParcel(Parcel source) {
            return new About(source);
        }
    };
}
