/*
 * Stacks a SurfaceView preview under the finder view. startCamera opens the back camera at most
 * once and starts the preview; stopCamera releases it, and the two calls must alternate. The flash
 * choice lives in flashOn, so it survives a stop and start. If the surface appears after the
 * camera is opened, surfaceCreated attaches and starts the preview. Subclasses decode frames
 * through onPreviewFrame and use the two rect methods to crop them.
 */
package com.obmerix.commonutils.qrcode.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview with a finder on top. Frames come one at a time through onPreviewFrame (a
 * subclass asks for the next one with setOneShotPreviewCallback). The display is portrait, the
 * camera frame landscape: getScaledRect maps the finder's frame to the preview size and
 * getRotatedRect turns that into the camera frame's coordinates.
 */
public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    protected CameraWrapper cameraWrappe;
    private final IViewFinder finder;
    private final SurfaceView preview;
    private boolean flashOn;

    public BarcodeScannerView(Context context, IViewFinder finder) {
        super(context);
        this.finder = finder;
        preview = new SurfaceView(context);
        // Registering the holder callback lets surfaceCreated attach a camera opened before the
        // surface existed.
        preview.getHolder().addCallback(this);
        addView(preview);
        // The finder is added after the preview so it draws on top; the cast requires the finder
        // to be a View.
        addView((View) finder);
    }

    public void startCamera() {
        // A second call while a camera is open does nothing; stopCamera must run before a camera
        // can be opened again.
        if (cameraWrappe != null) return;
        cameraWrappe = CameraWrapper.openBack();
        if (cameraWrappe == null) return;
        Camera camera = cameraWrappe.camera;
        // Turning by 90 degrees shows the landscape sensor image upright on a portrait screen.
        camera.setDisplayOrientation(isPortrait() ? 90 : 0);
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        camera.setOneShotPreviewCallback(this);
        // Reapplies a torch choice made while no camera was open.
        if (flashOn) setFlash(true);
    }

    public void stopCamera() {
        if (cameraWrappe == null) return;
        Camera camera = cameraWrappe.camera;
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        cameraWrappe = null;
    }

    public void setFlash(boolean on) {
        // The choice is stored even without a camera, and a mode the camera does not list is not
        // applied, so isFlashOn reports the request, not the hardware.
        flashOn = on;
        if (cameraWrappe == null) return;
        Camera.Parameters parameters = cameraWrappe.camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            cameraWrappe.camera.setParameters(parameters);
        }
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /** The finder's frame in the preview's size, as it is shown (portrait: width and height swapped). */
    public Rect getScaledRect(int previewWidth, int previewHeight) {
        Rect frame = finder.getFramingRect();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout, or without a frame, the whole shown preview is returned.
        if (frame == null || viewWidth == 0 || viewHeight == 0) {
            return isPortrait() ? new Rect(0, 0, previewHeight, previewWidth) : new Rect(0, 0, previewWidth, previewHeight);
        }
        int shownWidth = isPortrait() ? previewHeight : previewWidth;
        int shownHeight = isPortrait() ? previewWidth : previewHeight;
        // Scales each edge by the shown size over the view size; in portrait, a 1920x1080 preview
        // is shown as 1080x1920, so in a 540x960 view a frame left of 70 maps to 140.
        return new Rect(frame.left * shownWidth / viewWidth, frame.top * shownHeight / viewHeight,
                frame.right * shownWidth / viewWidth, frame.bottom * shownHeight / viewHeight);
    }

    /** The shown rect in the camera frame's own (landscape) coordinates. */
    public Rect getRotatedRect(int previewWidth, int previewHeight, Rect rect) {
        if (!isPortrait()) return new Rect(rect);
        // Turns the rect back by 90 degrees; with a 1920x1080 preview, the shown rect
        // (140,560,940,1360) becomes (560,140,1360,940).
        return new Rect(rect.top, previewHeight - rect.right, rect.bottom, previewHeight - rect.left);
    }

    private boolean isPortrait() {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no camera open, nothing happens here; startCamera attaches the display itself.
        if (cameraWrappe == null) return;
        try {
            cameraWrappe.camera.setPreviewDisplay(holder);
            cameraWrappe.camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
