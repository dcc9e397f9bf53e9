package com.htc.sense.ime.accessibility;

import com.htc.sense.ime.ezsip.Keyboard.Key;

/**
 * Gives the text spoken for a key: its description from the keyboard layout, else its label,
 * else the character of its first code.
 */
public class KeyCodeDescriptionMapper {
    private static final KeyCodeDescriptionMapper sInstance = new KeyCodeDescriptionMapper();

    private KeyCodeDescriptionMapper() {
    }

    public static KeyCodeDescriptionMapper getInstance() {
        return sInstance;
    }

    /**
     * Returns null for a key with neither text nor a character code.
     */
    public String getDescriptionForKey(Key key) {
        if (key.description != null) {
            return key.description.toString();
        }
        if (key.label != null) {
            return key.label.toString();
        }
        // Zero and negative codes have no character and give null. For example, 97 gives "a", and
        // a code above 0xFFFF gives two chars. toChars throws IllegalArgumentException for codes
        // above 0x10FFFF.
        if (key.codes != null && key.codes.length > 0 && key.codes[0] > 0) {
            return new String(Character.toChars(key.codes[0]));
        }
        return null;
    }
}
