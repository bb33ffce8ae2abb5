/*
 * Builds emoji strings from code points above U+FFFF, which Character.toChars turns into surrogate
 * pairs of two chars.
 */
package in.ac.lorretix.cse.carts.safestreet2.util;

public class Emoji {
    public static String SAD = getEmojiByUnicode(0x1F62A);
    public static String HAPPY = getEmojiByUnicode(0x1F603);

    public static String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }
}
