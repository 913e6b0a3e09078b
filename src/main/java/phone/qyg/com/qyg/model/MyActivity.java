/*
 * Summary row for an activity the user joined, with its status, display color, and flags for
 * sign-in (isSign) and clickability (isClick). As a Parcelable it carries only id and actId,
 * written and read in that order, so all other fields come back at their defaults after
 * unparceling.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyActivity implements Parcelable {
    public int id;
    public String title;
    public int status;// 当前状态
    public String statusName;
    public String color;
    public int actId;
    public String startTime;
    public int isSign;//1:可签到
    public String fixImgUrl;
    public int isClick;//1可点
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id must be written before actId to match MyActivity(Parcel).
        dest.writeInt(id);
        dest.writeInt(actId);
    }

    public static final Creator<MyActivity> CREATOR = new Creator<MyActivity>() {
        @Override
        public MyActivity createFromParcel(Parcel source) {
            return new MyActivity(source);
        }

        @Override
        public MyActivity[] newArray(int size) {
            return new MyActivity[size];
        }
    };

    public MyActivity() {
        super();
    }

    public MyActivity(Parcel source) {
        super();
        id = source.readInt();
        actId = source.readInt();
    }
}
