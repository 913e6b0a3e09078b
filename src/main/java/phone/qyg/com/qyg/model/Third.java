/*
 * Carries the data of a third-party login and the account binding that follows it. This covers the
 * platform profile (unionid, nickname, avatar, sex) plus mobile, password, login name, SMS code
 * and bind type. Every field is parceled: the ints bind_type and login_type go first, then eight
 * strings, and Third(Parcel) reads them back in that order. The five-argument constructor fills
 * only the profile part.
 */
package phone.qyg.com.qyg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Third implements Parcelable {
    public int login_type;
    public String mobile;
    public String unionid;
    public String sexName;
    public String password;
    public String nick_name;
    public String head_photo;
    public String login_name; // 账号
    public String mobile_code;// 验证码
    public int bind_type;

    public Third() {
        super();
    }

    /**
     * Leaves mobile, password, login_name, mobile_code and bind_type at null or zero.
     */
    public Third(int login_type, String head_photo, String nick_name, String sexName, String unionid) {
        this.login_type = login_type;
        this.head_photo = head_photo;
        this.nick_name = nick_name;
        this.sexName = sexName;
        this.unionid = unionid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order or count must be mirrored in Third(Parcel), which reads the
        // fields by position.
        dest.writeInt(bind_type);
        dest.writeInt(login_type);
        dest.writeString(mobile);
        dest.writeString(unionid);
        dest.writeString(sexName);
        dest.writeString(password);
        dest.writeString(nick_name);
        dest.writeString(head_photo);
        dest.writeString(login_name);
        dest.writeString(mobile_code);
    }

    public static final Creator<Third> CREATOR = new Creator<Third>() {
        @Override
        public Third createFromParcel(Parcel source) {
            return new Third(source);
        }

        @Override
        public Third[] newArray(int size) {
            return new Third[size];
        }
    };

    public Third(Parcel source) {
        super();
        bind_type = source.readInt();
        login_type = source.readInt();
        mobile = source.readString();
        unionid = source.readString();
        sexName = source.readString();
        password = source.readString();
        nick_name = source.readString();
        head_photo = source.readString();
        login_name = source.readString();
        mobile_code = source.readString();
    }
}
