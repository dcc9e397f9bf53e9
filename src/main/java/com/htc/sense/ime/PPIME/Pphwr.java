/*
 * Holds the process-wide native handwriting engine. The static block loads the native library,
 * getInstance hands out one shared object, init loads dictionary resources into native code on its
 * first call and counts callers, and finish releases one count, shutting native state down at
 * zero. All public methods except getInstance are synchronized on that object. All except
 * clearOverlapCache check the count first, logging and returning a default when uninitialized or
 * given bad arguments. Recognition takes two calls, one returning a result count and one fetching
 * the codes from native state.
 */
package com.htc.sense.ime.PPIME;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;

import java.io.FileDescriptor;
import java.io.IOException;

public class Pphwr {
	private static final String TAG = "Pphwr";
	private static Pphwr singleton = null;
	/**
	 * Number of init calls not yet balanced by finish; isInit tests it against zero.
	 */
	private int singletonCount = 0;
	
    /**
     * Cleared when loadLibrary fails, which makes getInstance return null and init return early.
     */
    static private boolean mLibLoaded = true;
	static {
        try
        {
            System.loadLibrary("pphwr");
        }
        catch (UnsatisfiedLinkError ule)
        {
            Log.w(TAG, "WARNING: Could not load libpphwr.so");
            mLibLoaded = false;
        }
	}

	/**
	 * Returns null while the library is not loaded, so callers must check the result.
	 */
	public synchronized static Pphwr getInstance() {
		if(singleton==null && mLibLoaded) {
			singleton = new Pphwr();
		}
		
		return singleton;
	}

	/**
	 * Only the first call, while the count is zero, loads dictionaries; every call that passes the
	 * library check increments the count. With the lite feature on, a second dictionary is picked
	 * by the Chinese output type (1 selects lite_t, anything else lite_s).
	 */
	public synchronized void init(Context context) {
            if( mLibLoaded == false)
            {
                Log.w(TAG, "Loading library fail. In init()");
                return;
            }

		if(!isInit()) {
	        AssetFileDescriptor dictFD = context.getResources().openRawResourceFd(R.raw.dict);
	        AssetFileDescriptor liteFD = null;
	        try {
		        if(HTCIMMData.sFeature_Lite) {
		        	if(HTCIMMData.getChineseOutType(0) == 1)
		            	liteFD = context.getResources().openRawResourceFd(R.raw.lite_t);
		            else
		            	liteFD = context.getResources().openRawResourceFd(R.raw.lite_s);
		            nativeInit(dictFD.getFileDescriptor(), dictFD.getStartOffset(), dictFD.getLength(),
		            		   liteFD.getFileDescriptor(), liteFD.getStartOffset(), liteFD.getLength());
		        }
		        else {
		            nativeInit(dictFD.getFileDescriptor(), dictFD.getStartOffset(), dictFD.getLength(),
	            		   	   null, 0, 0);
		        }
	        } catch (Exception ex) {
				Log.w(TAG, "nativeLoadDictionary failed:", ex);
			} finally {			
			 	try {
					if (liteFD != null) liteFD.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			try {
				if (dictFD != null) dictFD.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		// Incremented even when nativeInit threw, since that exception is caught above.
		singletonCount++;
	}
	
	public boolean isInit() {
		return(singletonCount > 0);
	}

	/**
	 * Example: after two init calls, the first finish calls nativeWriteLDB and the second calls
	 * nativeFinish.
	 */
	public synchronized void finish() {
		if(!isInit()) {
			Log.w(TAG, "Init fail. In finish()");
			return;
		}
			
		singletonCount--;
		if(singletonCount==0)
			nativeFinish();
		else
			nativeWriteLDB();
	}

	public synchronized int[] recognize(int[] stroke_array) {
		// Ten zeros are returned when uninitialized or given a null array.
		int[] rst_code = new int[10];
			
		if(!isInit()) {
			Log.w(TAG, "Init fail. In recognize()");
		}
		else {
			if (stroke_array == null) {
				Log.w(TAG, "In recognize(), stroke_array == null", new Throwable());
			} 
			else {
				rst_code = nativeRecognize(stroke_array);
			}
		}
		
		return rst_code;
	}

	public synchronized int overlapRecognize(int[] stroke_array, int strokeCount, boolean runtimeRecognize) {
		// Bit 0x01 is set in the native flag word when runtimeRecognize is true.
		final int FLAG_RUNTIME = 0x01;

		int nRet = 0;
		
		long beginTime = SystemClock.uptimeMillis();
		if(!isInit()) {
			Log.w(TAG, "Init fail. In overlapRecognize()");
		}
		else {
			if (stroke_array == null) {
				Log.w(TAG, "In overlapRecognize(), stroke_array == null", new Throwable());
			} 
			else {
				int nFlag = 0;
				if( runtimeRecognize )
					nFlag |= FLAG_RUNTIME;

				nRet = nativeOverlapRecognize(stroke_array, strokeCount, nFlag);
				
				if(IMELog.isLoggable(4))
					IMELog.d(false, TAG, "overlapRecognize stroke_length:" + stroke_array.length + " time cost:" + (SystemClock.uptimeMillis() - beginTime) + ", runtime recognize:" + runtimeRecognize);
			}
		}
		
		return nRet;
	}

	/**
	 * Goes to native code without checking the init count.
	 */
	public synchronized void clearOverlapCache() {
		nativeClearOverlapCache();
	}
	
	public synchronized int Multiplerecognize(int[] stroke_array) {
		int nRet = 0;
			
		if(!isInit()) {
			Log.w(TAG, "Init fail. In Multiplerecognize()");
		}
		else {
			if (stroke_array == null) {
				Log.w(TAG, "In Multiplerecognize(), stroke_array == null", new Throwable());
			} 
			else {
				nRet = nativeMultipleRecognize(stroke_array);
			}
		}
		
		return nRet;
	}
	
	/**
	 * The allocated array is returned only when uninitialized; otherwise the native array is
	 * returned with its own length. A negative count throws NegativeArraySizeException.
	 */
	public synchronized int[] GetMultiplerecognizeResult(int nWordCnt) {
		int[] rst_array = new int[nWordCnt];
			
		if(!isInit()) {
			Log.w(TAG, "Init fail. In GetMultiplerecognizeResult()");
		}
		else {
			rst_array = nativeGetMultipleRecognizeResult();
		}
		
	    return rst_array;
	}

	/**
	 * The fallback holds nWordCnt*2 zeros; when initialized the native array is returned instead.
	 */
	public synchronized int[] GetOverlapRecognizeResult(int nWordCnt) {
		int[] rst_array = new int[nWordCnt*2];
			
		if(!isInit()) {
			Log.w(TAG, "Init fail. In GetOverlapRecognizeResult()");
		}
		else {
			rst_array = nativeGetOverlapRecognizeResult();
		}
		
	    return rst_array;
	}

	public synchronized void setLocale(int type) {
		if(!isInit()) {
			Log.w(TAG, "Init fail. In setLocale()");
			return;
		}
		
		nativeSetLocale(type);
	}

	public synchronized void setResolution(int nWidth, int nHeight)
	{
		if( !isInit() )
		{
			Log.w(TAG, "Init fail. In setResolution()");
			return;
		}
		
		if( nWidth < 0 || nHeight < 0)
		{
			Log.w(TAG, "In setResolution(), nWidth="+nWidth+", nHeight="+nHeight, new Throwable());
			return;
		}

		
		nativeSetResolution( nWidth, nHeight);
	}

	public synchronized int getLocale() {		
		int type = 0;
		if(!isInit())
			Log.w(TAG, "Init fail. In getLocale()");
		else
			type = nativeGetLocale();

		return type;
	}
	
	/**
	 * Returns 20 zeros when uninitialized, when the lite feature is off, or for a negative code;
	 * otherwise native code fills the array in place and its boolean result is ignored.
	 */
	public synchronized int[] findPhrase(int code) {
		int[] phrase_array = new int[20];
			
		if(!isInit()) {
			Log.w(TAG, "Init fail. In findPhrase()");
		}
		else {
			if(!HTCIMMData.sFeature_Lite) {
				return phrase_array;
			}
		
			if( code < 0 )
			{
				Log.w(TAG, "In findPhrase(), code="+code, new Throwable());
				return phrase_array;
			}
			
			nativeFindPhrase(code,phrase_array);
		}
		
		return phrase_array;
	}

	/**
	 * Negative indexes are logged and dropped.
	 */
	public synchronized void enhanceRecord(int nIndex) {
		if(!isInit()) {
			Log.w(TAG, "Init fail. In enhanceRecord()");
			return;
		}
			
		if( nIndex < 0 )
		{
			Log.w(TAG, "In enhanceRecord(), nIndex="+nIndex, new Throwable());
			return;
		}
		
		nativeEnhanceRecord( nIndex);
	}

	/**
	 * Returns 0 when uninitialized, for a null array or for a negative code; otherwise returns the
	 * native result.
	 */
	public synchronized int BuildAIRecord(int[] stroke_array, int nCode)
	{
		int nRet = 0;
		
		if(!isInit()) {
			Log.w(TAG, "Init fail. In BuildAIRecord()");
		}
		else {
			if(stroke_array == null){
				Log.w(TAG, "In BuildAIRecord(), stroke_array == null", new Throwable());			
				return nRet;
			}

			if( nCode < 0 )
			{
				Log.w(TAG, "In BuildAIRecord(), nCode="+nCode, new Throwable());			
				return nRet;
			}

			nRet = nativeBuildAIRecord( stroke_array, nCode);
		    return nRet;
		}

		return nRet;
	}
	
	/**
	 * Returns 0 when uninitialized or for a negative code; otherwise returns the native result.
	 */
	public synchronized int RemoveAIRecord(int nCode)
	{
		int nRet = 0;

		if(!isInit()) {				
			Log.w(TAG, "Init fail. In RemoveAIRecord()");
		}
		else {
			if( nCode < 0 )
			{	
				Log.w(TAG, "In RemoveAIRecord(), nCode="+nCode, new Throwable());
				return nRet;
			}

			nRet = nativeRemoveAIRecord( nCode);
			return nRet;
		}

		return nRet;
	}

	public synchronized void setCapitalFirst(int cnt) {
		if(isInit())
			nativeSetCapitalFirst(cnt);
		else
			Log.w(TAG, "Init fail. In setCapitalFirst()");
	}
	
	public synchronized void setFirstCandidateType(int fcType) {
		if(isInit())
			nativeSetFirstCandidateType(fcType);
		else 
			Log.w(TAG, "Init fail. In setFirstCandidateType()");	
	}

	/**
	 * All engine state lives behind these static native methods, so every Java instance would
	 * share it; the singleton and its count coordinate access.
	 */
	private static native int nativeInit(FileDescriptor df, long do1, long dl1, FileDescriptor fd2, long do2, long dl2);
	private static native int nativeFinish();
	private static native int[] nativeRecognize(int[] stroke_array);
	private static native int nativeOverlapRecognize(int[] stroke_array, int kFlappingID, int nFlag);
	private static native void nativeClearOverlapCache();
	private static native int[] nativeGetOverlapRecognizeResult();
	private static native int nativeMultipleRecognize(int[] stroke_array);
	private static native int[] nativeGetMultipleRecognizeResult();
	private static native void nativeSetLocale(int type);
	private static native int nativeGetLocale();
	private static native boolean nativeFindPhrase(int code, int[] phrase_array);
	private static native void nativeEnhanceRecord(int nIndex);
	private static native void nativeSetCapitalFirst(int cnt);
	private static native void nativeSetFirstCandidateType(int fcType);
	private static native int nativeBuildAIRecord(int[] stroke_array, int nCode);
	private static native int nativeRemoveAIRecord(int nCode);
	private static native void nativeSetResolution(int nWidth, int nHeight);
	private static native void nativeWriteLDB();
}
