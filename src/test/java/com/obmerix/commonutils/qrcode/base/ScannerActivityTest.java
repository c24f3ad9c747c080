package com.obmerix.commonutils.qrcode.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obmerix.commonutils.R;
import com.obmerix.commonutils.event.CommonEvent;
import com.soltavex.utils.qrcode.ScannerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J25: a camera frame holding a QR code inside the finder is decoded and handed on (event 64).
 * ZBarScannerView loads the device's libiconv.so; instrumenting its package lets Robolectric make
 * that System.loadLibrary a no-op on the host (the ZBar stand-in decodes in Java).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obmerix.commonutils.qrcode.zbar")
public class ScannerActivityTest {
    private final List<Object> scanned = new ArrayList<>();

    @Subscribe
    public void onEvent(CommonEvent event) {
        if (event.getType() == 64) scanned.add(event.getObject());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A grey 640x480 frame (the camera's landscape frame) with the code in its middle. */
    private static byte[] frame(String text) throws Exception {
        byte[] data = new byte[640 * 480];
        java.util.Arrays.fill(data, (byte) 0xFF);
        if (text == null) return data;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 180; x++) {
                if (code.get(x, y)) data[(150 + y) * 640 + 230 + x] = 0;
            }
        }
        return data;
    }

    @Test
    public void frameWithCodeIsDecodedOnceAndScannerCloses() throws Exception {
        EventBus.getDefault().register(this);
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        BarcodeScannerView view = (BarcodeScannerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        Camera camera = view.cameraWrappe.camera;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);

        shadowOf(camera).invokePreviewCallback(frame(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanned.isEmpty());
        assertFalse(activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame("AA:BB:CC:DD:EE:FF"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scanned.size());
        assertEquals("AA:BB:CC:DD:EE:FF", scanned.get(0));
        assertTrue(activity.isFinishing());
    }
}
