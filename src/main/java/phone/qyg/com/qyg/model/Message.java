/*
 * Passes a user message between screens as a Parcelable. Both ints, id and isRead, are written
 * before the two strings. The Parcel constructor reads in that same order, which differs from the
 * order the fields are declared.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message to the user. isRead 0 = unread.
 */
public class Message implements Parcelable {
    public int id;
    public String content;
    public String sendTime;
    /**
     * 0 marks an unread message; any other value counts as read.
     */
    public int isRead;

    public Message() {
    }

    /**
     * Reads id and isRead before content and sendTime, following the write order rather than the
     * field order.
     */
    public Message(Parcel in) {
        id = in.readInt();
        isRead = in.readInt();
        content = in.readString();
        sendTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ints go first. Moving one below the strings would break reading, because the Parcel
        // constructor expects ints in these first two slots.
        dest.writeInt(id);
        dest.writeInt(isRead);
        dest.writeString(content);
        dest.writeString(sendTime);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }

        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }
    };
}
