/*
 * Joins two strings with +, so a null argument becomes the text null.
 */
package app.text;

public class StringUtils {

    public static String concat(String first, String second) {
        return first + second;
    }
}
