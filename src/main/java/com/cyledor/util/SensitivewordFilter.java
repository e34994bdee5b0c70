package com.cyledor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Sensitive-word filter over a character tree (DFA): each node is a HashMap from a character to
 * the next node, and a node that ends a word holds IS_END.
 */
public class SensitivewordFilter {

    public enum MatchType { MIN, MAX }

    private static final String IS_END = "isEnd";

    /**
     * The tree's root: one entry per distinct first character.
     */
    public Map<Object, Object> sensitiveWordMap = new HashMap<Object, Object>();

    /**
     * Reads one word a line (UTF-8); lines are trimmed and blank ones skipped. Closes the stream.
     */
    public SensitivewordFilter(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String word = line.trim();
                if (word.length() == 0)
                    continue;
                Map<Object, Object> node = sensitiveWordMap;
                for (int i = 0; i < word.length(); i++) {
                    @SuppressWarnings("unchecked")
                    Map<Object, Object> next = (Map<Object, Object>) node.get(word.charAt(i));
                    if (next == null) {
                        next = new HashMap<Object, Object>();
                        node.put(word.charAt(i), next);
                    }
                    node = next;
                }
                node.put(IS_END, Boolean.TRUE);
            }
        } finally {
            reader.close();
        }
    }

    public boolean isEmptyList() {
        return sensitiveWordMap.isEmpty();
    }

    public boolean isContainSensitiveWord(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (matchLength(text, i, MatchType.MIN) > 0)
                return true;
        }
        return false;
    }

    /**
     * Every character of each match becomes the replacement. Matches do not overlap.
     */
    public String replaceSensitiveWord(String text, MatchType matchType, String replacement) {
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int length = matchLength(text, i, matchType);
            if (length > 0) {
                for (int k = 0; k < length; k++)
                    sb.append(replacement);
                i += length;
            } else {
                sb.append(text.charAt(i++));
            }
        }
        return sb.toString();
    }

    /**
     * The length of the shortest (MIN) or longest (MAX) word starting at begin, 0 if none.
     */
    private int matchLength(String text, int begin, MatchType matchType) {
        Map<?, ?> node = sensitiveWordMap;
        int matched = 0;
        for (int i = begin; i < text.length(); i++) {
            node = (Map<?, ?>) node.get(text.charAt(i));
            if (node == null)
                break;
            if (node.containsKey(IS_END)) {
                matched = i - begin + 1;
                if (matchType == MatchType.MIN)
                    break;
            }
        }
        return matched;
    }
}
