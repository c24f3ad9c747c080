/*
 * Runs one ride from start to end through the real MainActivity and checks that the server stores
 * it. The test signs up on TestServer, registers and binds the fake bike through DeviceRepository,
 * connects it, and opens the ride tab from the home screen. After one location fix, it presses
 * btn_go twice. The server's private rides list, read by reflection, must first gain a record with
 * rideStatus "1"; after the second press the same record must have rideStatus "0" and a non-empty
 * endDate. The riding time must run from 00:00:0x back to "--". waitFor adds the latest toast to
 * any timeout message, to show what the app reported.
 */
package com.obmerix.map;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.obmerix.commonui.data.DeviceRepository;
import com.obmerix.commonui.home.MainActivity;
import com.obmerix.commonutils.network.OnResultListener;
import com.obmerix.commonutils.network.SessionTest;
import com.obmerix.commonutils.network.bean.BindResult;
import com.obmerix.commonutils.utils.DeviceManager;
import com.obmerix.commonutils.utils.Kit;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.map.standin.FakeMap;
import com.obmerix.map.standin.ShadowMapView;
import com.obmerix.server.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import bike.FakeBike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride tab of the real home screen: a ride started and ended there is stored on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, FakeBike.Gatt.class})
public class RideUploadTest {
    // The controller is kept so tearDown can take the activity through pause, stop and destroy.
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        // screen stays null if the test fails before the activity is built.
        if (screen != null) screen.pause().stop().destroy();
        FakeBike.reset();
        DeviceManager.INSTANCE.destroy();
        // Sticky events remain on the default EventBus across tests unless they are removed here.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void rideStartedAndEndedOnTheRideTabIsUploadedAndShownAsTheLastRide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Kit.INSTANCE.init(app);
        TestServer.start();
        // nanoTime makes each sign-up address unique, so repeated runs against the same server do
        // not clash.
        SessionTest.signUpAndLogIn("ride" + System.nanoTime() + "@example.com");
        // The server must know the device before the bind request below can succeed.
        TestServer.get().addDevice(FakeBike.MAC, FakeBike.NAME);
        // A one-element array lets the anonymous listener hand its result back to the test method.
        Object[] bound = new Object[1];
        new DeviceRepository(app).bindDevice(FakeBike.MAC, "", "", FakeBike.NAME, new OnResultListener<BindResult>() {
            @Override
            public void onSuccess(BindResult data) {
                bound[0] = data;
            }

            @Override
            public void onError(int id, Throwable e) {
                throw new AssertionError("bind failed " + id);
            }
        });
        // Binding is asynchronous; the test goes on only once onSuccess has stored a result.
        waitFor(() -> bound[0] != null);
        FakeBike.install();
        SpUtils.INSTANCE.putNotSp("current_device_mac", FakeBike.MAC);
        DeviceManager.INSTANCE.connect(FakeBike.MAC, null, FakeBike.NAME, null);
        waitFor(() -> DeviceManager.INSTANCE.isConnect(FakeBike.MAC));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = screen.get();
        // Opening the ride tab creates the map, which is why the wait below watches FakeMap.last.
        home.findViewById(com.obmerix.commonui.R.id.vehicle_layout).performClick();
        waitFor(() -> FakeMap.last != null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        FakeBike.idleUntil(() -> FakeMap.last.myLocation != null);

        // A live reference to the server's list, so the later waits see rides added after this
        // line.
        List<Map<String, Object>> rides = ReflectionHelpers.getField(TestServer.get(), "rides");
        home.findViewById(R.id.btn_go).performClick();
        // Only the newest record is checked, since the list may hold earlier rides.
        waitFor(() -> !rides.isEmpty() && "1".equals(rides.get(rides.size() - 1).get("rideStatus")));
        // The pattern accepts 00:00:00 to 00:00:09, so the ride timer must show within its first
        // ten seconds.
        waitFor(() -> text(home, R.id.tv_riding_time).matches("00:00:0\\d"));

        home.findViewById(R.id.btn_go).performClick();
        // The record is captured once, so the next wait watches this ride and not a new one.
        Map<String, Object> ride = rides.get(rides.size() - 1);
        waitFor(() -> "0".equals(ride.get("rideStatus")));
        assertTrue(!((String) ride.get("endDate")).isEmpty());
        // "--" is what the riding time shows once the ride has ended.
        waitFor(() -> text(home, R.id.tv_riding_time).equals("--"));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // FakeBike.idleUntil returns false on timeout; the last toast text goes into the failure
        // message.
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), FakeBike.idleUntil(condition));
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
