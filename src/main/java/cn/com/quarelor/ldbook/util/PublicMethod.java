package cn.com.quarelor.ldbook.util;

/**
 * Search helpers of the phone book.
 */
public class PublicMethod {

    /**
     * A LIKE pattern that finds the letters of text in order with anything between them:
     * ("zs", "%") gives "z%s".
     */
    public static String getPYSearchRegExp(String text, String any) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) {
                sb.append(any);
            }
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }
}
