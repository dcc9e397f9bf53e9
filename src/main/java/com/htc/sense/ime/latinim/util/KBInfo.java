/*
 * Holds a keyboard's ID and its list of pages, with one page selected as current so that key
 * lookups by code go to that page. Pages are appended with addPage and picked by index with
 * setPage. An out-of-range index logs an error and clears the selection, after which getKey logs a
 * warning and returns null. reset clears the ID, the pages and the selection together, so setPage
 * must follow new addPage calls before any key lookup succeeds.
 */
package com.htc.sense.ime.latinim.util;

import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;

/**********************************************************************
  Class KBInfo
**********************************************************************/
public class KBInfo {
	private final String TAG = KBInfo.class.getSimpleName();
	
	/* Member variables */
	// Header
	// +Key ID
	private int mKBID = 0;
	
	// +Pages
	private KBPageInfo mCurrPageInfo;
	/**
	 * The order of this list is the index used by setPage and the page number printed by dump.
	 */
	private ArrayList<KBPageInfo> mKBPages = new ArrayList<KBPageInfo> ();
	
	/* Member functions */
	
	//+++ Member access functions
	public KBInfo() {
		
	}
	
	public void reset() {
		mKBID = 0;
		mCurrPageInfo = null;
		mKBPages.clear();
	}
	
	public void setKBID(int v) {
		mKBID = v;
	}
	public int getKBID() {
		return mKBID;
	}	
	
	public void addPage( KBPageInfo kbPage ) {
		mKBPages.add(kbPage);
	}
	
	public void setPage(int pageNo) {
		if( (pageNo<0) || (pageNo>=mKBPages.size()) ) {
			IMELog.e(TAG, "pageNo="+pageNo+" is invalid!  Total pages is "+mKBPages.size());
			mCurrPageInfo = null;
		}
		else {			
			mCurrPageInfo = mKBPages.get(pageNo);
		}
	}
	
	public KBPageInfo getCurrPage() {
		return mCurrPageInfo;
	}
	
	public int getPageSize() {
		return mKBPages.size();
	}
	
	public KBPageInfo.KeyInfo getKey(int code) {
		KBPageInfo.KeyInfo key = null;
		if(null==mCurrPageInfo) {
			IMELog.w(true, TAG, "[getKey] KB current page is null. code=0x"+Integer.toHexString(code));
		}
		else {
			key = mCurrPageInfo.getKey(code);
		}
		return key;
	}
	
	//+++ Utility functions
	/** dump method */	
	public void dump() {
		StringBuilder sb = new StringBuilder(1024);
	
		// Header
		sb.append("<KeyboardHeader").append(">")
		  .append(" KBID=0x").append(IntegerUtil.toHexStr(mKBID, 4))
		  .append(", PageCount=").append(mKBPages.size());
		IMELog.d(TAG, "[dump KBInfo]\n"+sb);
		
		// Pages
		int pageNo = 0;
		for( KBPageInfo page: mKBPages ) {
			page.dump( pageNo );
			pageNo++;
		}
	}
	
}
