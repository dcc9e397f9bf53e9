/*
 * Turns each VNI-style keystroke into an edit of the word being composed, which arrives as a
 * StringBuilder that is changed in place and returned. The fullwidth digit keys 6, 7, 8 and 9 add
 * a circumflex, horn, breve or d-stroke to a matching letter in the word. If that mark is already
 * there, the key removes it and appends the literal digit. Fullwidth 1 to 5 apply tones through
 * MNVietnameseToneMarker, fullwidth 0 becomes '0', and any other key is appended as typed.
 */
package com.talvatix.VietInputMethods;

import android.annotation.SuppressLint;

import com.talvatix.BaseInputMethod.MNKeyTranslator;

public class MNKeyTranslatorVietVNI implements MNKeyTranslator {

	private static final String TAG = "VietIM-MNKeyTranslatorVietTelex";
	
	/**
	 * Only ever cleared here; translation works on the caller's builder instead.
	 */
	private StringBuilder mLocalComposing = new StringBuilder();
	
	@Override
	public boolean modifiesPreviousChars() {
		return true;
	}

	@Override
	public StringBuilder translateComposition(int newChar,
			boolean lowerTranslate) {
		
		StringBuilder baseString = new StringBuilder();
		// Starts from an empty builder, so mark keys have no earlier letter to change.
		return translateComposition(baseString, newChar, lowerTranslate);
		
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public StringBuilder translateComposition(StringBuilder baseString,
												int newChar,
												boolean lowerTranslate) {
		
		int idx = -999;
		boolean endsWithU = false;
		
		if(newChar == '\uFF16'){ // 6
			
			idx = MNVietnameseToneMarker.getIndexOfLastVowel(baseString, "aeoAEO");
			if(idx >= 0){
				// Example: "mo" plus 6 finds 'o' at index 1, and "aeoAEO".indexOf('o') is 2, which
				// selects 'ô', giving "mô".
				baseString.replace(idx, idx+1, "" + "âêôÂÊÔ".charAt("aeoAEO".indexOf(baseString.charAt(idx))));
			}
			else{
				
				idx = MNVietnameseToneMarker.getIndexOfLastVowel(baseString, "âêôÂÊÔ");
				if(idx >= 0){
					baseString.replace(idx, idx+1, "" + "aeoAEO".charAt("âêôÂÊÔ".indexOf(baseString.charAt(idx))));
				}
				// The digit is appended whether or not a marked vowel was reverted, so a 6 with
				// nothing to mark is typed as the digit.
				baseString.append('6');
			}

		}else if(newChar == '\uFF17'){ // 7
			
			idx = MNVietnameseToneMarker.getIndexOfUOWithToneMark(baseString);
			
			if(idx > 0){
				// After a q, as in "quo", the u stays plain and the else branch below puts the
				// horn on the o only.
				if(baseString.toString().toLowerCase().charAt(idx-1) == 'q'){
					endsWithU = true;
				}

			}
			
			if(idx >= 0){ 
			
				/* 
			     * If the word has tone mark, first convert it to no-tone U++
			     * Then apply the Horn mark.
			     * Then re-apply the tone mark.
			     */
									
				if( !endsWithU && !baseString.toString().toLowerCase().endsWith("uo")){
				
					// Gives 0 for a plain u and 1 to 5 for the toned forms, matching the tone key
					// numbers.
					int toneIdx = "uúùủũụ".indexOf(baseString.toString().toLowerCase().charAt(idx));
										
					// The toned u becomes a plain ư here, and the tone is put back afterwards by
					// applyToneMark.
					baseString.replace(idx, idx+1, "" + "ƯưƯưƯưƯưƯưƯư".charAt("UuÚúÙùỦủŨũỤụ".indexOf(baseString.charAt(idx))));
					
					++idx;
					baseString.replace(idx, idx+1, "" + "ơƠ".charAt("oO".indexOf(baseString.charAt(idx))));

					
					if(toneIdx > 0){
						
						// Turns the index into its digit's character code, e.g. 2 becomes '2'.
						int toneChar = toneIdx+'0';
						MNVietnameseToneMarker.applyToneMark(baseString, toneIdx, toneChar);
						
					}
				
				}
				else{
					++idx;
					baseString.replace(idx, idx+1, "" + "ơƠ".charAt("oO".indexOf(baseString.charAt(idx))));
				}

				
			}
			else{
								
				// An already horned ươ pair is reverted to uo, its tone is kept, and '7' is
				// appended.
				if(MNVietnameseToneMarker.getIndexOfUOWithToneAndQualityMark(baseString) >= 0){
					
					idx = MNVietnameseToneMarker.getIndexOfUOWithToneAndQualityMark(baseString);
														
					// The tone is read from the o, one position after idx.
					int toneIdx = "ơớờởỡợ".indexOf(baseString.toString().toLowerCase().charAt(idx+1));
					int toneChar = toneIdx+'0';
										
					baseString.replace(idx, idx+1, "" + "uU".charAt("ưƯ".indexOf(baseString.charAt(idx))));
					
					// ++idx runs before idx+1 and charAt(idx) are evaluated, so all three refer to
					// the o.
					baseString.replace(++idx, idx+1, "" + "OoOoOoOoOoOo".charAt("ƠơỚớỜờỞởỠỡỢợ".indexOf(baseString.charAt(idx))));
					
					if(toneIdx > 0){
					
						MNVietnameseToneMarker.applyToneMark(baseString, toneIdx, toneChar);
						
					}
					
					baseString.append('7');
				}
				else{

					/*
					 * Perhaps this should be UU+ ?
					 */
					idx = MNVietnameseToneMarker.getIndexOfUUWithToneMark(baseString);
					if(idx >= 0){
						
						// A single u keeps its tone while gaining the horn, e.g. ú becomes ứ.
						baseString.replace(idx, idx+1, "" + "ƯưỨứỪừỬửỮữỰự".charAt("UuÚúÙùỦủŨũỤụ".indexOf(baseString.charAt(idx))));

					}
					else if(MNVietnameseToneMarker.getIndexOfUUWithToneAndQualityMark(baseString) >= 0){						
						
						idx = MNVietnameseToneMarker.getIndexOfUUWithToneAndQualityMark(baseString);
						
						if(idx >= 0){
							baseString.replace(idx, idx+1, "" + "UuÚúÙùỦủŨũỤụ".charAt("ƯưỨứỪừỬửỮữỰự".indexOf(baseString.charAt(idx))));
						}
					
						baseString.append('7');
					}
					
					
					// Runs only when no uu form matched, and falls back to the last u or o in the
					// word, toggling its horn.
					if(idx < 0){
						idx = MNVietnameseToneMarker.getIndexOfLastVowel(baseString, "uoUO");
						if(idx >= 0){
							baseString.replace(idx, idx+1, "" + "ươƯƠ".charAt("uoUO".indexOf(baseString.charAt(idx))));
						}
						else{
							idx = MNVietnameseToneMarker.getIndexOfLastVowel(baseString, "ươƯƠ");
							if(idx >= 0){
								baseString.replace(idx, idx+1, "" + "uoUO".charAt("ươƯƠ".indexOf(baseString.charAt(idx))));
							}
							baseString.append('7');
						}		

					}
					
				}
			}

		}else if(newChar == '\uFF18'){ // 8
		
			// The lowercase form without diacritics lets ă and â count as a.
			String input = MNVietnameseStringSimplifier.simplifiedString(baseString.toString());
			
			if(input.contains("ua") || input.contains("a")){
			
				idx = MNVietnameseToneMarker.getIndexOfVowelForToneMark( baseString.toString() );
				
				// Moves one position right, so for an oa pair the a is chosen.
				if(input.contains("oa")){ 
					++idx;
				}
				
				char vowel = '\0';
				if(idx >= 0){
					vowel = baseString.charAt(idx);
				}
				
				// If idx is negative, vowel stays '\0'; neither branch then changes the builder.
				if(MNVietnameseQualityMarker.hasQualityMark(vowel)){
					
					baseString.replace(idx, idx+1, "" + MNVietnameseQualityMarker.stripQualityMark(vowel));
					baseString.append('8');
				}
				else{
					if(idx >= 0){
						// 56 is the code of '8', which makes addQualityMark choose the breve: a
						// becomes ă, o becomes ơ.
						baseString.replace(idx, idx+1, "" + MNVietnameseQualityMarker.addQualityMark(vowel, 56));
					}
				}
			
			}
			else{
				baseString.append('8');
			}

			
		}else if(newChar == '\uFF19'){ // 9
			
			idx = MNVietnameseToneMarker.getIndexOfLastVowel(baseString, "dD");
			if(idx >= 0){
				baseString.replace(idx, idx+1, "" + "đĐ".charAt("dD".indexOf(baseString.charAt(idx))));
			}
			else{
				idx = MNVietnameseToneMarker.getIndexOfLastVowel(baseString, "đĐ");
				if(idx >= 0){
					baseString.replace(idx, idx+1, "" + "dD".charAt("đĐ".indexOf(baseString.charAt(idx))));
				}
				// Reverts đ to d if one is present, then types the digit.
				baseString.append('9');
			}

		}
		else if("１２３４５".indexOf(newChar) >= 0){  //tones
			
			Character toneChar = "12345".charAt("１２３４５".indexOf(newChar));

			int toneIdx = 0;
			
			// toneIdx runs 1 to 5 in the same order as the keys.
			switch(newChar){
			case '\uFF11': toneIdx = 1;break; //1
			case '\uFF12': toneIdx = 2;break; //2
			case '\uFF13': toneIdx = 3;break; //3
			case '\uFF14': toneIdx = 4;break; //4
			case '\uFF15': toneIdx = 5;break; //5
			}
			MNVietnameseToneMarker.applyToneMark(baseString, toneIdx, toneChar);

		}
		else if("０１２３４５６７８９".indexOf(newChar) >= 0){ //numbers
			// Only fullwidth 0 reaches here, because 1 to 9 are handled above.
			baseString.append("0123456789".charAt("０１２３４５６７８９".indexOf(newChar)));
		}
		else{
			baseString.append( (char) newChar);
		}

		return baseString;
	}

	@Override
	public String getName() {
		return "VietIM-MNKeyTranslatorVietTelex";
	}

	@Override
	public void setPrevKeyCode(int prevKeyCode) {
		
	}

	@Override
	public boolean isValidSequence(StringBuilder baseString, int key, boolean lowerTranslate) {
		// Every key sequence is accepted.
		return true;
	}

	@Override
	public void clearLocalComposition() {
		mLocalComposing.setLength(0);
	}

}
