/*
 * Static file helpers for downloaded dictionary data. They read a UTF-8 file into a JSONObject,
 * copy an InputStream into a file in an app-private directory, and write a JSONObject there as
 * UTF-8 text. Each helper catches and logs every exception instead of throwing. Callers learn of
 * failure only through a null result, a false return or, for the JSON writer, not at all. The
 * constants name server and local folders and files, and DictionaryInfo holds the fields of one
 * dictionary record.
 */
package com.htc.sense.ime.packageloader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONObject;

public class DownloadDataUtils {
    private static final String LOG_TAG = "DownloadDataUtils";
    public static final String SENSE_VERSION = "50";
    public static final String SERVER_URL = "";
    public static final String SERVER_DB_FOLDER = "/db";
    public static final String SERVER_DB_FILE = "db_info";
    public static final String LOCAL_DB_FOLDER = "download";
    public static final String LOCAL_DB_UPDATEFILE = "update_info";
    public static final String LOCAL_DB_TMPINFO = "download_update_tmp";
    
    /**
     * Takes a full path, unlike the writers, which take a folder and file name pair. Returns null
     * when the file is absent, unreadable or not a valid JSON object.
     */
    public static JSONObject readJsonFromFile(String fileName) {
        JSONObject json = null;
        BufferedReader input = null;
        final Writer writer = new StringWriter();
        // The file is read in 10240-char chunks into a StringWriter, so the whole text is held in
        // memory before parsing.
        final char[] buffer = new char[10240];
        try {
            File file = new File(fileName);
            if(file.exists()) {
            	input = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            	int n;
            	while ((n = input.read(buffer)) != -1) {
            	    writer.write(buffer, 0, n);
            	}
            	String jsonString = writer.toString();
            	json = new JSONObject(jsonString);
            }
        } catch(Exception ex) {
        	Log.w(LOG_TAG, "In readJsonFromFile()", ex);
        } finally {
            try {
                if(input != null) input.close();
            } catch(Exception ex) {
            	Log.w(LOG_TAG, "In readJsonFromFile() finally", ex);
            }        
        }
        return json;
    }
    /**
     * Writes to fileName inside the private directory for folderName, truncating any existing file
     * because append is false. Returns true only after every byte is copied and flushed. The input
     * stream is not closed here, so the caller still owns it.
     */
    public static boolean writeInputToFile(Context context, InputStream input, String folderName, String fileName) {
        boolean ret = false;
        FileOutputStream output = null;
        int byteRead;
        final byte[] buffer = new byte[10240];
        try {
            // getDir creates the directory if needed; on Android its on-disk name gets an "app_"
            // prefix.
            File dir =  context.getDir(folderName, Context.MODE_PRIVATE);
            output = new FileOutputStream(dir.getPath() + "/" + fileName, false);
            while((byteRead = input.read(buffer)) != -1) {
                  output.write(buffer, 0, byteRead);
            }
            output.flush();
            ret = true;
        } catch(Exception ex) {
        	Log.w(LOG_TAG, "In writeInputToFile()", ex);
        } finally {
            try {
                if(output != null) output.close();
            } catch(Exception ex) {
            	Log.w(LOG_TAG, "In writeInputToFile() finally", ex);
            }        
        }
        return ret;
    }
    /**
     * Overwrites the target with json.toString() encoded as UTF-8. Any failure, including a null
     * json, is only logged.
     */
    public static void writeJsonToFile(Context context, JSONObject json, String folderName, String fileName) {
        FileOutputStream flip = null;
        OutputStreamWriter out = null;
        try {
            File dir =  context.getDir(folderName, Context.MODE_PRIVATE);
            flip = new FileOutputStream(dir.getPath() + "/" + fileName, false);
            out = new OutputStreamWriter(flip, "UTF-8");
            out.write(json.toString());
            out.flush();
        } catch(Exception ex) {
        	Log.w(LOG_TAG, "In writeJsonToFile()", ex);
        } finally {
            try {
                if(flip != null) {
                    flip.close();
                }
                if(out != null) {
                    out.close();
                }
            } catch(Exception ex) {
            	Log.w(LOG_TAG, "In writeJsonToFile() finally", ex);
            }
        }
    }

    /**
     * Plain holder for one dictionary record. It is an inner, non-static class, so creating one
     * needs an enclosing DownloadDataUtils instance.
     */
    class DictionaryInfo {
        public int totoalCount;
        public String title;
        public String pkgName;
        public String engine;
        public String lang;
        public int versionCode;
        public String downloadURL;
        public String description;
        /**
         * Equals the number of descriptive fields from title through description: title, pkgName,
         * engine, lang, versionCode, downloadURL, description.
         */
        public static final int VAR_COUNT = 7;
        DictionaryInfo(){
            totoalCount = 0;
        }
        @Override
        public String toString() {
            // Covers those seven fields but not totoalCount.
            return " title: " + title
                + "\n pkgName: " + pkgName
                + " engine: " + engine
                + " lang: " + lang
                + "\n versionCode: " + versionCode
                + "\n downloadURL: " + downloadURL 
                + "\n description: " + description;
        }
    }
}
