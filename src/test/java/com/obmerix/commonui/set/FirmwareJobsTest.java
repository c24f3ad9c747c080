/*
 * Drives a part's firmware upgrade end to end under Robolectric with the FakeBike GATT shadow. A
 * logged-in rider with a bound, connected bike opens the firmware list and picks the front
 * derailleur (type 0x50, reporting 1.1 while the server offers 1.2.0). The upgrade screen opens
 * from the intent that tap started. One test transfers the image and then checks the home page
 * offers nothing newer, one points the host at a port that does not answer, and one cancels
 * mid-transfer. SetScene.end runs after each test.
 */
package com.obmerix.commonui.set;

import static com.obmerix.commonui.Screens.click;
import static com.obmerix.commonui.Screens.layOut;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.started;
import static com.obmerix.commonui.Screens.str;
import static com.obmerix.commonui.Screens.text;
import static com.obmerix.commonui.Screens.toast;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obmerix.commonui.R;
import com.obmerix.commonui.home.MainActivity;
import com.obmerix.commonui.home.MainFragment;
import com.obmerix.commonui.home.viewmodel.DeviceViewModel;
import com.obmerix.commonutils.dialog.RequestDialog;
import com.obmerix.commonutils.dialog.VersionUpgradeDeviceDialog;
import com.obmerix.commonutils.network.bean.DeviceBean;
import com.obmerix.commonutils.utils.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import bike.FakeBike;

/** A part's firmware upgrade, from the server stand-in's file to the bike stand-in, and its cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeBike.Gatt.class)
public class FirmwareJobsTest {
    /**
     * Runs after every test, even a failed one. It resets the device manager, the fake bike,
     * sticky bus events and tap guards so none of them carry into the next test.
     */
    @After
    public void end() {
        SetScene.end();
    }

    /** Opens the firmware list, checks the rows and taps the front derailleur's upgrade. */
    private static Intent upgradeOfTheFrontPart() {
        // ready binds a new MAC on each call, so the server holds no earlier owner or upgrade
        // state for this bike.
        SetScene.ready("EDS TX");
        // Set before the list opens, so part 0x50 reads as 1.1, older than the 1.2.0 the
        // assertions below expect the server to offer.
        FakeBike.get().setVersion(0x50, "1.1");
        Activity list = open(FirmwareUpdateListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_firmware);
        FirmwareAdapter adapter = (FirmwareAdapter) rows.getAdapter();
        // The list fills from the bike and then from the server. Waiting on the count alone would
        // race the newest-version lookup for row 1.
        waitFor(() -> adapter.getItemCount() == 4 && adapter.getItem(1).getNewestVersion() != null);
        DeviceBean front = adapter.getItem(1);
        assertEquals("50", front.getDeviceType());
        assertEquals("1.1", front.getFirmwareVersion());
        assertEquals("1.2.0", front.getNewestVersion().getVersionName());
        // RecyclerView only creates view holders during a layout pass. Without it,
        // findViewHolderForAdapterPosition(1) returns null.
        layOut(rows, 4000);
        View upgrade = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        // Returns the started intent, not a running screen, so a caller can change settings such
        // as the server host before the screen is created.
        return started(FirmwareUpgradeActivity.class);
    }

    /**
     * Opens the upgrade screen and waits until it shows 1.2.0 with the download button visible,
     * the state the transfer tests tap from.
     */
    private static FirmwareUpgradeActivity upgradeScreenOfTheFrontPart() {
        FirmwareUpgradeActivity screen = open(FirmwareUpgradeActivity.class, upgradeOfTheFrontPart());
        waitFor(() -> screen.findViewById(R.id.btn_download_update).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(R.id.tv_new_version_number)).getText().toString().contains("1.2.0"));
        return screen;
    }

    @Test
    public void upgradeDownloadsTransfersInTheChosenPackSizeAndTheBikeReportsTheNewVersion() {
        FirmwareUpgradeActivity screen = upgradeScreenOfTheFrontPart();
        FakeBike bike = FakeBike.get();
        click(screen, R.id.btn_download_update);
        // The cancel test expects this image to stay null after a stopped transfer, so a non-null
        // image here means the bike took the whole file.
        waitFor(() -> bike.getUpgradeImage() != null);
        // The image must have 4096 bytes and be meant for 0x50, the part picked in row 1.
        assertEquals(4096, bike.getUpgradeImage().length);
        assertEquals(0x50, bike.getUpgradedDeviceType());
        // H_Ver 2.55 > 2.460: 128-byte packs (pack number, then the data)
        assertEquals(2 + 128, bike.lastPayload(0).length);
        UpgradeProgressView progress = screen.findViewById(R.id.progress_view);
        // the bike then reports its parts' upgrade up to 100 %, and the screen gives the part 5 s
        String toPart = screen.getString(R.string.public_module_update_data_to_attachment);
        // The tip switches to this string once the bike reports its parts' own progress.
        waitFor(() -> text(screen, R.id.activity_firmware_upgrade_tips).equals(toPart));
        // Advances the main looper's clock by 6 s at once, past the screen's 5 s allowance,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(100, progress.getValue());
        assertEquals("100", text(screen, R.id.progress_tv));
        // the screen reads the bike again: the part reports the version of the image it received, the server's
        waitFor(() -> text(screen, R.id.tv_current_version_number).endsWith("1.2.0"));
        // the home page reads the bike and asks the server for newer firmware: none is offered
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity home = open(MainActivity.class);
        Fragment page = null;
        // Takes the last MainFragment found. The view model must come from that fragment so it is
        // the instance the page filled.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof MainFragment) page = f;
        DeviceViewModel firmware = new ViewModelProvider(page).get(DeviceViewModel.class);
        waitFor(() -> firmware.getGetNewestFirmwareResult().getValue() != null);
        // An empty success list means the server had nothing newer than what the part now reports.
        assertTrue(firmware.getGetNewestFirmwareResult().getValue().getSuccess().isEmpty());
        // Checks every dialog shown during the test, not just the latest, so an upgrade prompt
        // opened earlier still fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof VersionUpgradeDeviceDialog && d.isShowing());
    }

    @Test
    public void upgradeScreenStopsWaitingWhenTheServerCannotBeReached() {
        // The intent is taken while the real host is set, so the list loads normally and only the
        // upgrade screen meets the dead host.
        Intent intent = upgradeOfTheFrontPart();
        String server = Configuration.SERVER_HOST;
        Configuration.SERVER_HOST = "http://127.0.0.1:9"; // nothing listens there
        // The finally block restores the static host even when the wait fails, because later tests
        // in the same JVM read it.
        try {
            open(FirmwareUpgradeActivity.class, intent);
            waitFor(() -> str(R.string.public_module_request_error_text).equals(toast()));
        } finally {
            Configuration.SERVER_HOST = server;
        }
        // On the error path the request dialog must have been dismissed, not left on screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof RequestDialog && d.isShowing());
    }

    @Test
    public void cancellingStopsTheTransfer() throws InterruptedException {
        FirmwareUpgradeActivity screen = upgradeScreenOfTheFrontPart();
        FakeBike bike = FakeBike.get();
        // Slows the bike from pack 4 on, so the transfer is still in flight when Back is pressed.
        bike.slowPacksFrom(4, 300);
        click(screen, R.id.btn_download_update);
        // Requires both the screen's own flag and at least one pack received.
        waitFor(() -> screen.isStartUpgrade && bike.lastPayload(0) != null);
        // Back during an upgrade asks for confirmation. Only the confirm button of that latest
        // dialog cancels.
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // the task stops after the pack in flight, then the cancel frame (pack 0x2F2) goes out
        waitFor(() -> bike.lastPayload(0)[0] == 0x02 && bike.lastPayload(0)[1] == (byte) 0xF2);
        // Gives the screen 3 s of looper time to finish after the cancel frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
        Thread.sleep(1000); // a running transfer would send a few more packs meanwhile
        // After a real second the last payload is still the cancel frame, so no data pack followed
        // it.
        assertEquals((byte) 0xF2, bike.lastPayload(0)[1]);
        // A cancelled transfer leaves the bike without a complete image.
        assertNull(bike.getUpgradeImage());
    }
}
