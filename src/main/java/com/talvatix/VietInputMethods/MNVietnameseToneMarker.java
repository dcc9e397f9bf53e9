/*
 * Places, replaces and removes Vietnamese tone marks on the vowels of a syllable held in a
 * StringBuilder. applyToneMark first looks for a vowel that already has a tone. If there is none,
 * getIndexOfVowelForToneMark runs a fixed series of placement rules on a copy in which gi and qu
 * are encoded so that their i and u are not counted. A tone is changed by finding the vowel's
 * column in one table and reading that same column from another. The remaining public helpers
 * search for toned u and o pairs, and map tone numbers to toned forms of o and a.
 */
package com.talvatix.VietInputMethods;

import android.util.Log;

public class MNVietnameseToneMarker {
	public final static String TAG = "VietToneMarker";
	/**
	 * Tone numbers double as string positions: getToneMarkIndexForO and applyToneMarkForA index
	 * six-character strings with them, so 0 through 5 must keep this order.
	 */
	public static final int TONE_NONE				= 0;
	public static final int TONE_HIGH_RISING	= 1;
	public static final int TONE_LOW_FALLING	= 2;
	public static final int TONE_DIPPING			= 3;
	public static final int TONE_GLOTTAL_RISING	= 4;
	public static final int TONE_GLOTTAL_FALLING	= 5;
	
	// the tone matrices below list the same vowels in the same order as baseVowels
	static String baseVowelsWithNoQualityMark = "AaEeIiOoUuYy";	
	/**
	 * Twelve quality-marked vowels in upper/lower pairs. Together with the line above, they split
	 * the vowels of baseVowels into the two groups that the placement rules count separately.
	 */
	static String baseVowelsWithQualityMark = "\u0102\u0103\u00C2\u00E2\u00CA\u00EA\u00D4\u00F4\u01A0\u01A1\u01AF\u01B0";
	/**
	 * Twenty-four vowels in upper/lower pairs. For example, 'a' is at index 1, so
	 * highRising.charAt(1) is its high-rising form.
	 */
	static String baseVowels					= "Aa\u0102\u0103\u00C2\u00E2Ee\u00CA\u00EAIiOo\u00D4\u00F4\u01A0\u01A1Uu\u01AF\u01B0Yy";
	static String highRising 					= "\u00C1\u00E1\u1EAE\u1EAF\u1EA4\u1EA5\u00C9\u00E9\u1EBE\u1EBF\u00CD\u00ED\u00D3\u00F3\u1ED0\u1ED1\u1EDA\u1EDB\u00DA\u00FA\u1EE8\u1EE9\u00DD\u00FD";		
	static String lowFalling 					= "\u00C0\u00E0\u1EB0\u1EB1\u1EA6\u1EA7\u00C8\u00E8\u1EC0\u1EC1\u00CC\u00EC\u00D2\u00F2\u1ED2\u1ED3\u1EDC\u1EDD\u00D9\u00F9\u1EEA\u1EEB\u1EF2\u1EF3";		
	static String dipping 						= "\u1EA2\u1EA3\u1EB2\u1EB3\u1EA8\u1EA9\u1EBA\u1EBB\u1EC2\u1EC3\u1EC8\u1EC9\u1ECE\u1ECF\u1ED4\u1ED5\u1EDE\u1EDF\u1EE6\u1EE7\u1EEC\u1EED\u1EF6\u1EF7";		
	static String glottalRising 				= "\u00C3\u00E3\u1EB4\u1EB5\u1EAA\u1EAB\u1EBC\u1EBD\u1EC4\u1EC5\u0128\u0129\u00D5\u00F5\u1ED6\u1ED7\u1EE0\u1EE1\u0168\u0169\u1EEE\u1EEF\u1EF8\u1EF9";		
	static String glottalFalling 				= "\u1EA0\u1EA1\u1EB6\u1EB7\u1EAC\u1EAD\u1EB8\u1EB9\u1EC6\u1EC7\u1ECA\u1ECB\u1ECC\u1ECD\u1ED8\u1ED9\u1EE2\u1EE3\u1EE4\u1EE5\u1EF0\u1EF1\u1EF4\u1EF5";
	
	/**
	 * Replacement pairs for encodeConsonantVowels. None of their characters is in any vowel table,
	 * so an encoded gi or qu adds nothing to vowel counts. Each pair replaces two characters, so
	 * the string length and all later indices stay the same.
	 */
	static String GIConstComb				//gi
					="\uFF27\uFF29";
	static String GiConstComb				//gi
					= "\uFF27\uFF49";
	static String giConstComb				//gi
					= "\uFF47\uFF49";
		
	static String QUConstComb				//qu
					="\uFF31\uFF35";
	
	static String QuConstComb				//qu
					= "\uFF31\uFF55";
	
	static String quConstComb				//qu
					= "\uFF51\uFF55";
	
	/**
	 * Edits useWord in place and returns it. If a toned vowel is present, pressing the same tone
	 * again restores the plain vowel and appends the key itself. A different tone swaps the mark,
	 * and TONE_NONE gives the plain vowel. If no vowel is toned, the tone goes on the vowel chosen
	 * by getIndexOfVowelForToneMark, and the key is appended when no vowel is found.
	 */
	public static StringBuilder applyToneMark (StringBuilder useWord, int markTone, int keyCode) {
		
		String sEditSyllable = useWord.toString();
		int tonedVowelIndex = -1;
		tonedVowelIndex = syllableAleradyHasToneMark(sEditSyllable);
		if (tonedVowelIndex >= 0) {
			Log.i (TAG, "Syllable already has a tone mark. Replacing it");
			int tempIndex;
			char tonedVowel = useWord.charAt(tonedVowelIndex);
			
			int tonedVowelType = getToneMarkType(tonedVowel);
			tempIndex = getIndexOfTonedVowelInMatrix(tonedVowel, tonedVowelType);
			// For example, with the high-rising form of a and markTone 1, the vowel becomes 'a'
			// again and the key is added as an ordinary letter.
			if (markTone == tonedVowelType) {
				Log.i (TAG, "It's the same mark, so dropping the mark and appending the marking key as it is");
				useWord.replace(tonedVowelIndex, tonedVowelIndex + 1, "" + baseVowels.charAt(tempIndex));
				useWord.append((char)keyCode);
			}
			else {
				Log.i (TAG, "Different mark. I should replace the mark here");
				
				useWord = substituteTonedVowel(useWord, tonedVowelIndex, markTone, tempIndex);
			}
		}
			
		else
		{
			// A z/Z key with TONE_NONE and no tone to remove is kept as a letter.
			if(markTone == TONE_NONE && (keyCode =='z' || keyCode == 'Z'))
			{
				useWord.append((char)keyCode);
			}
			else {
				Log.i (TAG, "Getting index of tone-mark in syllable string");
				tonedVowelIndex = getIndexOfVowelForToneMark(sEditSyllable);
				Log.i (TAG, "   ... " + tonedVowelIndex);
				if (tonedVowelIndex >= 0) {
				
				char tonedVowel = useWord.charAt(tonedVowelIndex);
						// The chosen character has no tone yet, so its baseVowels index is the
						// column to read from the tone table.
						useWord = substituteTonedVowel(useWord, tonedVowelIndex, markTone, baseVowels.indexOf(tonedVowel));
				}
				else
					useWord.append((char)keyCode);
			}
		}
		return useWord;
	}
	
	/**
	 * Returns the index in syllable of the vowel that should take the tone, or -1. The rules are
	 * tried in order and the first match wins, so reordering them changes the results. Indices
	 * found in the encoded copy are valid in syllable because encoding swaps two characters for
	 * two.
	 */
	public static int getIndexOfVowelForToneMark (String syllable) {
		Log.i (TAG, "Getting index of Vowel for tone mark");
		
		int tonedVowelIndex	= -1;
		
		tonedVowelIndex =  syllableAleradyHasToneMark (syllable);
		if (tonedVowelIndex >= 0) {
			Log.i(TAG, "   Syllable already has tone mark. returning " + tonedVowelIndex);
			return tonedVowelIndex;
		}
		else
			{
				// A syllable with one vowel keeps it, e.g. the i of "gì"; "gi" and "qu" are set apart
				// only before another vowel, e.g. "giò".
				String encodedSyllable	= syllableHasOnlyOneVowel(syllable) >= 0 ? syllable : encodeConsonantVowels(syllable);
				
				if (encodedSyllable.length() >= 3 && encodedSyllable.toLowerCase().startsWith("qu")) {
					if (baseVowels.indexOf(encodedSyllable.charAt(2)) >= 0 && syllableHasOnlyOneVowelWithQualityMark(encodedSyllable) < 0) {
						Log.i(TAG, "      Syllable has 'qu' with the next character as a vowel. tone mark goes on  at index 2");
						return 2;
					}
				}
				
				if (encodedSyllable.equalsIgnoreCase("Gia")) {
					Log.i (TAG, "      Syllable is a special case where tone mark goes on 'a' at index 2");
					return 2;
				}
				
				// For example, 'gia' is encoded so that only 'a' counts, which returns 2. 'toan'
				// has two vowels and falls through to the next rule.
				tonedVowelIndex = syllableHasOnlyOneVowel (encodedSyllable);
				if (tonedVowelIndex >=0) {
					Log.i (TAG, "      Syllable only has one vowel. returning " + tonedVowelIndex);
					return tonedVowelIndex;
				}
				
				// Counts only quality-marked vowels.
				tonedVowelIndex = syllableHasOnlyOneVowelWithQualityMark(encodedSyllable);
				if (tonedVowelIndex >=0) {
					Log.i (TAG, "      Syllable only has one vowel with quality mark. returning " + tonedVowelIndex);
					return tonedVowelIndex;
				}
				
				// For example, in 'toan' the unmarked vowels o and a sit at 1 and 2, and the last
				// one is not final, so the result is 2.
				tonedVowelIndex = syllableHasTwoVowelsAndEndsWithConsonantOrCombination (encodedSyllable);
				if (tonedVowelIndex >=0) {
					Log.i (TAG, "      Syllable has two vowels and ends with consonant or combination. returning " + tonedVowelIndex);
					return tonedVowelIndex;
				}

				// Matches the ending oe, with the tone on the last character ('hoe' gives 2), and
				// the ending ua, with the tone on the u ('mua' gives 1).
				tonedVowelIndex = syllableEndsWithOaOeUy (encodedSyllable);
				if (tonedVowelIndex >=0) {
					Log.i (TAG, "      Syllable ends with oa, oe or uy. returning " + tonedVowelIndex);
					return tonedVowelIndex;
				}
				
				// Last resort. For example, 'hai' gives 1: the two-vowel rule rejected it because
				// it ends in a vowel.
				tonedVowelIndex = syllableEndsWithTwoOrThreeVowels(encodedSyllable);
				if (tonedVowelIndex >= 0) {
					Log.i (TAG, "      Syllable ends with two or three vowels. returning " + tonedVowelIndex);
					return tonedVowelIndex;
				}
			}
		return -1;
		
	}
	
	/**
	 * Returns the index of the first character found in any of the five tone tables, or -1. Only
	 * the first toned vowel is ever seen.
	 */
	private static int syllableAleradyHasToneMark (String s) {
		
		for (int x = 0; x < s.length(); x++) {
			if (highRising.indexOf(s.charAt(x)) >= 0 )
				return x;
			if (lowFalling.indexOf(s.charAt(x)) >= 0 )
				return x;
			if (dipping.indexOf(s.charAt(x)) >= 0)
				return x;
			if (glottalRising.indexOf(s.charAt(x)) >= 0 )
				return x;
			if (glottalFalling.indexOf(s.charAt(x)) >= 0)
				return x;
		}
		return -1;
	}
	
	/**
	 * Counts all 24 vowels, quality-marked or not, and returns the position only when there is
	 * exactly one. An empty string gives -1.
	 */
	private static int syllableHasOnlyOneVowel (String s) {
		int vowelIndex = -1;
		int vowelCount = 0;
		
		for (int x = 0; x < s.length(); x++) {
			if (baseVowels.indexOf(s.charAt(x)) >= 0) {
				vowelCount++;
				vowelIndex = x;
			}
		}
		
		if (vowelCount == 1) return vowelIndex;
		
		return -1;
	}
	
	/**
	 * With exactly two quality-marked vowels, one specific pair (searched for in lowercase) counts
	 * as a single vowel and the tone goes on its second character. Any other count of two gives
	 * -1.
	 */
	private static int syllableHasOnlyOneVowelWithQualityMark (String s) {
		
		int vowelIndex 		= -1;
		int vowelCount 		= 0;
		
		for (int x = 0; x < s.length(); x++) {
			if (baseVowelsWithQualityMark.indexOf(s.charAt(x)) >= 0) {
				vowelCount++;
				vowelIndex = x;
			}
		}
		Log.i (TAG, "Syllable has " + vowelCount + " vowels with quality marks.");
		
		if (vowelCount == 2) {
			if (s.toLowerCase().indexOf("\u01B0\u01A1") >= 0) {
				vowelCount = 1;
				vowelIndex = s.toLowerCase().indexOf("\u01B0\u01A1") + 1;
				Log.i (TAG, "---> Vowel index is at " + vowelIndex);
			}
		}
		
		if (vowelCount == 1) { 
			return vowelIndex;
		}
		
			
		return -1;
	}
	
	/**
	 * Counts only the six unmarked vowel letters. It needs exactly two of them with a character
	 * after the last one, and returns that last vowel's index.
	 */
	private static int syllableHasTwoVowelsAndEndsWithConsonantOrCombination (String s) {

		int vowelCount		= 0;
		int vowelIndex		= -1;
		
		for (int x = 0; x < s.length(); x++) {
			if (baseVowelsWithNoQualityMark.indexOf(s.charAt(x)) >= 0) {
				vowelCount++;
				vowelIndex	= x;
			}
		}
		Log.i (TAG, "syllable has " + vowelCount + " vowel(s) and the last vowel index is at " + vowelIndex + ". The length of the syllable is " + s.length());
		if (vowelCount != 2) 
			return -1;
		
		if (vowelIndex < s.length() - 1)
			return vowelIndex;
		else 
			return -1;
		
	}

	private static int syllableEndsWithOaOeUy (String s) {
		if (s.toLowerCase().endsWith("oe"))
			return s.length() - 1;
		
		if (s.toLowerCase().endsWith("ua"))
			return s.length() - 2;
		return -1;
	}
	
	/**
	 * Returns len-2, the first of the final two characters, when both are vowels, otherwise -1.
	 * Strings shorter than two give -1 before any charAt call.
	 */
	private static int syllableEndsWithTwoOrThreeVowels (String s) {

		int len = s.length();
		int lastTwoCharsOffset = 0;
		
		if (s.length() < 2)
			return -1;
		
		if (baseVowels.indexOf(s.charAt(len - 1))	>= 0 && baseVowels.indexOf(s.charAt(len - 2))	>= 0)
		{
			lastTwoCharsOffset = len - 2;		
		}
		else
			return -1;

		return lastTwoCharsOffset;
	}
	
	
	/**
	 * Checks the tables in tone order and returns the first one containing the character. Plain
	 * vowels and non-vowels both give TONE_NONE.
	 */
	private static int getToneMarkType (char toneMarkedVowelChar) {
		// this func determines the tone mark type through matrix position
		if (highRising.indexOf(toneMarkedVowelChar) >= 0) return TONE_HIGH_RISING;
		if (lowFalling.indexOf(toneMarkedVowelChar) >= 0) return TONE_LOW_FALLING;
		if (dipping.indexOf(toneMarkedVowelChar) >= 0) return TONE_DIPPING;
		if (glottalRising.indexOf(toneMarkedVowelChar) >= 0) return TONE_GLOTTAL_RISING;
		if (glottalFalling.indexOf(toneMarkedVowelChar) >= 0) return TONE_GLOTTAL_FALLING;
		return TONE_NONE;
	}
	
	
	/**
	 * Returns s with "gi" and "qu" replaced by the pairs above, so that their i and u no longer
	 * count as vowels.
	 */
	private static String encodeConsonantVowels (String s)
	{
		
		// replace is case-sensitive, so only these exact case forms are encoded; mixed forms such
		// as gI or qU are left as they are.
		s = s.replace("GI",GIConstComb);
		s = s.replace("Gi",GiConstComb);
		s = s.replace("gi",giConstComb);
		s = s.replace("QU",QUConstComb);
		s = s.replace("Qu",QuConstComb);
		s = s.replace("qu",quConstComb);
		return s;
	}
	
	
	/**
	 * Overwrites the character at index with column tempIndex of the table for Tone. An unknown
	 * Tone leaves it unchanged, and tempIndex must lie in 0 to 23 or charAt throws.
	 */
	private static StringBuilder substituteTonedVowel (StringBuilder syllable, int index, int Tone, int tempIndex) {
		// Trying to change the tone mark for the syllable
		char baseVowel 	= syllable.charAt(index);
		switch (Tone) {
			case TONE_NONE:
			baseVowel = baseVowels.charAt(tempIndex);
				break;
				
			case TONE_HIGH_RISING:
					
				baseVowel = highRising.charAt(tempIndex);
				break;
				
			case TONE_LOW_FALLING:
				baseVowel = lowFalling.charAt(tempIndex);
				break;
				
			case TONE_DIPPING:
				baseVowel = dipping.charAt(tempIndex);
				break;
				
			case TONE_GLOTTAL_RISING:
				baseVowel	= glottalRising.charAt(tempIndex);
				break;
				
			case TONE_GLOTTAL_FALLING:
				baseVowel = glottalFalling.charAt(tempIndex);
				break;
			}
		
		syllable.replace (index, index + 1, "" + baseVowel);
		
		return syllable;
	}
	
	/**
	 * The reverse of substituteTonedVowel: returns the column of tonedVowel in the table for its
	 * type, or -1 if it is absent or the type is unknown.
	 */
	private static int getIndexOfTonedVowelInMatrix (char tonedVowel, int tonedVowelType) {
		
		int index = -1;
		
		switch (tonedVowelType) {
		
			case TONE_NONE:
				index 	= baseVowels.indexOf(tonedVowel);
				break;
			
		case TONE_HIGH_RISING:
				
				index = highRising.indexOf(tonedVowel);
				break;
				
		case TONE_LOW_FALLING:
				
				index = lowFalling.indexOf(tonedVowel);
				break;
				
		case TONE_DIPPING:
				
				index = dipping.indexOf(tonedVowel);
				break;
				
		case TONE_GLOTTAL_RISING:
			
				index = glottalRising.indexOf(tonedVowel);
				break;
			
		case TONE_GLOTTAL_FALLING:
				
				index = glottalFalling.indexOf(tonedVowel);
				break;
				
		}
		
		return index;

	}
	
	// returns the last position in word of the first character of syllable that occurs in word
	public static int getIndexOfLastVowel (StringBuilder word, String syllable) {
		int x;
		
		
		// For example, with word 'hoa' and syllable 'ao', 'a' is tried first and lastIndexOf gives
		// 2. Later characters are tried only when earlier ones are missing from word.
		for (x = 0; x < syllable.length(); x++) {
				int y = word.lastIndexOf(""+syllable.charAt(x));
				if (y>= 0)
					return y;
		}
		
		return -1;
	}
	
	/**
	 * Searches the lowercase word for plain uu first, then for each toned u from the tables
	 * (column 19) followed by u, in tone order. Returns the first hit's index or -1, so a plain
	 * pair anywhere wins over a toned pair that appears earlier.
	 */
	public static int getIndexOfUUWithToneMark (StringBuilder word) {

		int index = -1;
		
		index = word.toString().toLowerCase().indexOf("uu");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u00FAu");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u00F9u");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u1EE7u");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u0169u");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u1EE5u");
		
		return index;
		
	}
	
	/**
	 * Runs the same search for column 21 of the tables, the quality-marked u: untoned first, then
	 * each tone, each followed by plain u.
	 */
	public static int getIndexOfUUWithToneAndQualityMark (StringBuilder word) {

		int index = -1;
		
		index = word.toString().toLowerCase().indexOf("\u01B0u");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u1EE9u");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u1EEBu");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u1EEDu");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u1EEFu");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u1EF1u");
		
		return index;
		
	}
	
	/**
	 * Runs the same search as getIndexOfUUWithToneMark, with o as the second character.
	 */
	public static int getIndexOfUOWithToneMark (StringBuilder word) {

		int index = -1;
		
		index = word.toString().toLowerCase().indexOf("uo");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u00FAo");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u00F9o");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u1EE7o");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u0169o");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u1EE5o");
		
		return index;
		
	}
		
	/**
	 * Finds the untoned column-21 vowel followed by the column-17 vowel, untoned or with any of
	 * the five tones, and returns the first character's position or -1.
	 */
	public static int getIndexOfUOWithToneAndQualityMark (StringBuilder word) {

		int index = -1;
		
		index = word.toString().toLowerCase().indexOf("\u01B0\u01A1");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u01B0\u1EDB");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u01B0\u1EDD");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u01B0\u1EDF");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u01B0\u1EE1");
		if (index < 0) 
			index = word.toString().toLowerCase().indexOf("\u01B0\u1EE3");
		
		return index;
		
	}
	
	public static int getToneMarkIndexForO (char currentChar) {

		// Holds column 13 of the tables in tone order, so the result is the tone number of an o (0
		// for plain), or -1 for any other character.
		String lowercaseO = "o\u00F3\u00F2\u1ecf\u00f5\u1ecd";
		
		return (lowercaseO.indexOf(Character.toLowerCase(currentChar)));
	}
	
	/**
	 * Uses TONE_FALLING as a tone number from 0 to 5 into column 1 of the tables and keeps the
	 * upper case of the input. Any other value makes charAt throw.
	 */
	public static char applyToneMarkForA (char currentChar, int TONE_FALLING) {
		char modifiedChar 		= currentChar;
		String lowercaseA 		= "a\u00E1\u00E0\u1EA3\u00E3\u1EA1";
		
		if (Character.isUpperCase(currentChar)) {
			modifiedChar = (Character.toUpperCase(lowercaseA.charAt(TONE_FALLING))); 			
		}
		
		else
			modifiedChar = lowercaseA.charAt(TONE_FALLING); 
		
		
		return modifiedChar;
		
	}
	
}
