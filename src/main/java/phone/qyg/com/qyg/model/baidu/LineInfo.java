/*
 * Carries one route-planning result between Android components as a Parcelable: step and type
 * codes, distance and duration, display strings, the step detail list, the Baidu transit and
 * driving route lines, and the start and end PlanNodes. The Parcel constructor reads values in
 * exactly the order writeToParcel writes them, so any field that is added, removed or moved must
 * change in both places together.
 */
package phone.qyg.com.qyg.model.baidu;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.PlanNode;

import java.util.List;

/**
 * 路线模型
 */
public class LineInfo implements Parcelable {

    public int item;//路线步骤

    public int walk;//步行标识

    public int type;//步骤的类型

    public int distance;//路线长度

    public int duration;//时长

    public int localType;//交通类型

    public String title;//路线要到的显示文字

    public String line_name;//路线名字

    public List<String> lineDetail;//路线详细信息

    public PlanNode tranStarNode;//出发点

    public PlanNode tranEndNode;//结束点

    public DrivingRouteLine drivingRouteLine;//驾驶需要走的路线

    public MassTransitRouteLine massTransitRouteLine;//公共交通需要走的路线

    public LineInfo() {
    }

    /**
     * Reads five ints, two strings, the list, then the transit line, driving line, end node and
     * start node; a mismatch with writeToParcel shifts every later value.
     */
    public LineInfo(Parcel in) {
        item = in.readInt();
        walk = in.readInt();
        type = in.readInt();
        distance = in.readInt();
        duration = in.readInt();
        title = in.readString();
        line_name = in.readString();
        lineDetail = in.readArrayList(String.class.getClassLoader());
        massTransitRouteLine = in.readParcelable(MassTransitRouteLine.class.getClassLoader());
        drivingRouteLine = in.readParcelable(DrivingRouteLine.class.getClassLoader());
        tranEndNode = in.readParcelable(PlanNode.class.getClassLoader());
        tranStarNode = in.readParcelable(PlanNode.class.getClassLoader());
    }

    /**
     * Android calls this to rebuild instances and arrays when the object is unparcelled;
     * createFromParcel simply delegates to the Parcel constructor.
     */
    public static final Creator<LineInfo> CREATOR = new Creator<LineInfo>() {
        @Override
        public LineInfo[] newArray(int size) {
            return new LineInfo[size];
        }

        @Override
        public LineInfo createFromParcel(Parcel in) {
            return new LineInfo(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(item);
        dest.writeInt(walk);
        dest.writeInt(type);
        dest.writeInt(distance);
        dest.writeInt(duration);
        dest.writeString(title);
        dest.writeString(line_name);
        // writeList must stay paired with readArrayList in the constructor, which reads the
        // strings back into a new list.
        dest.writeList(lineDetail);
        dest.writeParcelable(massTransitRouteLine, flags);
        dest.writeParcelable(drivingRouteLine, flags);
        dest.writeParcelable(tranEndNode, flags);
        dest.writeParcelable(tranStarNode, flags);
    }

    @Override
    public String toString() {
        return "LineInfo{" +
                "distance=" + distance +
                ", duration=" + duration +
                ", walk=" + walk +
                ", line_name='" + line_name + '\'' +
                ", lineDetail=" + lineDetail +
                '}';
    }
}
