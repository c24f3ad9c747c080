/*
 * Pairs each symbology id with its name in fixed constants. ALL_FORMATS lists them for lookup, and
 * getFormatById maps an id back to its constant. Any id not found there resolves to NONE.
 */
package com.obmerix.commonutils.qrcode.zbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A ZBar symbology: its id (as ZBar numbers them) and name. */
public class BarcodeFormat {
    private final int mId;
    private final String mName;

    public static final BarcodeFormat NONE = new BarcodeFormat(0, "NONE");
    public static final BarcodeFormat PARTIAL = new BarcodeFormat(1, "PARTIAL");
    public static final BarcodeFormat EAN8 = new BarcodeFormat(8, "EAN8");
    public static final BarcodeFormat UPCE = new BarcodeFormat(9, "UPCE");
    public static final BarcodeFormat ISBN10 = new BarcodeFormat(10, "ISBN10");
    public static final BarcodeFormat UPCA = new BarcodeFormat(12, "UPCA");
    public static final BarcodeFormat EAN13 = new BarcodeFormat(13, "EAN13");
    public static final BarcodeFormat ISBN13 = new BarcodeFormat(14, "ISBN13");
    public static final BarcodeFormat I25 = new BarcodeFormat(25, "I25");
    public static final BarcodeFormat DATABAR = new BarcodeFormat(34, "DATABAR");
    public static final BarcodeFormat DATABAR_EXP = new BarcodeFormat(35, "DATABAR_EXP");
    public static final BarcodeFormat CODABAR = new BarcodeFormat(38, "CODABAR");
    public static final BarcodeFormat CODE39 = new BarcodeFormat(39, "CODE39");
    public static final BarcodeFormat PDF417 = new BarcodeFormat(57, "PDF417");
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");
    public static final BarcodeFormat CODE93 = new BarcodeFormat(93, "CODE93");
    public static final BarcodeFormat CODE128 = new BarcodeFormat(128, "CODE128");

    public static final List<BarcodeFormat> ALL_FORMATS;

    static {
        List<BarcodeFormat> all = new ArrayList<>();
        // NONE is left out of this list, so it only ever appears as getFormatById's fallback,
        // never as a match; getFormatById(0) still returns NONE through that fallback.
        Collections.addAll(all, PARTIAL, EAN8, UPCE, ISBN10, UPCA, EAN13, ISBN13, I25, DATABAR, DATABAR_EXP,
                CODABAR, CODE39, PDF417, QRCODE, CODE93, CODE128);
        // The list is wrapped as unmodifiable, so callers cannot add formats to the shared list or
        // remove them.
        ALL_FORMATS = Collections.unmodifiableList(all);
    }

    /**
     * The constructor is public, so callers can make other formats, but getFormatById finds only
     * the constants in ALL_FORMATS.
     */
    public BarcodeFormat(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public static BarcodeFormat getFormatById(int id) {
        for (BarcodeFormat format : ALL_FORMATS) {
            // A linear scan over the 16 listed formats, whose ids are all distinct; for example,
            // 64 returns QRCODE and 7 returns NONE.
            if (format.getId() == id) return format;
        }
        return NONE;
    }
}
