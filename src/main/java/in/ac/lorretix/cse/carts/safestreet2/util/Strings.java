/*
 * Joins the parts with the separator between each pair, through TextUtils.join.
 */
package in.ac.lorretix.cse.carts.safestreet2.util;

import android.text.TextUtils;

public class Strings {

    public static String join(String separator, String... parts) {
        return TextUtils.join(separator, parts);
    }
}
