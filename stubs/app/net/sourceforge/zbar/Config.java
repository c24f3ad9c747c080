/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose native library cannot load on a
 * desktop JVM. Only the members the app calls. Decoding is done by ZXing core (pure Java).
 */
package net.sourceforge.zbar;

/** Scanner settings (ZBar's numbering). */
public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
