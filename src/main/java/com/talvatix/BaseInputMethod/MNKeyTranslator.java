/*
 * Contract for turning key codes into composed text, either from an existing StringBuilder or
 * without one, while checking sequence validity and tracking the previous key.
 */
package com.talvatix.BaseInputMethod;

public interface MNKeyTranslator {

    public String getName();

    public boolean modifiesPreviousChars();
    public boolean isValidSequence(StringBuilder sb, int keyCode, boolean checkVowelIThivu);

    public StringBuilder translateComposition(StringBuilder sb, int keyCode, boolean checkVowelIThivu);
    public StringBuilder translateComposition(int keyCode, boolean checkVowelIThivu);
    
    public void setPrevKeyCode(int keyCode);
    public void clearLocalComposition();
}
