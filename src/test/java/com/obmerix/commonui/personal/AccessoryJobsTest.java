/*
 * Pairs and deletes shifter accessories from AccessoriesManagementActivity while a FakeBike is
 * connected through shadowed GATT, then checks the MAC the bike holds and the one the screen
 * shows. Before each test, setup signs up a new user and registers and binds a device under a
 * random MAC. It then installs the fake bike, saves the current device in SpUtils, connects
 * through DeviceManager, posts the device list as a sticky event and opens the screen. tearDown
 * disconnects, resets the fake bike and clears sticky events, so the next test starts fresh.
 * until() moves the looper clock forward in 100 ms steps, because the app's MAC read-back and
 * result wait are timed.
 */
package com.obmerix.commonui.personal;

import static com.obmerix.commonui.Screens.click;
import static com.obmerix.commonui.Screens.next;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.prompt;
import static com.obmerix.commonui.Screens.str;
import static com.obmerix.commonui.Screens.text;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obmerix.commonui.R;
import com.obmerix.commonutils.event.DeviceListEvent;
import com.obmerix.commonutils.network.SessionTest;
import com.obmerix.commonutils.network.bean.DeviceBean;
import com.obmerix.commonutils.network.bean.DeviceListResult;
import com.obmerix.commonutils.qrcode.base.CameraWrapper;
import com.obmerix.commonutils.utils.BusUtils;
import com.obmerix.commonutils.utils.DeviceManager;
import com.obmerix.commonutils.utils.Kit;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.server.TestServer;
import com.soltavex.utils.qrcode.ScannerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import bike.FakeBike;

/** Shifter accessories paired (QR code or typed) and deleted on the bike stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeBike.Gatt.class, FakeBike.Adapter.class}, instrumentedPackages = "com.obmerix.commonutils.qrcode.zbar")
public class AccessoryJobsTest {
    private FakeBike bike;
    private AccessoriesManagementActivity screen;

    @Before
    public void connectedBike() throws Exception {
        Kit.INSTANCE.init(RuntimeEnvironment.getApplication());
        TestServer.start();
        // nanoTime makes the address new on each run, so the sign-up does not meet an existing
        // account.
        SessionTest.signUpAndLogIn("rider" + System.nanoTime() + "@example.com");
        long n = System.nanoTime();
        // The last two bytes come from the low 16 bits of nanoTime; for n ending in 0x3A7F, (n >>
        // 8) & 0xFF is 0x3A and n & 0xFF is 0x7F, giving C0:FF:EE:12:3A:7F.
        String mac = String.format("C0:FF:EE:12:%02X:%02X", (n >> 8) & 0xFF, n & 0xFF);
        DeviceBean device = new DeviceBean();
        device.setId(String.valueOf(TestServer.get().addDevice(mac, FakeBike.NAME)));
        device.setMac(mac);
        device.setTypeKey(FakeBike.NAME);
        // The bind must succeed with code 200 on the server before the bike is installed under the
        // same MAC.
        assertEquals(200, SessionTest.exec(SessionTest.api().bindDevice(mac, new HashMap<>())).getInt("code"));
        bike = FakeBike.install(mac, FakeBike.NAME);
        SpUtils.INSTANCE.putNotSp("current_device_mac", mac);
        SpUtils.INSTANCE.putNotSp("current_device", new Gson().toJson(device));
        SpUtils.INSTANCE.putSp("back_version", bike.getVersion(0x52)); // as the home page keeps it from the bike's info
        DeviceManager.INSTANCE.connect(mac, device.getPassword(), device.getTypeKey(), null);
        // Connecting is asynchronous, so the screen is opened only once DeviceManager reports the
        // link.
        waitFor(() -> DeviceManager.INSTANCE.isConnect(mac));
        ArrayList<DeviceBean> list = new ArrayList<>();
        list.add(device);
        // Posted as sticky, so the screen opened on the next line still gets the list when it
        // registers.
        BusUtils.INSTANCE.postSticky(new DeviceListEvent(0, new DeviceListResult(device, list)));
        screen = open(AccessoriesManagementActivity.class);
    }

    @After
    public void tearDown() {
        DeviceManager.INSTANCE.destroy();
        FakeBike.reset();
        EventBus.getDefault().removeAllStickyEvents();
        // screen stays null if setup failed before opening it, so this check keeps tearDown from
        // failing as well.
        if (screen != null) BusUtils.INSTANCE.unregister(screen);
    }

    @Test
    public void pairFrontShifterByQrCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(screen, R.id.accessories_management_head_click);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_accessory_pairing_scan).performClick();
        ScannerActivity scanner = next(ScannerActivity.class);
        Object view = ((ViewGroup) scanner.findViewById(R.id.container)).getChildAt(0);
        // The camera is reached through the scanner view's private cameraWrappe field.
        Camera camera = ((CameraWrapper) ReflectionHelpers.getField(view, "cameraWrappe")).camera;
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to match the 640x480 buffer that frame() builds, so the decoder
        // reads that buffer at its real width.
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame("A1B2C3D4E5F6"));
        // Runs the work the decode posted to the main thread, which opens the pairing dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pairing = ShadowDialog.getLatestDialog();
        // The twelve scanned hex digits appear in the dialog split into colon-separated pairs.
        assertEquals("A1:B2:C3:D4:E5:F6", ((EditText) pairing.findViewById(R.id.dialog_accessory_pairing_et)).getText().toString());
        pairing.findViewById(R.id.dialog_accessory_pairing_confirm).performClick();
        // The bike must hold the new MAC under key 57 before the label and the success prompt
        // follow.
        until(() -> "A1:B2:C3:D4:E5:F6".equals(bike.getMac(57)));
        until(() -> "A1:B2:C3:D4:E5:F6".equals(text(screen, R.id.accessories_management_head_tv)));
        until(() -> prompt(str(R.string.transmission_settings_pairing_successful)) != null);
    }

    @Test
    public void pairLeftShifterByDialogThenDelete() {
        click(screen, R.id.accessories_management_left_click);
        Dialog pairing = ShadowDialog.getLatestDialog();
        ((EditText) pairing.findViewById(R.id.dialog_accessory_pairing_et)).setText("0a:1b:2c:3d:4e:5f");
        pairing.findViewById(R.id.dialog_accessory_pairing_confirm).performClick();
        // Lower-case input is written and shown in upper case.
        until(() -> "0A:1B:2C:3D:4E:5F".equals(bike.getMac(54)));
        until(() -> "0A:1B:2C:3D:4E:5F".equals(text(screen, R.id.accessories_management_left_tv)));
        click(screen, R.id.accessories_management_left_click_delete);
        prompt(str(R.string.transmission_settings_after_deleting_the_accessory)).findViewById(R.id.confirm_btn).performClick();
        until(() -> "00:00:00:00:00:00".equals(bike.getMac(54)));
        until(() -> "00:00:00:00:00:00".equals(text(screen, R.id.accessories_management_left_tv)));
    }

    @Test
    public void pairingWithAnOlderBackFirmwareEndsTheProgress() {
        // Replaces the version saved in setup with 2.5 for this test only.
        SpUtils.INSTANCE.putSp("back_version", "2.5");
        click(screen, R.id.accessories_management_left_click);
        Dialog pairing = ShadowDialog.getLatestDialog();
        ((EditText) pairing.findViewById(R.id.dialog_accessory_pairing_et)).setText("0a:1b:2c:3d:4e:5f");
        pairing.findViewById(R.id.dialog_accessory_pairing_confirm).performClick();
        until(() -> "0A:1B:2C:3D:4E:5F".equals(bike.getMac(54)));
        // Two seconds after the bike has the MAC, the progress bar must have been hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, screen.findViewById(R.id.accessories_management_pb).getVisibility());
    }

    /** Lets the app's clock run (its MAC read-back and result wait are timed) until the condition holds. */
    private static void until(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A white camera frame (640x480) with the code in the finder. */
    private static byte[] frame(String text) throws Exception {
        // Camera bytes are luminance values; 0xFF fills the frame with white, and dark QR modules
        // are written as 0.
        byte[] data = new byte[640 * 480];
        java.util.Arrays.fill(data, (byte) 0xFF);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 180; x++) {
                // The 180x180 code is centred, since 230 + 180 + 230 = 640 and 150 + 180 + 150 =
                // 480; module (0,0) lands at index 150 * 640 + 230 = 96230.
                if (code.get(x, y)) data[(150 + y) * 640 + 230 + x] = 0;
            }
        }
        return data;
    }
}
