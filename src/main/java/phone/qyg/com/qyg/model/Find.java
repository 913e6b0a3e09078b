package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A search key kept in the local history table. base, the search type chosen with it, is not a
 * column; it travels only in the Parcel.
 */
@Table(name = "Find")
public class Find implements Parcelable {
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "key")
    public String key;
    public Base base;

    public Find() {
    }

    public Find(String key) {
        this.key = key;
    }

    public Find(Parcel in) {
        id = in.readInt();
        key = in.readString();
        base = in.readParcelable(Base.class.getClassLoader());
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeParcelable(base, flags);
    }

    public static final Creator<Find> CREATOR = new Creator<Find>() {
        @Override
        public Find[] newArray(int size) {
            return new Find[size];
        }

        @Override
        public Find createFromParcel(Parcel source) {
            return new Find(source);
        }
    };
}
