/*
 * Value object pairing an input-method id with a language id and a display label, plus a shared
 * table of short labels that getDisplayName uses for ids 1, 3 and 5 in place of the stored label.
 */
package com.htc.sense.ime.switcher;

public class SwitchObj {
	
	private int sip;
	private int lang;
	private String display;
	/**
	 * Stays all null until constructZHDiaplayMapping runs, so getDisplayName returns null for ids
	 * 1, 3 and 5 before then.
	 */
	static String[] SIP_STRINGS = new String[7];

	public SwitchObj(){
		this(0, 0, "");
	}
	
	public SwitchObj(int sip, int lang, String display){
		this.sip = sip;
		this.lang = lang;
		this.display = display;
	}
	
    public String toString() {
    	return "sip = " + Integer.toString(sip) + ", lang = " + Integer.toString(lang) + ", display - " + display;
    }
    
    public String getDisplayName() {
    	switch(sip) {
    		case 1:
    		case 3:
    		case 5:
    			return SIP_STRINGS[sip];
    		default:
    			return display;
    	}
    }

    public int getsip(){
    	return this.sip;
    }
    
    public int getlang(){
    	return this.lang;
    }
    
    public String getdisplay(){
    	return this.display;
    }
    
    public static void constructZHDiaplayMapping(String country) {
        
        SIP_STRINGS[0] = "EN";
        
        //Zh-TW/Zh-CN
        if(country.equals("CN")) {
            SIP_STRINGS[1] = "写";
            SIP_STRINGS[2] = "注";
            SIP_STRINGS[3] = "仓";
            SIP_STRINGS[4] = "拼";
            SIP_STRINGS[5] = "笔";
        } else {
            SIP_STRINGS[1] = "寫";
            SIP_STRINGS[2] = "注";
            SIP_STRINGS[3] = "倉";
            SIP_STRINGS[4] = "拼";
            SIP_STRINGS[5] = "筆";
        }
        
        SIP_STRINGS[6] = "IN";
    }
}
