/*
 * Robolectric tests of MapFragment, the ride tab, run against a FakeBike connected through
 * DeviceManager and a map recorded in FakeMap.last. openRideTab seeds what the tab reads at start:
 * a connected bike at rear gear 5, SpUtils values for the current MAC and battery, a sticky
 * DeviceListEvent and location permissions. It then adds the tab to a bare FragmentActivity and
 * feeds it one GPS fix. Each test then posts bus events, clicks views or searches a place, and
 * asserts on the tab's text views, FakeMap's markers and polylines, or the activity the tab
 * starts. The screen field and the static singletons are shared between calls, so tearDown resets
 * the static ones after every test.
 */
package com.obmerix.map;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obmerix.commonutils.event.CommonEvent;
import com.obmerix.commonutils.event.DeviceEvent;
import com.obmerix.commonutils.event.DeviceListEvent;
import com.obmerix.commonutils.network.bean.DeviceBean;
import com.obmerix.commonutils.network.bean.DeviceListResult;
import com.obmerix.commonutils.network.bean.DeviceRideData;
import com.obmerix.commonutils.utils.BusUtils;
import com.obmerix.commonutils.utils.Configuration;
import com.obmerix.commonutils.utils.DeviceManager;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.map.standin.FakeMap;
import com.obmerix.map.standin.ShadowMapView;
import com.obmerix.server.TestServer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import bike.FakeBike;

import static com.obmerix.commonui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, FakeBike.Gatt.class})
public class RideTabTest {

    // Host activity that openRideTab creates; searchAndPick and the navigation check read started
    // intents from it, so openRideTab must run first.
    private FragmentActivity screen;

    // Clears static state that would otherwise leak into the next test: the fake bike, the
    // DeviceManager singleton, and DEVICE_FRONT_TOTAL, which one test sets to 6.
    @After
    public void tearDown() {
        FakeBike.reset();
        DeviceManager.INSTANCE.destroy();
        Configuration.DEVICE_FRONT_TOTAL = 0;
    }

    /** The ride tab of a connected bike (rear gear 5, battery 80 as the home page stores it), after one location fix. */
    private MapFragment openRideTab(DeviceBean device) {
        Application app = RuntimeEnvironment.getApplication();
        // Rear gear 5 is the value that the wait on tv_gear below expects to see.
        FakeBike.install().setRearGear(5);
        device.setMac(FakeBike.MAC);
        device.setTypeKey(FakeBike.NAME);
        DeviceManager.INSTANCE.connect(FakeBike.MAC, null, FakeBike.NAME, null);
        // The connection is asynchronous; the assertion fails the setup if the bike never reports
        // as connected.
        assertTrue(FakeBike.idleUntil(() -> DeviceManager.INSTANCE.isConnect(FakeBike.MAC)));
        // what the home page keeps for the ride tab: the current bike, its battery reading
        SpUtils.INSTANCE.putNotSp("current_device_mac", FakeBike.MAC);
        SpUtils.INSTANCE.putNotSp("sp_current_gear_battery", "80");
        // Posted as a sticky event because the tab that reads it is only created further down.
        BusUtils.INSTANCE.postSticky(new DeviceListEvent(0, new DeviceListResult(device, new ArrayList<>())));
        // Granted before the fragment is added, so the tab can ask for location updates when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        screen = Robolectric.setupActivity(FragmentActivity.class);
        MapFragment tab = new MapFragment();
        // commitNow adds the fragment synchronously, so requireView works straight after.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Waits until the map is ready (FakeMap.last set) and the gear view shows the bike's rear
        // gear 5.
        assertTrue(FakeBike.idleUntil(() -> FakeMap.last != null && text(tab, R.id.tv_gear).equals("5")));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setAccuracy(5f);
        // Delivers the fix at 22.5431, 114.0579 with 5 m accuracy to the location listeners the
        // tab registered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The result is not asserted here; callers check the position themselves.
        FakeBike.idleUntil(() -> FakeMap.last.myLocation != null);
        return tab;
    }

    @Test
    public void rideTabShowsLocationSpeedBatteryGearAndShiftsLeft() throws Exception {
        DeviceBean device = new DeviceBean();
        MapFragment tab = openRideTab(device);
        // The fix appears both as the map's own location and as the camera target.
        assertEquals(22.5431, FakeMap.last.myLocation.getLatitude(), 1e-9);
        assertEquals(114.0579, FakeMap.last.cameraTarget.longitude, 1e-9);

        // the ride figures as the home page posts them
        BusUtils.INSTANCE.postSticky(new CommonEvent(CommonEvent.DEVICE_RIDE_DATA,
                new DeviceRideData("00:10:00", "80", "18.5", "1.20", "100", "12", "1", device)));
        // Ride data reaches the views asynchronously, so the test waits for the speed before
        // reading the other views.
        FakeBike.idleUntil(() -> text(tab, R.id.speed_tv).equals("18.5"));
        assertEquals("18.5", text(tab, R.id.speed_tv));
        assertEquals("80%", text(tab, R.id.tv_battery));
        // The stored battery "80" shows both as "80%" text and as progress 80 on the battery bar.
        assertEquals(80, ((ProgressBar) tab.requireView().findViewById(R.id.battery_view)).getProgress());
        // For this state (rear battery 80, no front battery stored) the remaining-shift tip must
        // read 15200.
        assertEquals(tab.getString(R.string.riding_riding_data_ride_change_gear_tp, "15200"), text(tab, R.id.tv_remaining_times));
        Field value = MeterLayout.MeterView.class.getDeclaredField("currentData");
        value.setAccessible(true);
        // currentData is private, so it is read by reflection; the expected value 19 / 1.24 is
        // about 15.3226, checked to within 0.001.
        assertEquals(19 / 1.24, (Float) value.get(((MeterLayout) tab.requireView().findViewById(R.id.meter_layout)).meterView), 1e-3);

        // the front derailleur (six positions, as the home page reads them from the bike) shifts down and up again
        Configuration.DEVICE_FRONT_TOTAL = 6;
        // After the switch to the front derailleur the gear view must show 2; the waits below fail
        // the test if the bike's reply never updates the view.
        tab.requireView().findViewById(R.id.bth_road_bike_front).performClick();
        assertTrue(FakeBike.idleUntil(() -> text(tab, R.id.tv_gear).equals("2")));
        // iv_reduce takes the front gear from 2 to 1, and iv_add brings it back to 2.
        tap(tab.requireView().findViewById(R.id.iv_reduce));
        assertTrue(FakeBike.idleUntil(() -> text(tab, R.id.tv_gear).equals("1")));
        tap(tab.requireView().findViewById(R.id.iv_add));
        assertTrue(FakeBike.idleUntil(() -> text(tab, R.id.tv_gear).equals("2")));
    }

    @Test
    public void searchedPlaceGetsAWalkingRouteThatAMapsAppTakesOver() {
        TestServer.start();
        MapFragment tab = openRideTab(new DeviceBean());
        Address park = new Address(Locale.US);
        park.setFeatureName("City Park");
        park.setAddressLine(0, "1 Park Road");
        // The place lies at 22.56, 114.07, so the route runs north-east of the fix.
        park.setLatitude(22.56);
        park.setLongitude(114.07);
        searchAndPick(tab, park, "park");

        // A non-empty time view marks that the route has been drawn.
        assertTrue(FakeBike.idleUntil(() -> !text(tab, R.id.time_tv).isEmpty()));
        // The target name shows the address line, not the feature name "City Park".
        assertEquals("1 Park Road", text(tab, R.id.target_location_name));
        // The failure message is the shown text, which makes a wrong format visible.
        assertTrue(text(tab, R.id.distance_tv), text(tab, R.id.distance_tv).matches("Distance: \\d+\\.\\d+km"));
        List<LatLng> line = FakeMap.last.polylines.get(0).getPoints();
        // The route's first point is the fix latitude 22.5431, and its last point has the place's
        // longitude 114.07.
        assertEquals(22.5431, line.get(0).latitude, 1e-5);
        assertEquals(114.07, line.get(line.size() - 1).longitude, 1e-5);

        // Creates the maps app's data folder on Robolectric's external storage before the click,
        // then expects the navigation intent to target that package.
        new File(Environment.getExternalStorageDirectory(), "Android/data/com.google.android.apps.maps").mkdirs();
        tab.requireView().findViewById(R.id.map_rute_img).performClick();
        Intent nav = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", nav.getPackage());
        // The destination is the picked place, and mode=w asks for a walking route.
        assertEquals("google.navigation:q=22.56,114.07&mode=w", nav.getData().toString());
    }

    /** Opens the place search from the tab, types the query and picks the one place the geocoder gives. */
    private void searchAndPick(MapFragment tab, Address place, String query) {
        tab.requireView().findViewById(R.id.iv_search).performClick();
        // Takes the search intent the tab started for a result; the same intent is needed again
        // when the result is delivered.
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        // The Geocoder is private, so it is read by reflection; its shadow is given the one
        // address the lookup is to return.
        shadowOf((Geocoder) ReflectionHelpers.getField(places, "geocoder")).setFromLocation(Collections.singletonList(place));
        // Relies on the search screen's view order: child 0 is the query field, 1 the search
        // button, 2 the list of results.
        ViewGroup form = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(query);
        // Runs the lookup; on SDK 33 and up its results arrive through runOnUiThread before the
        // row is clicked.
        form.getChildAt(1).performClick();
        ((ViewGroup) form.getChildAt(2)).getChildAt(0).performClick();
        // Returns the picked place to the host activity as the result of the original request,
        // which is how the tab receives it.
        shadowOf(screen).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }

    @Test
    public void searchedPlaceSouthAndWestOfGreenwichGetsARouteToo() {
        TestServer.start();
        MapFragment tab = openRideTab(new DeviceBean());
        Location rio = new Location(LocationManager.GPS_PROVIDER);
        rio.setLatitude(-22.9068);
        rio.setLongitude(-43.1729);
        rio.setAccuracy(5f);
        // A second fix at -22.9068, -43.1729 replaces the first; both coordinates are negative, to
        // test a route where latitude and longitude are below zero.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(rio);
        // Waits for the negative latitude, so the route below starts from the new fix and not the
        // old one.
        FakeBike.idleUntil(() -> FakeMap.last.myLocation.getLatitude() < 0);
        Address beach = new Address(Locale.US);
        beach.setAddressLine(0, "Copacabana Beach");
        beach.setLatitude(-22.97);
        beach.setLongitude(-43.18);
        searchAndPick(tab, beach, "beach");

        assertTrue(FakeBike.idleUntil(() -> !text(tab, R.id.time_tv).isEmpty()));
        // This address has no feature name, so the address line is what the name field carries.
        assertEquals("Copacabana Beach", text(tab, R.id.target_location_name));
        List<LatLng> line = FakeMap.last.polylines.get(0).getPoints();
        // The last route point keeps the negative longitude -43.18.
        assertEquals(-43.18, line.get(line.size() - 1).longitude, 1e-5);
    }

    @Test
    public void shiftsLeftAfterAnotherDaysFrontEstimateIsReadBackAsANumber() {
        MapFragment tab = openRideTab(new DeviceBean());
        // yesterday's count: the front estimate starts a new day and clears the rear's saved count
        SpUtils.INSTANCE.putNotSp(SpUtils.INSTANCE.SP_REMAINING_GEAR_TIME(), String.valueOf(System.currentTimeMillis() - 86_400_000L));
        // A front battery of 50 is stored before the switch, so the front estimate has a value to
        // work from.
        SpUtils.INSTANCE.putNotSp("sp_current_gear_battery_head", "50");
        tab.requireView().findViewById(R.id.bth_road_bike_front).performClick();
        // the bike drops out and comes back with a nearly empty rear battery
        BusUtils.INSTANCE.post(new DeviceEvent(FakeBike.MAC, DeviceEvent.STATUS_DISCONNECTED));
        SpUtils.INSTANCE.putNotSp("sp_current_gear_battery", "3");
        BusUtils.INSTANCE.postSticky(new CommonEvent(CommonEvent.DEVICE_CONNECT_SUCCESS, null));
        // Waits for "3%" so the recomputation has run before the tip is read.
        FakeBike.idleUntil(() -> text(tab, R.id.tv_battery).equals("3%"));

        // With the rear battery at 3 after a day change, the remaining-shift tip must read 0.
        assertEquals(tab.getString(R.string.riding_riding_data_ride_change_gear_tp, "0"), text(tab, R.id.tv_remaining_times));
    }

    private static String text(MapFragment tab, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) tab.requireView().findViewById(id)).getText().toString();
    }
}
