/*
 * Drives the bike-only settings screens as a rider would. The checks then look at what FakeBike
 * received and at the preferences the app stored. Each test starts a scene with SetScene.connected
 * or SetScene.ready, and the After method ends it. A test that moves to another device calls
 * SetScene.end before the next connected, so one scene is closed before the next opens. Bike state
 * is awaited through asserted FakeBike.idleUntil calls, and the list dialogs are driven through
 * listDialog and pick.
 */
package com.obmerix.commonui.set;

import static com.obmerix.commonui.Screens.click;
import static com.obmerix.commonui.Screens.clickRow;
import static com.obmerix.commonui.Screens.event;
import static com.obmerix.commonui.Screens.next;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.started;
import static com.obmerix.commonui.Screens.tap;
import static com.obmerix.commonui.Screens.text;
import static com.obmerix.commonui.Screens.touch;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmerix.commonui.R;
import com.obmerix.commonui.data.DeviceRepository;
import com.obmerix.commonutils.dialog.TextListDialog;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.commonutils.view.GuideWebActivity;
import com.soltavex.support.ble.protocol.bike.BLCommandID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import bike.FakeBike;

/** The settings that only the bike hears: driven as a rider would, checked by what the bike stand-in received. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeBike.Gatt.class)
public class BikeSettingsJobsTest {
    @After
    public void end() {
        SetScene.end();
    }

    /** On the shifter-direction screen: the downward side, its plus button, confirm. */
    private static void confirmPlusOnTheDownwardSide(Activity screen) {
        // iv_right selects the downward side, and iv_plus raises its value before the confirm.
        click(screen, R.id.iv_right);
        click(screen, R.id.iv_plus);
        click(screen, R.id.btn_confirm);
    }

    @Test
    public void shifterDirectionIsSentToTheBike() {
        SetScene.connected("LF_GEARS", "OMNI GEARS");
        FakeBike bike = FakeBike.get();
        confirmPlusOnTheDownwardSide(open(FreeSettingActivity.class));
        // The bike must report finger order 1, and "keyswitch" must be stored as "1".
        assertTrue(FakeBike.idleUntil(() -> bike.getFingerOrder() == 1 && "1".equals(SpUtils.INSTANCE.getStringNotSp("keyswitch"))));
    }

    @Test
    public void shifterScreensOutliveARotation() {
        SetScene.connected("LF_GEARS", "OMNI GEARS");
        // The activity is recreated before any click, so the clicks reach the rebuilt instance
        // returned by get().
        confirmPlusOnTheDownwardSide(Robolectric.buildActivity(FreeSettingActivity.class).setup().recreate().get());
        assertTrue(FakeBike.idleUntil(() -> FakeBike.get().getFingerOrder() == 1));
        SetScene.end();
        SetScene.connected("EDS TX", "EDS TX");
        // The TX and OX2.0 screens are only required to survive recreation; nothing is clicked on
        // them.
        Robolectric.buildActivity(FreeSettingTXActivity.class).setup().recreate();
        SetScene.end();
        SetScene.connected("EDS OX2.0", "EDS OX2.0");
        Robolectric.buildActivity(FreeSettingTXActivity.class).setup().recreate();
    }

    @Test
    public void buttonAssignmentIsSentForTxAndOx2() {
        SetScene.connected("EDS TX", "EDS TX");
        Activity screen = open(FreeSettingTXActivity.class);
        click(screen, R.id.iv_reduce);
        click(screen, R.id.iv_right);
        click(screen, R.id.iv_plus);
        click(screen, R.id.btn_confirm);
        assertTrue(FakeBike.idleUntil(() -> FakeBike.get().getFingerKeys()[0] == 2));
        // On TX, reduce, right and plus yield keys 2, 1, 3. Only the first three entries are
        // compared, and "213" is stored.
        assertArrayEquals(new int[]{2, 1, 3}, java.util.Arrays.copyOf(FakeBike.get().getFingerKeys(), 3));
        assertEquals("213", SpUtils.INSTANCE.getStringNotSp("keyswitch"));
        SetScene.end();

        SetScene.connected("EDS OX2.0", "EDS OX2.0");
        screen = open(FreeSettingTXActivity.class);
        click(screen, R.id.iv_reduce);
        click(screen, R.id.iv_right);
        click(screen, R.id.iv_plus);
        click(screen, R.id.btn_confirm);
        assertTrue(FakeBike.idleUntil(() -> FakeBike.get().getFingerKeys()[3] == 2));
        // On OX2.0, the same clicks fill a four-entry key array with 0, 1, 0, 2.
        assertArrayEquals(new int[]{0, 1, 0, 2}, FakeBike.get().getFingerKeys());
    }

    @Test
    public void thresholdIsSetPerDerailleur() {
        SetScene.connected("EDS TX", "EDS TX");
        Activity threshold = open(ThresholdSettingActivity.class);
        // Opening the threshold screen first starts a guide web page, which started takes.
        started(GuideWebActivity.class);
        click(threshold, R.id.bth_road_bike_front);
        click(threshold, R.id.fl_plus);
        click(threshold, R.id.fl_plus);
        // Two plus presses on the front derailleur end with front protect at 3 and rear protect at
        // 1, and 3 is stored as the head threshold.
        click(threshold, R.id.btn_confirm);
        assertTrue(FakeBike.idleUntil(threshold::isFinishing));
        assertEquals(3, FakeBike.get().getFrontProtect());
        assertEquals(1, FakeBike.get().getProtect());
        assertEquals(3, SpUtils.INSTANCE.getIntNotSp("current_head_threshold"));
    }

    @Test
    public void calibrationFineTunesWhileHeldAndLifts() {
        SetScene.connected("EDS TX", "EDS TX");
        FakeBike bike = FakeBike.get();
        Activity screen = open(InitialCalibrationActivity.class);
        // Waits until the device info preference has been stored before touching the calibration
        // controls.
        waitFor(() -> SpUtils.INSTANCE.getStringSp(SpUtils.INSTANCE.GET_SP_DEVICE_ALL_INFO()) != null);
        View left = screen.findViewById(R.id.left_layout);
        touch(left, MotionEvent.ACTION_DOWN);
        // While the left control is held down, the gear value at index 1 must rise above 100;
        // ACTION_UP then releases it.
        assertTrue(FakeBike.idleUntil(() -> bike.getGearValue(1) > 100));
        touch(left, MotionEvent.ACTION_UP);
        tap(screen.findViewById(R.id.plus_layout));
        // A tap on plus moves the rear gear to 2.
        assertTrue(FakeBike.idleUntil(() -> bike.getRearGear() == 2));
        // reduce acts from the gear the screen holds: wait until the bike's answer reached it
        assertTrue(FakeBike.idleUntil(() -> "02".equals(text(screen, R.id.tv_number))));
        tap(screen.findViewById(R.id.reduce_layout));
        assertTrue(FakeBike.idleUntil(() -> bike.getRearGear() == 1));
    }

    @Test
    public void slidingSwitchesTheDeviceOff() {
        SetScene.connected("EDS TX", "EDS TX");
        Activity screen = open(DeviceCloseActivity.class);
        View slider = screen.findViewById(R.id.slideToggleView);
        // A press at x 1, then a move and release at the full width, slide the toggle across. This
        // sends a SHUTDOWN payload and shows the success view.
        slider.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
        slider.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, slider.getWidth()));
        slider.dispatchTouchEvent(event(MotionEvent.ACTION_UP, slider.getWidth()));
        assertTrue(FakeBike.idleUntil(() -> FakeBike.get().lastPayload(BLCommandID.SHUTDOWN) != null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shut_down_successfully).getVisibility());
    }

    @Test
    public void flywheelBrandFromTheServerThenSpeedCountToTheBikeAndGearsReadAgain() {
        SetScene.ready("EDS TX");
        FakeBike bike = FakeBike.get();
        Activity screen = open(ReplaceFlywheelActivity.class);
        started(GuideWebActivity.class);
        click(screen, R.id.suitable_flywheel_brand_layout);
        // Row 2 of the brand list stores "SunRace" as the device remark, and the bike then reports
        // 12 total gears.
        pick(listDialog(R.string.transmission_settings_replace_flywheel_lf_fl_pp), 2);
        DeviceRepository repository = new DeviceRepository(RuntimeEnvironment.getApplication());
        waitFor(() -> "SunRace".equals(SetScene.current(repository).getRemarks()));
        assertTrue(FakeBike.idleUntil(() -> bike.getTotalGear() == 12));
        click(screen, R.id.flywheel_speed_layout);
        Dialog speeds = listDialog(R.string.transmission_settings_replace_flywheel_lf_fl_sb);
        // The speed list has six rows; row 4 selects 11 speeds.
        assertEquals(6, ((RecyclerView) speeds.findViewById(R.id.text_list)).getAdapter().getItemCount());
        pick(speeds, 4);
        assertTrue(FakeBike.idleUntil(() -> "11".equals(SpUtils.INSTANCE.getStringSp("tem_total_cnt"))
                && SpUtils.INSTANCE.getStringSp(SpUtils.INSTANCE.GET_SP_DEVICE_ALL_INFO()).contains(",H_GEA[11]:1100,Q_NUM:")));
        assertEquals(11, bike.getTotalGear());
        // The last GEAR_VALUES_INFO payload must equal exactly these three bytes.
        assertArrayEquals(new byte[]{2, 8, 6}, bike.lastPayload(BLCommandID.GEAR_VALUES_INFO));
        assertEquals("11S", text(screen, R.id.tv_speed));
        click(screen, R.id.optional_gear_ratio_layout);
        pick(listDialog(R.string.transmission_settings_replace_flywheel_lf_fl_option), 2);
        // Row 2 of the gear-ratio list stores and shows "3".
        assertEquals("3", SpUtils.INSTANCE.getStringNotSp("sp_ratio"));
        assertEquals("3", text(screen, R.id.tv_ratio));
    }

    /** Waits until the list dialog with this title is the only one open (no loading dialog over it). */
    private static Dialog listDialog(int title) {
        String text = RuntimeEnvironment.getApplication().getString(title);
        Dialog[] open = new Dialog[1];
        waitFor(() -> {
            // Only dialogs still showing are counted, collected in a set so a dialog listed twice
            // counts once. Exactly one must remain, so a loading dialog on top keeps the wait
            // going.
            Set<Dialog> shown = new HashSet<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
            open[0] = shown.size() == 1 ? shown.iterator().next() : null;
            return open[0] instanceof TextListDialog
                    && text.equals(((TextView) open[0].findViewById(R.id.title_tv)).getText().toString());
        });
        return open[0];
    }

    private static void pick(Dialog list, int row) {
        clickRow(list.findViewById(R.id.text_list), row);
        // View.performClick returns true only when a click listener is attached, so this also
        // fails if the confirm button has none.
        assertTrue(list.findViewById(R.id.btn_confirm).performClick());
    }
}
