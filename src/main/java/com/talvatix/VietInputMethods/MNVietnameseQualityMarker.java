/*
 * Converts Vietnamese vowels between their plain forms and their forms with a breve, circumflex or
 * horn, using parallel lookup strings. A character's index in one table selects the character at
 * the same index in the paired table, so tones carry over. Case is kept by lowercasing before the
 * lookup and uppercasing the result again. Characters found in no table come back unchanged.
 */
package com.talvatix.VietInputMethods;

import android.util.Log;

public class MNVietnameseQualityMarker {

	static String baseVowelsWithNoQualityMark = "AaEeIiOoUuYy";
	static String baseVowelsWithQualityMark = "ĂăÂâÊêÔôƠơƯư";
	static String baseVowels = "AaĂăÂâEeÊêIiOoÔôƠơUuƯưYy";
	static String highRising = "ÁáẮắẤấÉéẾếÍíÓóỐốỚớÚúỨứÝý";
	static String lowFalling = "ÀàẰằẦầÈèỀềÌìÒòỒồỜờÙùỪừỲỳ";
	static String dipping = "ẢảẲẳẨẩẺẻỂểỈỉỎỏỔổỞởỦủỬửỶỷ";
	static String glottalRising = "ÃãẴẵẪẫẼẽỄễĨĩÕõỖỗỠỡŨũỮữỸỹ";
	static String glottalFalling = "ẠạẶặẬậẸẹỆệỊịỌọỘộỢợỤụỰựỴỵ";
	
	/**
	 * Paired index by index with the tables at 275 to 278. The a and o tables list each plain
	 * letter twice, because each has two marked forms.
	 */
	static String uWithQualityMark = 		"ưứừửữự";
	static String aWithQualityMark = 		"ăâắấằầẳẩẵẫặậ";
	static String eWithQualityMark =			"êếềểễệ";
	static String oWithQualityMark =			"ôơốớồờổởỗỡộợ";
	
	static String uWithNOQualityMark = 		"uúùủũụ";
	static String aWithNOQualityMark = 		"aaááààảảããạạ";
	static String eWithNOQualityMark =			"eéèẻẽẹ";
	static String oWithNOQualityMark =			"ooóóòòỏỏõõọọ";

	public static final String TAG = "VietDiacriticMarker";
	
	/**
	 * The tone values 1 to 5 equal the toneIdx the translator uses for keys 1 to 5.
	 */
	public static final int QNONE = 0;
	public static final int TONE_HIGH_RISING = 1;
	public static final int TONE_LOW_FALLING = 2;
	public static final int TONE_DIPPING = 3;
	public static final int TONE_GLOTTAL_RISING = 4;
	public static final int TONE_GLOTTAL_FALLING = 5;
	
	public static boolean hasQualityMark(char baseChar){
		baseChar = Character.toLowerCase(baseChar);
		// Lowercased first because all tables hold only lowercase letters.
		return  ( uWithQualityMark +   
				 aWithQualityMark +
				 eWithQualityMark +
				 oWithQualityMark
				 ).indexOf(baseChar) >= 0;
	}
	
	public static char stripQualityMark(char baseChar){
		
		boolean isUpperCase = Character.isUpperCase(baseChar);
		baseChar = Character.toLowerCase(baseChar);
		int position = -1;
		
		// Example: 'Ấ' lowercases to 'ấ' at position 3, which selects 'á', returned as 'Á'.
		if((position = uWithQualityMark.indexOf(baseChar)) >= 0){
			Log.d(TAG, "          stripping quality mark");
			baseChar = uWithNOQualityMark.charAt(position);
		}
		else if((position = aWithQualityMark.indexOf(baseChar)) >= 0){
			baseChar = aWithNOQualityMark.charAt(position);
		}
		else if((position = eWithQualityMark.indexOf(baseChar)) >= 0){
			baseChar = eWithNOQualityMark.charAt(position);
		}
		else if((position = oWithQualityMark.indexOf(baseChar)) >= 0){
			baseChar = oWithNOQualityMark.charAt(position);
		}
		
		return (isUpperCase)?Character.toUpperCase(baseChar):baseChar;
	}

	public static char addQualityMark(char baseChar, int key){
		boolean isUpperCase = Character.isUpperCase(baseChar);
		baseChar = Character.toLowerCase(baseChar);

		int position = -1;
		if((position = uWithNOQualityMark.indexOf(baseChar)) >= 0){
			
			Log.d(TAG, "          adding quality mark");
									
			// Example: 'ú' at position 1 becomes 'ứ'; the key does not matter for u or e.
			baseChar = uWithQualityMark.charAt(position);
		}
		else if((position = eWithNOQualityMark.indexOf(baseChar)) >= 0){
			baseChar = eWithQualityMark.charAt(position);
		}
		else if((position = aWithNOQualityMark.indexOf(baseChar)) >= 0){
			
			// indexOf returns the even slot, which holds the breve; any key other than 'w' or '8'
			// moves to the odd slot, so 'a' gives 'â' instead of 'ă'.
			if(key != 'w' && key != '8'){
				++position; 
			}
			baseChar = aWithQualityMark.charAt(position);
		}
		else if((position = oWithNOQualityMark.indexOf(baseChar)) >= 0){
			// The o table is ordered the other way round: 'w' or '8' gives 'ơ', and other keys
			// give 'ô'.
			if(key == 'w' || key == '8'){
				++position; 
			}
						
			baseChar = oWithQualityMark.charAt(position);
		}
		
		return (isUpperCase)?Character.toUpperCase(baseChar):baseChar;

	}

	
}
