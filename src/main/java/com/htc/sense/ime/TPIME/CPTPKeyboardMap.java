/*
 * Loads a key map from an XML resource and looks up the characters mapped to each key code.
 * LoadXML clears all state, reads the expandable, multiple and allow_raw flags from the keyboard
 * element, and stores each key element's parsed map under the first character of its parsed code.
 * The getters then report what the last load produced. Before any load, getKeycount returns -1 and
 * every lookup returns null or -1.
 */
package com.htc.sense.ime.TPIME;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.htc.sense.ime.util.IMELog;

import java.util.HashMap;
import java.util.Map;

public class CPTPKeyboardMap {
    private static final String TAG = "CPTPKeyboardMap";
    private static final int DUMPLOG = 2;
    private static final String ATTR_CODE = "code";
    private static final String ATTR_MAP = "map";
    private static final String ATTR_EXPANDABLE = "expandable";
    private static final String ATTR_MULTIPLE = "multiple";
    private static final String ATTR_ALLOWRAW = "allow_raw";
    private static final String TAG_KEYBOARD = "keyboard";
    private static final String TAG_KEY = "key";
    private boolean mExpandable = false;
    private boolean mMulitple = false;
    private int mKeyCount = -1;
    private boolean mAllowRAW = false;
	private Map<String,char[]> KbdMap = new HashMap<String,char[]>();
	public CPTPKeyboardMap(){
		mExpandable = false;
		mMulitple = false;
		mAllowRAW = false;
		mKeyCount = -1;
		KbdMap.clear();
	}
	private char[] parseHexValue(String str){
		char value[] = null;
		if(str == null)
			return null;
		String[] str_array = str.split(",");
		value = new char[str_array.length];
		if (IMELog.isLoggable(DUMPLOG)) {
			IMELog.i(false, TAG, "parseHexValue (src,split_count)=(" + str + "," + str_array.length + ")");
		}
		for (int i = 0; i < str_array.length; i++) {
			try{
				// An empty piece, as in "a,,b", fails decode and then charAt(0). The resulting
				// StringIndexOutOfBoundsException leaves this method and ends LoadXML's parse.
				value[i] = (char)(int)Integer.decode(str_array[i]);
				if (IMELog.isLoggable(DUMPLOG)) {
					IMELog.i(false, TAG, "parseHexValue_1 Value[" + i + "]=" + value[i]);
				}
			}catch(NumberFormatException nfe){
				// not a number: take the literal character
				value[i] = str_array[i].charAt(0);
				if (IMELog.isLoggable(DUMPLOG)) {
					IMELog.i(false, TAG, "parseHexValue_2 Value[" + i + "]=" + value[i]);
				}
			}
		}
		return value;
	}
    public void LoadXML(Context context, int xml_id) {
		XmlResourceParser xmlRes = context.getResources().getXml(xml_id);
        mExpandable = false;
        mMulitple = false;
        mAllowRAW = false;
        KbdMap.clear();
        try {
            if (IMELog.isLoggable(DUMPLOG)) {
                IMELog.d(false, TAG, "LoadXML()");
            }
            String tagName, attrName, attrValue, key_name, key_map;
            key_name = key_map = "";
        	// The count is reset to 0 only after getXml has succeeded, so -1 remains until some
        	// load gets this far.
        	mKeyCount = 0;
            // Only START_TAG events are examined, so element nesting is ignored. If there are
            // several keyboard elements, a later one overwrites the flags set by an earlier one.
            for (int eventType = xmlRes.next(); eventType != XmlResourceParser.END_DOCUMENT; eventType = xmlRes.next()) {
                if (eventType == XmlResourceParser.START_TAG) {
                    tagName = xmlRes.getName();
                    if (TAG_KEYBOARD.equals(tagName)) {
                        for (int i = 0; i < xmlRes.getAttributeCount(); i++) {
                            attrName = xmlRes.getAttributeName(i);
                            attrValue = xmlRes.getAttributeValue(i);

                            if (ATTR_EXPANDABLE.equals(attrName)) {
                            	mExpandable = Boolean.parseBoolean(attrValue);
                                if (IMELog.isLoggable(DUMPLOG)) {
                                    IMELog.i(false, TAG, "keyboard_Expandable=" + mExpandable );
                                }
                            }
                            else if (ATTR_MULTIPLE.equals(attrName)) {
                            	mMulitple = Boolean.parseBoolean(attrValue);
                                if (IMELog.isLoggable(DUMPLOG)) {
                                    IMELog.i(false, TAG, "keyboard_Multiple=" + mMulitple );
                                }
                            }
                            else if (ATTR_ALLOWRAW.equals(attrName)) {
                            	mAllowRAW = Boolean.parseBoolean(attrValue);
                                if (IMELog.isLoggable(DUMPLOG)) {
                                    IMELog.i(false, TAG, "keyboard_AllowRAW=" + mAllowRAW );
                                }
                            }
                        }
                    } else if (TAG_KEY.equals(tagName)) {
                    	// Resetting per key stops a key that lacks an attribute from reusing the
                    	// previous key's value.
                    	key_name = "";
                    	key_map = "";
                        for (int i = 0; i < xmlRes.getAttributeCount(); i++) {
                            attrName = xmlRes.getAttributeName(i);
                            attrValue = xmlRes.getAttributeValue(i);
                            if (ATTR_CODE.equals(attrName)) {
                            	key_name = attrValue;
                            }else if (ATTR_MAP.equals(attrName)) {
                            	key_map = attrValue;
                            }
                        }
                        // A key missing either attribute is skipped and not counted.
                        if((key_name.length() != 0) && (key_map.length() != 0)){
                        	char name[] = parseHexValue(key_name);
                        	char map[] = parseHexValue(key_map);
                        	// A repeated code replaces the earlier map but is still counted. For
                        	// example, two keys with code "0x61" give a count of 2 but only one
                        	// entry.
                        	KbdMap.put(String.valueOf(name[0]), map);
                            if (IMELog.isLoggable(DUMPLOG)) {
                                IMELog.i(TAG, "(key_name, key_map)=(" + key_name + "," + key_map + ")");
                            }
                            mKeyCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Parse error:" + e );
        }
        // Runs after both a full parse and a caught error, so the parser is closed either way.
        xmlRes.close();
    }
    public boolean isExpandable(){
    	return mExpandable;
    }
    public int getKeycount(){
    	return mKeyCount;
    }
    public boolean isMultiple(){
    	return mMulitple;
    }
    public boolean enableRAWInput(){
    	return mAllowRAW;
    }
    /**
     * Returns the stored array itself, or null when the code has no entry.
     */
    public char[] getKeyMapArray(char code){
    	return KbdMap.get(String.valueOf(code));
    }    
    /**
     * Gives the first mapped character. The -1 for a missing code cannot clash with a real one,
     * since chars range from 0 to 65535.
     */
    public int getKeyMapChar(char code){
    	char map[] = KbdMap.get(String.valueOf(code));
    	if(null == map)
    		return -1;
    	else
    		return (int)map[0];
    }    
}
