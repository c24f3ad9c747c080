/*
 * Hosts the transmission settings hub in a bare FragmentActivity and opens the debug menu,
 * checking that each row starts its own screen. Several settings screens are then checked by what
 * they write: use mode is read back from the server's listing of the bike, shift-switch and
 * fine-tune values from the fake bike's gear table. Input that is too long for a number, or that
 * has a fraction, must leave the bike unchanged. Every test but one logs in and binds a new bike
 * through SetScene.ready, and SetScene.end clears it after each test.
 */
package com.obmerix.commonui.set;

import static com.obmerix.commonui.Screens.click;
import static com.obmerix.commonui.Screens.clickRow;
import static com.obmerix.commonui.Screens.next;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.started;
import static com.obmerix.commonui.Screens.tap;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obmerix.commonui.R;
import com.obmerix.commonui.data.DeviceRepository;
import com.obmerix.commonui.personal.AccessoriesManagementActivity;
import com.obmerix.commonutils.network.bean.DeviceBean;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.commonutils.view.GuideWebActivity;
import com.obmerix.commonutils.view.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bike.FakeBike;

/** The settings hub and the screens that also use the server stand-in, checked by what the bike and the server received. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeBike.Gatt.class)
public class SettingsJobsTest {
    /**
     * Runs after every test so the connection, the fake bike and sticky events from one test do
     * not reach the next.
     */
    @After
    public void end() {
        SetScene.end();
    }

    @Test
    public void hubOpensEachRowAndPreferencesOpenTheirScreens() {
        // ready rather than connected, because the fault-list row passes on the server's id for
        // the bike.
        DeviceBean device = SetScene.ready("EDS TX");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist for the clicks below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TransmissionSetFragment()).commitNow();
        // Waits until the hub's server call has stored the account role before any row is tapped.
        waitFor(() -> "1".equals(SpUtils.INSTANCE.getStringNotSp("current_account_role")));
        click(host, R.id.fragment_transmission_set_help);
        // Each click is checked straight away, so a row that starts nothing or the wrong screen
        // fails at its own step.
        started(WebActivity.class);
        click(host, R.id.first_accessories_layout);
        started(AccessoriesManagementActivity.class);
        click(host, R.id.speed_mode_layout);
        started(VariableSpeedModeActivity.class);
        click(host, R.id.device_close_layout);
        started(DeviceCloseActivity.class);
        click(host, R.id.firmware_update_layout);
        started(FirmwareUpdateListActivity.class);
        click(host, R.id.after_sale_layout);
        started(WebActivity.class);
        click(host, R.id.fault_list_layout);
        // The fault list must receive the bound bike's server id as its lockId extra.
        assertEquals(device.getId(), started(FaultListActivity.class).getStringExtra("lockId"));
        click(host, R.id.fragment_transmission_set_preference);
        // Unlike started, which only yields the intent, next returns a running activity whose own
        // rows can be clicked.
        Activity preferences = next(UsePreferenceActivity.class);
        click(preferences, R.id.free_setting_layout);
        started(FreeSettingTXActivity.class);
        click(preferences, R.id.use_mode_layout);
        started(SetUseModeActivity.class);
    }

    @Test
    public void debugMenuOpensItsGuideAndItsScreens() {
        // No login or server is needed here, so the bike is only connected.
        SetScene.connected("EDS TX", "EDS TX");
        Activity menu = open(VariableSpeedModeActivity.class);
        // Opening the menu starts its guide page before any tap.
        started(GuideWebActivity.class);
        click(menu, R.id.threshold_set_layout);
        started(ThresholdSettingActivity.class);
        click(menu, R.id.activity_variable_speed_mode_init);
        started(InitialCalibrationActivity.class);
        click(menu, R.id.activity_variable_speed_mode_flywheel);
        started(ReplaceFlywheelActivity.class);
        click(menu, R.id.shift_switching_layout);
        started(ShiftSwitchActivity.class);
        click(menu, R.id.fine_tune_the_gear_layout);
        started(FineTuneGearActivity.class);
    }

    @Test
    public void useModeIsStoredOnTheServer() {
        SetScene.ready("EDS TX");
        Activity screen = open(SetUseModeActivity.class);
        DeviceRepository repository = new DeviceRepository(RuntimeEnvironment.getApplication());
        click(screen, R.id.use_mode_lock_ll);
        // Reads the bike back from the server's current list and waits until its share mode flips:
        // lock gives "0" and share gives "1".
        waitFor(() -> "0".equals(SetScene.current(repository).getShareMode()));
        click(screen, R.id.use_mode_share_ll);
        waitFor(() -> "1".equals(SetScene.current(repository).getShareMode()));
    }

    @Test
    public void shiftSwitchShiftsAndSetsTheCurrentGearsValue() {
        SetScene.ready("EDS TX");
        FakeBike bike = FakeBike.get();
        Activity screen = open(ShiftSwitchActivity.class);
        EditText value = screen.findViewById(R.id.et_gear);
        // The screen first shows gear 1's value from the bike, 100.
        waitFor(() -> "100".equals(value.getText().toString()));
        tap(screen.findViewById(R.id.plus_layout));
        // Plus must both shift the bike to gear 2 and refresh the field to gear 2's value, 200, so
        // both are waited for together.
        assertTrue(FakeBike.idleUntil(() -> bike.getRearGear() == 2 && "200".equals(value.getText().toString())));
        value.setText("215");
        click(screen, R.id.activity_shift_switch_btn_confirm);
        // The typed value goes to the gear the screen is on, so gear 2 becomes 215.
        assertTrue(FakeBike.idleUntil(() -> bike.getGearValue(2) == 215));
        // the front derailleur: the screen shows and sets its fifth value
        click(screen, R.id.bth_road_bike_front);
        // 1680 is the fifth front value the bike starts with.
        waitFor(() -> "1680".equals(value.getText().toString()));
        value.setText("1700");
        click(screen, R.id.activity_shift_switch_btn_confirm);
        assertTrue(FakeBike.idleUntil(() -> bike.getFrontGearValue(5) == 1700));
    }

    @Test
    public void shiftSwitchRefusesAValueTooLongForANumber() {
        SetScene.ready("EDS TX");
        Activity screen = open(ShiftSwitchActivity.class);
        EditText value = screen.findViewById(R.id.et_gear);
        waitFor(() -> "100".equals(value.getText().toString()));
        // Eleven digits exceed an int, so confirming must send nothing and gear 1 keeps 100.
        value.setText("99999999999");
        click(screen, R.id.activity_shift_switch_btn_confirm);
        assertEquals(100, FakeBike.get().getGearValue(1));
    }

    /** Waits for the fine-tune screen's twelve gears and opens the first one's dialog. */
    private static Dialog firstGearDialog(Activity screen) {
        RecyclerView gears = screen.findViewById(R.id.rv_gears);
        // The adapter is set and filled asynchronously. Twelve rows means the bike's gear table
        // has been read.
        waitFor(() -> gears.getAdapter() != null && gears.getAdapter().getItemCount() == 12);
        // Row 0 is gear 1. Its edit dialog becomes the latest dialog.
        clickRow(gears, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fineTuneSetsOneGearAndRestoresTheServersDefaults() {
        SetScene.ready("EDS TX");
        FakeBike bike = FakeBike.get();
        Activity screen = open(FineTuneGearActivity.class);
        Dialog dialog = firstGearDialog(screen);
        ((EditText) dialog.findViewById(R.id.et_gear)).setText("130");
        // performClick returns true only when the button has a click listener.
        assertTrue(dialog.findViewById(R.id.btn_confirm).performClick());
        assertTrue(FakeBike.idleUntil(() -> bike.getGearValue(1) == 130));
        click(screen, R.id.one_click);
        // The defaults spread 1800 over 11 integer steps from 100. Here 1800/11 is 163, so gear 12
        // becomes 100 + 11 × 163 = 1893. Waiting on the last gear means the whole table has been
        // written.
        assertTrue(FakeBike.idleUntil(() -> bike.getGearValue(12) == 100 + 11 * (1800 / 11)));
        assertEquals(100, bike.getGearValue(1));
        // Gear 2 becomes 100 + 163 = 263.
        assertEquals(100 + 1800 / 11, bike.getGearValue(2));
    }

    @Test
    public void fineTuneRefusesAGearValueWithAFraction() {
        SetScene.ready("EDS TX");
        FakeBike bike = FakeBike.get();
        Dialog dialog = firstGearDialog(open(FineTuneGearActivity.class));
        ((EditText) dialog.findViewById(R.id.et_gear)).setText("130.5");
        assertTrue(dialog.findViewById(R.id.btn_confirm).performClick());
        // A fraction is refused: the dialog stays open and gear 1 keeps its starting 100.
        assertTrue(dialog.isShowing());
        assertEquals(100, bike.getGearValue(1));
    }
}
