/*
 * Moves one note between screens as a Parcelable. writeToParcel writes the int id and then three
 * strings, and the Parcel constructor reads them back in that same order. Any change to one side
 * must be made to the other in matching position.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note on a course; passed to CourseReleaseNoteActivity for editing.
 */
public class CourseNote implements Parcelable {
    public int id;
    public String title;
    public String content;
    public String create_date;

    /**
     * The no-argument constructor leaves id at 0 and all strings null; callers fill the fields
     * afterwards.
     */
    public CourseNote() {
    }

    /**
     * Read order must mirror writeToParcel exactly. Parcel keeps no field names, only the sequence
     * of values.
     */
    public CourseNote(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        create_date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int comes first, matching the first read in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(create_date);
    }

    public static final Creator<CourseNote> CREATOR = new Creator<CourseNote>() {
        @Override
        public CourseNote[] newArray(int size) {
            return new CourseNote[size];
        }

        @Override
        public CourseNote createFromParcel(Parcel source) {
            return new CourseNote(source);
        }
    };
}
