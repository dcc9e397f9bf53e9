/*
 * Loads an XML resource of map elements, each pairing a char attribute with a symbol string, into
 * a lookup from that key to its symbols, then answers lookups by single character. Each LoadXML
 * call replaces the whole map, and getSymbolList returns null for characters not loaded.
 */
package com.htc.sense.ime.TPIME;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.htc.sense.ime.util.IMELog;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class TPPuncMap {
    final static private String TAG = "TPPuncMap";
    private static final int DUMPLOG = 2;
    static private final String TAG_KEYBOARD = "symbol_map";
    static private final String TAG_KEY = "map";

    static private final String ATTR_CODE = "char";
    static private final String ATTR_MAP = "symbol";
    
    private Map<String, char[]> mPuncMap = new HashMap<String, char[]>();

    public void LoadXML(Context context, int punmapId) {
        XmlResourceParser parser = context.getResources().getXml(punmapId);

        // Cleared before parsing so entries from an earlier resource never mix in. A parse error
        // leaves only the entries read before it.
        mPuncMap.clear();
        
        try {
            char[] symlist;
            String tag, charkey, symbollist = "";
            int eventType;

            if (IMELog.isLoggable(DUMPLOG))  IMELog.d(false, TAG, "LoadXML_1");
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (TAG_KEYBOARD.equals(tag))
                        continue;
                    if (TAG_KEY.equals(tag)) {
                        // Reset per element so attributes from a previous map element don't carry
                        // over.
                        charkey = "";
                        symbollist = "";
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attr = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if (ATTR_CODE.equals(attr))
                                charkey = value;
                            else if (ATTR_MAP.equals(attr))
                                symbollist = value;
                        }

                        // Elements missing either attribute, or with an empty one, are skipped. A
                        // repeated char replaces the earlier entry.
                        if ("".compareToIgnoreCase(charkey) != 0 && "".compareToIgnoreCase(symbollist) != 0) {
                            // For example, symbol="abc" becomes {'a','b','c'}.
                            symlist = symbollist.toCharArray();
                            
                            if (IMELog.isLoggable(3)) {
                                IMELog.i(TAG, "Add punctuation(char,symbol)=(" + charkey + "," + symbollist + ")");
                            }
                            // The key is the whole char attribute, while getSymbolList looks up a
                            // one-character string, so a longer key is never found.
                            mPuncMap.put(charkey, symlist);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends parsing but is only logged; the parser is still closed below.
            Log.w(TAG, "Parse error:" + e);
        }

        parser.close();
    }
    
    /**
     * @param Symbol
     * @return symbol list as a char array, or null
     */
    public char[] getSymbolList(char Symbol) {
        // Returns the stored array itself, so changes by the caller alter the map.
        char[] list = mPuncMap.get(String.valueOf(Symbol));
        if (list == null) {
            return null;
        } else {
            return list;
        }
    }
}
