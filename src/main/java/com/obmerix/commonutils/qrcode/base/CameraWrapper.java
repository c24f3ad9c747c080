package com.obmerix.commonutils.qrcode.base;

import android.hardware.Camera;

/** An open camera and its id. */
public class CameraWrapper {
    public final Camera camera;
    public final int cameraId;

    private CameraWrapper(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }

    /** Opens the first back-facing camera (or the first camera), null if none can be opened. */
    public static CameraWrapper openBack() {
        int count = Camera.getNumberOfCameras();
        int id = count > 0 ? 0 : -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        try {
            Camera camera = id >= 0 ? Camera.open(id) : Camera.open();
            return camera == null ? null : new CameraWrapper(camera, Math.max(id, 0));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
