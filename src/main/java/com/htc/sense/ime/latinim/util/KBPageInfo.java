/*
 * Describes one keyboard page: its size and a map from key code to KeyInfo, which holds each key's
 * rectangle, type and produced characters. After keys are added, one of the two updateRegional
 * methods rebuilds the neighbour lists of every KT_REGIONAL key by comparing key centres.
 * updateRegionalData fills only the horizontal list, using a circular radius.
 * updateRegionalData_HV keeps at most the nearest left and right key of the same row and puts
 * nearby keys of other rows into the vertical list. Each method clears both lists of a key before
 * refilling them, so running one after the other keeps only the last result.
 */
package com.htc.sense.ime.latinim.util;

import android.graphics.Point;
import android.graphics.Rect;

import com.htc.sense.ime.latinim.Constants.KdbKeyType;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KBPageInfo {
	private final String TAG = KBPageInfo.class.getSimpleName();
	
	/* Member variables */
	// +Page info
	private int mWidth = 0;
	private int mHeightWidthoutDPAD = 0;
	private int mRegRadius = 0;
	private int mRegVertRadius = 0;
	
	// +Key info
	private final HashMap<Integer,KeyInfo> mKeys = new HashMap<Integer,KeyInfo>(); 	 
	
	/* Member functions */
	
	//+++ Member access functions
	public KBPageInfo() {
		
	}
	
	public void setKBWidth(int v) {
		mWidth = v;
	}
	public int getKBWidth() {
		return mWidth;
	}	
	
	public void setKBHeightWidthoutDPAD(int v) {
		mHeightWidthoutDPAD = v;
	}
	public int getKBHeightWidthoutDPAD() {
		return mHeightWidthoutDPAD;
	}
	
	public void addKey(int keyPressed, KBPageInfo.KeyInfo key) {
		mKeys.put(keyPressed, key);
	}
	
	public KBPageInfo.KeyInfo getKey(int code) {
		return mKeys.get(code);
	}	
	
	/**
	 * Stores the radius, then compares squared centre distances against its square so no square
	 * root is needed.
	 */
	public void updateRegionalData(int vRegRadius_sqrt2) {
		mRegRadius = vRegRadius_sqrt2;
		double fp = Math.pow(mRegRadius, 2.0);
		
		for(Map.Entry<Integer,KeyInfo> i : mKeys.entrySet()) {
			KeyInfo ki = i.getValue();
			
			if(ki.mKeyType == KdbKeyType.KT_REGIONAL) {
				ki.resetRegionalKey();
				
				// Calculate and determine how many keys around current key need to be checked.
				Point p1 = new Point( ki.mRectangle.centerX(), ki.mRectangle.centerY() ); // center point of current key.
				
				// Relative rectangle of vertical and horizontal regions. These regions are used to filter keys within REG or REG_VERT regions.
				// NOT real full keyboard screen rectangle.
				Rect relativeScreenRect = new Rect( p1.x-mRegRadius, p1.y-mRegRadius, p1.x+mRegRadius+1, p1.y+mRegRadius+1);

				// The box is one pixel larger on the right and bottom because Rect.contains
				// excludes those edges. A key inside the box is kept only if it is also inside the
				// circle: with radius 10, centres (50,50) and (58,55) give 64+25=89 <= 100, so
				// that key is added, while (58,58) gives 128 and is left out.
				for(Map.Entry<Integer,KeyInfo> j: mKeys.entrySet()) {
					// Skips the key itself; non-regional keys are skipped by the type check below.
					if( j.equals(i) ) continue;
					
					KeyInfo kj = j.getValue();
					
					if(kj.mKeyType == KdbKeyType.KT_REGIONAL) {
						// Check if key is located in both vertical and horizontal regions.
						Point p2 = new Point( kj.mRectangle.centerX(), kj.mRectangle.centerY() ); // center point of compared key.
						if(relativeScreenRect.contains(p2.x, p2.y)) {							
							double dis = Math.pow(p2.x-p1.x, 2.0) + Math.pow(p2.y-p1.y, 2.0);
							
							if(dis<=fp) {
								ki.addRegionalKey(kj);
							}
						}
					}
				}				
			}
		}
	}
	
	/**
	 * The threshold is compared with squared distances directly; only its integer square root is
	 * kept in mRegVertRadius, which dump prints. Of thresholdY, only top plus bottom are used, as
	 * extra vertical slack.
	 */
	public void updateRegionalData_HV(double thresholdX_sqrt2, Rect thresholdY) {
		mRegVertRadius = (int)Math.sqrt(thresholdX_sqrt2);		
		
		for(Map.Entry<Integer,KeyInfo> i : mKeys.entrySet()) {
			KeyInfo ki = i.getValue();
			
			if(ki.mKeyType == KdbKeyType.KT_REGIONAL) {
				ki.resetRegionalKey();
				
				// Calculate and determine how many keys around current key need to be checked.
				Point p1 = new Point( ki.mRectangle.centerX(), ki.mRectangle.centerY() ); // center point of current key.
				
				KeyInfo ki_L=null, ki_R=null;
				// Nearest squared distances found so far on the left and right; Long.MAX_VALUE
				// means no key has been found yet.
				long xDis_L=Long.MAX_VALUE, xDis_R=Long.MAX_VALUE; 
				
				for(Map.Entry<Integer,KeyInfo> j: mKeys.entrySet()) {
					if( j.equals(i) ) continue;
					
					KeyInfo kj = j.getValue();									
					
					if(kj.mKeyType == KdbKeyType.KT_REGIONAL) {
						// key's y is within key's region.
						
						Point p2 = new Point( kj.mRectangle.centerX(), kj.mRectangle.centerY() ); // center point of compared key.
						
						long dis = (long) (Math.pow(p2.x-p1.x, 2.0) + Math.pow(p2.y-p1.y, 2.0));
						
						// The rows overlap unless kj lies wholly above or below ki; rectangles
						// that only touch at an edge count as different rows.
						if( !(kj.mRectangle.bottom<=ki.mRectangle.top || kj.mRectangle.top>=ki.mRectangle.bottom ) ) {
							// A centre with the same x as p1 falls to the right side.
							if(p1.x>p2.x) {
								if(dis<xDis_L) {
									xDis_L = dis;
									ki_L = kj;
								}
							}
							else {
								if(dis<xDis_R) {
									xDis_R = dis;
									ki_R = kj;
								}
							}
						}
						else {
							// Allows half the sum of the two heights plus the thresholdY slack.
							// Heights 40 and 40 with top 5 and bottom 5 give 50, so a centre 45
							// pixels away vertically is still considered, while one 60 pixels away
							// is skipped.
							int yThreshold = (ki.mRectangle.height()+kj.mRectangle.height())/2 + thresholdY.top + thresholdY.bottom;
							if(Math.abs(p1.y-p2.y)>yThreshold) {
								continue;							
							}
							
							
							// Check if key is located in vertical region. 
							if(dis<=thresholdX_sqrt2) {							
								// Every key of another row within the squared threshold joins the
								// vertical list, with no limit on how many.
								ki.addRegionalVerticalKey(kj); 
							}
						}
					}
				}
				
				// Only the single nearest key on each side enters the horizontal list, so that
				// list holds at most two keys here.
				if(null!=ki_L) {
					ki.addRegionalKey(ki_L);
				}
				
				if(null!=ki_R) {
					ki.addRegionalKey(ki_R);
				}
			}
			
		}
		
	}	
	
	//+++ Utility functions
	/** dump method */	
	public void dump(int pageNo) {
		StringBuilder sb = new StringBuilder(1024);
	
		// Page header
		sb.append("\n")
		  .append("<PageHeader#").append(IntegerUtil.toDecStr(pageNo, 2)).append(">");		  
		sb.append(", Width=").append(mWidth)
		  .append(", HeightWidthoutDPAD=").append(mHeightWidthoutDPAD)
		  .append(", RegRadius=").append(mRegRadius)
		  .append(", mRegVertRadius=").append(mRegVertRadius)
		  .append(", KeyCount=").append(mKeys.size())
		  .append("\n\n");
		IMELog.d(TAG, sb.toString());
		
		// Keys
		int keyNo = 0;
		for( Map.Entry<Integer,KeyInfo> i : mKeys.entrySet() ) {
			// The builder is reused for each key and emptied first, so each log line holds just
			// one key.
			sb.delete(0, sb.length());
			
			Integer k = i.getKey(); // key code of the pressed key.
			KeyInfo ki = i.getValue();			
			
			sb.append("\n")
			  .append("<key#").append(IntegerUtil.toDecStr(keyNo, 2)).append(">")
			  .append(" keyUnicode=").append((char)k.longValue()).append(" (0x").append(IntegerUtil.toHexStr(k.intValue(), 4)).append(")")
			  .append(", mKeyType=").append(ki.mKeyType)
			  .append(", mRectangle=").append(ki.mRectangle.toString())
			  .append(", mUnicodes={").append(ki.mUnicodes).append("}")
			  .append(", mRegKeys={").append(ki.getRegKeysDump()).append("}")
			  .append(", mRegVertKeys={").append(ki.getRegVertKeysDump()).append("}");
			IMELog.d(TAG, sb.toString());
			
			++keyNo;
		}
	}
	
	
	/**********************************************************************
	  Class KeyInfo
	**********************************************************************/
	public static class KeyInfo {
		/**
		 * Package-visible so KBPageInfo can read the rectangle, characters and type directly.
		 */
		Rect mRectangle;
		String mUnicodes; // characters produced by this key.
		KdbKeyType mKeyType;
		private ArrayList<KBPageInfo.KeyInfo> mRegKeys = new ArrayList<KBPageInfo.KeyInfo>();
		private ArrayList<KBPageInfo.KeyInfo> mRegVertKeys = new ArrayList<KBPageInfo.KeyInfo>();
		
		public KeyInfo( KdbKeyType type, Rect r, String unicodes ) {
			mKeyType = type;
			mRectangle = r;
			mUnicodes = unicodes;
			
			resetRegionalKey();
		}
		
		public char[] getUnicodes() {
			// assumption: mUnicodes is non-null.
			return mUnicodes.toCharArray();
		}
		
		public void resetRegionalKey() {
			mRegKeys.clear();
			mRegVertKeys.clear();
		}		
		
		//// horizontal region
		public void addRegionalKey( KBPageInfo.KeyInfo key ) {
			mRegKeys.add(key);
		}
		
		/**
		 * Concatenates every character of every horizontal neighbour, in list order, not just the
		 * first character of each.
		 */
		public char[] getRegionalUnicodes() {
			StringBuilder unicodes = new StringBuilder(64);
			
			for(KeyInfo i : mRegKeys) {
				unicodes.append(i.mUnicodes);
			}
			
			char[] u = unicodes.toString().toCharArray();
			
			return u;
		}
		
		/**
		 * Shows only the first character of each neighbour, so each neighbour's mUnicodes must be
		 * non-empty; the trailing ", " is removed after the loop.
		 */
		public String getRegKeysDump() {
			StringBuilder sb = new StringBuilder(128);
			for(KeyInfo i : mRegKeys) {
				sb.append(i.mUnicodes.charAt(0)).append(", ");
			}
			
			if(mRegKeys.size()>0)
				sb.delete(sb.length()-2, sb.length());
			
			return sb.toString();			
		}
		
		//// vertical region
		public void addRegionalVerticalKey( KBPageInfo.KeyInfo key ) {
			mRegVertKeys.add(key);
		}
		
		/**
		 * Same concatenation as getRegionalUnicodes, applied to the vertical neighbours.
		 */
		public char[] getRegionalVerticalUnicodes() {
			StringBuilder unicodes = new StringBuilder(64);
			
			for(KeyInfo i : mRegVertKeys) {
				unicodes.append(i.mUnicodes);
			}
			
			char[] u = unicodes.toString().toCharArray();
			
			return u;
		}
		
		public String getRegVertKeysDump() {
			StringBuilder sb = new StringBuilder(128);
			for(KeyInfo i : mRegVertKeys) {
				sb.append(i.mUnicodes.charAt(0)).append(", ");
			}
			
			if(mRegVertKeys.size()>0)
				sb.delete(sb.length()-2, sb.length());
			
			return sb.toString();			
		}
	}	
}
