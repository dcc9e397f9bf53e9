/*
 * Declares per-character lookups (validity, key codes and key type), each optionally scoped to a
 * page.
 */
package com.htc.sense.ime.latinim.Intf;

import com.htc.sense.ime.latinim.Constants;

public interface ICharMap {
    boolean isValid(int page, char ch);

    int getPageSize();

    boolean isValid(char ch);

    String getKeyCodes(int page, char ch);

    String getKeyCodes(char ch);

    Constants.KdbKeyType getKeyType(char ch);
}
