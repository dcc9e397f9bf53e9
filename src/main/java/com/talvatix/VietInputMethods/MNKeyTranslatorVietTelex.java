/*
 * Implements Telex-style Vietnamese typing by rewriting the caller's composing buffer as each key
 * arrives. Typing a, o, e or d again adds the circumflex or bar to the matching letter. The keys
 * s, f, r, x, j and z pass a tone number to MNVietnameseToneMarker.applyToneMark, and w adds or
 * removes the horn or breve on u, o and a, with extra rules for u-o and u-u pairs. When the mark
 * is already present, a, o, e, d and w undo it and append the key as a plain letter. Finding the
 * letter to change is left to MNVietnameseToneMarker's search methods. The ua case also uses
 * MNVietnameseStringSimplifier and MNVietnameseQualityMarker.
 */
package com.talvatix.VietInputMethods;

import android.util.Log;

import com.talvatix.BaseInputMethod.MNKeyTranslator;

public class MNKeyTranslatorVietTelex  implements MNKeyTranslator { 

        /**
         * Also returned by getName.
         */
        public static final String TAG = "VietIM-MNKeyTranslatorVietTelex";
        
        
        // feedback from main InputMethod
        @Override
        public void setPrevKeyCode(int prevKeyCode){
                
        }
        
        
        /**
         * Emptied by clearLocalComposition. The single-key overload does not use it and builds a
         * new buffer instead.
         */
        StringBuilder mLocalComposing = new StringBuilder();

        // translation into a fresh buffer
        @Override
        public StringBuilder translateComposition(int primaryCode, boolean isShifted) {
                // Translates against an empty buffer, so the key has no earlier letters to combine
                // with.
                return translateComposition(new StringBuilder(), primaryCode, isShifted);
        }
        
        
        @Override
        public StringBuilder translateComposition(StringBuilder mComposing,
                int tempCode, boolean isShifted) {
                
                
                // -1 means no tone has been chosen yet, and the fall-through chain of tone keys
                // below relies on this.
                int tone = -1;
                
                // Each branch edits mComposing in place. StringBuilder.replace returns the same
                // object, so the reassignments below still point at the caller's buffer.
                switch(tempCode) {
                case 'a':
                case 'A':
                        // The helper's result is used as the position of an a or A, which becomes
                        // â or Â of the same case, so "ta" plus a gives "tâ". If none is found, an
                        // earlier â or Â is turned back into a plain letter and the key is
                        // appended, so "tâ" plus a gives "taa".
                        int aIndex = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "aA");
                        if (aIndex >= 0) {
                                char c = mComposing.charAt(aIndex);
                                mComposing.replace(aIndex, aIndex + 1, 
                                                 new StringBuilder().append("âÂ".charAt("aA".indexOf(c))).toString());
                        } else {
                                aIndex = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "âÂ");
                                if (aIndex >= 0) {
                                        char c = mComposing.charAt(aIndex);
                                        mComposing.replace(aIndex, aIndex + 1, 
                                                         new StringBuilder().append("aA".charAt("âÂ".indexOf(c))).toString());
                                }
                                // switch to a
                                mComposing.append((char)tempCode);
                        }   
                        break;
                case 'o':
                case 'O':
                        // The o, e and d cases repeat the same toggle, with ô, ê and đ as the
                        // marked forms.
                        int oIndex = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "oO");
                        if (oIndex >= 0) {
                                char c = mComposing.charAt(oIndex);
                                mComposing.replace(oIndex, oIndex + 1, 
                                                 new StringBuilder().append("ôÔ".charAt("oO".indexOf(c))).toString());
                        } else {
                                oIndex = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "ôÔ");
                                if (oIndex >= 0) {
                                        char c = mComposing.charAt(oIndex);
                                        mComposing.replace(oIndex, oIndex + 1, 
                                                         new StringBuilder().append("oO".charAt("ôÔ".indexOf(c))).toString());
                                }
                                // switch to o or O
                                mComposing.append((char)tempCode);
                        }
                        break;
                case 'e':
                case 'E':
                        int eIndex = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "eE");
                        if (eIndex >= 0) {
                                char c = mComposing.charAt(eIndex);
                                mComposing.replace(eIndex, eIndex + 1, 
                                                 new StringBuilder().append("êÊ".charAt("eE".indexOf(c))).toString());
                        } else {
                                eIndex = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "êÊ");
                                if (eIndex >= 0) {
                                        char c = mComposing.charAt(eIndex);
                                        mComposing.replace(eIndex, eIndex + 1, 
                                                         new StringBuilder().append("eE".charAt("êÊ".indexOf(c))).toString());
                                }
                                // switch to e or E
                                mComposing.append((char)tempCode);
                        }
                        break;
                case 'd':
                case 'D':
                        int dIndex = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "dD");
                        if (dIndex >= 0) {
                                char c = mComposing.charAt(dIndex);
                                mComposing.replace(dIndex, dIndex + 1, 
                                                 new StringBuilder().append("đĐ".charAt("dD".indexOf(c))).toString());
                        } else {
                                dIndex = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "đĐ");
                                if (dIndex >= 0) {
                                        char c = mComposing.charAt(dIndex);
                                        mComposing.replace(dIndex, dIndex + 1, 
                                                         new StringBuilder().append("dD".charAt("đĐ".indexOf(c))).toString());
                                }
                                // switch to d
                                mComposing.append((char)tempCode);
                        }
                        break;
                case 's':
                case 'S':
                        // The tone keys fall through on purpose. Each later case sets tone only
                        // while it is still -1, so s gives 1, f 2, r 3, x 4, j 5 and z 0. All of
                        // them end at one applyToneMark call, which also receives the key code.
                        tone = 1;
                case 'f':
                case 'F':
                        if (tone < 0) {
                                tone = 2;
                        }
                case 'r':
                case 'R':
                        if (tone < 0) {
                                tone = 3;
                        }
                case 'x':
                case 'X':
                        if (tone < 0) {
                                tone = 4;
                        }
                case 'j':
                case 'J':
                        if (tone < 0) {
                                tone = 5;
                        }
                case 'z':
                case 'Z':
                        if (tone < 0) {
                                tone = 0;
                        }
                        MNVietnameseToneMarker.applyToneMark(mComposing, tone, tempCode);   
                        break;
                case 'w':
                case 'W':
                        // i is used as the position of the u of a u-o pair, with the o at i + 1. A
                        // negative value means no such pair.
                        int i = MNVietnameseToneMarker.getIndexOfUOWithToneMark(mComposing);
                        
                        // Marks a q just before that u, in either case.
                        boolean hasPrevQ = false;
                        if( i > 0) {
                                char c = mComposing.toString().toLowerCase().charAt(i - 1);
                                if(c == 'q') {
                                        hasPrevQ = true;
                                }
                        }
                        
                        // After a q, or when the buffer ends in "uo" in any case, only the o takes
                        // the horn, so "quo" plus w gives "quơ". Otherwise both letters are
                        // hooked.
                        if(i >= 0) {
                        	// HANDLING UƠ
                            if(hasPrevQ || mComposing.toString().toLowerCase().endsWith("uo")){
                                // EXCEPTION LOGIC HERE
                                char c = mComposing.charAt(i + 1);
                                mComposing = mComposing.replace(i + 1, i + 2, 
                                                new StringBuilder().append(
                                                        "ơƠ".charAt("oO".indexOf(c))).toString());    
                            } else {
                                    // only applies to UƠ here
                                    char c = mComposing.charAt(i);
                                    // index is the position of the lowercased u in "uúùủũụ", where
                                    // 0 means no tone. The parallel strings map every toned u to a
                                    // plain Ư or ư of the same case. The tone is then put back
                                    // with index and the digit character index + 0x30, so ú gives
                                    // 1 and '1'.
                                    int index = "uúùủũụ".indexOf(mComposing.toString().toLowerCase().charAt(i));
                                    String uoCharString = new StringBuilder().append("ƯưƯưƯưƯưƯưƯư".charAt("UuÚúÙùỦủŨũỤụ".indexOf(c))).toString();
                                    mComposing = mComposing.replace(i, i + 1, uoCharString);    
                                    c = mComposing.charAt(i + 1);
                                    mComposing = mComposing.replace(i + 1, i + 2, 
                                                    new StringBuilder().append(
                                                            "ơƠ".charAt("oO".indexOf(c))).toString());              
                                    
                                    if(index > 0) {
                                           MNVietnameseToneMarker.applyToneMark(mComposing, index, index + 0x0030);
                                    }
                            }
                        } else {
                                // handles update to U with , putting only one w and not having UƯ when user types twice
                                i = MNVietnameseToneMarker.getIndexOfUOWithToneAndQualityMark(mComposing);
                                if(i >= 0) {
                                        int ri = "ơớờởỡợ".indexOf(mComposing.toString().toLowerCase().charAt(i + 1));
                                        char c = mComposing.charAt(i);
                                        mComposing = mComposing.replace(i, i + 1, 
                                                        new StringBuilder().append("uU".charAt("ưƯ".indexOf(c))).toString());   
                                        char nextc = mComposing.charAt(i + 1);
                                        mComposing = mComposing.replace(i + 1, i + 2, 
                                                        new StringBuilder().append("OoOoOoOoOoOo".
                                                                        charAt("ƠơỚớỜờỞởỠỡỢợ".indexOf(nextc))).toString());    
                                        if(ri > 0) {
                                               MNVietnameseToneMarker.applyToneMark(mComposing, ri, ri + 0x0030);
                                        }
                                        mComposing.append((char)tempCode);
                                } else {
                                	// HANDLE ƯU
                                    i = MNVietnameseToneMarker.getIndexOfUUWithToneMark(mComposing);
                                    if(i >= 0) {
                                            char c = mComposing.charAt(i);
                                            mComposing = mComposing.replace(i, i + 1, 
                                                            new StringBuilder().append("\u01AF\u01B0\u1EE8\u1EE9\u1EEA\u1EEB\u1EEC\u1EED\u1EEE\u1EEF\u1EF0\u1EF1".
                                                                            charAt("UuÚúÙùỦủŨũỤụ".indexOf(c))).toString());    
                                    } else {
                                            // Handle UƯ
                                            i = MNVietnameseToneMarker.getIndexOfUUWithToneAndQualityMark(mComposing);
                                            if(i >= 0) {
                                                    String c = new StringBuilder().append("UuÚúÙùỦủŨũỤụ".
                                                                    charAt("\u01AF\u01B0\u1EE8\u1EE9\u1EEA\u1EEB\u1EEC\u1EED\u1EEE\u1EEF\u1EF0\u1EF1".indexOf(mComposing.charAt(i)))).toString();
                                                    mComposing = mComposing.replace(i, i + 1, c);
                                                    mComposing.append((char)tempCode);
                                            }                                       
                                    }
                                    
                                    
                                    // This is reached only when none of the four pair searches
                                    // found a position.
                                    if(i < 0) {
                                        // handle ưa
                                        String mComposingSimplifiedString = 
                                                MNVietnameseStringSimplifier.simplifiedString(mComposing.toString());
                                        
                                        Log.d(TAG, "===> Keycode='w' received.");
                                        
                                        
                                        // The ua test runs on MNVietnameseStringSimplifier's form
                                        // of the buffer, not on the raw text. The letter to change
                                        // is the one getIndexOfVowelForToneMark reports for the
                                        // raw text.
                                        if (mComposingSimplifiedString.contains("ua") ) {
                                                
                                                int _translationCheckindex = MNVietnameseToneMarker.getIndexOfVowelForToneMark(mComposing.toString());
                                                
                                                // An out-of-range index is only logged. The buffer
                                                // stays as it was and the w is not appended.
                                                if(_translationCheckindex < 0 || _translationCheckindex >= mComposing.length()) {
                                                        Log.w(TAG, "Skip replace composing string, wrong index:"
                                                                        + _translationCheckindex 
                                                                        + ", length:"+ mComposing.length());
                                                } else {    
                                                        Log.i(TAG, "Vowel index in compose buffer:" + _translationCheckindex);
                                                        
                                                        char c = mComposing.charAt(_translationCheckindex);
                                                
                                                        // If the letter already has a quality mark, the mark
                                                        // is removed and a lowercase w is appended, even
                                                        // when W was typed. Otherwise addQualityMark is
                                                        // applied with argument 56 and nothing is appended.
                                                        if(MNVietnameseQualityMarker.hasQualityMark(c)){
                                                                // replace with non quality mark, and append w
                                                                Log.i(TAG, "      Affected char has quality mark - stripping");
                                                                mComposing.replace(_translationCheckindex, _translationCheckindex + 1,
                                                                          new StringBuilder().append( 
                                                                                  MNVietnameseQualityMarker.stripQualityMark(c)).toString());   
                                                                mComposing.append('w');  
                                                        } else {
                                                                // replace with bowl mark, direct interpretation
                                                                Log.i(TAG, "      Affected char has NO quality mark - adding");
                                                                mComposing.replace(_translationCheckindex, _translationCheckindex + 1,
                                                                                          new StringBuilder().append(
                                                                                                  MNVietnameseQualityMarker.addQualityMark(c, 56)).toString());   
                                                        }
                                                }
                                        } else { // toggle ă, ơ, ư
                                            // As a general toggle, the letter found for the set a,
                                            // o, u (either case) becomes ă, ơ or ư. If none is
                                            // found, an earlier ă, ơ or ư is reverted and the key
                                            // appended, so "tă" plus w gives "taw".
                                            i = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "aouAOU");
                                            if (i >= 0) {
                                                    char c = mComposing.charAt(i);
                                                    mComposing = mComposing.replace(i, i + 1,
                                                                    new StringBuilder().append("ăơưĂƠƯ".charAt("aouAOU".indexOf(c))).toString());
                                            } else {
                                                    i = MNVietnameseToneMarker.getIndexOfLastVowel(mComposing, "ăơưĂƠƯ");
                                                    if (i >= 0) {
                                                            char c = mComposing.charAt(i);
                                                            mComposing = mComposing.replace(i, i + 1,
                                                                            new StringBuilder().append("aouAOU".charAt("ăơưĂƠƯ".indexOf(c))).toString());
                                                    }
                                                    mComposing.append((char)tempCode);
                                            }       
                                        }
                                    }
                                    
                            }
                    }
                    break;  
                default:
                        // Any other key is appended unchanged.
                        mComposing.append((char)tempCode);
                }
                

                // Returns the buffer that was passed in.
                return mComposing;
        }

        public boolean modifiesPreviousChars(){
                // Tells the host that earlier characters may be rewritten, as the tone and mark
                // keys do.
                return true;
        }
        
        public void clearLocalComposition(){
                mLocalComposing.setLength(0);
        }       
        
        public String getName(){
                return TAG;
        }

        @Override
        public boolean isValidSequence(StringBuilder mComposing, int primaryCode,
                        boolean isShifted) {
                // Every key sequence is accepted.
                return true;
        }
        
        
}
