package cn.com.quarelor.ldbook.util;

import cn.com.quarelor.ldbook.loader.IMCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hides the sensitive words the server keeps (IMCache's keyword list) in a text.
 */
public class SensitivewordFilter {
    /** Match the shortest word found at a place. */
    public static final int MIN_MATCH = 1;
    /** Match the longest word found at a place. */
    public static final int MAX_MATCH = 2;

    private final List<String> words = new ArrayList<String>();

    public SensitivewordFilter() {
        for (String w : IMCache.getInstance().getKeywordMap().values()) {
            if (w != null && w.length() > 0) {
                words.add(w);
            }
        }
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.length() - b.length();
            }
        });
    }

    /** The text with each sensitive word replaced by replaceChar once for each of its characters. */
    public String replaceSensitiveWord(String text, int matchType, String replaceChar) {
        if (text == null || words.isEmpty()) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String found = null;
            for (String w : words) {
                if (text.startsWith(w, i)) {
                    found = w;
                    if (matchType == MIN_MATCH) {
                        break;
                    }
                }
            }
            if (found == null) {
                out.append(text.charAt(i));
                i++;
            } else {
                for (int k = 0; k < found.length(); k++) {
                    out.append(replaceChar);
                }
                i += found.length();
            }
        }
        return out.toString();
    }
}
