/*
 * Decodes camera preview frames with ZBar and hands the first readable barcode to a ResultHandler
 * on the main thread. The constructor builds an ImageScanner limited to the chosen formats, and
 * setFormats rebuilds it. Each frame is cropped to the viewfinder region and scanned. A miss
 * requests exactly one more frame. A hit requests none, so scanning resumes only when
 * getOneMoreFrame is called again.
 */
package com.obmerix.commonutils.qrcode.zbar;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obmerix.commonutils.qrcode.base.BarcodeScannerView;
import com.obmerix.commonutils.qrcode.base.IViewFinder;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarScannerView extends BarcodeScannerView {
    private static final String TAG = ZBarScannerView.class.getSimpleName();

    static {
        // Runs once, when the class is initialized, so the native library is loaded before any
        // ImageScanner is created.
        System.loadLibrary("iconv");
    }

    private ImageScanner imageScanner;
    private List<BarcodeFormat> formats;
    private ResultHandler resultHandler;

    public ZBarScannerView(Context context, IViewFinder finder, ResultHandler resultHandler) {
        super(context, finder);
        this.resultHandler = resultHandler;
        setupScanner();
    }

    public void setupScanner() {
        imageScanner = new ImageScanner();
        // Density 3 makes ZBar scan every third pixel line in each direction instead of every
        // line.
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        imageScanner.setConfig(0, Config.ENABLE, 0); // 先禁止所有的条码识别类型

        for (BarcodeFormat format : getFormats()) { // 只设置指定的条码识别类型
            imageScanner.setConfig(format.getId(), Config.ENABLE, 1);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Without a handler the frame is not scanned and no further frame is requested.
        if (resultHandler == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            int width = size.width;
            int height = size.height;

            // The base-class helpers derive the crop from the preview size, and ZBar then scans
            // only that region.
            Rect rect = getScaledRect(width, height);
            rect = getRotatedRect(width, height, rect);

            Image barcode = new Image(width, height, "Y800"); // 黑白
            barcode.setData(data);
            barcode.setCrop(rect.left, rect.top, rect.width(), rect.height());

            int result = imageScanner.scanImage(barcode);

            // scanImage returns the number of symbols found, so zero means nothing was decoded
            // inside the crop.
            if (result != 0) {
                SymbolSet symbolSet = imageScanner.getResults();
                final Result rawResul = new Result();

                // Takes the first symbol whose UTF-8 text is non-empty; if no symbol has text, the
                // Result is still posted with null contents and format.
                for (Symbol symbol : symbolSet) {
                    String contents = new String(symbol.getDataBytes(), StandardCharsets.UTF_8);
                    if (!TextUtils.isEmpty(contents)) {
                        rawResul.setContents(contents); // 修改乱码
                        rawResul.setBarcodeFormat(BarcodeFormat.getFormatById(symbol.getType()));
                        break;
                    }
                }

                // The handler is checked again when the posted task runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultHandler != null) {
                            resultHandler.handleResult(rawResul);
                        }
                    }
                });
            } else { // 识别失败，再掉一张图片
                getOneMoreFrame();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the scanner so the new list takes effect; null restores ALL_FORMATS.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
        setupScanner();
    }

    public Collection<BarcodeFormat> getFormats() {
        if (formats == null) {
            return BarcodeFormat.ALL_FORMATS;
        }
        return formats;
    }

    public void getOneMoreFrame() {
        // A one-shot callback delivers a single frame to onPreviewFrame, so frames are scanned one
        // at a time.
        if (cameraWrappe != null) {
            cameraWrappe.camera.setOneShotPreviewCallback(this);
        }
    }

    public interface ResultHandler {
        public void handleResult(Result rawResult);
    }
}
