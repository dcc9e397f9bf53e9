/*
 * Turns each Tamil keystroke into edits on the caller's composing buffer, following the Anjal
 * phonetic layout. Consonant keys are appended with a pulli (U+0BCD), and a vowel key typed next
 * replaces that pulli with a vowel sign. translateComposition(StringBuilder,…) does the work in
 * place and returns the same buffer. It first remaps shifted keys, then looks at the last one or
 * two buffer characters and at the key code last passed to setPrevKeyCode, and picks one branch.
 * Many branches rewrite characters already in the buffer. The rules that read the previous key
 * only see what the host reported through setPrevKeyCode before this call.
 */
package com.talvatix.IndicInputMethods;

import android.util.Log;

import com.talvatix.BaseInputMethod.MNKeyTranslator;

public class MNKeyTranslatorTamilAnjal  implements MNKeyTranslator { 

        public static final String TAG = "IndicIMs-MNKeyTranslatorTamilAnjal";
        
        /**
         * Holds the last key code reported by the host, and stays zero until it is set. It is read
         * by the word-start rule for ன and by the vowel-combining rules.
         */
        private int mPrevKeyCode = 0;
        
        // feedback from main InputMethod
        @Override
        public void setPrevKeyCode(int prevKeyCode){
                mPrevKeyCode = prevKeyCode;
        }
        
        
        /**
         * The single-key overload returns this buffer. Nothing in this class appends to it, and
         * clearLocalComposition empties it.
         */
        StringBuilder mLocalComposing = new StringBuilder();

        // returns the local composition buffer unchanged
        @Override
        public StringBuilder translateComposition(int code, boolean isShifted) {
                return mLocalComposing;
        }
        
        
        @Override
        public StringBuilder translateComposition(StringBuilder mComposing,
                        int primaryCode, boolean isShifted) {
                Log.i(TAG, "Received keyCode. Shifted=" + isShifted + ". mComposing=''");
                
                // A shifted key found in the first string is replaced by the character at the same
                // position in the second. For example, shifted அ gives ஆ, shifted ல gives ள and
                // shifted ர gives ற. Shifted keys not in the list pass through unchanged.
                if (isShifted){
                        String shiftedCodes = "அஇஉஎஒலனரச";
                        String UnshiftedUnicodes = "ஆஈஊஏஓளணறஸ";
                        int index;
                        if ((index = shiftedCodes.indexOf(primaryCode)) >=0){
                                primaryCode = UnshiftedUnicodes.charAt(index);
                        }
                        Log.i(TAG, "   Shifted keyCode mapped");
                }
                
                // This consonant set classifies both the key and the last buffer character. It
                // also holds U+0B80, which becomes ங் after ன் or ந் and becomes க் anywhere else.
                final String TamilConsonants = "\u0B95\u0B9A\u0B9F\u0BA4\u0BAA\u0BB1\u0B99\u0B9E\u0BA3\u0BA8\u0BAE\u0BA9\u0BAF\u0BB0\u0BB2\u0BB5\u0BB4\u0BB3\u0BB8\u0BB7\u0BB6\u0B9C\u0BB9\u0B80";
                int isKeyTamil;
                // Besides the consonant set, the codes 61227, 61233 and 2945 also take the
                // consonant path, where each gets its own expansion further down.
                if (TamilConsonants.indexOf(primaryCode) >= 0 || primaryCode == 61227 || primaryCode == 61233||primaryCode == 2945)
                        isKeyTamil = 1;
                else
                        isKeyTamil = 0;
        
                // prev is the last buffer character, or 0 when the buffer is empty.
                char prev;
                if (mComposing.length()>0)
                        prev = mComposing.charAt(mComposing.length() - 1);
                else
                        prev = 0;
                
                char anterior;
                // anterior is the character just before a trailing pulli. It is 0 unless the
                // buffer ends in a pulli with something before it, so every anterior test below
                // implies the buffer ends in consonant plus pulli.
                if (prev == (char) 0x0BCD && mComposing.length()>1)   // StringBuilder composing - this is what the user sees
                        anterior = mComposing.charAt(mComposing.length() - 2);
                else
                        anterior =0;

                // temporary boolean - true means prev is a consonant, false otherwise
                boolean isPrevConsonant;
                if (TamilConsonants.indexOf(prev) >= 0 || (prev == 61227) || (prev == (char) 61233)||primaryCode == 2945)
                        isPrevConsonant=true;
                else
                        isPrevConsonant=false;

               

                // ****** Special cases ******** //
                         if (anterior == 0x0B9A && primaryCode == 0x0BB0){
                         	 // ச் followed by the ர key turns the ச into ஶ, keeps the pulli and
                         	 // appends ரீ, giving ஶ்ரீ. This is tested before the isKeyTamil
                         	 // branch because ர is itself a consonant key and would otherwise just
                         	 // be appended as ர்.
                         	 mComposing.replace(mComposing.length() - 2, mComposing.length() - 1, "ஶ");
                        mComposing.append("\u0BB0\u0BC0");
                }
                // Special case 1
                else if ((anterior == 0x0B9A) && (primaryCode == 3001)){
                        // Special case 2
                        String srsha = "ஷ";
                        // Check for Unicode srsha code combination
                       if (mComposing.length()>=4) {
                                // The length guard makes both look-backs valid. When the two
                                // characters before ச் are க and a pulli, a zero-width non-joiner
                                // (U+200C) is inserted before ஷ. So ...க்ச் followed by key 3001
                                // becomes ...க், the non-joiner, then ஷ்.
                                char preceding3= mComposing.charAt(mComposing.length() - 3);
                                char preceding4= mComposing.charAt(mComposing.length() - 4);
                                if ( (preceding3 == 0x0BCD) && (preceding4 == 0x0B95))
                                        srsha = new StringBuilder().append((char)0x200C).append("ஷ").toString();
                        }
                        // Without that context, ச் followed by key 3001 simply becomes ஷ், and the
                        // pulli already in place is kept.
                        mComposing.replace(mComposing.length() - 2, mComposing.length() - 1, srsha);
                        }
                // Special case 3
                else if (isKeyTamil == 1){
                        // These two remaps only change primaryCode, so the chain below still runs.
                        // ள் followed by ல is written as ள்ள். A ன typed when the buffer is empty,
                        // or when the previous key code was 0, space, newline or tab, is written
                        // as ந instead.
                        if ((anterior == (char) 0x0BB3) && (primaryCode == (char) 0x0BB2)) {
                                // Special case 4 - lla
                                primaryCode = 0x0BB3;
                        }
                        else if ((mComposing.length()==0 || mPrevKeyCode == (char)0 || mPrevKeyCode == (char)32 || mPrevKeyCode == (char)10 || mPrevKeyCode == (char)9) && (primaryCode == 0x0BA9)) {
                                // Special case 5 - alveolar n at beginning of word becomes dental n
                                primaryCode =  0x0BA8;
                        }

                        // Key 61227 appends க் and then continues as ஷ, which the final append
                        // turns into க்ஷ்.
                        if (primaryCode == 61227){   // ksha
                        	mComposing.append("\u0B95\u0BCD");
                            		primaryCode = 0x0BB7;                            	
                            	}
                         else  if (primaryCode == 61233){   // sri
                        	// Keys 61233 and 2945 both append ஶ்ரீ in full. The check before the
                        	// final append skips both, so no extra consonant or pulli follows.
                        	mComposing.append('\u0BB6');
                            mComposing.append('\u0BCD');
                            mComposing.append('\u0BB0');
                            mComposing.append('\u0BC0');
                        }
                         else      if (primaryCode == 2945){   // G
                        
                            mComposing.append('\u0BB6');
                            mComposing.append('\u0BCD');
                            mComposing.append('\u0BB0');
                            mComposing.append('\u0BC0');
                        }
                        else if ((anterior == (char) 0x0BA9) && (primaryCode == 2980)) { 
                                // ன் followed by த (2980) turns the ன into ந, and the final append
                                // gives ந்த்.
                                mComposing.replace(mComposing.length() - 2, mComposing.length() - 1, "ந");
                                // Special case 6
                        } else if ((anterior == (char) 0x0BA9) && (primaryCode == 2975)) {
                                // ன் followed by ட (2975) gives ண்ட்.
                                mComposing.replace(mComposing.length() - 2, mComposing.length() - 1, "ண");
                                // Special case 7
                        } else if (((anterior == (char) 0x0BA9) || (anterior == 0x0BA8)) && ((primaryCode == 2991) || (primaryCode == 2972))) {
                                // After ன் or ந், the ய key (2991) or ஜ key (2972) removes the
                                // consonant and its pulli and writes ஞ். Typing ஜ again after ஞ்
                                // then becomes ச, giving ஞ்ச்.
                                mComposing.deleteCharAt(mComposing.length() - 1);
                                mComposing.deleteCharAt(mComposing.length() - 1);
                                primaryCode = 0x0B9E;
                                // Special case 8
                        } else if ((anterior == 0x0B9E) && (primaryCode == 2972)) {
                                // Special case 9 - nj
                                primaryCode = 0x0B9A;
                        } else if (((anterior == (char) 0x0BA9) || (anterior == 0x0BA8)) && (primaryCode == 2944)) {
                                // Special case 10
                                mComposing.deleteCharAt(mComposing.length() - 1);
                                // After ன் or ந், key 2944 drops that consonant and its pulli and
                                // writes ங் instead.
                                mComposing.deleteCharAt(mComposing.length() - 1);
                                primaryCode = 0x0B99;
                        } else if ((anterior == (char) 0x0BA4) && (primaryCode == 2992)) { 
                                // த் followed by ர turns the த into ற and the key into ற, giving
                                // ற்ற்.
                                mComposing.replace(mComposing.length() - 2, mComposing.length() - 1, "ற");
                                primaryCode = 0x0BB1;
                                // Special case 11 - tr
                        }
                        // n, nn, nng
                        else if ((mComposing.length() > 3) && (primaryCode == 0x0BB0)) {
                                // This applies only when the buffer ends exactly in ண்ட், which
                                // the length check above makes possible. With the ர key, ண becomes
                                // ன, ட் is removed and ற் is appended, so ண்ட் turns into ன்ற்.
                                if (mComposing.lastIndexOf("\u0BA3\u0BCD\u0B9F\u0BCD") == (mComposing.length() - 4)) {
                                        // NTr
                                        
                                        mComposing.replace(mComposing.length() - 4, mComposing.length() - 3, "\u0BA9");
                                        mComposing.deleteCharAt(mComposing.length() - 1);
                                        mComposing.deleteCharAt(mComposing.length() - 1);
                                        primaryCode = 0x0BB1;
                                }
                        } else if (primaryCode ==  0x0B80)
                                primaryCode = 0x0B95;
                                
                        // Keys that already appended their full text skip this step. Every other
                        // consonant key is written as consonant plus pulli.
                        if (primaryCode == 61233 || primaryCode == 2945){
                                    
                        } else {
                                mComposing.append((char) primaryCode);
                                mComposing.append('\u0BCD');
                        }
                        // **** END OF SPECIAL CASES *** //
                }
                else if ((prev == (char) 0x0BCD) && ("அஇஉஎஒ".indexOf(primaryCode) >= 0 || "ஆஈஊஏஓ" .indexOf(primaryCode) >= 0)) {
                        // A vowel key after a pulli removes the pulli first, then adds the
                        // matching sign, so க் followed by இ gives கி. அ has no case, so only the
                        // pulli goes and the bare consonant keeps its inherent a.
                        mComposing.deleteCharAt(mComposing.length() - 1);
                        // Previous is a puLLi: replace it with the matching vowel sign
                        switch (primaryCode) {
                                case 'ஆ':
                                        mComposing.append('\u0BBE');
                                        break;
                                case 'இ':
                                        mComposing.append('\u0BBF');
                                        break;
                                case 'ஈ':
                                        mComposing.append('\u0BC0');
                                        break;
                                case 'உ':
                                        mComposing.append('\u0BC1');
                                        break;
                                case 'ஊ':
                                        mComposing.append('\u0BC2');
                                        break;
                                case 'எ':
                                        mComposing.append('\u0BC6');
                                        break;
                                case 'ஏ':
                                        mComposing.append('\u0BC7');
                                        break;
                                case 'ஒ':
                                        mComposing.append('\u0BCA');
                                        break;
                                case 'ஓ':
                                        mComposing.append('\u0BCB');
                                default:
                                        break;
                        }
                }
                // Special cases for previous keyCode
                else if (mPrevKeyCode == 2949 && (primaryCode == 2951 || primaryCode == 2953)){
                        // Codes 2949, 2951 and 2953 are அ, இ and உ. After the அ key, a standalone
                        // அ becomes ஐ or ஔ. After a consonant the sign ை or ௌ is appended, so க்,
                        // அ, இ gives கை. Otherwise the vowel letter itself is appended.
                        if (prev == 'அ'){
                                mComposing.deleteCharAt(mComposing.length() - 1);
                                mComposing.append(primaryCode == 2951 ? 'ஐ' :'ஔ');
                        } else {
                                if (isPrevConsonant == true){
                                        mComposing.append(primaryCode == 2951 ? '\u0BC8' :'\u0BCC');
                                }
                                else
                                        mComposing.append((char) primaryCode);
                        }
                }
                else if ((mPrevKeyCode == 2949 || mPrevKeyCode == 2951 || mPrevKeyCode == 2953 || mPrevKeyCode == 2958 || mPrevKeyCode == 2962) &&
                                (primaryCode == 2949 || primaryCode == 2951 || primaryCode == 2953 || primaryCode == 2958 || primaryCode == 2962) &&
                                primaryCode == mPrevKeyCode ) {
                        // The same short-vowel key twice in a row selects its long form by
                        // position in the parallel strings. A standalone short vowel becomes the
                        // long letter, so இ twice gives ஈ.
                        int index = "அஇஉஎஒ" .indexOf(primaryCode);
                        if ("அஇஉஎஒ" .indexOf(prev) >= 0) { 
                                mComposing.deleteCharAt(mComposing.length() - 1);
                                mComposing.append("ஆஈஊஏஓ" .charAt(index));
                        }
                        // After a consonant or a short vowel sign, replace the sign with the long one
                        else if ((isPrevConsonant) || ("\u0BBF\u0BC1\u0BC6\u0BCA") .indexOf(prev) >= 0) 
                        {
                                // After a bare consonant, அ is lengthened by just appending ா. For
                                // the other vowels the short sign is deleted first, so கி followed
                                // by இ becomes கீ.
                                if (primaryCode != 2949)
                                        mComposing.deleteCharAt(mComposing.length() - 1);
                                mComposing.append("\u0BBE\u0BC0\u0BC2\u0BC7\u0BCB" .charAt(index));
                        }
                        else {
                                mComposing.append((char) primaryCode);
                        }
                }

                else {
                        // Any other key, including punctuation and vowel keys not matched above,
                        // is appended unchanged.
                        mComposing.append((char) primaryCode);
                }

                // Returns the same buffer the caller passed in, already modified.
                return mComposing;
        }

        @Override
        public boolean isValidSequence(StringBuilder mComposing,
                        int primaryCode, boolean isShifted) {

                // Every key sequence is accepted.
                return true;

        }

        

        public boolean modifiesPreviousChars(){
                // Reports that translation may rewrite characters already in the buffer, as the
                // cluster rules above do.
                return true;
        }
        
        public void clearLocalComposition(){
                mLocalComposing.setLength(0);
        }       

        public String getName(){
                return "AnjalTamil";
        }
        
        
}
