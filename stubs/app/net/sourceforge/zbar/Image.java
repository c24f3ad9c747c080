/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose native library cannot load on a
 * desktop JVM. Only the members the app calls. Decoding is done by ZXing core (pure Java).
 */
package net.sourceforge.zbar;

/** A grey image ("Y800": one luminance byte a pixel, rows first; a camera's NV21 frame starts the same way) with a crop. */
public class Image {
    final int width;
    final int height;
    byte[] data;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    public Image(int width, int height, String format) {
        if (!"Y800".equals(format)) {
            throw new IllegalArgumentException("unsupported image format " + format);
        }
        this.width = width;
        this.height = height;
        setCrop(0, 0, width, height);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** Clipped to the image. */
    public void setCrop(int x, int y, int w, int h) {
        cropX = Math.max(0, Math.min(x, width));
        cropY = Math.max(0, Math.min(y, height));
        cropWidth = Math.max(0, Math.min(w, width - cropX));
        cropHeight = Math.max(0, Math.min(h, height - cropY));
    }
}
