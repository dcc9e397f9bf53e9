package com.talvatix.VietInputMethods;

import java.text.Normalizer;
import java.util.regex.Pattern;

/*
 * Converts English/other-Latin text to simple english-like text without diacritics and other modifiers
 */

public class MNVietnameseStringSimplifier {

	    /** Default replacement substitute. */
	    public static final char DEFAULT_REPLACE_CHAR = '-';
	    public static final String DEFAULT_REPLACE = String.valueOf(DEFAULT_REPLACE_CHAR);

	    /**
	     * This pattern is supposed to catch things like accents, umlauts and other
	     * diacritical non-sense in latin alphabets.
	     */
	    public static final Pattern DIACRITICS_AND_FRIENDS = Pattern
	                    .compile("[\\p{InCombiningDiacriticalMarks}]+");

	    /**
	     * Strips the diacritics from the input and lower-cases the result.
	     * Returns null for null input, and the input unchanged if nothing is
	     * left after stripping.
	     *
	     * @param input
	     *            a given string
	     */
	    public static String simplifiedString(String input) {
	            // Tone marks are decomposed by NFD into combining marks, so "ướ" simplifies to
	            // "uo".
	            if (input == null) {
	                    return null;
	            }

	            String stripped = stripDiacritics(input);
	            // An input made only of combining marks strips to empty, and then the original
	            // text is returned as is.
	            if (stripped.length() == 0) {
	                    return input;
	            }
	            // Lowercasing uses the default locale.
	            return stripped.toLowerCase();
	    }

	    /**
	     * This method strips diacritics from a given String by normalising the
	     * string and searching for diacritical Strings inside. Please note that
	     * this method also only detects diacritics that actually can be normalised.
	     */
	    private static String stripDiacritics(String in) {
	            // NFD splits precomposed letters into base plus combining marks so that the
	            // pattern can remove them. Letters with no decomposition, such as đ, pass through
	            // unchanged.
	            String normalized = Normalizer.normalize(in, Normalizer.Form.NFD);
	            normalized = DIACRITICS_AND_FRIENDS.matcher(normalized).replaceAll("");
	            return normalized;
	    }

}
