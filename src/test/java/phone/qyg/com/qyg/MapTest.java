/*
 * Robolectric tests that drive the app's map screens through a fixed visitor position. They cover
 * the culture map tab's markers, name and type search, transit and driving routes, picking a start
 * place, handing a route to an installed map app, and the places around a venue. They also check
 * that locating, compass listeners and map overlays are released when screens stop or are
 * destroyed. Each test finds markers by reading the BaiduMap overlays and reaches rows by forcing
 * a RecyclerView layout. Private fields are read by reflection, and other activities are started
 * from the intents captured by Robolectric's application shadow.
 */
package phone.qyg.com.qyg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.utils.OpenLocalMapUtil;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.sug.SuggestionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import phone.qyg.com.qyg.activity.FindAddressActivity;
import phone.qyg.com.qyg.activity.FintnessLineMapActivity;
import phone.qyg.com.qyg.activity.VenuesDetailActivity;
import phone.qyg.com.qyg.activity.VenuesListActivity;
import phone.qyg.com.qyg.activity.baidu.LineActivity;
import phone.qyg.com.qyg.activity.baidu.MapActivity;
import phone.qyg.com.qyg.activity.baidu.PeripheryActivity;
import phone.qyg.com.qyg.model.MapItem;
import phone.qyg.com.qyg.model.VenueDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The activity each test starts from; setUp fills it, and the icon test replaces it with one
     * built by its own controller so it can take it through pause, stop and restart.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // Set before startMain so the location client reports this fixed position; the last test
        // expects latitude 40.844 back from it.
        System.setProperty(LocationClient.PROPERTY_LATITUDE, "40.8440");
        System.setProperty(LocationClient.PROPERTY_LONGITUDE, "111.7540");
        main = Server.startMain();
    }

    @Test
    public void cultureMapShowsNearbyPlacesSearchesByNameAndOpensAVenue() throws Exception {
        final View tab = openMapTab();
        final BaiduMap map = ((MapView) tab.findViewById(R.id.bmapView)).getMap();
        List<Marker> markers = waitForMarkers(map, 0);
        // Keeps the unfiltered marker count; the name search below must return more than one
        // marker but fewer than this.
        final int all = markers.size();
        assertTrue(all > 6);
        assertEquals("惠民电影周·露天放映", item(markers.get(0)).title);
        // Tapping a marker fills the detail panel with its title, state and distance; tapping the
        // map at the same point hides the panel again.
        map.clickMarker(markers.get(0));
        assertTrue(Server.visibleTexts(tab).containsAll(java.util.Arrays.asList("惠民电影周·露天放映", "报名中", "84m")));
        map.clickMap(markers.get(0).getPosition());
        assertEquals(View.GONE, tab.findViewById(R.id.home_map_detail_layout).getVisibility());

        // A second tap on a marker after the panel was closed must show the panel again, this time
        // with the venue's opening hours.
        map.clickMarker(markerOf(map, "市群众艺术馆"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.home_map_detail_layout).getVisibility());
        assertTrue(Server.visibleTexts(tab).contains("09:00-17:00（周一闭馆）"));

        EditText edit = (EditText) tab.findViewById(R.id.find_edit);
        // An empty key must only toast a prompt and leave the markers unchanged.
        edit.setText("");
        Server.click(tab, R.id.find);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(main.getString(R.string.please_add_find_key)));

        edit.setText("图书馆");
        // The keyboard's search action runs the same search as the find button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Marker> l = markers(map);
                return l.size() > 1 && l.size() < all && "市图书馆".equals(item(l.get(0)).title);
            }
        });
        // the type picked applies to the next search, which keeps the name
        Server.click(tab, R.id.type_popu);
        // The type list opens in a popup window outside the tab's view tree, so it is reached
        // through the application shadow; clickRow idles the main looper so the choice is applied
        // before the next search.
        clickRow((RecyclerView) app().getLatestPopupWindow().getContentView().findViewById(R.id.recycler), "文化场馆");
        Server.click(tab, R.id.find);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return markers(map).size() == 1;
            }
        });
        assertEquals("文化场馆", ((TextView) tab.findViewById(R.id.type_view)).getText().toString());
        map.clickMarker(markers(map).get(0));
        // Tapping the bottom panel of the selected marker opens that venue's detail screen.
        Server.click(tab, R.id.bottom_detail_layout);
        VenuesDetailActivity detail = Server.openNext();
        Server.waitForText(detail, "电话：0471-2345678");
    }

    @Test
    public void aFreshMapTabPinsATypeWithoutIconAndLocatesOnlyWhileTheAppIsShown() throws Exception {
        // The orientation sensor is added before the activity is built, so the map tab has a
        // compass to listen to and the listener count below can be checked.
        ShadowSensorManager sensors = compass();
        // the server names no icon for activities
        Server.store().getJSONObject("constants").getJSONArray("bdMapIco").remove(1);
        // Clearing preferences makes this a first start; the activity gets its own controller
        // instead of Server.startMain so the test can drive its lifecycle.
        SharePrefUtil.clear();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        BaiduMap map = ((MapView) openMapTab().findViewById(R.id.bmapView)).getMap();
        List<Marker> markers = waitForMarkers(map, 0);
        for (Marker marker : markers) {
            assertNotNull(item(marker).title, marker.getIcon().getBitmap());
        }
        // Selecting one marker and then another swaps the first back to its normal icon, which
        // must still have a bitmap.
        map.clickMarker(markers.get(0));
        map.clickMarker(markerOf(map, "市群众艺术馆"));
        assertNotNull(markers.get(0).getIcon().getBitmap());

        // Index 3 matches the map tab's position in the pager; the client is private, so it is
        // read by reflection.
        LocationClient location = field(main.fragments[3], "mLocationClient");
        home.pause().stop();
        assertFalse(location.isStarted());
        assertEquals(Collections.emptyList(), sensors.getListeners());
        home.restart().resume();
        assertTrue(location.isStarted());
        assertEquals(1, sensors.getListeners().size());
        // Destroying the activity must remove every overlay from the tab's map.
        home.pause().stop().destroy();
        assertEquals(Collections.emptyList(), map.getOverlays());
    }

    @Test
    public void routeFromTheMapPanelListsTransitAndDrivingAndDrawsOne() throws Exception {
        View tab = openMapTab();
        BaiduMap map = ((MapView) tab.findViewById(R.id.bmapView)).getMap();
        waitForMarkers(map, 0);
        map.clickMarker(markerOf(map, "市群众艺术馆"));
        // This button in the detail panel opens the route screen for the selected venue.
        Server.click(tab, R.id.one_rela);
        final FintnessLineMapActivity lines = Server.openNext();
        // The route's end is shown as the venue's address.
        assertEquals("新城区文化路1号", ((TextView) lines.findViewById(R.id.termini)).getText().toString());
        RecyclerView transit = waitForRecycler(lines);
        row(transit, 0).performClick();
        // Kept as a controller rather than opened with Server.openNext, so the route screen can be
        // destroyed below.
        ActivityController<LineActivity> busScreen = launchNext();
        LineActivity bus = busScreen.get();
        final BaiduMap busMap = ((MapView) bus.findViewById(R.id.bmapView)).getMap();
        // The route counts as drawn once the map holds at least one polyline.
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(busMap, Polyline.class) > 0;
            }
        });
        assertTrue(((TextView) bus.findViewById(R.id.item_distance)).getText().toString().endsWith("公里"));
        // leaving the route frees its map
        busScreen.pause().stop().destroy();
        assertEquals(Collections.emptyList(), busMap.getOverlays());

        // The same recycler switches its rows to driving routes.
        Server.click(lines.getWindow().getDecorView(), R.id.two_key);
        final RecyclerView driving = (RecyclerView) lines.findViewById(R.id.recycler);
        assertTrue(Server.visibleTexts(row(driving, 0)).contains(lines.getString(R.string.short_time)));
        row(driving, 0).performClick();
        LineActivity line = Server.openNext();
        BaiduMap lineMap = ((MapView) line.findViewById(R.id.bmapView)).getMap();
        assertTrue(count(lineMap, Polyline.class) > 0);
        assertTrue(((TextView) line.findViewById(R.id.item_distance)).getText().toString().endsWith("公里"));
    }

    @Test
    public void pickedStartPlaceReplansAndADrivingRouteGoesToAnInstalledMapApp() throws Exception {
        // With only this package registered, the route handoff dialog must offer exactly one map
        // app.
        installPackage(OpenLocalMapUtil.BAIDU_MAP_PACKAGE);
        View tab = openMapTab();
        BaiduMap map = ((MapView) tab.findViewById(R.id.bmapView)).getMap();
        waitForMarkers(map, 0);
        map.clickMarker(markerOf(map, "市群众艺术馆"));
        Server.click(tab, R.id.one_rela);
        final FintnessLineMapActivity lines = Server.openNext();
        waitForRecycler(lines);

        // Tapping the start field starts the place picker for a result; the test builds the picker
        // from the captured intent.
        Server.click(lines.getWindow().getDecorView(), R.id.host);
        Intent pick = app().getNextStartedActivity();
        assertEquals(FindAddressActivity.class.getName(), pick.getComponent().getClassName());
        FindAddressActivity find = Robolectric.buildActivity(FindAddressActivity.class, pick).setup().get();
        ((TextView) find.findViewById(R.id.find_edit)).setText("火车站");
        RecyclerView suggestions = waitForRecycler(find);
        row(suggestions, 0).performClick();
        // Separately built activities do not pass results to each other, so the picker's result is
        // handed back by hand; idling the looper then lets the replanning run.
        Shadows.shadowOf(lines).receiveResult(pick, Shadows.shadowOf(find).getResultCode(), Shadows.shadowOf(find).getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("火车站", ((TextView) lines.findViewById(R.id.host)).getText().toString());
        // The chosen suggestion's coordinates, stored under "info", give the expected origin of
        // the handoff URI.
        SuggestionResult.SuggestionInfo station = Shadows.shadowOf(find).getResultIntent().getParcelableExtra("info");

        Server.click(lines.getWindow().getDecorView(), R.id.two_key);
        RecyclerView driving = (RecyclerView) lines.findViewById(R.id.recycler);
        int n = driving.getAdapter().getItemCount();
        // The last driving row's button opens a chooser dialog; adapterView searches the dialog's
        // views for its list.
        row(driving, n - 1).findViewById(R.id.local_host).performClick();
        android.widget.AdapterView<?> choices = adapterView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(1, choices.getAdapter().getCount());
        View baidu = choices.getAdapter().getView(0, null, choices);
        assertTrue(Server.visibleTexts(baidu).contains("百度地图"));
        choices.performItemClick(baidu, 0, choices.getAdapter().getItemId(0));
        Intent handoff = app().getNextStartedActivity();
        String uri = handoff.getData().toString();
        // the map app is sent from the picked place, as the routes are
        assertTrue(uri, uri.startsWith("baidumap://map/direction?origin=latlng:" + station.pt.latitude + ","
                + station.pt.longitude + "|name:" + Uri.encode("火车站"))
                && uri.contains("destination=latlng:40.8452,111.7561"));
    }

    @Test
    public void typedStartPlaceIsPlannedByNameInTheCity() throws Exception {
        View tab = openMapTab();
        BaiduMap map = ((MapView) tab.findViewById(R.id.bmapView)).getMap();
        waitForMarkers(map, 0);
        map.clickMarker(markerOf(map, "市群众艺术馆"));
        Server.click(tab, R.id.one_rela);
        FintnessLineMapActivity lines = Server.openNext();
        waitForRecycler(lines);

        Server.click(lines.getWindow().getDecorView(), R.id.host);
        Intent pick = app().getNextStartedActivity();
        FindAddressActivity find = Robolectric.buildActivity(FindAddressActivity.class, pick).setup().get();
        EditText edit = (EditText) find.findViewById(R.id.find_edit);
        edit.setText("");
        // An empty key leaves the picker open, while a typed name finishes it with that name as
        // the result.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(!find.isFinishing());
        edit.setText("人民公园");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(find.isFinishing());
        Shadows.shadowOf(lines).receiveResult(pick, Shadows.shadowOf(find).getResultCode(), Shadows.shadowOf(find).getResultIntent());
        assertEquals("人民公园", ((TextView) lines.findViewById(R.id.host)).getText().toString());
        // a place without coordinates goes to the route search by name; the stand-in finds no route for it
        Server.waitForToast(lines.getString(R.string.find_map_transit_empty));
        // so neither tab keeps the routes from the visitor's position
        View shown = lines.findViewById(R.id.linear);
        // The empty label is the only text in the list area, and it must stay so after switching
        // to driving and back to transit.
        assertEquals(Collections.singletonList("暂无数据"), Server.visibleTexts(shown));
        Server.click(lines.getWindow().getDecorView(), R.id.two_key);
        assertEquals(Collections.singletonList("暂无数据"), Server.visibleTexts(shown));
        Server.click(lines.getWindow().getDecorView(), R.id.one_key);
        assertEquals(Collections.singletonList("暂无数据"), Server.visibleTexts(shown));
    }

    @Test
    public void venueOnTheMapAndPlacesAroundIt() throws Exception {
        // The compass is added first, so both map screens register an orientation listener that
        // the end of the test can check is removed.
        ShadowSensorManager sensors = compass();
        // a group of three hot keywords: the grid fills the group's row with blank cells
        Server.store().getJSONObject("fitmap").getJSONArray("nearByService").getJSONObject(2).getJSONArray("content").remove(3);
        // This button on the main screen opens the venue list.
        Server.click(main.getWindow().getDecorView(), R.id.venue_more);
        VenuesListActivity list = Server.openNext();
        final RecyclerView venues = waitForRecycler(list);
        row(venues, 0).performClick();
        VenuesDetailActivity detail = Server.openNext();
        Server.waitForText(detail, "电话：0471-1234567");
        // Opens the venue's map screen, kept as a controller so it can be destroyed at the end.
        Server.click(detail.getWindow().getDecorView(), R.id.detail_map);
        ActivityController<MapActivity> mapScreen = launchNext();
        MapActivity mapActivity = mapScreen.get();
        // Idling lets the screen place its venue marker; it must be the single marker, at the
        // venue's latitude 40.8452.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        BaiduMap map = ((MapView) mapActivity.findViewById(R.id.bmapView)).getMap();
        List<Marker> markers = markers(map);
        assertEquals(1, markers.size());
        assertEquals(40.8452, markers.get(0).getPosition().latitude, 1e-6);

        // This button opens the place picker for places around the venue.
        Server.click(mapActivity.getWindow().getDecorView(), R.id.three_rela);
        FindAddressActivity find = Server.openNext();
        // the search key with nothing typed keeps the picker open
        ((TextView) find.findViewById(R.id.find_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(find.isFinishing());
        ActivityController<PeripheryActivity> aroundScreen = pickHotKeyword(find, "银行");
        PeripheryActivity periphery = aroundScreen.get();
        final BaiduMap around = ((MapView) periphery.findViewById(R.id.bmapView)).getMap();
        // Waits for at least two markers and taps the second; its info window must appear.
        around.clickMarker(waitForMarkers(around, 1).get(1));
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return around.getInfoWindow() != null;
            }
        });
        // leaving it stops locating and the compass, and frees its map
        aroundScreen.pause().stop().destroy();
        // These fields are private, so the field helper reads them after destroy.
        assertFalse(MapTest.<LocationClient>field(periphery, "mLocationClient").isStarted());
        assertFalse(sensors.hasListener(MapTest.<SensorEventListener>field(periphery, "myOrientationListener")));
        assertEquals(Collections.emptyList(), around.getOverlays());

        // or a place the suggestions offer for what is typed
        Server.click(mapActivity.getWindow().getDecorView(), R.id.three_rela);
        FindAddressActivity again = Server.openNext();
        ((TextView) again.findViewById(R.id.find_edit)).setText("图书馆");
        RecyclerView suggestions = waitForRecycler(again);
        row(suggestions, 0).performClick();
        // Choosing a suggestion opens the places screen straight away, without a hot keyword.
        PeripheryActivity bySuggestion = Server.openNext();
        final BaiduMap near = ((MapView) bySuggestion.findViewById(R.id.bmapView)).getMap();
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return markers(near).size() > 1;
            }
        });
        // Destroying the venue's map screen must also unregister its own orientation listener.
        mapScreen.pause().stop().destroy();
        assertFalse(sensors.hasListener(MapTest.<SensorEventListener>field(mapActivity, "myOrientationListener")));
    }

    @Test
    public void aPlaceWithoutCoordinatesIsShownAtTheVisitorWithRoutesAndPlacesAround() throws Exception {
        // Empty coordinates mark a place with no position; TransformController opens the map
        // screen with this venue.
        VenueDetail venue = new VenueDetail();
        venue.address = "各社区巡回";
        venue.latitude = "";
        venue.longitude = "";
        TransformController.transformControllerModel(main, MapActivity.class, venue);
        MapActivity map = Server.openNext();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Server.click(map.getWindow().getDecorView(), R.id.one_rela);
        FintnessLineMapActivity lines = Server.openNext();
        // The route screen still takes the address as its end.
        assertEquals("各社区巡回", ((TextView) lines.findViewById(R.id.termini)).getText().toString());
        Server.click(map.getWindow().getDecorView(), R.id.three_rela);
        PeripheryActivity around = pickHotKeyword(Server.<FindAddressActivity>openNext(), "银行").get();
        List<Marker> places = waitForMarkers(((MapView) around.findViewById(R.id.bmapView)).getMap(), 1);
        // The first marker sits at the visitor's latitude 40.844 from setUp, within 1e-5.
        assertEquals(40.844, places.get(0).getPosition().latitude, 1e-5);
    }

    // ---- helpers ----


    private static org.robolectric.shadows.ShadowApplication app() {
        // The application's shadow gives access to started intents and to the latest popup window.
        return Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** As Server.openNext, keeping the controller to take the screen through its lifecycle. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> launchNext() throws Exception {
        // Takes the next intent the app started, resolves its class by name, and creates, starts
        // and resumes that activity with it; the cast assumes the intent names a T.
        Intent intent = app().getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** A device with a compass: the orientation sensor that the map screens listen to. */
    private static ShadowSensorManager compass() {
        // The sensor manager's shadow starts with no sensors, so this registers an orientation
        // sensor and returns the shadow for listener checks.
        ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        return sensors;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Taps a keyword of the picker's hot grid and opens the places around. */
    private static ActivityController<PeripheryActivity> pickHotKeyword(FindAddressActivity find, String keyword) throws Exception {
        // Waits until the hot grid has an adapter, taps the title of the row showing the keyword,
        // then launches the screen that tap started.
        final RecyclerView hot = (RecyclerView) find.findViewById(R.id.hot_find_recycler);
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hot.getAdapter() != null;
            }
        });
        rowWithText(hot, keyword).findViewById(R.id.item_title).performClick();
        return launchNext();
    }

    /** Opens the map tab once the tab has its place types (from its own app-info fetch, as on a first start). */
    private View openMapTab() throws Exception {
        // The fragment's private type field stays null until its own app-info fetch completes;
        // only then is tab 3 tapped and the looper idled, and the fragment's view is returned.
        final java.lang.reflect.Field type = phone.qyg.com.qyg.fragment.MapFragment.class.getDeclaredField("type");
        type.setAccessible(true);
        for (final android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof phone.qyg.com.qyg.fragment.MapFragment) {
                Server.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return type.get(f) != null;
                    }
                });
                ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
                return f.getView();
            }
        }
        throw new AssertionError("no map tab");
    }

    /**
     * Returns the first marker whose item has this title, in overlay order, or fails the test.
     */
    private static Marker markerOf(BaiduMap map, String title) {
        for (Marker m : markers(map)) {
            if (title.equals(item(m).title)) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private static void clickRow(RecyclerView recycler, String text) {
        rowWithText(recycler, text).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each marker carries its MapItem in its extra info under "PARCELABLE_FITNESS".
     */
    private static MapItem item(Marker marker) {
        return marker.getExtraInfo().getParcelable("PARCELABLE_FITNESS");
    }

    /**
     * Keeps only the markers, in overlay order, so indexes such as get(0) follow the order they
     * were added.
     */
    private static List<Marker> markers(BaiduMap map) {
        List<Marker> l = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                l.add((Marker) o);
            }
        }
        return l;
    }

    /**
     * Counts overlays of the given class or its subclasses, such as polylines for a drawn route.
     */
    private static int count(BaiduMap map, Class<?> type) {
        int n = 0;
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o)) {
                n++;
            }
        }
        return n;
    }

    /**
     * more is an exclusive bound: 0 waits for at least one marker, 1 for at least two.
     */
    private static List<Marker> waitForMarkers(final BaiduMap map, final int more) throws Exception {
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return markers(map).size() > more;
            }
        });
        return markers(map);
    }

    /**
     * Waits until the screen's recycler exists with an adapter holding at least one item, then
     * looks it up again.
     */
    private static RecyclerView waitForRecycler(final Activity activity) throws Exception {
        Server.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView r = (RecyclerView) activity.findViewById(R.id.recycler);
                return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 0;
            }
        });
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    /**
     * Without a window nothing lays out the rows, so this forces a 480 by 4000 pixel layout; only
     * rows that fit in that height are created.
     */
    private static void layout(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
    }

    private static View row(RecyclerView recycler, int position) {
        layout(recycler);
        // Returns null when the position was not laid out.
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Searches only the rows created by the forced layout and fails with the recycler's visible
     * texts if none matches.
     */
    private static View rowWithText(RecyclerView recycler, String text) {
        layout(recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (Server.visibleTexts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + Server.visibleTexts(recycler));
    }

    /**
     * Depth-first search of the view tree; returns the first AdapterView found, or null when there
     * is none.
     */
    private static android.widget.AdapterView<?> adapterView(View view) {
        if (view instanceof android.widget.AdapterView) {
            return (android.widget.AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Registers a bare PackageInfo with the package manager's shadow, so checks for this package
     * find it installed.
     */
    private static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        Shadows.shadowOf(QXApplication.getContext().getPackageManager()).installPackage(info);
    }
}
