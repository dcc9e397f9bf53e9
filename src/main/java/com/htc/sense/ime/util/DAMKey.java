/*
 * DAMKey keeps one key's center point, the taps recorded for it and the average tap distance. It
 * saves them as a fixed-size record through writeLog into a MappedByteBuffer and restores them
 * through readLog from a RandomAccessFile. The record holds int centerX, int centerY, a float
 * average distance, a short ignore flag, a short tap count, then MAX_TAP_NUM int pairs, with
 * unused pairs zeroed. Both calls must use the same MAX_TAP_NUM to stay aligned. DAMTap measures
 * its distance from the enclosing key's current center.
 */
package com.htc.sense.ime.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class DAMKey {
	private static final String TAG = "DAMKey";
    private static final int DEBUG_LOG = 3;

    public boolean m_bIgnore;
    private int index;
    public int m_CenterX;
    public int m_CenterY;
    public float m_lastAvgDiff;
    
    private ArrayList<DAMTap> track = new ArrayList<DAMTap>();
    private int[] colorArray = {0x64ff0000, 0x6400ff00, 0x640000ff, 0x64ffff00, 0x6400ffff, 0x64ff00ff}; // fade color
    private int[] solidColorArray = {0xffa00000, 0xff00a000, 0xff0000a0, 0xffa0a000, 0xff00a0a0, 0xffa000a0}; // solid color

	/**
	 * The center itself is stored as the first tap, so track is never empty and writeLog takes the
	 * averaging branch.
	 */
	public DAMKey(int idx, int x, int y, boolean bIgnore) {
		index = idx;
		m_lastAvgDiff = 0;	// init Diff
        m_CenterX = x;
        m_CenterY = y;
		m_bIgnore = bIgnore;
        track.add(new DAMTap(m_CenterX, m_CenterY));
    }
	
	/**
	 * Track starts empty here, so writeLog writes back the stored center and difference until taps
	 * are added or readLog fills the track.
	 */
	public DAMKey ( int idx) {
		index = idx;
		m_lastAvgDiff = 0;	// init Diff
		m_CenterX = 0;
        m_CenterY = 0;
    }
    
    /**
     * The returned count includes any seed tap added by the constructor.
     */
    public int AddTrake(int x, int y){
    	DAMTap tap = new DAMTap(x, y);
        track.add(tap);
		return track.size();
    }

    /**
     * Returns the squared distance with no square root, e.g. center (10,20) and point (13,24) give
     * 9+16=25, so callers must compare it against squared limits.
     */
    public int getInstance(int x, int y){
		int dx = x - m_CenterX;
		int dy = y - m_CenterY;

		return dx*dx + dy*dy;
    }
    // read log from file
    public boolean readLog(RandomAccessFile rFile, int MAX_TAP_NUM){
    	try {
	    	m_CenterX = rFile.readInt();
	    	m_CenterY = rFile.readInt();
	    	m_lastAvgDiff = rFile.readFloat();
	    	if(IMELog.isLoggable(Log.INFO)) {
	    		IMELog.i(TAG, "[readLog] key:" + index + "m_CenterX:" + m_CenterX);
	    		IMELog.i(TAG, "[readLog] key:" + index + "m_CenterY:" + m_CenterY);
	    		IMELog.i(TAG, "[readLog] key:" + index + "m_lastAvgDiff:" + m_lastAvgDiff);
	    	}
	    	// Any stored value other than 1 reads as false.
	    	m_bIgnore = rFile.readShort() == 1 ? true : false;
	    	
	    	short TapSize = rFile.readShort();
	    	track.clear();	    	
	    	// Every slot is read, even past TapSize, so the file pointer ends at the record's end
	    	// and the next key's record can be read right after it. Only the first TapSize pairs
	    	// are kept.
	    	for (int i = 0; i < MAX_TAP_NUM; i++) {
		    	int tap_x, tap_y;
				tap_x = rFile.readInt();
			  	tap_y = rFile.readInt();
				if(i < TapSize){
		        	DAMTap tap = new DAMTap(tap_x, tap_y);
		            track.add(tap);
				}
	    	}
    	}
    	catch (IOException e) {
    		// Fields read before the failure keep their new values, and the track may already be
    		// cleared.
    		Log.w(TAG, "IOException occurred in readLog(): " + e);
        	return false;
    	}
		return true;
    }
    
    public int getCenterX(){
    	return m_CenterX;
    }
    public int getCenterY(){
    	return m_CenterY;
    }

    public float getLastAvgDiff(){
    	return m_lastAvgDiff;
    }
    
    public int getKeyIndex() {
    	return index;
    }
    public boolean isIgnore() {
    	return m_bIgnore;
    }

    public void release () {
    	index = 0;
    	m_lastAvgDiff = 0;
        m_CenterX = 0;
        m_CenterY = 0;
        track.clear();
    }
            
    public void drawTrack(Canvas canvas){
		Paint mPaint = new Paint(Paint.DITHER_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		// A zero difference draws a fixed radius-10 marker; otherwise the circle's radius is the
		// average tap distance.
		if(0== m_lastAvgDiff){
			mPaint.setColor(0xff000000);
			canvas.drawCircle(m_CenterX, m_CenterY, 10, mPaint);
		}else{
			mPaint.setColor(colorArray[index % colorArray.length]);
			canvas.drawCircle(m_CenterX, m_CenterY, m_lastAvgDiff, mPaint);	
		}
		
		for ( int i=0; i < track.size(); i++ ) {
			DAMTap tap = track.get(i);
			// Tap colors cycle by list position, and after writeLog sorts the list that position
			// runs from nearest to farthest.
			mPaint.setColor(solidColorArray[i % solidColorArray.length]);
			canvas.drawCircle(tap.tap_x, tap.tap_y, 1.5f, mPaint);
		}
    }
	
    public boolean writeLog(MappedByteBuffer bBuffer, int MAX_TAP_NUM) {
    	
    	float sumDistance = 0.0f;
    	int tapLength = 0;
    	
        if (track.size() > 0) {
        	
        	// recalculate the center coordinates
        	if (track.size() >= (MAX_TAP_NUM/2))
        	{
            	int sumX = 0, sumY = 0;
            	for (int i = 0; i < track.size(); i++) {
            		sumX = sumX + track.get(i).tap_x;
            		sumY = sumY + track.get(i).tap_y;
            	}
            	
            	m_CenterX = sumX / track.size();
            	m_CenterY = sumY / track.size();
        	}

            // compareTo uses the cached distance field, so it must be refreshed against the
            // possibly moved center before sorting.
            for (int i = 0; i < track.size(); i++) {
                DAMTap d = track.get(i);
                d.getDistanceFromCenterNoSqur();
            }

            // Sorting ascending puts the nearest taps first, so truncating to MAX_TAP_NUM keeps
            // them.
            Collections.sort(track);

            tapLength = track.size();
            
            if (tapLength > MAX_TAP_NUM) {
				tapLength = MAX_TAP_NUM;
            }
            
            // Averages real distances of the kept taps, e.g. squared distances 9 and 25 give
            // (3+5)/2=4.
            for (int i = 0; i < tapLength; i++) {
                sumDistance += Math.sqrt(track.get(i).distance);
			}

			bBuffer.putInt(m_CenterX);
			bBuffer.putInt(m_CenterY);
			bBuffer.putFloat(sumDistance / tapLength);
        	
			if(IMELog.isLoggable(DEBUG_LOG))
				 IMELog.i(false, TAG, "[writeLog] Key[" + index + "] Center_X=" + m_CenterX + ", Center_Y=" + m_CenterY + ", Diff=" + sumDistance / tapLength);
		}
        else{
        	
        	// With no taps, the previous center and difference are written back unchanged.
        	bBuffer.putInt(m_CenterX);	// default center
        	bBuffer.putInt(m_CenterY);
        	bBuffer.putFloat(m_lastAvgDiff);
        	
        	tapLength = 0;
        	if(IMELog.isLoggable(DEBUG_LOG))
	        	IMELog.i(TAG, "[writeLog] Key[" + index + "] Center_X=" + m_CenterX + ", Center_Y=" +m_CenterY +  ", Diff=" + m_lastAvgDiff);
        }
        
        bBuffer.putShort((short) (m_bIgnore ? 1 : 0));
        bBuffer.putShort((short) tapLength);
        
        
        // Zero padding keeps each record 16 + 8*MAX_TAP_NUM bytes long, e.g. 96 bytes for 10 taps.
        for ( int i=0; i < MAX_TAP_NUM; i++ ) {
        	if(i >= tapLength){
        		bBuffer.putInt(0);
        		bBuffer.putInt(0);
        	}
        	else{
        		bBuffer.putInt(track.get(i).tap_x);
        		bBuffer.putInt(track.get(i).tap_y);
        	}
        }
        return true;
    }

    /**
     * Being an inner class lets each tap read the enclosing key's m_CenterX and m_CenterY.
     */
    public class DAMTap implements Comparable<Object> {
        protected int tap_x;
        protected int tap_y;
        protected int distance;

        public DAMTap(){
        	distance = 0;
        	tap_x = tap_y = tap_x = 0;
        }

        public DAMTap(int x, int y){
        	distance = 0;
        	tap_x = tap_y = tap_x = 0;

            tap_x = x;
            tap_y = y;
        }

        public void set(int x, int y) {
            tap_x = x;
            tap_y = y;
        }

        @Override
        public String toString() {
            return "Tap(x,y)=(" + tap_x + "," + tap_y + ") ,Distance=" + distance;
        }

        // squared distance to the key center
        public int getDistanceFromCenterNoSqur(){
    		// The result is also cached in distance, which stays stale until this is called again
    		// after the center changes.
    		distance = (tap_x - m_CenterX) * (tap_x - m_CenterX);
    		distance += ((tap_y - m_CenterY) * (tap_y - m_CenterY));
            return distance;
    	}

    	@Override // from Comparable
    	public int compareTo(Object o) {
    		// Orders by the cached squared distance only, so equal distances compare as 0.
    		DAMTap another = (DAMTap) o;
    		if (this.distance > another.distance)
    			return 1;
    		else if (this.distance < another.distance)
    			return -1;
    		else
    			return 0;
    	}
    }

}
