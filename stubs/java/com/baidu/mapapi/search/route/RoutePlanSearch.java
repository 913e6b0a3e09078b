// Stand-in for the Baidu route planning server (not served by any registry). Routes are computed
// from the start and end nodes: a straight line, its length the great-circle distance, cut into
// one or two steps, with durations from assumed speeds. Nodes without coordinates give no route.
// Results reach the listener on the main thread, as a server's answer would.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine.TransitStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RoutePlanSearch {

    static final double DRIVING_SPEED = 40 / 3.6; // m/s
    static final double BUS_SPEED = 20 / 3.6; // m/s
    static final double WALKING_SPEED = 1.2; // m/s
    static final int BUS_WAIT = 300; // s
    static final int WALK_ONLY = 1000; // m: shorter trips are walked
    static final String BUS_NAME = "直达公交";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng from = location(option.from);
        LatLng to = location(option.to);
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.routeLines = new ArrayList<>(Arrays.asList(drivingLine(option.from, option.to)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean masstransitSearch(MassTransitRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final MassTransitRouteResult result = new MassTransitRouteResult();
        LatLng from = location(option.from);
        LatLng to = location(option.to);
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.routeLines = new ArrayList<>(Arrays.asList(transitLine(option.from, option.to)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetMassTransitRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static LatLng location(PlanNode node) {
        return node == null ? null : node.getLocation();
    }

    private static DrivingRouteLine drivingLine(PlanNode fromNode, PlanNode toNode) {
        LatLng from = fromNode.getLocation();
        LatLng to = toNode.getLocation();
        int distance = (int) Math.round(LatLng.distance(from, to));
        String heading = heading(from, to);
        DrivingRouteLine line = new DrivingRouteLine();
        line.distance = distance;
        line.starting = new RouteNode(from, fromNode.getName());
        line.terminal = new RouteNode(to, toNode.getName());
        // Unlike the SDK, which routes along roads, this stub drives the straight segment and
        // splits it at the midpoint from WALK_ONLY metres up. For example, 2500 m gives two steps
        // of 1250 m, each round(1250 / 11.11) = 113 s, so the line lasts 226 s.
        if (distance < WALK_ONLY) {
            line.steps.add(drivingStep(from, to, distance, "向" + heading + "行驶" + metres(distance) + "，到达终点"));
        } else {
            LatLng middle = new LatLng((from.latitude + to.latitude) / 2, (from.longitude + to.longitude) / 2);
            int first = distance / 2;
            line.steps.add(drivingStep(from, middle, first, "从起点向" + heading + "行驶" + metres(first)));
            line.steps.add(drivingStep(middle, to, distance - first, "继续向" + heading + "行驶" + metres(distance - first) + "，到达终点"));
        }
        for (DrivingRouteLine.DrivingStep step : line.steps) {
            line.duration += step.duration;
        }
        return line;
    }

    private static DrivingRouteLine.DrivingStep drivingStep(LatLng from, LatLng to, int distance, String instructions) {
        DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
        step.instructions = instructions;
        step.distance = distance;
        step.duration = (int) Math.round(distance / DRIVING_SPEED);
        step.wayPoints.add(from);
        step.wayPoints.add(to);
        return step;
    }

    /**
     * Walked when shorter than WALK_ONLY; otherwise one bus group that stops short of the end and a
     * walked group for the rest (a tenth of the trip, at most 300 m).
     */
    private static MassTransitRouteLine transitLine(PlanNode fromNode, PlanNode toNode) {
        LatLng from = fromNode.getLocation();
        LatLng to = toNode.getLocation();
        int distance = (int) Math.round(LatLng.distance(from, to));
        String heading = heading(from, to);
        MassTransitRouteLine line = new MassTransitRouteLine();
        line.distance = distance;
        line.starting = new RouteNode(from, fromNode.getName());
        line.terminal = new RouteNode(to, toNode.getName());
        if (distance < WALK_ONLY) {
            line.newSteps.add(group(transitStep(from, to, distance, null, "向" + heading + "步行" + metres(distance) + "，到达终点")));
        } else {
            // For example, a 5000 m trip walks min(300, 500) = 300 m and rides 4700 m. The bus
            // step takes 4700 / 5.56 = 846 s plus the 300 s wait, which is 1146 s. The walk takes
            // 250 s, so the line lasts 1396 s.
            int walk = Math.min(300, distance / 10);
            int ride = distance - walk;
            double f = ride / (double) distance;
            LatLng stop = new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f);
            TransitStep bus = transitStep(from, stop, ride, new BusInfo(BUS_NAME),
                    "乘坐" + BUS_NAME + "向" + heading + "行驶" + metres(ride) + "，到站下车");
            bus.duration += BUS_WAIT;
            line.newSteps.add(group(bus));
            line.newSteps.add(group(transitStep(stop, to, walk, null, "步行" + metres(walk) + "，到达终点")));
        }
        for (List<TransitStep> steps : line.newSteps) {
            for (TransitStep step : steps) {
                line.duration += step.duration;
            }
        }
        return line;
    }

    private static List<TransitStep> group(TransitStep step) {
        List<TransitStep> steps = new ArrayList<>();
        steps.add(step);
        return steps;
    }

    private static TransitStep transitStep(LatLng from, LatLng to, int distance, BusInfo busInfo, String instructions) {
        TransitStep step = new TransitStep();
        step.instructions = instructions;
        step.distance = distance;
        step.duration = (int) Math.round(distance / (busInfo == null ? WALKING_SPEED : BUS_SPEED));
        step.busInfo = busInfo;
        step.wayPoints.add(from);
        step.wayPoints.add(to);
        return step;
    }

    private static String metres(int distance) {
        return distance >= 1000 ? String.format(Locale.US, "%.1f公里", distance / 1000.0) : distance + "米";
    }

    /**
     * One of eight compass directions from one point to another.
     */
    private static String heading(LatLng from, LatLng to) {
        double north = to.latitude - from.latitude;
        double east = (to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
        double angle = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
        String[] names = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
        return names[(int) Math.round(angle / 45) % 8];
    }
}
