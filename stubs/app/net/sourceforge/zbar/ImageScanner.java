/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose native library cannot load on a
 * desktop JVM. Only the members the app calls. Decoding is done by ZXing core (pure Java).
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds symbols in an image's crop. setConfig(ENABLE) turns a symbology (0: all of them) on or off;
 * the density settings only tune speed and are accepted as they are.
 */
public class ImageScanner {
    private static final Map<BarcodeFormat, Integer> IDS = new EnumMap<>(BarcodeFormat.class);

    static {
        IDS.put(BarcodeFormat.EAN_8, Symbol.EAN8);
        IDS.put(BarcodeFormat.UPC_E, Symbol.UPCE);
        IDS.put(BarcodeFormat.UPC_A, Symbol.UPCA);
        IDS.put(BarcodeFormat.EAN_13, Symbol.EAN13);
        IDS.put(BarcodeFormat.ITF, Symbol.I25);
        IDS.put(BarcodeFormat.RSS_14, Symbol.DATABAR);
        IDS.put(BarcodeFormat.RSS_EXPANDED, Symbol.DATABAR_EXP);
        IDS.put(BarcodeFormat.CODABAR, Symbol.CODABAR);
        IDS.put(BarcodeFormat.CODE_39, Symbol.CODE39);
        IDS.put(BarcodeFormat.PDF_417, Symbol.PDF417);
        IDS.put(BarcodeFormat.QR_CODE, Symbol.QRCODE);
        IDS.put(BarcodeFormat.CODE_93, Symbol.CODE93);
        IDS.put(BarcodeFormat.CODE_128, Symbol.CODE128);
    }

    private final Set<BarcodeFormat> enabled = EnumSet.copyOf(IDS.keySet());
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public void setConfig(int symbology, int config, int value) {
        if (config != Config.ENABLE) return;
        for (Map.Entry<BarcodeFormat, Integer> e : IDS.entrySet()) {
            if (symbology == 0 || symbology == e.getValue()) {
                if (value != 0) enabled.add(e.getKey());
                else enabled.remove(e.getKey());
            }
        }
    }

    /** The number of symbols found (0 or 1); they are then in getResults(). */
    public int scanImage(Image image) {
        results = new SymbolSet(Collections.<Symbol>emptyList());
        if (image.data == null || enabled.isEmpty() || image.cropWidth == 0 || image.cropHeight == 0) return 0;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(enabled));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            ArrayList<Symbol> found = new ArrayList<>();
            found.add(new Symbol(IDS.get(result.getBarcodeFormat()), result.getText().getBytes(StandardCharsets.UTF_8)));
            results = new SymbolSet(found);
            return 1;
        } catch (NotFoundException e) {
            return 0;
        }
    }

    public SymbolSet getResults() {
        return results;
    }
}
