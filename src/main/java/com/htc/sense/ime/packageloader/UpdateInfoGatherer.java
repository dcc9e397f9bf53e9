/*
 * Turns a server's dictionary list into DictionaryInfo entries and compares them with the
 * installed dictionary packages. parseDownloadInfo keeps only complete entries from a Dictionary
 * array, adding them to mDictionaryInfo. updateDBInfo takes such a list and reads each installed
 * input method package's DBVersion. Under each engine id, it records the input methods whose
 * server versionCode is higher. It stamps the result with UpdateTime and writes it to the download
 * folder as update_info, the file name whose UpdateTime UpdateCheckThread reads to schedule
 * checks.
 */
package com.htc.sense.ime.packageloader;

import android.content.Context;
import android.util.Log;

import com.htc.sense.ime.packageloader.DownloadDataUtils.DictionaryInfo;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoGatherer {

	private static final String TAG = "UpdateInfoGatherer";
	/**
	 * Named INFO but set to the verbose level, so the per-entry dump in parseDownloadInfo needs
	 * verbose logging enabled.
	 */
	private static final int INFO = Log.VERBOSE;
	private static final int DEBUG = Log.DEBUG;
	
	private final String SERVER_URL = "";
	private final String SENSE_VERSION = "50";
	private final String SERVER_DB_FILE = "db_info";
	private final String LOCAL_DB_FOLDER = "download";
	private final String LOCAL_DB_UPDATEFILE = "update_info";
	
	Context mContext = null;
	
	/**
	 * Entries build up across parseDownloadInfo calls; nothing in this class clears the list.
	 */
	ArrayList<DictionaryInfo> mDictionaryInfo = new ArrayList<DictionaryInfo>();
	
	/***
	 * 
	 * in the phone : /download/update_info
	 * 
	 * {
	 *     "engine1" : [
	 *                   { "title" : "english-engine1"},
	 *                   { "title" : "arab-engine1"}
	 *                 ],
	 *     "engine2" : [
	 *                   { "title" : "english-engine2"},
	 *                   { "title" : "arab-engine2"}
	 *                 ],
	 *     "UpdateTime" : 1321234567567
	 * }
	 * 
	 ***/
	
	public UpdateInfoGatherer(Context context)
	{
		mContext = context;
	}
	
	
	/**
	 * Only logs the server-relative path, built as /SENSE_VERSION/SERVER_DB_FILE, together with
	 * the current time; it changes neither mDictionaryInfo nor the update file.
	 */
	public void gatherDBUpdateInfo()
	{
		long currenttime = System.currentTimeMillis();
		if(IMELog.isLoggable(DEBUG)){
		    IMELog.d(TAG, "gatherDBUpdateInfo(): " + "/" + SENSE_VERSION + "/" + SERVER_DB_FILE + " time: " + currenttime);
		}
  }
	
	/**
	 * Expects an object holding a Dictionary array. Each element is scored by how many of seven
	 * keys it has with non-null values, and only elements scoring 7 are appended to
	 * mDictionaryInfo.
	 */
	private void parseDownloadInfo(JSONObject jsonObj)
	{
		if(jsonObj != null)
		{
			if(jsonObj.has("Dictionary"))
			{
				try{
					JSONArray json_arr = jsonObj.getJSONArray("Dictionary");
										
					for (int i = 0; i < json_arr.length(); i++) {
						JSONObject temp_jsonObject = json_arr.getJSONObject(i);
						// DictionaryInfo is an inner class, so a DownloadDataUtils instance is
						// created to own each entry.
						DictionaryInfo dict_info = new DownloadDataUtils().new DictionaryInfo();
						if(!temp_jsonObject.isNull("title") && temp_jsonObject.has("title")) 
						{
							dict_info.title = temp_jsonObject.getString("title");
							dict_info.totoalCount++;
						}
						
						if(!temp_jsonObject.isNull("pkgName") && temp_jsonObject.has("pkgName")) 
						{
							dict_info.pkgName = temp_jsonObject.getString("pkgName");
							dict_info.totoalCount++;
						}
						
						if(!temp_jsonObject.isNull("engineCode") && temp_jsonObject.has("engineCode")) 
						{
							dict_info.engine= temp_jsonObject.getString("engineCode");
							dict_info.totoalCount++;
						}
						
						if(!temp_jsonObject.isNull("langCode") && temp_jsonObject.has("langCode")) 
						{
							dict_info.lang = temp_jsonObject.getString("langCode");
							dict_info.totoalCount++;
						}
						
						 
						if(!temp_jsonObject.isNull("versionCode") && temp_jsonObject.has("versionCode")) 
						{
							dict_info.versionCode = temp_jsonObject.getInt("versionCode");
							dict_info.totoalCount++;
						}
						
						if(!temp_jsonObject.isNull("uri") && temp_jsonObject.has("uri")) 
						{
							dict_info.downloadURL = temp_jsonObject.getString("uri");
							dict_info.totoalCount++;
						}
						
						if(!temp_jsonObject.isNull("description") && temp_jsonObject.has("description"))
						{
							dict_info.description = temp_jsonObject.getString("description");
							dict_info.totoalCount++;
						}
						
						// only keep entries that have all 7 fields
						if(7 == dict_info.totoalCount){
							// Example: an element with every key except description scores 6 and
							// is dropped without any error.
							mDictionaryInfo.add(dict_info);
						}
					}
				}catch(JSONException ex){
					// A malformed element, or a versionCode that getInt cannot convert, stops the
					// loop; entries added before it stay in the list.
					Log.w(TAG, "Exception occurred in parseDownloadInfo(): " + ex, ex);
				}
			}
				
			// Dumps the whole list, including entries kept from earlier calls.
			if(IMELog.isLoggable(INFO)){
			    for(DictionaryInfo dict_info : mDictionaryInfo){
				   IMELog.d(TAG, dict_info.toString());
			    }	
			}
		}
	}
	
	
	/**
	 * Does nothing for a null context or a null or empty list. For each engine from a new loader,
	 * it checks each input method whose first package is installed, matching the method id against
	 * download titles while ignoring case. When the download's versionCode exceeds the package's
	 * DBVersion, it adds {"title": immId} to that engine's array.
	 */
	private void updateDBInfo(ArrayList<DictionaryInfo> downloadInfo)
	{
		if(mContext == null || downloadInfo == null || downloadInfo.size() == 0)
		{
			return;
		}
		
		IMEPackageLoader imePackageLoader =  new IMEPackageLoader(mContext);
		ArrayList<String> ngs = imePackageLoader.getSupportEngine();
		JSONObject objJSon = new JSONObject();
		
		for(int ngIndex = 0; ngIndex < ngs.size(); ngIndex++)
		{
		    JSONArray objJSonArrary = new JSONArray();
            String engineId = ngs.get(ngIndex);
            
            try{
                
                // get input method ids which was supported by engine
                ArrayList<String> imIds = imePackageLoader.getEngineSupportInputMethodKey(engineId, mContext);
                for(int imIndex = 0; imIndex < imIds.size(); imIndex++)
                {
                    String immId = imIds.get(imIndex);
                            
                    // get target dex file.
                    String[] targetPackageName = imePackageLoader.getInputPackageName(mContext, engineId, immId);
            
                    // Only the first package name is checked and read, even when the method lists
                    // several packages.
                    if(targetPackageName != null && APKResTool.isPackageExist(targetPackageName[0], mContext))
                    {                    
                        APKResTool resTool = new APKResTool(targetPackageName[0], mContext);
                        String dbVersion = resTool.getStringByName("DBVersion");
                        for(int i = 0; i < downloadInfo.size() ; i++)
                        {
                        	DictionaryInfo downloadDictionary  = downloadInfo.get(i);
                        	if(downloadDictionary.title.equalsIgnoreCase(immId))
                        	{
                        		// Example: DBVersion "3" with versionCode 5 adds the method. A
                        		// DBVersion string that is not an integer throws, and the
                        		// per-engine catch then skips the rest of that engine.
                        		if(downloadDictionary.versionCode > Integer.parseInt(dbVersion))
                        		{
                        			// need to update database
                        			if(IMELog.isLoggable(DEBUG)){
                              	      IMELog.d(false, TAG, immId + " needs to update, old version:" + dbVersion + " new version: " + downloadDictionary.versionCode);
                        			}
                        			JSONObject newJSonObj = new JSONObject();
                        			newJSonObj.put("title", immId);
                        			objJSonArrary.put(newJSonObj);
                        		}
                        		// Only the first download entry whose title matches is considered,
                        		// whether or not it is newer.
                        		break;
                        	}                        	
                        }                        
                    }
                }
                if(objJSonArrary.length() != 0)
                {
                	// Engines with no outdated methods get no key.
                	objJSon.putOpt(engineId, objJSonArrary);
                }
                    }catch(Exception ex){
                        Log.w(TAG, "Exception occurred in updateDBInfo(): " + ex, ex);
                     }
       
             }//for(int ngIndex = 0; ngIndex < ngs.size(); ngIndex++)
		
			try{
               // UpdateTime is added even when no engine needs updating, so after a successful put
               // the object is never empty and the file is written on every call that gets past
               // the early return.
               objJSon.putOpt("UpdateTime", System.currentTimeMillis());
	        }catch(Exception ex){
	               Log.w(TAG, "In updateDBInfo()", ex);
	        }
		
			if(IMELog.isLoggable(DEBUG)){
              IMELog.d(false, TAG, "update objJSon length: " + objJSon.length());
			}
		    if(objJSon.length() != 0)
		    {
		    	DownloadDataUtils.writeJsonToFile(mContext, objJSon, LOCAL_DB_FOLDER, LOCAL_DB_UPDATEFILE);
		    }
	  }

	private void downloadDBInfo(String path)
	{
	}
}
