/*
 * Holds one decoded barcode, its text and its format, which the scanner view fills through the
 * setters and the result handler reads.
 */
package com.obmerix.commonutils.qrcode.zbar;

public class Result {
    private BarcodeFormat mBarcodeFormat;
    private String mContents;

    public void setContents(String contents) {
        mContents = contents;
    }

    public void setBarcodeFormat(BarcodeFormat barcodeFormat) {
        mBarcodeFormat = barcodeFormat;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public String getContents() {
        return mContents;
    }
};
