// Stand-in for the Baidu search SDK's driving route (the search servers are not served by any
// registry).
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine implements Parcelable {

    int distance;
    int duration;
    RouteNode starting;
    RouteNode terminal;
    List<DrivingStep> steps = new ArrayList<>();

    DrivingRouteLine() {
    }

    protected DrivingRouteLine(Parcel in) {
        distance = in.readInt();
        duration = in.readInt();
        starting = in.readParcelable(RouteNode.class.getClassLoader());
        terminal = in.readParcelable(RouteNode.class.getClassLoader());
        steps = in.createTypedArrayList(DrivingStep.CREATOR);
    }

    /**
     * Metres.
     */
    public int getDistance() {
        return distance;
    }

    /**
     * Seconds.
     */
    public int getDuration() {
        return duration;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeInt(duration);
        dest.writeParcelable(starting, flags);
        dest.writeParcelable(terminal, flags);
        dest.writeTypedList(steps);
    }

    public static final Creator<DrivingRouteLine> CREATOR = new Creator<DrivingRouteLine>() {
        @Override
        public DrivingRouteLine createFromParcel(Parcel in) {
            return new DrivingRouteLine(in);
        }

        @Override
        public DrivingRouteLine[] newArray(int size) {
            return new DrivingRouteLine[size];
        }
    };

    /**
     * Unlike the SDK's driving step, which also has getDuration among its getters, this stub has
     * no getter for a step's time, so the time can be read only as the line's total.
     */
    public static class DrivingStep implements Parcelable {

        String instructions;
        int distance;
        int duration;
        List<LatLng> wayPoints = new ArrayList<>();

        DrivingStep() {
        }

        protected DrivingStep(Parcel in) {
            instructions = in.readString();
            distance = in.readInt();
            duration = in.readInt();
            wayPoints = in.createTypedArrayList(LatLng.CREATOR);
        }

        public String getInstructions() {
            return instructions;
        }

        public int getDistance() {
            return distance;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(instructions);
            dest.writeInt(distance);
            dest.writeInt(duration);
            dest.writeTypedList(wayPoints);
        }

        public static final Creator<DrivingStep> CREATOR = new Creator<DrivingStep>() {
            @Override
            public DrivingStep createFromParcel(Parcel in) {
                return new DrivingStep(in);
            }

            @Override
            public DrivingStep[] newArray(int size) {
                return new DrivingStep[size];
            }
        };
    }
}
