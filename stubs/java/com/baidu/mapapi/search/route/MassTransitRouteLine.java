// Stand-in for the Baidu search SDK's public transport route (the search servers are not served by
// any registry). Steps come in groups; a step without BusInfo is walked.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class MassTransitRouteLine implements Parcelable {

    int distance;
    int duration;
    RouteNode starting;
    RouteNode terminal;
    List<List<TransitStep>> newSteps = new ArrayList<>();

    MassTransitRouteLine() {
    }

    protected MassTransitRouteLine(Parcel in) {
        distance = in.readInt();
        duration = in.readInt();
        starting = in.readParcelable(RouteNode.class.getClassLoader());
        terminal = in.readParcelable(RouteNode.class.getClassLoader());
        int groups = in.readInt();
        for (int i = 0; i < groups; i++) {
            newSteps.add(in.createTypedArrayList(TransitStep.CREATOR));
        }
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

    public List<List<TransitStep>> getNewSteps() {
        return newSteps;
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
        dest.writeInt(newSteps.size());
        for (List<TransitStep> group : newSteps) {
            dest.writeTypedList(group);
        }
    }

    public static final Creator<MassTransitRouteLine> CREATOR = new Creator<MassTransitRouteLine>() {
        @Override
        public MassTransitRouteLine createFromParcel(Parcel in) {
            return new MassTransitRouteLine(in);
        }

        @Override
        public MassTransitRouteLine[] newArray(int size) {
            return new MassTransitRouteLine[size];
        }
    };

    /**
     * This stub knows only bus and walked steps. The SDK's TransitStep also has a vehicle type and
     * train, plane and coach details, so there a null BusInfo does not by itself mean a walk; here
     * it always does.
     */
    public static class TransitStep implements Parcelable {

        String instructions;
        int distance;
        int duration;
        BusInfo busInfo;
        List<LatLng> wayPoints = new ArrayList<>();

        TransitStep() {
        }

        protected TransitStep(Parcel in) {
            instructions = in.readString();
            distance = in.readInt();
            duration = in.readInt();
            String busName = in.readString();
            busInfo = busName == null ? null : new BusInfo(busName);
            wayPoints = in.createTypedArrayList(LatLng.CREATOR);
        }

        public String getInstructions() {
            return instructions;
        }

        public int getDistance() {
            return distance;
        }

        /**
         * Null for a walked step.
         */
        public BusInfo getBusInfo() {
            return busInfo;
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
            dest.writeString(busInfo == null ? null : busInfo.getName());
            dest.writeTypedList(wayPoints);
        }

        public static final Creator<TransitStep> CREATOR = new Creator<TransitStep>() {
            @Override
            public TransitStep createFromParcel(Parcel in) {
                return new TransitStep(in);
            }

            @Override
            public TransitStep[] newArray(int size) {
                return new TransitStep[size];
            }
        };
    }
}
