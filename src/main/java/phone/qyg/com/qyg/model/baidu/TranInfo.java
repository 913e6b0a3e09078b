/*
 * Parcelable holder for a route choice: a destination point and address, the current position and
 * address, and a type code. writeToParcel writes type first, then the four coordinates, then the
 * two addresses, and the Parcel constructor reads them back in that same order, so both must
 * change together.
 */
package phone.qyg.com.qyg.model.baidu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 路线选择
 */
public class TranInfo implements Parcelable {
    public double latitude;//纬度
    public double longitude;//经度
    public double cureentLatitude;//当前位置纬度
    public double cureentLongitude;//当前位置经度
    public String address;//地址
    public String currentAddress;//当前地址
    public int type;//类型

    public TranInfo() {
    }

    /**
     * Parameter order differs from parcel order: destination coordinates come first, then current
     * coordinates, destination address, current address and type.
     */
    public TranInfo(double latitude, double longitude,double cureentLatitude,
                    double cureentLongitude,String address,String currentAddress,int type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.cureentLatitude = cureentLatitude;
        this.cureentLongitude = cureentLongitude;
        this.address = address;
        this.type = type;
        this.currentAddress = currentAddress;
    }

    /**
     * Type is read before the doubles because writeToParcel writes it first.
     */
    public TranInfo(Parcel in) {
        this.type = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.cureentLatitude = in.readDouble();
        this.cureentLongitude = in.readDouble();
        this.address = in.readString();
        this.currentAddress = in.readString();
    }

    public static final Creator<TranInfo> CREATOR = new Creator<TranInfo>() {
        @Override
        public TranInfo[] newArray(int size) {
            return new TranInfo[size];
        }

        @Override
        public TranInfo createFromParcel(Parcel in) {
            return new TranInfo(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(cureentLatitude);
        dest.writeDouble(cureentLongitude);
        dest.writeString(address);
        dest.writeString(currentAddress);
    }
}
