/*
 * Records the keys typed for the word being edited as two parallel sequences. One is a list of
 * KeyInfo (code, touch point, capital flag, multi-tap count, flags); the other is a string of the
 * produced characters, kept the same length. After each change the length is copied into the
 * shared HTCIMData's imEditWordLen. Keys enter through add, or through add_MultiTap, which cycles
 * the last character through a key's candidate characters while the same code is tapped again.
 * delete removes keys from the end and consume removes them from the front. init should run first,
 * so that the length is written into the caller's HTCIMData rather than the private default
 * instance.
 */
package com.htc.sense.ime.latinim.util;

import com.htc.sense.ime.Intf.HTCIMData;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;

public class KeyQueue {
	final String TAG = KeyQueue.class.getSimpleName();
	
	/**********************************************************************
	  Enum MultiTapState
	**********************************************************************/
	public static enum MultiTapState {
		DONE_SAME_KEY,
		DONE_DIFF_KEY,
		FAIL
	}
	
	/**********************************************************************
	  Class KeyInfo
	**********************************************************************/
	public static class KeyInfo {
		/**
		 * The owning queue, used only for its TAG in warnings.
		 */
		final KeyQueue owner;
		
		public static final int FLAGS_SPECIFIC_UNICODE = 0;
		public static final int MAX_SIZE_OF_FLAGS = 1;
		
		int keyCode; // unicode int
		int x,y;
		
	    private int MTcounter;
	    /**
	     * Sized MAX_SIZE_OF_FLAGS, so only index FLAGS_SPECIFIC_UNICODE (0) exists.
	     */
	    private boolean[] flags; // for specific Unicode input	
		private boolean isCapital;
		
		public KeyInfo(final KeyQueue q, int code, int xx, int yy, boolean isCap, int... enabledFlags) {
			owner = q;
		
			flags = new boolean[MAX_SIZE_OF_FLAGS];
			keyCode = code;
			x = xx;
			y = yy;
			isCapital = isCap;
			MTcounter = 0;
			
			for(int i: enabledFlags) {
				// An index at or above the array size is logged and skipped instead of being set.
				if(i>=MAX_SIZE_OF_FLAGS) {
					IMELog.w(owner.TAG, "[KeyInfo] enabledFlag is invalid value, skip this one. value="+i);
				} else {
					flags[i] = true;
				}
			}
		}
		
		public int getkeyCode() {
			return keyCode;
		}
		
		public boolean isCapital() {
			return isCapital;
		}
		
		public void MTcounterIncrease() {
			MTcounter++;
		}
		
		public int getMTcounter() {
			return MTcounter;
		}
		
		/**
		 * True only if every listed flag is set. An invalid index makes it false, and an empty
		 * argument list gives true.
		 */
		public boolean isFlagsEnabled(int... targetFlags) {
			for(int i: targetFlags) {
				if(i>=MAX_SIZE_OF_FLAGS) {
					IMELog.w(owner.TAG, "[KeyInfo] targetFlag is invalid value. value="+i);
					return false;
				}
				
				if(!flags[i]) return false;
			}			
			
			return true;
		}
	}
	
	private HTCIMData mIMData = new HTCIMData();
	private ArrayList<KeyInfo> mKeyInputQ = new ArrayList<KeyInfo> ();
	/**
	 * Holds one char per queue entry; its initial capacity matches the limit that add enforces.
	 */
	private StringBuilder mKeyInputString = new StringBuilder(LatinIMInfo.getMAXWORDSIZE());
	
	//// Used at Q operation of Multi-tap.
	private int mLastMultiTapKeyID = -1;
	
	/**********************************************************************
	  Methods for operations
	**********************************************************************/
	public void init (HTCIMData imdata) {
		mIMData = imdata;
	}
	
	/**
	 * Also forgets the last multi-tap key, so the next multi-tap starts a fresh entry.
	 */
	public void clear() {
		mLastMultiTapKeyID = -1;
		
		mKeyInputQ.clear();
		mKeyInputString.delete(0, mKeyInputString.length());
		mIMData.imEditWordLen = mKeyInputQ.size();
		return;
	}	
	
	// Returns true if succeed; false if there is not enough space for add operation.
	public boolean add(int code, int x, int y, boolean isCapital, int... enabledFlags) {
		// Refuses when the queue already holds getMAXWORDSIZE keys, leaving both sequences
		// unchanged.
		if( mKeyInputQ.size() >= LatinIMInfo.getMAXWORDSIZE() ) return false;
		
		KeyInfo keyInfo = new KeyInfo(this, code, x, y, isCapital, enabledFlags);
		mKeyInputQ.add(keyInfo);
		// The upper-cased code point is cast to char, so the string gains exactly one char per
		// key.
		mKeyInputString.append( (char)(isCapital?Character.toUpperCase(code):code) );
		mIMData.imEditWordLen = mKeyInputQ.size();
		
		return true;
	}
	
	/**
	 * Same as the other add but for keys with no touch point, which are stored with x = y = -1.
	 */
	public boolean add(int code, boolean isCapital, int... enabledFlags) {
		if( mKeyInputQ.size() >= LatinIMInfo.getMAXWORDSIZE() ) return false;
		
		KeyInfo keyInfo = new KeyInfo(this, code, -1, -1, isCapital, enabledFlags);
		mKeyInputQ.add(keyInfo);
		mKeyInputString.append( (char)(isCapital?Character.toUpperCase(code):code) );
		mIMData.imEditWordLen = mKeyInputQ.size();
		
		return true;
	}		
	
	public MultiTapState add_MultiTap(int code, boolean isCapital, String unicodes, int... enabledFlags) {
		// The full-queue check comes first, so at the limit even another tap on the same key
		// returns FAIL.
		if( mKeyInputQ.size() >= LatinIMInfo.getMAXWORDSIZE() ) return MultiTapState.FAIL;
		
		if( mKeyInputQ.size()!=mKeyInputString.length() ) {
			IMELog.w(true, TAG, "[add_MultiTap] Not equal in mKeyInputQ size="+mKeyInputQ.size()+", mKeyInputString size="+mKeyInputString.length());
		}
		
		MultiTapState r = MultiTapState.DONE_SAME_KEY;
		
		// x,y can't be multi-tap
		if( code!=mLastMultiTapKeyID ) {
		    // when we move to a diff key, move pointer mLastMultiTapKeyID to search for diff key.
			mLastMultiTapKeyID = code;
		
			// multi-tap counter for diff key: start from 0 
			mKeyInputQ.add( new KeyInfo(this, code, -1, -1, isCapital, enabledFlags) );
			// A new key starts with counter 0 and therefore shows the first candidate character.
			int c = unicodes.codePointAt(0);
			mKeyInputString.append( (char)(isCapital?Character.toUpperCase(c):c) );
			mIMData.imEditWordLen = mKeyInputQ.size();
		
			r = MultiTapState.DONE_DIFF_KEY;
		}
		else {			
			// multi-tap counter for same key: increase by 1
			if( mKeyInputQ.size()>0 ) {				
				int pos = mKeyInputQ.size()-1;
				KeyInfo last = mKeyInputQ.get(pos);
				last.MTcounterIncrease();
				int counter = last.getMTcounter();
			
				// The counter selects the candidate cyclically: with unicodes "abc", taps one to
				// four show a, b, c, a. Each tap replaces the last char of the string in place
				// while the queue keeps a single entry.
				int c = unicodes.codePointAt(counter%unicodes.length());
				mKeyInputString.replace(pos, pos+1, Character.toString( (char)(isCapital?Character.toUpperCase(c):c) ));
				r = MultiTapState.DONE_SAME_KEY;
			}
			else {
				// Reached when the code matches the last multi-tap key but the queue is empty, for
				// example after delete() removed every entry without resetting that key.
				r = MultiTapState.FAIL;
			}
		}
		
		return r;
	}
	
	public boolean isMultiTapDiffKey(int code) {
		if( code!=mLastMultiTapKeyID ) {
			return true;
		}
		else return false;
	}
	
	public KeyInfo get(int idx) {
		return mKeyInputQ.get(idx);
	}
	
	// Returns true if number of keys is decreased by 1; otherwise, false, skip this delete request.
	public boolean delete() {
		boolean r = false;
		
		if( mKeyInputQ.size()!=mKeyInputString.length() ) {
			IMELog.w(true, TAG, "[delete] Not equal in mKeyInputQ size="+mKeyInputQ.size()+", mKeyInputString size="+mKeyInputString.length());
		}
		
		int s = mKeyInputQ.size();
		if( s > 0 ) {
			mKeyInputQ.remove(s-1);
			mKeyInputString.deleteCharAt(s-1);
			mIMData.imEditWordLen = mKeyInputQ.size();
			r = true;
		}
		
		return r;
	}
	
	/**
	 * Forgets the last multi-tap key, so the next tap of that same key appends a new entry instead
	 * of cycling the removed one.
	 */
	public boolean delete_MultiTap() {
		mLastMultiTapKeyID = -1;
		return delete();
	}
	
	public int size() {
		if( mKeyInputQ.size()!=mKeyInputString.length() ) {
			IMELog.w(true, TAG, "Not equal in mKeyInputQ size="+mKeyInputQ.size()+", mKeyInputString size="+mKeyInputString.length());
		}
		return mKeyInputQ.size();
	}
	
	public int consume(int numToDrop) {
		if( mKeyInputQ.size()!=mKeyInputString.length() ) {
			IMELog.w(true, TAG, "[consume] Not equal in mKeyInputQ size="+mKeyInputQ.size()+", mKeyInputString size="+mKeyInputString.length());
		}		
		
		// Asking for more keys than are queued changes nothing and returns -1. Otherwise the
		// result is the number of keys left; consuming 2 of 5 returns 3.
		if( numToDrop>mKeyInputQ.size() )
			return -1;
		
		for( int i=0; i<numToDrop; i++ ) {
			// Removes from the front so the remaining keys keep their order.
			mKeyInputQ.remove( 0 );	
			mKeyInputString.deleteCharAt(0);
		}
		mIMData.imEditWordLen = mKeyInputQ.size();
		
		return mKeyInputQ.size();		
	}
	
	/**
	 * Returns 0 through size()-1, one index per queued key.
	 */
	public ArrayList<Integer> getIndexes() {
		ArrayList<Integer> indexes = new ArrayList<Integer> ();
		
		int s = mKeyInputQ.size();
		
		for( int i=0; i<s; i++ ) {
			indexes.add(i);
		}		
		
		return indexes;
	}
	
	public String getString() {		
		return mKeyInputString.toString();
	}
	
	public void dump() {
		// Returns at once whenever IMELog.isLoggable(2) is true, so the lines below are logged
		// only when that check is false.
		if(IMELog.isLoggable(2)) {
		return;
		}
		
		if( mKeyInputQ.size()!=mKeyInputString.length() ) {
			IMELog.w(true, TAG, "[dump] Not equal in mKeyInputQ size="+mKeyInputQ.size()+", mKeyInputString size="+mKeyInputString.length());
		}
		
		int s = mKeyInputQ.size();
		
		for( int i=0; i<s; i++ ) {
			KeyInfo kInfo = mKeyInputQ.get(i);
			IMELog.d(false, TAG, "Element["+i+"] (unicode,x,y)=("+kInfo.keyCode+","+kInfo.x+","+kInfo.y+")");
		}
		
		IMELog.d(false, TAG, "mKeyInputString="+mKeyInputString.toString());
		IMELog.d(false, TAG, "mIMData.imEditWordLen="+mIMData.imEditWordLen);
	}
}
