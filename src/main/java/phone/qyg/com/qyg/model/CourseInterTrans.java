/*
 * Carries six int ids between screens as a Parcel, such as the course id and type 0 that
 * NoteFragment sends to the release screen. All six fields go through the parcel in the order id,
 * type, hint, parent_id, reply_user_id, ans_user_type. The constructors never set hint, so it
 * stays 0 unless it is assigned directly.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseInterTrans implements Parcelable {
    public int id;
    public int type;
    public int parent_id;
    public int reply_user_id;
    public int hint;
    public int ans_user_type;

    public CourseInterTrans() {
    }

    /**
     * Sets only id and type; the parent, reply-user and answer-user fields stay 0.
     */
    public CourseInterTrans(int id, int type) {
        this.id = id;
        this.type = type;
    }

    /**
     * In this form type comes last, whereas the two-argument form takes it second.
     */
    public CourseInterTrans(int id, int parent_id, int reply_user_id, int ans_user_type, int type) {
        this.id = id;
        this.parent_id = parent_id;
        this.reply_user_id = reply_user_id;
        this.ans_user_type = ans_user_type;
        this.type = type;
    }

    /**
     * Must read the fields in the same order that writeToParcel writes them.
     */
    public CourseInterTrans(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        hint = in.readInt();
        parent_id = in.readInt();
        reply_user_id = in.readInt();
        ans_user_type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(hint);
        dest.writeInt(parent_id);
        dest.writeInt(reply_user_id);
        dest.writeInt(ans_user_type);
    }

    public static final Creator<CourseInterTrans> CREATOR = new Creator<CourseInterTrans>() {

        @Override
        public CourseInterTrans[] newArray(int size) {
            return new CourseInterTrans[size];
        }

        @Override
        public CourseInterTrans createFromParcel(Parcel source) {
            return new CourseInterTrans(source);
        }
    };
}
