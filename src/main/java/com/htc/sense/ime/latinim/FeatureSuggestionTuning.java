package com.htc.sense.ime.latinim;

import android.annotation.SuppressLint;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.latinim.util.PredictionInfo;
import com.htc.sense.ime.util.IMELog;

import java.util.Arrays;
import java.util.Comparator;

public class FeatureSuggestionTuning {
	/*
	 *  Maximum distance a character may be moved to still count as a swap.
	 */
	private static final int MAX_VALID_SWAP_DISTANCE = 1;
	
	/**
	 * Specifies how many incorrectly placed characters the string comparison can deal with.
	 */
	private static final int MAX_COUNT_SC_ALLOWABLE_CORRECT = 1;
	
	private static final String TAG=FeatureSuggestionTuning.class.getSimpleName();
	
	/*
	 *  Hold Exact word and its Engine word.
	 * 	Mapping is one-to-many approach, thus engineWord[] is an array.
	 *  Kept sorted by exact word for binary search.
	 */
	WordPair[] wordPairs = new WordPair[] {
			new WordPair(FstCandQCType.BAD_EXACT_WORD, "jello", new String[] { "hello" }),
			new WordPair(FstCandQCType.BAD_EXACT_WORD, "mane", new String[] { "name" }),
			new WordPair(FstCandQCType.BAD_ENGINE_WORD, "s", new String[] { "'s"})
			};

	public FeatureSuggestionTuning() {
		buildWordPairs();
		if (IMELog.isLoggable(Log.VERBOSE)) {
			dump_wordPairs();
		}
	}

	/**
	 * Update wordPairs[] if needed. wordPairs[] has to stay sorted by exact word.
	 */
	void buildWordPairs() {
		
	}

	/*
	 *  Dump out wordPairs[] in the IME log.
	 */
	void dump_wordPairs() {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i< wordPairs.length; i++) {
			sb.replace(0, sb.length(), "#"+i+" "+ wordPairs[i].exactWord+": "+ wordPairs[i].engineWord[0]);
			for (int j=1; j<wordPairs[i].engineWord.length; j++){
				sb.append(", " +  wordPairs[i].engineWord[j]);
			}
			IMELog.i(false, TAG, sb.toString());
		}
	}

	/*
	 * QW and PKD tune the engine's advised index differently:
	 * (1) QW checks: rollback after delete, all-uppercase exact word, apostrophe words,
	 *             digits in the exact word, word-completed candidates and the rule based
	 *             word pairs (e.g. jello->hello, mane->name, s->'s).
	 * (2) PKD only checks word-completed candidates.
	 */
	@SuppressLint("UnusedLocalVariable")
	public int getIMEAdvisedIdx(LatinIMInfo mInfo) {
		if (mInfo.isQWERTYStyle()) {
			return getIMEAdvisedIdx_QW(mInfo);
		} else {
			return getIMEAdvisedIdx_PKD(mInfo);
		}
	}
	
	/**
	 * Runs the word-pair rules first, then the checks below may still replace their result with
	 * the exact word's position.
	 */
	private int getIMEAdvisedIdx_QW(final LatinIMInfo mInfo) {
		PredictionInfo mPDInfo = mInfo.mPDInfo;
		// -1 means the engine set no advised index; it is passed back unchanged so callers see the
		// same "not set" value.
		if(mPDInfo.getIdxEngAdvised() == -1) {
			new Exception("[getIMEAdvisedIdx_QW] PredictionInfo.mIdxEngAdvised is not setup, skip suggestion tuning.").printStackTrace();
			return mPDInfo.getIdxEngAdvised();
		}
		
		int iEAdvisedIdx = getQWSuggestionInner(mInfo);
		
		// do/while(false) serves as a breakable block: every break keeps iEAdvisedIdx, every
		// return overrides it.
		do {
			// Nothing to tune if the exact word is missing or already advised
			if (mInfo.isExactWordIncludedInWCL()) {
				if (iEAdvisedIdx == mInfo.getExactWordPosInWCL()) { // true if mExactWord is selected
					break; 
				}
			} else {
				break; 
			}
	
			int iExWordIdx = mInfo.getExactWordPosInWCL();
			String sExactWord = mPDInfo.getCandidate(iExWordIdx);
			String sEngWord = mPDInfo.getCandidate(iEAdvisedIdx);
			
			if(mInfo.featureReselectAfterDel.isRollback()) {
				if (IMELog.isLoggable(Log.DEBUG)) {
					IMELog.d(false, TAG, String.format("[getIMEAdvisedIdx_QW] It is on reselection after delete key mode, suggest the exact word (pos=%d) instead", iExWordIdx));
				}
				return iExWordIdx;
			}
			// True for any exact word without lowercase letters, so digit-only or punctuation-only
			// words also keep the exact word here.
			if(sExactWord.equals(sExactWord.toUpperCase())){
				if (IMELog.isLoggable(Log.DEBUG)) {
					IMELog.d(false, TAG, String.format("[getIMEAdvisedIdx_QW] All letters of exact word are uppercase letter, suggest the exact word (pos=%d) instead", iExWordIdx));
				}
				return iExWordIdx;
			}
			
			// Apostrophe candidates are kept, except the pair exact "s" with engine "'s"; that
			// pair falls through to the digit and word-completion checks.
			if(mPDInfo.isAPWord(iEAdvisedIdx) && (!sExactWord.equals("s") || !sEngWord.equals("'s"))) {
					// If 1st candidate is an apostrophe word, accept it (except "s" -> "'s").
					if (IMELog.isLoggable(Log.DEBUG)) {
						IMELog.d(false, TAG, String.format("[getIMEAdvisedIdx_QW] 1st cand is a apostrophe word, accept this suggestion (pos=%d)", iEAdvisedIdx));
					}
					break;	  
			} else {
				if(FeatureLongPressControl.isDigitIncluded(sExactWord)) {
					// If at least one digit included in exact word, then choose it as first candidate. e.g. java07
					if (IMELog.isLoggable(Log.DEBUG)) {
						IMELog.d(false, TAG, String.format("[getIMEAdvisedIdx_QW] There is one or more digit in the exact word, suggest the exact word (pos=%d) instead", iExWordIdx));
					}
					return iExWordIdx;	  
				} else if(mPDInfo.isACWord(iEAdvisedIdx)) {
						// If the 1st candidate is a word-completed word, then check if it is a nice word
						// for the exact word. If it is not, then use exact word as 1st cand.
					if (!isCandidateNice_AC(sEngWord, sExactWord)) {
						if (IMELog.isLoggable(Log.DEBUG)) {
							IMELog.d(false, TAG, String.format("[getIMEAdvisedIdx_QW] 1st cand is a bad word-completed, suggest the exact word (pos=%d) instead", iExWordIdx));
						}
						return iExWordIdx;
					}
				}
			}
			// Default setting: use engine suggestion as the default one
		} while(false);
		
		return iEAdvisedIdx;
	}
	
	/**
	 * Applies the wordPairs rules. It needs the exact word at position 0 and at least two
	 * candidates; otherwise the engine index is returned as is.
	 */
	private int getQWSuggestionInner(final LatinIMInfo mInfo) {
		
		int advisedIdxOriginal= mInfo.mPDInfo.getIdxEngAdvised();
		int advisedIdxNew = advisedIdxOriginal;
		
		if(mInfo.isSingleEnglish() && HTCIMMData.sFeature_LessWordAccuracyImprove) {
			// find exact word in prediction list
			int iCandSize= mInfo.mPDInfo.candidateCount();
			if( iCandSize > 1 ) {   // engine word plus exact word
				// Index of the slot after the engine word. Candidate 1 is the engine word unless
				// it differs from the exact word only in case.
				int startingIdxOfParameter1 = 2; // skip exact word & 1st engine word

				if( mInfo.getExactWordPosInWCL() != 0 ) {
					// The rules below expect the exact word at the first position
					IMELog.e(false, TAG, "[getQWSuggestionInner] Illeagal! Because exact word is not at the first position, skip FamousWordRule.");
				}
				else {
					int exactWordIdx= mInfo.getExactWordPosInWCL();
					String exactCand= mInfo.mPDInfo.getCandidate(exactWordIdx);
					boolean iSSingleEngCand = false;
					// Example: candidates ["jello", "Jello", "hello"]. Candidate 1 matches the
					// exact word ignoring case, so the engine word is taken from index 2 and
					// starting index becomes 3.
					if( 0 == (exactCand.compareToIgnoreCase(mInfo.mPDInfo.getCandidate(startingIdxOfParameter1-1)))) {
						iSSingleEngCand= true;
						startingIdxOfParameter1 = 3;  // skip exact word & 2nd engine word
					}
					// Ensures getCandidate(startingIdxOfParameter1 - 1) below stays within the
					// candidate list.
					if( iCandSize >= startingIdxOfParameter1 ) {
						if(IMELog.isLoggable(Log.VERBOSE)) {
							IMELog.i(TAG, "[getQWSuggestionInner] exact word = ["+exactCand+ "]");
						}
						// The key uses the lowercased exact word and the comparator is
						// case-sensitive, so every exactWord in wordPairs must be lowercase and
						// sorted by String.compareTo. Otherwise binarySearch can miss entries.
						WordPair famousWordPair= new WordPair(FstCandQCType.VOID, exactCand.toLowerCase(), new String[]{});
						int idxOfBadWord= Arrays.binarySearch(wordPairs, famousWordPair,  new UCWordComparator());
						if( idxOfBadWord >= 0 ) {
							String engCand = null;
							switch (wordPairs[idxOfBadWord].qcType) {
							case BAD_EXACT_WORD:
								// The rule only goes on when the engine advised the exact word or
								// the slot right after it, or when candidate 1 is not a case
								// variant of the exact word.
								if( (advisedIdxNew != exactWordIdx) && iSSingleEngCand &&
									(advisedIdxNew != (exactWordIdx+1)) ) {
									return advisedIdxNew;
								}							
								break;
							case BAD_ENGINE_WORD:
								// BAD_ENGINE_WORD only goes on when the engine advised the
								// engine-word slot itself.
								if( advisedIdxNew != startingIdxOfParameter1-1 ) {
									return advisedIdxNew;
								}
								break;
							default:
								IMELog.e(TAG, "[getQWSuggestionInner] unknown FstCandQCType!");
								return advisedIdxNew;
							}
		
							engCand =  mInfo.mPDInfo.getCandidate(startingIdxOfParameter1-1);
							if(IMELog.isLoggable(Log.VERBOSE)) {
								IMELog.i(TAG, "[getQWSuggestionInner] second choice = ["+engCand+ "]");
							}
							// Each engineWord array must be lowercase and sorted as well, since it
							// is binary searched with a lowercased key.
							int idx= Arrays.binarySearch(wordPairs[idxOfBadWord].engineWord, engCand.toLowerCase(),  new CWordComparator());
							if( idx >= 0 ) {
								if(IMELog.isLoggable(Log.DEBUG)){
									IMELog.i(TAG, "[getQWSuggestionInner] Rule hit : type=" +  wordPairs[idxOfBadWord].qcType + ", exact word="+ wordPairs[idxOfBadWord].exactWord + ", engine word="+ wordPairs[idxOfBadWord].engineWord[0]);
								}
								switch (wordPairs[idxOfBadWord].qcType) {
								case BAD_EXACT_WORD:
									// BAD_EXACT_WORD hit, e.g. exact "jello" with engine "hello":
									// the engine word's slot becomes the advised index.
									advisedIdxNew = startingIdxOfParameter1 - 1;  // Option1: use the engine word as advised index
									break;
								case BAD_ENGINE_WORD:
									// BAD_ENGINE_WORD hit, e.g. exact "s" with engine "'s": the
									// exact word is advised instead.
									advisedIdxNew = exactWordIdx;  // Option2: choose exact word rather than the engine word as advised index
									break;
								default:
									IMELog.e(TAG, "[getQWSuggestionInner] unknown FstCandQCType!");
								}
							}
						}
					}
				}
			}
		}
		
		return advisedIdxNew;
	}

	private int getIMEAdvisedIdx_PKD(final LatinIMInfo mInfo) {
		PredictionInfo mPDInfo = mInfo.mPDInfo;
		if(mPDInfo.getIdxEngAdvised() == -1) {
			new Exception("[getIMEAdvisedIdx_PKD] PredictionInfo.mIdxEngAdvised is not setup, skip suggestion tuning.").printStackTrace();
			return mPDInfo.getIdxEngAdvised();
		}
		
		// use engine suggestion as the default one
		int iEAdvisedIdx = mPDInfo.getIdxEngAdvised();
		// No exact word in the list, or it is already advised: nothing to tune.
		if (!mInfo.isExactWordIncludedInWCL() || iEAdvisedIdx == mInfo.getExactWordPosInWCL()) {
			return iEAdvisedIdx; 
		}
		
		do {
			int iExWordIdx = mInfo.getExactWordPosInWCL();
			String sExactWord = mPDInfo.getCandidate(iExWordIdx);
			String sEngWord = mPDInfo.getCandidate(iEAdvisedIdx);
			if(mPDInfo.isACWord(iEAdvisedIdx)) {
				// If the 1st candidate is a word-completed word that is not a nice word, use exact word as 1st cand
				if (!isCandidateNice_AC(sEngWord, sExactWord)) {
					if (IMELog.isLoggable(Log.DEBUG)) {
						IMELog.d(false, TAG, String.format("[getIMEAdvisedIdx_PKD] 1st cand is a bad word-completed, suggest the exact word (pos=%d) instead", iExWordIdx));
					}
					iEAdvisedIdx = iExWordIdx;
				}
			}
		} while(false);
		
		return iEAdvisedIdx;
	}

	/**
	 * Same match-then-swap scheme as isCandidateNice_SC but on plain strings and without the
	 * misspelling step. It returns true unconditionally when QWERTY spelling correction is on.
	 */
	protected boolean isCandidateNice_SC_OLD(String aPrime, String b) {
		if(HTCIMMData.isQwertySpellingCorrectOn()) {
			return true;
		}
		
		int Amax = aPrime.length();
		
		// Match each candidate char against the exact word; leftovers of the exact word stay in deleteEdit,
		// candidate chars without a match go to insertEdit.
		StringBuilder deleteEdit = new StringBuilder(b);
		StringBuilder insertEdit = new StringBuilder(LatinIMInfo.getMAXWORDSIZE());
		for (int i=0; i< Amax; i++) {
			char currChar= aPrime.charAt(i);
			int bPrimeLen= deleteEdit.length();
			int addToDel= 1;
			
			for (int k=0; k< bPrimeLen; k++) {
				if (currChar == deleteEdit.charAt(k)) {
					addToDel=0;
					deleteEdit.deleteCharAt(k);
					break;	
				}
			}
			if (addToDel != 0) {
				insertEdit.append(currChar);
			}
		}

		String insertString = deleteEdit.toString();
		String omitString = insertEdit.toString();

		// Look for swapped characters within MAX_VALID_SWAP_DISTANCE
		StringBuilder aPrime2 = new StringBuilder(b);
		StringBuilder insertEdit2 = new StringBuilder(LatinIMInfo.getMAXWORDSIZE());
		for (int i=0; i< Amax; i++) {
			char currChar= aPrime.charAt(i);
			int swapChar=Integer.MAX_VALUE;  // stays if currChar is not found
			
			for (int k=0; k< aPrime2.length(); k++) {
				char swapCand= aPrime2.charAt(k);
				if (currChar == swapCand) {
					swapChar=k;
					break;
				}
				int idxJ= deleteEdit.indexOf(String.valueOf(swapCand));
				if(idxJ != -1) {
					deleteEdit.deleteCharAt(idxJ);
					aPrime2.deleteCharAt(k);
					k--;
				}
			}
			
			// Index 0 means the char is in order; it is consumed without counting an edit.
			if (swapChar == 0) {
				aPrime2.deleteCharAt(swapChar);
			} else if ((swapChar <= MAX_VALID_SWAP_DISTANCE) && (swapChar > 0)){
				insertEdit2.append(currChar);
				aPrime2.deleteCharAt(swapChar);
			}
			else {  // this char is not in cand at all, e.g. exact word= ab, cand= cd.
				int idxOmit= insertEdit.indexOf(String.valueOf(currChar));
				if (idxOmit == -1) {
					if (IMELog.isLoggable(Log.VERBOSE)) {
						IMELog.v(TAG, "[isCandidateNice_SC] invalid swap! cand=" + aPrime + ", exact=" + b);
					}
					return false;
				}
				insertEdit.deleteCharAt(idxOmit);
			}

		}

		
		String insertString2= insertEdit2.toString();
		int swapEditSize= insertString2.length();
		
		if (IMELog.isLoggable(Log.VERBOSE)) {
			IMELog.v(TAG, "[isCandidateNice_SC] Below is result of cand="+ aPrime +", exact=" + b);
			IMELog.v(TAG, "[isCandidateNice_SC] swap   count:"+ swapEditSize+", chars:"+ insertString2);
			IMELog.v(TAG, "[isCandidateNice_SC] omit   count:"+ omitString.length() + ", chars:" + omitString);
			IMELog.v(TAG, "[isCandidateNice_SC] insert count:" + insertString.length() + ", chars:" + insertString);
			
		}

		// Leftover exact-word chars reject the candidate; at most one omit or swap is allowed.
		if ((insertString.length() > 0)){
			return false;
		} 
		
		int charDelete= omitString.length() + swapEditSize;

		if ((charDelete <= 1)) {
			return true;
		} 
		
		return false;
	}



	/**
	 * VOID is only used for search keys and is never stored in wordPairs.
	 */
	public enum FstCandQCType {
		VOID,              // used to search corresponding exact word
		BAD_EXACT_WORD,    // exact word is wrong, the engine word is correct
		BAD_ENGINE_WORD    // engine word is wrong, the exact word is correct
	}

	class WordPair {
		public FstCandQCType qcType;
		public String exactWord;
		public String[] engineWord;

		public WordPair(FstCandQCType qcType, String exactWord, String[] engineWord) {
			this.qcType = qcType;
			this.exactWord = exactWord;
			this.engineWord = engineWord;
		}
	}

	class UCWordComparator implements Comparator<WordPair>{
		public int compare(WordPair first, WordPair second) {
			return first.exactWord.compareTo(second.exactWord);
		}
	}

	class CWordComparator implements Comparator<String>{
		public int compare( String first, String second) {
			return first.compareTo(second);
		}
	}

	/**
	 * Char buffer that keeps each char's original index in positions, so deletions don't lose
	 * where a char came from.
	 */
	class StringInfo {
		protected int count;
		protected char[] strValues;
		protected int[] positions;

		public StringInfo(String str) {
			count = str.length();
			strValues = str.toCharArray();
			positions = new int[count];
			for (int i=0;i<count;i++) {
				positions[i] = i;
			}
		}

		/**
		 * Copies only the first m entries, so the clone has no spare capacity.
		 */
		public StringInfo(char[] a, int[] b, int m) {
			count = m;
			strValues = new char[count];
			System.arraycopy(a, 0, strValues, 0, count);
			positions = new int[count];
			System.arraycopy(b, 0, positions, 0, count);
		}

		int posAt(int index) { 
			return positions[index]; 
		}

		public int length() { 
			return count;
		}

		public char charAt(int index) { 
			if ((index < 0) || (index >= count)) {
				throw indexAndLength(index);
			}
			return strValues[index];
		}
		
		public int indexOf(char ch) {
			for (int i=0; i<count; i++) {
				if (strValues[i] == ch) {
					return i;
				}
			}
			return -1;
		}
		
		/**
		 * Growth starts from capacity 0 for StringInfo(""): the first append grows it to 0 + 0 + 2
		 * = 2.
		 */
		public StringInfo append (char ch, int pos) {
			if (count == strValues.length) {
				enlargeBuffer(count+1);
			}
			strValues[count] = ch;
			positions[count++] = pos;
			return this;
		}
		
		/**
		 * Shifts chars and positions together so the two arrays stay index-aligned.
		 */
		public StringInfo deleteCharAt(int index) {
			if ((index < 0) || (index >= count)) {
				throw indexAndLength(index);
			}

			int i = index+1;
			int n = count-i;
			System.arraycopy(strValues, i, strValues, index, n);
			System.arraycopy(positions, i, positions, index, n);
			count -= (i-index);
			return this;
		}
		
		public String toString() {
			StringBuilder sb = new StringBuilder(count*4);
			for (int i=0; i<count; i++) {
				sb.append(strValues[i])
				.append("(").append(positions[i]).append(")")
				.append(" ");
			}
			return sb.toString();
		}
		
		@Override
		public StringInfo clone() {
			return new StringInfo(strValues, positions, count);
		}	

		private void enlargeBuffer(int min) {
			// Grows to 1.5x plus 2, e.g. 4 becomes 8, or to min if that is larger.
			int overAlloc = (strValues.length >> 1) + strValues.length + 2;
			char[] newValue = new char[(overAlloc > min) ? overAlloc : min];
			System.arraycopy(strValues, 0, newValue, 0, count);
			strValues = newValue;
			int[] newPos = new int[newValue.length];
			System.arraycopy(positions, 0, newPos, 0, count);
			positions = newPos;
		}

		/**
		 * Throws here directly; the throw at the call sites is never reached.
		 */
		private IndexOutOfBoundsException indexAndLength(int index) {
			throw new IndexOutOfBoundsException("out of bound index : length = " + count + ", index = " + index);
		}
	}

	/**
	 * Second char/position array pairs each entry, as exact char/position to cand char/position,
	 * for swap and misspelling records.
	 */
	class StringInfoPair extends StringInfo {
		protected char[] strValues2;
		protected int[] positions2;

		public StringInfoPair(String str) {
			super(str);
			strValues2 = str.toCharArray();
			positions2 = new int[count];
			for (int i=0;i<count;i++) {
				positions2[i] = i;
			}
		}

		public StringInfoPair(char[] a1, int[] b1, char[] a2, int[] b2, int m) {
			super(a1, b1, m);
			strValues2 = new char[count];
			System.arraycopy(a2, 0, strValues2, 0, count);
			positions2 = new int[count];
			System.arraycopy(b2, 0, positions2, 0, count);
		}

		int pos2At(int index) { 
			return positions2[index]; 
		}

		/**
		 * Calls StringInfoPair's own enlargeBuffer, which resizes all four arrays so the pair
		 * arrays stay the same length.
		 */
		public StringInfo append (char ch, int pos, char ch2, int pos2) {
			if (count == strValues.length) {
				enlargeBuffer(count+1);
			}
			strValues[count] = ch;
			positions[count] = pos;
			strValues2[count] = ch2;
			positions2[count++] = pos2;
			return this;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(count*7);
			for (int i=0; i<count; i++) {
				// Same position means a misspelling. Same char at different positions means a
				// move, and otherwise both char and position changed.
				if (positions[i] == positions2[i]) {
					sb.append(strValues[i]).append("->")
					.append(strValues2[i])
					.append("(").append(positions[i]).append(")")
					.append(" ");
				} else {
					if (strValues[i] == strValues2[i]) {
						sb.append(strValues[i])
						.append("(").append(positions[i]).append(")")
						.append("->")
						.append("(").append(positions2[i]).append(")")
						.append(" ");
					} else {
						sb.append(strValues[i])
						.append("(").append(positions[i]).append(")")
						.append("->")
						.append(strValues2[i])
						.append("(").append(positions2[i]).append(")")
						.append(" ");
					}
				}
			}
			return sb.toString();
		}
		
		@Override
		public StringInfoPair clone() {
			return new StringInfoPair(strValues, positions, strValues2, positions2, count);
		}	

		private void enlargeBuffer(int min) {
			int overAlloc = (strValues.length >> 1) + strValues.length + 2;
			char[] newValue = new char[(overAlloc > min) ? overAlloc : min];
			System.arraycopy(strValues, 0, newValue, 0, count);
			strValues = newValue;
			int[] newPos = new int[newValue.length];
			System.arraycopy(positions, 0, newPos, 0, count);
			positions = newPos;
			char[] newValue2 = new char[newValue.length];
			System.arraycopy(strValues2, 0, newValue2, 0, count);
			strValues2 = newValue2;
			int[] newPos2 = new int[newValue.length];
			System.arraycopy(positions2, 0, newPos2, 0, count);
			positions2 = newPos2;
		}

	}

	private static final int MAX_NON_ACCEPTED_CHAR_IDX= 4;
	
	/**
	 * Accepts a word-completed candidate only when the exact word has at least
	 * MAX_NON_ACCEPTED_CHAR_IDX characters. For example, a 3-letter exact word like "hel" returns
	 * false, so the exact word is preferred. Null input also returns false.
	 */
	protected boolean isCandidateNice_AC(String sEngWord, String sParagraph) {
		if (sEngWord == null || sParagraph == null)
			return false; 
		if( sParagraph.length() >= MAX_NON_ACCEPTED_CHAR_IDX ) return true;
			
		return false;
	}
	
	/**
	 * Determine is the cand is a bad word or not. 
	 * Return true if misspell, swap and omit counts together are at most one and nothing is inserted.
	 */
	protected boolean isCandidateNice_SC(String cand, String exact) { 
		if(HTCIMMData.isQwertySpellingCorrectOn()) {
			return true;
		}
		int Amax = cand.length();
		int Emax = exact.length();
		StringInfo aPrime = new StringInfo(cand);
		StringInfo b = new StringInfo(exact);
		StringInfoPair topEdit = new StringInfoPair("");

		// Mismatch pairing is only done for equal lengths. bottomEdit records exact/cand chars
		// that differ at the same index.
		if (cand.length() == exact.length()) {
			StringInfoPair bottomEdit = new StringInfoPair("");
			int N = Math.min(Amax, Emax);
			for (int i=0; i < N ; i++) {
				char currChar, swapChar;
				
				
				currChar= aPrime.charAt(i);
				swapChar= b.charAt(i);
				
				if (currChar != swapChar) {
					bottomEdit.append(swapChar, i, currChar, i);
				} 
			}
			for (int i=0; i < bottomEdit.length() ; i++) {
				bottomEdit.posAt(0);
			}
			// A single misspelled char is dropped from both words before the swap check
			if ((bottomEdit.length() < 2)) {
				topEdit = bottomEdit.clone();
				
				// Deletes from the highest position down so earlier positions stay valid. posAt
				// gives the original index, which is still current because nothing was deleted
				// before.
				for (int i= topEdit.length()-1 ; i>=0 ; i--) {
					int currPos= topEdit.posAt((i));
					aPrime.deleteCharAt(currPos);
					b.deleteCharAt(currPos);
				}
			}
		}
		
		// Match each candidate char against the exact word; leftovers of the exact word stay in deleteEdit,
		// candidate chars without a match go to insertEdit.
		StringInfo deleteEdit = b.clone();
		StringInfo insertEdit = new StringInfo("");
		// Greedy multiset match: each cand char consumes the first equal char left in the exact
		// word.
		for (int i=0; i< aPrime.length(); i++) {
			char currChar= aPrime.charAt(i);
			int bPrimeLen= deleteEdit.length();
			int addToDel= 1;
			
			for (int k=0; k< bPrimeLen; k++) {
				if (currChar == deleteEdit.charAt(k)) {
					addToDel=0;
					deleteEdit.deleteCharAt(k);
					break;	
				}
			}
			if (addToDel != 0) {
				insertEdit.append(currChar, aPrime.posAt(i));
			}
		}

		StringInfo insertResult = deleteEdit.clone();
		StringInfo omitResult = insertEdit.clone();

		// Look for swapped characters within MAX_VALID_SWAP_DISTANCE
		StringInfo aPrime2 = b.clone();
		StringInfoPair swapEdit = new StringInfoPair("");
		// Walks cand against the exact word. A match at index 0 is in order; a match at index 1
		// (MAX_VALID_SWAP_DISTANCE) counts as one swap; otherwise the char must be an unmatched
		// cand char, or the candidate fails.
		for (int i=0; i< aPrime.length(); i++) {
			char currChar= aPrime.charAt(i);
			int swapChar=Integer.MAX_VALUE;  // stays if currChar is not found
			
			for (int k=0; k< aPrime2.length(); k++) {
				char swapCand= aPrime2.charAt(k);
				if (currChar == swapCand) {
					swapChar=k;
					break;
				}
				// Exact-word chars that no cand char matched are skipped and dropped so they don't
				// block the swap distance.
				int idxJ= deleteEdit.indexOf(swapCand);
				if(idxJ != -1) {
					deleteEdit.deleteCharAt(idxJ);
					aPrime2.deleteCharAt(k);
					k--;
				}
			}
			
			if (swapChar == 0) {
				aPrime2.deleteCharAt(swapChar);
			} else if ((swapChar <= MAX_VALID_SWAP_DISTANCE) && (swapChar > 0)){
				swapEdit.append(aPrime2.charAt(swapChar), aPrime2.posAt(swapChar), currChar, aPrime.posAt(i));
				aPrime2.deleteCharAt(swapChar);
			}
			else {  // this char is not in cand at all, e.g. exact word= ab, cand= cd.
				int idxOmit= insertEdit.indexOf(currChar);
				if (idxOmit == -1) {
					if (IMELog.isLoggable(Log.VERBOSE)) {
						IMELog.v(TAG, "[isCandidateNice_SC] invalid swap! cand=" + cand + ", exact=" + exact);
					}
					return false;
				}
				insertEdit.deleteCharAt(idxOmit);
			}
		}

		int topEditSize= topEdit.length();
		
		if (IMELog.isLoggable(Log.VERBOSE)) {
			IMELog.v(TAG, "[isCandidateNice_SC] Below is result of cand="+ cand +", exact=" + exact);
			IMELog.v(TAG, "[isCandidateNice_SC] swap     count:"+ swapEdit.length()+", chars:"+ swapEdit);
			IMELog.v(TAG, "[isCandidateNice_SC] misspell count:"+ topEditSize+", chars:"+ topEdit);
			IMELog.v(TAG, "[isCandidateNice_SC] omit     count:"+ omitResult.length() + ", chars:" + omitResult);
			IMELog.v(TAG, "[isCandidateNice_SC] insert   count:" + insertResult.length() + ", chars:" + insertResult);
			
		}

		// Any exact-word char with no counterpart in cand rejects the candidate, whatever the
		// other counts.
		if ((insertResult.length() > 0)){
			return false;
		} 
		
		// Worked example: cand "form", exact "from". There are two mismatches, so no misspelling
		// is removed. All chars match, so insert is 0. The 'o' is found at index 1, giving 1 swap,
		// and the total is 1, so the result is true.
		int charDelete= omitResult.length() + topEditSize + swapEdit.length();

		if ((charDelete <= 1) ) {
			return true;
		} 
		
		return false;
	}

}
