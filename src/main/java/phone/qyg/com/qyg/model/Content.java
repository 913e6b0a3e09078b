package phone.qyg.com.qyg.model;

import android.os.Parcel;

/**
 * News item. Base carries id, title, more (the page address) and fixImgUrl; the Parcel holds
 * Base's fields first, then dateDiff, source and click_count.
 */
public class Content extends Base {
    public String dateDiff;
    public String source;
    public String click_count;

    public Content() {
    }

    public Content(Parcel in) {
        super(in);
        dateDiff = in.readString();
        source = in.readString();
        click_count = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(dateDiff);
        dest.writeString(source);
        dest.writeString(click_count);
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }

        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }
    };
}
