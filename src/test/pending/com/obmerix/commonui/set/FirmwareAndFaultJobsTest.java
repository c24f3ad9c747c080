package com.obmerix.commonui.set;

import static com.obmerix.commonui.set.SetScene.click;
import static com.obmerix.commonui.set.SetScene.open;
import static com.obmerix.commonui.set.SetScene.started;
import static com.obmerix.commonui.set.SetScene.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmerix.commonui.R;
import com.obmerix.commonui.data.DeviceRepository;
import com.obmerix.commonutils.network.OnResultStringListener;
import com.obmerix.commonutils.network.bean.DeviceBean;
import com.soltavex.support.ble.protocol.bike.BLCommandID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import bike.FakeBike;

/** Issue #9: firmware versions and upgrade over the bike stand-in, faults on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeBike.Gatt.class)
public class FirmwareAndFaultJobsTest {
    @After
    public void end() {
        SetScene.end();
    }

    /** Opens the firmware list, checks the rows and opens the front derailleur's upgrade screen. */
    private static FirmwareUpgradeActivity upgradeScreenOfTheFrontPart() {
        SetScene.ready("EDS TX");
        FakeBike.get().setVersion(0x50, "1.1");
        Activity list = open(FirmwareUpdateListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_firmware);
        FirmwareAdapter adapter = (FirmwareAdapter) rows.getAdapter();
        waitFor(() -> adapter.getItemCount() == 4 && adapter.getItem(1).getNewestVersion() != null);
        DeviceBean front = adapter.getItem(1);
        assertEquals("50", front.getDeviceType());
        assertEquals("1.1", front.getFirmwareVersion());
        assertEquals("1.2.0", front.getNewestVersion().getVersionName());
        SetScene.layOut(rows);
        View upgrade = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        Intent intent = started(FirmwareUpgradeActivity.class);
        FirmwareUpgradeActivity screen = SetScene.open(FirmwareUpgradeActivity.class, intent);
        waitFor(() -> screen.findViewById(R.id.btn_download_update).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(R.id.tv_new_version_number)).getText().toString().contains("1.2.0"));
        return screen;
    }

    @Test
    public void upgradeDownloadsTransfersInTheChosenPackSizeAndTheBikeReportsTheNewVersion() {
        FirmwareUpgradeActivity screen = upgradeScreenOfTheFrontPart();
        FakeBike bike = FakeBike.get();
        click(screen, R.id.btn_download_update);
        assertTrue(FakeBike.idleUntil(() -> bike.getUpgradeImage() != null));
        assertEquals(4096, bike.getUpgradeImage().length);
        assertEquals(0x50, bike.getUpgradedDeviceType());
        // H_Ver 2.55 > 2.460: 128-byte packs (pack number, then the data)
        assertEquals(2 + 128, bike.lastPayload(0).length);
        UpgradeProgressView progress = screen.findViewById(R.id.progress_view);
        assertTrue(FakeBike.idleUntil(() -> progress.getValue() == 100));
        assertEquals("100", SetScene.text(screen, R.id.progress_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(FakeBike.idleUntil(() -> SetScene.text(screen, R.id.tv_current_version_number).endsWith("1.11")));
    }

    @Test
    public void cancellingStopsTheTransfer() {
        FirmwareUpgradeActivity screen = upgradeScreenOfTheFrontPart();
        FakeBike bike = FakeBike.get();
        bike.mute(BLCommandID.START_WRITE);
        click(screen, R.id.btn_download_update);
        assertTrue(FakeBike.idleUntil(() -> screen.isStartUpgrade));
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(FakeBike.idleUntil(() -> bike.lastPayload(0) != null));
        assertEquals(0x02, bike.lastPayload(0)[0]);
        assertEquals((byte) 0xF2, bike.lastPayload(0)[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
        assertNull(bike.getUpgradeImage());
    }

    @Test
    public void faultListPagesThroughTheUploadedFaultsAndOpensADetail() {
        DeviceBean device = SetScene.ready("EDS TX");
        DeviceRepository repository = new DeviceRepository(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 12; i++) {
            Object[] done = new Object[1];
            repository.uploadWarnInfoNew(device.getId(), "0x1A", "52", device.getTypeKey(), "", new OnResultStringListener<ArrayList<com.obmerix.commonutils.network.bean.ErrorCodeBean>>() {
                @Override
                public void onSuccess(ArrayList<com.obmerix.commonutils.network.bean.ErrorCodeBean> result) {
                    done[0] = result;
                }

                @Override
                public void onError(String tips, Throwable e) {
                    throw new AssertionError(tips);
                }
            });
            waitFor(() -> done[0] != null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaultListActivity.class).putExtra("lockId", device.getId());
        Activity list = open(FaultListActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.rv_fault_list);
        waitFor(() -> ((FaultListAdapter) rows.getAdapter()).getData().size() == 10);
        SetScene.layOut(rows);
        waitFor(() -> ((FaultListAdapter) rows.getAdapter()).getData().size() == 12);
        SetScene.clickRow(rows, 0);
        Activity detail = SetScene.next(FaultDetailActivity.class);
        RecyclerView lines = detail.findViewById(R.id.main_rv);
        waitFor(() -> lines.getAdapter().getItemCount() == 5);
        SetScene.layOut(lines);
        assertEquals("0x1A", ((TextView) lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_detail)).getText().toString());
    }
}
