/*
 * Static helpers for input-method selection state kept in shared preferences as bit masks:
 * sip_select has a bit per viewer id, eime_select holds layout bits used under viewer 0, and the
 * proximity mask does the same for viewer 6. On a locale change, localeChangeUpdate counts
 * selected entries and either only repoints the saved defaults at the locale's mapped entry or
 * also adds that entry to the selections, ending with listItemCheck. Other helpers map ids to bit
 * values, read the keyboard layout style and resolve the current language id.
 */
package com.htc.sense.ime.switcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.packageloader.IMEPackageLoader;
import com.htc.sense.ime.util.CustomizeUtil;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitcherUtils {
	
	private SwitcherUtils() {}

	/**
	 * Maps a numeric input-method id to its bit value; ids sharing a case share a bit, so 12 or 13
	 * gives 16, and an unlisted id is logged and returns the initial 2.
	 */
	public static int getZHSIPShift(int sip) {
		
		int shift = 2;
		
		switch(sip) {
			case 7:
			case 17:
				shift = 2;
				break;
			case 10:
			case 11:
				shift = 4;
				break;
			case 12:
			case 13:
				shift = 16;
				break;
			case 8:
			case 9:
				shift = 8;
				break;
			case 15:
				shift = 32;
				break;
			default:
				if(IMELog.isLoggable(3)) IMELog.i(false, "SIPSwitcher", "can't find zh_sip_shift");
		}
		
        if(IMELog.isLoggable(3)) IMELog.i(false, "SIPSwitcher", "getSIPShift() i - " + sip + " ret - " + shift);
		return shift;
	}
	
	/**
	 * Case-insensitive name lookup, so "pinyin" gives 16; an unknown name returns 0, and sip must
	 * be non-null since equalsIgnoreCase is called on it.
	 */
	public static int getZHSIPShift(String sip) {
		
		int shift = 0;
		
		if(sip.equalsIgnoreCase("Handwriting")) {
			shift = 2;
		} else if(sip.equalsIgnoreCase("ZuhYin")) {
			shift = 4;
		} else if(sip.equalsIgnoreCase("CangJie")) {
			shift = 8;
		} else if(sip.equalsIgnoreCase("PinYin")) {
			shift = 16;
		} else if(sip.equalsIgnoreCase("Stroke")) {
			shift = 32;
		}
		
		return shift;
	}
	
	/**
	 * When sip_select is 0, or eime_select has no bits outside the fixed mask (which includes
	 * eime_select being 0), sets bit 0 in both masks and saves them; otherwise nothing is written.
	 * A null context, preferences or resources makes it a no-op.
	 */
	public static void listItemCheck(Context context) {
		
		if(context != null) {
			Resources res = context.getResources();
			SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
		
			if(sp != null && res != null) {
				int sip_select = ((Integer)SPUtils.spGet(sp, res, R.string.sip_select_key, "Latin")).intValue();
				long eime_select = ((Long)SPUtils.spGet(sp, res, R.string.eime_select_key, "English")).longValue();
                
				if(IMELog.isLoggable(3)) IMELog.i(false, "SIPSwitcher", "update_checked_items(), sip_select - " + sip_select + ", eime_select - " + eime_select);
				 
				boolean all_unchecked = 	sip_select == 0;
				// Nothing but the Chinese input methods left checked
				if(all_unchecked == false && (eime_select & ~0x33c1024040L) == 0) {
					all_unchecked = true;
				}
				
				if(all_unchecked) {
					SPUtils.spPut(sp, res, R.string.sip_select_key, sip_select | 1);
					SPUtils.spPut(sp, res, R.string.eime_select_key, 1 | eime_select);
		        }
			}
		}
		
	}
	
	/**
	 * Counts selected entries with getCurrentSIPSwitcherSize; at or above the resource threshold
	 * only the defaults move, below it the locale's entry is also added to the selections.
	 */
	public static void localeChangeUpdate(Context context, String locale, String country) {
		
		if(context != null) {
			Resources res = context.getResources();
			
			if(res != null) {
				CustomizeUtil.execBootNeedTask(context); 
				
				int threshold = res.getInteger(R.integer.sip_sw_def_thr);
				int cur_sip_switcher_size = getCurrentSIPSwitcherSize(context);
				
				if(cur_sip_switcher_size >= threshold) {
					localeChangeUpdateDefaultSelectedSIP(context, locale, country);
				} else {
					localeChangeUpdateAllSelectedSIP(context, locale, country);
				}
			}
		}
	}
	
	/**
	 * Makes the locale's mapped entry both selected and default. Nothing changes when the locale
	 * has no CID, when no supported engine reports that CID installed, or when neither the
	 * locale;country key nor the locale;* fallback is in LocaleMap.
	 */
	private static void localeChangeUpdateAllSelectedSIP(Context context, String locale, String country) {

		Resources res = context.getResources();
		SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
		
		if(sp != null && res != null) {
			SIPSwitcherMapInfo info = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
			
			if(info != null) {
				String language_cid = info.getCIDForLocale(locale, country);
				if(IMELog.isLoggable(3)) IMELog.i(false, "SIPSwitcher", "locale - " + locale + ", country - " + country + ", language_cid - " + language_cid);
				
				if(language_cid != null) {
					boolean installed = false;
					IMEPackageLoader loader = new IMEPackageLoader(context);
					ArrayList<String> sl = loader.getSupportEngine();
					
					// Stops at the first engine that reports the CID installed; an exception from
					// one engine is logged and the scan moves on.
					for(int i = 0; i < sl.size(); i++) {
						String packageName = sl.get(i);
						try {
							installed = loader.isInputPackageInstalled(packageName, language_cid, context);
	
							if(installed) {
								if(IMELog.isLoggable(3)) IMELog.d(false, "SIPSwitcher", "installed - " + installed);
								break;
							}
						} catch(Exception e) {
				           	Log.w("SwitcherUtils",  "In localeChangeUpdateAllSelectedSIP()", e);
						}
					}
						
					if(installed == false) {
						return;
					}
					
					// Refreshes SwitchObj's shared labels for the new country, only after the
					// install check has passed.
					SwitchObj.constructZHDiaplayMapping(country); 
					
					String map = SIPSwitcherData.LocaleMap.get(locale+";"+country);
					if(map == null) {
						map = SIPSwitcherData.LocaleMap.get(locale+";"+"*");
					}
                    if(IMELog.isLoggable(3)) IMELog.i(false, "SIPSwitcher", "map - " + map);
					
					if(map != null) {
						int sip_select = ((Integer)SPUtils.spGet(sp, res, R.string.sip_select_key, "Latin")).intValue();
						long eime_select = ((Long)SPUtils.spGet(sp, res, R.string.eime_select_key, "English")).longValue();

                        long eime_proximity_state = ((Long)SPUtils.spGet(sp, res, R.string.eime_proximity_state_key, "")).longValue();

						int sip_select_def = ((Integer)SPUtils.spGet(sp, res, R.string.sip_select_def_key, "")).intValue();
						long eime_select_def = ((Long)SPUtils.spGet(sp, res, R.string.eime_select_def_key, "")).longValue();

						long hwkb_input_method = ((Long)SPUtils.spGet(sp, res, R.string.hwkb_input_method_key, "")).longValue();

						//Turn off all possible conflicting SIP/BAL for the chosen default language.
						List<String> le = SIPSwitcherData.LocaleConflictLangMap.get(locale);
						if(le != null) {
							// Entries are "viewer;index". Each conflicting entry except the chosen
							// one loses its bit: viewer 0 clears bit index of eime_select, viewer
							// 6 clears it in the proximity mask, other viewers clear bit viewer of
							// sip_select, so "0;5" clears 32 from eime_select.
							for(String t : le) {
								if(t.equals(map)) {
									continue;
								}
								
								String[] s_t = t.split(";");

                                if(IMELog.isLoggable(3)) IMELog.i(false, "SIPSwitcher", "excludes t[0] - " + s_t[0] + ", t[1] - " + s_t[1]);
								
								int viewer_id = Integer.parseInt(s_t[0]);
								int index = Integer.parseInt(s_t[1]);
								long value = 1L << index;
								
								if(value != 0) {
									if(viewer_id == 0) {
										eime_select &= ~value;
									} else if(viewer_id == 6) {
										eime_proximity_state &= ~value;
									} else {
										sip_select &= ~(1 << viewer_id);
									}
								}
							}
						}

						String[] s = map.split(";");

						if(IMELog.isLoggable(3)) IMELog.i(false, "SIPSwitcher", "t[0] - " + s[0] + ", t[1] - " + s[1]);
						
						int viewer_id = Integer.parseInt(s[0]);
						int index = Integer.parseInt(s[1]);
						long layout_key_code = 0;
						int sip_default = (1 << viewer_id);
						
						if(index == -1) {
							layout_key_code = 0;
						} else {
							layout_key_code = 1L << index;
						}
						
						// Viewer 0 adds the layout bit to eime_select and makes it the default
						// layout, while sip_default stays 1 and sip_select is not changed here.
						if(viewer_id == 0) {
							if(eime_select == -1) {	//fix exception of eime value
								eime_select = 0;
							}
							
							eime_select = eime_select | (1L << index);
							layout_key_code = 1L << index;
						} else if(viewer_id == 6) {
							hwkb_input_method = 1L << index;
							sip_default = (1 << viewer_id);
							sip_select |= (1 << viewer_id);
                            eime_proximity_state = (1L << index) | ((eime_proximity_state == -1) ? 0 : eime_proximity_state);
						} else if(CustomizeUtil.isSIPEnable(context, viewer_id)) {
							sip_default = (1 << viewer_id);
							sip_select = ((sip_select == -1) ? 0 : sip_select) | (1 << viewer_id); //fix exception of sip_select value
						} else {
							sip_default = SIPSwitcher.mSIPSelectDef;
						}
						
						SPUtils.spPut(sp, res, R.string.sip_select_key, sip_select);
						SPUtils.spPut(sp, res, R.string.eime_select_key, eime_select);
                        SPUtils.spPut(sp, res, R.string.eime_proximity_state_key, eime_proximity_state);

						SPUtils.spPut(sp, res, R.string.sip_select_def_key, sip_default);
						SPUtils.spPut(sp, res, R.string.eime_select_def_key, layout_key_code);
						SPUtils.spPut(sp, res, R.string.hwkb_input_method_key, hwkb_input_method);
						// Must follow the six saves because it re-reads sip_select and eime_select
						// from preferences.
						listItemCheck(context);
					}
				}
			}
		}
	}
	
	/**
	 * Repoints the saved defaults at the locale's mapped entry only if it is already selected;
	 * selections never change. For "0;3", with bit 0 of sip_select and bit 3 of eime_select set,
	 * sip_select_def becomes 1 and eime_select_def 8.
	 */
	private static void localeChangeUpdateDefaultSelectedSIP(Context context, String locale, String country) {
		Resources res = context.getResources();
		SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
		
		if(sp != null && res != null) {
			SwitchObj.constructZHDiaplayMapping(country);
			
			String map = SIPSwitcherData.LocaleMap.get(locale+";"+country);
			if(map == null) {
				map = SIPSwitcherData.LocaleMap.get(locale+";"+"*");
			}
            if(IMELog.isLoggable(3)) IMELog.i(false, "SIPSwitcher", "map - " + map);
			
			if(map != null) {
				// -1 marks a default to leave as is; only values changed below are written.
				long eime_id = -1;
				int sip_default = -1;
				long hwkb_input_method = -1;
				
				int sip_select = ((Integer)SPUtils.spGet(sp, res, R.string.sip_select_key, "Latin")).intValue();
				long eime_select = ((Long)SPUtils.spGet(sp, res, R.string.eime_select_key, "English")).longValue();
				long eime_proximity_state = ((Long)SPUtils.spGet(sp, res, R.string.eime_proximity_state_key, "")).longValue();

				String[] s = map.split(";");
				
				if(IMELog.isLoggable(3)) IMELog.i(false, "SIPSwitcher", "t[0] - " + s[0] + ", t[1] - " + s[1]);

				int viewer_id = Integer.parseInt(s[0]);
				int index = Integer.parseInt(s[1]);
				int value = 1 << 	viewer_id;
				long real_index = 1L << index;
				
				// Only change the defaults when the mapped entry is already selected
				if( ( sip_select & value ) != 0 ) {
					if(viewer_id == 0) {
						if((eime_select & real_index ) != 0 ) {
							sip_default = value;
							eime_id = real_index;
						}
					} else if(viewer_id == 6){
						if((eime_proximity_state & real_index) != 0) {
							sip_default = value;
							hwkb_input_method = real_index;
						}
					} else {
						sip_default = value;
					}
				}
				
				if(sip_default != -1) {
					SPUtils.spPut(sp, res, R.string.sip_select_def_key, sip_default);
				}
				if(eime_id != -1) {
					SPUtils.spPut(sp, res, R.string.eime_select_def_key, eime_id);
				}
				if(hwkb_input_method != -1) {
                    SPUtils.spPut(sp, res, R.string.hwkb_input_method_key, hwkb_input_method);
				}
			}
		}
	}
	
	/**
	 * Bits 1 to 5 of sip_select count once each, bit 0 counts set eime_select bits 0 to 38, bit 6
	 * counts set proximity bits 0 to 12. With bits 0, 2 and 6, three layouts and one proximity
	 * bit, size is 3 + 1 + 1 = 5.
	 */
	public static int getCurrentSIPSwitcherSize(Context context) {
		SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		
		int size = 0;
		
		if(sp != null && res != null) {
			int sip_select = 0;
			long eime_select = 0;
			long eime_proximity_state = 0;
			sip_select = (Integer)SPUtils.spGet(sp, res, R.string.sip_select_key, 
					"Latin");
			eime_select = ((Long)SPUtils.spGet(sp, res, R.string.eime_select_key, 
					"English")).longValue();

            eime_proximity_state = ((Long)SPUtils.spGet(sp, res, R.string.eime_proximity_state_key, 
					"")).longValue();

			for(int i = 0; i < 7 ; i++) {
				if(( sip_select & (1 << i) ) != 0) {
					if(i == 0) {
						for( int j = 0; j < 39; j++ ) {
							if((eime_select & (1L << j)) != 0) {
								size++;
							}
						}
					} else if(i == 6) {
						for( int j = 0; j < 13; j++ ) {
							if((eime_proximity_state & (1L << j)) != 0) {
								size++;
							}
						}
					} else {
						size++;
					}
				}
			}
		}
		
		return size;
	}
	
	/**
	 * True only when the saved default mask is exactly 1; a null context returns previous. A saved
	 * 0 becomes 1 or 128 by previous, so the result then equals previous.
	 */
	public static boolean isLatinSIP(Context context, boolean previous) {
		boolean ret = previous;
		
		if(context != null) {
			int last_sip_select = ((Integer) SPUtils.spGet(SIPUtils.getDefaultSharedPreferences(context),
					context.getResources(), R.string.sip_select_def_key, "")).intValue();
				
			if(last_sip_select == 0 ) {
				if(previous) {
					last_sip_select = 1 << 0;
				} else {
					last_sip_select = 1 << 7;
				}
			}
            if(IMELog.isLoggable(3)) IMELog.d(false, "SIPSwitcher", "[isLatinSIP] lastSIPSelect = " + last_sip_select);		
				
			ret = (last_sip_select == 1) ;
		}

		return ret;
	}
	
	/**
	 * True only for "phone". style[0] is always set to 0 and layout[0] to the layout string; null
	 * or empty arrays are skipped.
	 */
	public static boolean isPHONESIPStyle(SharedPreferences sp, Resources res, int[] style, String[] layout ) {
		boolean rtn = false;
		String keyboardLayout = (String)SPUtils.spGet(sp, res, R.string.keyboard_layout_key, "qwerty");
		
		if( "qwerty".equals(keyboardLayout) ) {
			rtn = false; 
		} else if( "qwertz".equals(keyboardLayout) ) {
			rtn = false; 
		} else if( "azerty".equals(keyboardLayout) ) {
			rtn = false; 
		} else if( "phone".equals(keyboardLayout) ) {
			rtn = true; 
		}
		
		if( null != style && style.length > 0 ) {
			style[0] = 0;
		}
		if( null != layout && layout.length > 0 ){
			layout[0] = ""+keyboardLayout;
		}
		
		return rtn;
	}

	
	/**
	 * qwerty, azerty and qwertz return true with style 0, 1 and 2; phone and unknown layouts
	 * return false with style 0.
	 */
	public static boolean isQWERTYSIPStyle(SharedPreferences sp, Resources res, int[] style, String[] layout ) {
		boolean rtn = false;
		String keyboardLayout = (String)SPUtils.spGet(sp, res, R.string.keyboard_layout_key, "qwerty");
		int keyboard_style = 0;
		
		if( "qwerty".equals(keyboardLayout) ) {
			keyboard_style = 0; 
			rtn = true; 
		} else if( "qwertz".equals(keyboardLayout) ) {
			keyboard_style = 2; 
			rtn = true; 
		} else if( "azerty".equals(keyboardLayout) ) {
			keyboard_style = 1; 
			rtn = true; 
		} else if( "phone".equals(keyboardLayout) ) {
			keyboard_style = 0; 
			rtn = false; 
		}
		
		if( null != style && style.length > 0 ) {
			style[0] = keyboard_style;
		}
		if( null != layout && layout.length > 0 ){
			layout[0] = ""+keyboardLayout;
		}
		
		return rtn;
	}
	
	public static String getCurLanguage( Context context ){

		CustomizeUtil.getIMESettingsData(context);

		SIPSwitcherMapInfo sip_switcher_map_info = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
		SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		int sip_select_def = 0; 
		long key_code = 0;

		sip_select_def = 	(Integer)SPUtils.spGet(sp, res, R.string.sip_select_def_key, "");

		key_code = ((Long)SPUtils.spGet(sp, res, R.string.eime_select_def_key, "")).longValue();
		
		// Mask 1 needs the saved layout code to equal 1L << imm_id in list 0; otherwise list 1
		// matches when imm_id is the highest set bit of sip_select_def, so 8 matches imm_id 3. No
		// match returns null.
		if(sip_select_def == 1) {
			for(SIPSwitcherMapInfo.LanguageMapInfo language_info : sip_switcher_map_info.getLanguageMapInfo(0)) {
				long key = 1L << language_info.imm_id;
				if ( key == key_code){ 
					return language_info.cid;
				}
			}
		} else {
			for(SIPSwitcherMapInfo.LanguageMapInfo language_info : sip_switcher_map_info.getLanguageMapInfo(1)) {
				if( sip_select_def >> language_info.imm_id == 1 ) {
					return language_info.cid;
				}
			}
		}
		
		return null;
	}
	
    /**
     * Looks up the current CID, falling back to "0-0" when absent.
     */
    public static String getHWKBInputMethodMapping() {
    	String hwkb_mapping = SIPSwitcherData.CID_LANG_MAPPING.get(HTCIMMData.sCID);
    	
    	return hwkb_mapping != null ? hwkb_mapping : "0-0";
    }
    
    public static String getHWKBDefInputMethod() {
    	String hwkb_mapping = SIPSwitcherData.CID_DEF_LANG_MAPPING.get(HTCIMMData.sCID);
    	
    	return hwkb_mapping != null ? hwkb_mapping : "0-0";
    }
    
    /**
     * False for viewers 5 and 6 and for viewer 0 with language 33, 36, 37 or 38; every other pair
     * gives true.
     */
    public static boolean isSipSupport12Key(SwitchObj s12key){
        boolean enableList = true;
        int sip = s12key.getsip();
        int lang = s12key.getlang();
        /**Some languages only support Qwerty, or exist the special case*/
        if(sip == 0) {
            if (lang == 36 ||
                    lang == 33 ||
                    lang == 37 ||
                    lang == 38) {
                enableList = false;
            }
        } else if(sip == 6 || sip == 5) {
            enableList = false;
        }        
        return enableList;
        
    }    
}
