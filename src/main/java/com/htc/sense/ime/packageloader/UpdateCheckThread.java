/*
 * Runs a low-priority background loop that decides when to gather dictionary update information.
 * Each pass checks connectivity and the private download/update_info file. With a connection and
 * the file, the file's UpdateTime decides whether the 15-day period has passed. With a connection
 * but no file, gathering runs at once. With no connection, the thread only waits.
 */
package com.htc.sense.ime.packageloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.htc.sense.ime.util.IMELog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.json.JSONObject;

public class UpdateCheckThread extends Thread{

   private static final String TAG = "UpdateCheckThread";
   private Context mContext;
   private static final int DEBUG = Log.DEBUG;
   private static final long CONNECTION_LOST_WAIT_PERIOD = 7200000L; // 2 hours
   private static final long UPDATE_CHECK_PERIOD = 1296000000L; // 15 days
   private static final long UPDATE_WAIT_PERIOD = 7200000L; // 2 hours

   public UpdateCheckThread(Context context)
   {
      mContext = context;
      setPriority(MIN_PRIORITY);
   }
   
   public void run()
   {
     while(true)
     {
       try
	   {
           while(true){
             if(IMELog.isLoggable(DEBUG)){
               IMELog.d(false, "UpdateCheckThread", "UpdateCheckThread() start");
             }
           
             // getDir creates the private download directory if it is missing, so rootDir is a
             // usable path.
             File rootDir = mContext.getDir("download", Context.MODE_PRIVATE);
             File f = new File(rootDir.getPath() + "/update_info");
             boolean bConnect = hasConnection();
             if(IMELog.isLoggable(DEBUG)){
               IMELog.i(false, "UpdateCheckThread", "UpdateCheckThread() f.exists() = " + f.exists() );
             }
             long updateTime = UPDATE_WAIT_PERIOD;
             if (f.exists() && bConnect) {
               // A positive result is the remaining wait in milliseconds. A result of 0 means the
               // period has passed, or the file had no UpdateTime, or it could not be read, and it
               // triggers gathering. A negative value comes only from a null file, which cannot
               // happen here; it falls back to the 2-hour wait without gathering.
               long result = updateTimeCheck(f);
               updateTime = result;
               if (result <= 0) {
                 if (result == 0) {
                   UpdateInfoGatherer infoGather = new UpdateInfoGatherer(mContext);
                   infoGather.gatherDBUpdateInfo();
                 }
                 // After gathering, the next check comes after the 2-hour wait rather than a full
                 // period.
                 updateTime = UPDATE_WAIT_PERIOD;
               }
             }
             else if(!bConnect)
             {
               if(IMELog.isLoggable(Log.INFO)){
                 IMELog.i(false, "UpdateCheckThread", "UpdateCheckThread() no internet connection");
               }
               // no internet connection, wait 2 hours before to check again.
               updateTime = CONNECTION_LOST_WAIT_PERIOD;
               // Together with the sleep at the end of the loop, this branch waits twice
               // updateTime, 4 hours, before checking again; the same applies to the missing-file
               // branch below.
               sleep(updateTime);
             }
             else
             {
               if(IMELog.isLoggable(Log.INFO)){
                 IMELog.i(false, "UpdateCheckThread", "UpdateCheckThread() file not exist");
               }
               // file does not exist, check for updates
               updateTime = UPDATE_WAIT_PERIOD;
               UpdateInfoGatherer infoGather = new UpdateInfoGatherer(mContext);
               infoGather.gatherDBUpdateInfo();
               sleep(updateTime);
             }

             // Example: a last update 10 days ago gives an updateTime of 5 days, 432000000 ms, so
             // the thread sleeps until the 15-day mark.
             sleep(updateTime);
         
           } //while loop
	   }
	   catch ( Exception ex)
	   {
	       // An InterruptedException from sleep also lands here; after logging, the outer loop
	       // starts a new pass at once without waiting, so run never returns.
	       Log.w(TAG, "In run():", ex);
	   }
     }
   } 
   

   /**
    * Returns true only if the connectivity service exists, reports an active network, and that
    * network is available; any exception yields false.
    */
   private boolean hasConnection() {
	   boolean flag = false;
	   try{
			   ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			   if(conMgr != null)
			   {
			      NetworkInfo info = conMgr.getActiveNetworkInfo();
			      if (info != null) {
			    	  flag = info.isAvailable();
			      }
			   }
	   }catch(Exception ex){
		   if(IMELog.isLoggable(DEBUG)){
		      IMELog.i(false, "UpdateCheckThread", "In hasConnection(), " + ex.toString());
		   }
	   }
	   
	   return flag;
   }

   /**
    * Reads the whole file as UTF-8 JSON and returns the milliseconds left until the next check is
    * due. A missing or null UpdateTime, or any read or parse error, leaves the result at 0, which
    * the caller treats as due now.
    */
   private long updateTimeCheck(File f) {
	    long updateTime = 0;

	    if ( f == null ) {
	        return -1 ;
	    }

	    //Read the Json File
	    StringWriter strWriter = new StringWriter();
	    // The file is read in chunks of up to 102400 chars, so a larger file is still read
	    // completely.
	    char[] tempData = new char[1024 * 100];

	    FileInputStream fis = null;
	    InputStreamReader isr = null;
	    BufferedReader br = null;
	    try {
	        fis = new FileInputStream(f);
	        isr = new InputStreamReader(fis, "UTF-8");
	        br = new BufferedReader(isr);
	        int readSize;
	        while ((readSize = br.read(tempData)) != -1) {
	            strWriter.write(tempData, 0, readSize);
	        }

	        /* Parse the Json String */
	        JSONObject objParser = new JSONObject(strWriter.toString());
	        // has alone would accept an explicit JSON null, which getLong would reject, so both
	        // checks are needed to get a usable value.
	        if(!objParser.isNull("UpdateTime") && objParser.has("UpdateTime"))
	        {
	            long lastupdatetime = objParser.getLong("UpdateTime");

	            updateTime = lastupdatetime + UPDATE_CHECK_PERIOD - System.currentTimeMillis();
	            if(IMELog.isLoggable(DEBUG))
	                IMELog.i(false, "UpdateCheckThread", "lastupdatetime: " + lastupdatetime + " updatetime: " + updateTime);

	            // An overdue time is clamped to 0 because the caller gathers only on exactly 0; a
	            // negative value would make it skip gathering.
	            if(updateTime <= 0)
	            {
	                updateTime = 0;
	            }
	        }

	        strWriter.close();
	    }catch (Exception e) {
	        Log.w(TAG, "In updateTimeCheck():", e);
	    } finally {
	        // Closing the BufferedReader also closes the wrapped reader and stream, so the fields
	        // are cleared to avoid closing them again. The later blocks run only when br was never
	        // created or its close failed.
	        if ( br != null) {
	            try {br.close();br=null;isr=null;fis=null;} catch (Exception e) {Log.w(TAG, "Close br fail", e);}
	        }
	        if ( isr != null) {
	            try {isr.close();isr=null;fis=null;} catch (Exception e) {Log.w(TAG, "Close isr fail", e);}
	        }
	        if ( fis != null) {
	            try {fis.close();} catch (Exception e) {Log.w(TAG, "Close fis fail", e);}
	        }
	    }

	    return updateTime;
   }
}
