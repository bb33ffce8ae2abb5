/*
 * Alpha levels on the 0 to 255 scale: 255 is opaque and 128 is about half.
 */
package in.ac.lorretix.cse.carts.safestreet2.ui;

public class UISetting {
    public static final int OPACITY_100_PERCENT = 255;
    public static final int OPACITY_50_PERCENT = 128;
}
