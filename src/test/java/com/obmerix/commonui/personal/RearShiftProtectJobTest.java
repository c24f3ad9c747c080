/*
 * Checks that RearShiftProtectActivity switches rear-shift protection on the bike emulated by
 * FakeBike. Before each test, FakeBike.install sets the bike up and a sticky DeviceListEvent
 * announces a single device carrying the bike's MAC and name; after each test, FakeBike.reset
 * clears it. The test waits for the screen's BACK_SETTING exchange, then flips the switch twice
 * and waits each time for the bike's protect value to change.
 */
package com.obmerix.commonui.personal;

import static com.obmerix.commonui.Screens.click;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmerix.commonui.R;
import com.obmerix.commonutils.event.DeviceListEvent;
import com.obmerix.commonutils.network.bean.DeviceBean;
import com.obmerix.commonutils.network.bean.DeviceListResult;
import com.obmerix.commonutils.utils.BusUtils;
import com.soltavex.support.ble.protocol.bike.BLCommandID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import bike.FakeBike;

/** Rear-shift protection, sent to the bike stand-in over the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeBike.Gatt.class, FakeBike.Adapter.class})
public class RearShiftProtectJobTest {
    private FakeBike bike;

    @Before
    public void currentDevice() {
        bike = FakeBike.install();
        DeviceBean device = new DeviceBean();
        device.setId("1");
        device.setMac(FakeBike.MAC);
        device.setTypeKey(FakeBike.NAME);
        ArrayList<DeviceBean> list = new ArrayList<>();
        list.add(device);
        // The event is posted sticky, so the screen opened later in the test still receives it.
        BusUtils.INSTANCE.postSticky(new DeviceListEvent(0, new DeviceListResult(device, list)));
    }

    @After
    public void tearDown() {
        FakeBike.reset();
    }

    @Test
    public void rearShiftProtectionOnAndOff() {
        RearShiftProtectActivity protect = open(RearShiftProtectActivity.class);
        waitFor(() -> bike.lastPayload(BLCommandID.BACK_SETTING) != null);
        // After the BACK_SETTING payload arrives, 300 ms of main-looper time is run so delayed
        // work from that exchange finishes before the current value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int before = bike.getProtect();
        click(protect, R.id.activity_rear_shift_protect_iv);
        // Only zero against non-zero is compared, so any non-zero protect value counts as on.
        waitFor(() -> (bike.getProtect() != 0) != (before != 0));
        int after = bike.getProtect();
        click(protect, R.id.activity_rear_shift_protect_iv);
        waitFor(() -> (bike.getProtect() != 0) != (after != 0));
    }
}
