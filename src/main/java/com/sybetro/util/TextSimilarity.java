/*
 * Keeps the two strings given at construction and computes their edit distance on demand. It fills
 * the dynamic-programming table two rows at a time, so memory grows with the recognised text's
 * length only. A null string throws NullPointerException on first use.
 */
package com.sybetro.util;

/**
 * Compares the expected text of a pad with the text the speech recogniser heard.
 */
public class TextSimilarity {

    private String expected;
    private String recognised;

    public TextSimilarity(String expected, String recognised) {
        this.expected = expected;
        this.recognised = recognised;
    }

    /**
     * The Levenshtein distance: the fewest single-character insertions, deletions and
     * substitutions that turn the expected text into the recognised one.
     */
    public int getEditDistance() {
        // previous is row i-1 of the table and current is row i. Row 0 is the cost of building the
        // first j recognised characters from nothing, which is j.
        int[] previous = new int[recognised.length() + 1];
        int[] current = new int[recognised.length() + 1];
        for (int j = 0; j <= recognised.length(); j++)
            previous[j] = j;
        for (int i = 1; i <= expected.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= recognised.length(); j++) {
                int cost = expected.charAt(i - 1) == recognised.charAt(j - 1) ? 0 : 1;
                // The cheapest of an insertion, a deletion, or a match or substitution. For
                // example, "cat" against "cut" gives 1 (one substitution).
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        // After the final swap, previous holds the last row computed. With an empty expected text
        // the loop never runs and the result is recognised.length().
        return previous[recognised.length()];
    }
}
