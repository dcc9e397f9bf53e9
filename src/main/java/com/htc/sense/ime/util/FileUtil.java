package com.htc.sense.ime.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.htc.sense.ime.NonAndroidSDK;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtil {
    private static final String LOG_TAG = "FileUtil"; 
    /** base folder of the app private data **/
    private static String DEFAULT_DATA_APP_DIR = "/data/data/com.htc.sense.ime/";
    private static String sDataAppDir = null;
    /** base folder in removable storage **/
    private static String DEFAULT_REMOVABLE_STORAGE_APP_DIR = "/storage/ext_sd/Android/data/com.htc.sense.ime/files/";
    private static String sRemovableStorageAppDir = null;
    /** base folder in storage **/
    private static String DEFAULT_STORAGE_APP_DIR = "/sdcard/Android/data/com.htc.sense.ime/files/";
    private static String sStorageAppDir = null;

    /** to use default storage */
    public static int USE_DEFAULT = 2;
    /** to use removable storage for storage state query */
    public static int USE_REMOVABLE_ONLY = 0;
    /** to use default storage for storage state query if there is no removable storage */
    public static int USE_REMOVABLE_FIRST = 1;

    /** indicate that storage is not ready to use */
    public static int STORAGE_NOT_AVAILABLE = 0;
    /** indicate that storage is mounted read-only */
    public static int STORAGE_READ_ONLY = 1;
    /** indicate that storage is mounted and can be used to read and write */
    public static int STORAGE_READ_WRITE = 2;
    
    private static final int BUFFER_SIZE = 65536;
    public static final int UNLIMITED_LAYER_COUNT = -1;
    public static final String ZIP_FILE_EXT = ".zip";

    private static ArrayList<File> sFileList;
    private static String sIgnoreFileName;
    private static String sTargetFileExt;
    private static int sMatchFileNameMode = 0;// 0:exact, 1:prefix, 2:suffix

    private FileUtil() {
    }
    
    /**
     * Stores the directories once so the no-argument getters can use them; with a null context the
     * defaults stay in use. Entry 0 of getExternalFilesDirs is the primary storage and entry 1 the
     * secondary.
     */
    public static void initAppDir(Context context) {
        if (context != null) {
            sDataAppDir = context.getApplicationInfo().dataDir + File.separator;

            File[] externalStorages = context.getExternalFilesDirs(null);
            // externalStorages[0] - default // externalStorages[1] - sd card
            if (externalStorages.length > 0) {
                // Concatenation turns a File into its path; an entry can be null when that storage
                // is unavailable, which yields the text "null/".
                sStorageAppDir = externalStorages[0] + File.separator;
            }
            if (externalStorages.length > 1 && externalStorages[1] != null) {
                sRemovableStorageAppDir = externalStorages[1] + File.separator;
            }

            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(LOG_TAG, "[initAppDir] sStorageAppDir="
                        + sStorageAppDir + ", sRemovableStorageAppDir="
                        + sRemovableStorageAppDir + ", sDataAppDir=" + sDataAppDir);
            }
        }
    }

    /**
     * Return current IME app private folder. If initAppDir(Context) is called
     * before this method, return the data directory obtained there. Otherwise,
     * return default value(/data/data/com.htc.sense.ime/).
     * 
     * @return The IME app private directory.
     */
    public static String getDataAppDir() {
        String result;
        if (sDataAppDir != null) { // got dataDir by IME context before 
            result = sDataAppDir;
        } else { // default value
            if (IMELog.isLoggable(Log.DEBUG))
                IMELog.i(false, LOG_TAG, "[getDataAppDir] use DEFAULT_DATA_APP_DIR");
            result = DEFAULT_DATA_APP_DIR;
        }

        return result;
    }

    /**
     * Return IME real app private folder. The return
     * folder should be same as getDataAppDir() when successfully obtain from
     * application info.
     * 
     * @param context
     *            The IME context
     * @return The IME app private directory.
     */
    public static String getDataAppDir(Context context) {
        if (context == null)
            return null;

        return context.getApplicationInfo().dataDir + File.separator;
    }

    public static String getStorageAppDir() {
        return getStorageAppDir(USE_DEFAULT);
    }

    /**
     * Removable storage is chosen only for the two removable modes and only when the device has a
     * removable slot and getStorageState reports it mounted; otherwise this falls back to the
     * primary directory. USE_REMOVABLE_ONLY
     * behaves the same as USE_REMOVABLE_FIRST here.
     */
    public static String getStorageAppDir(int mode) {
        String result;
        if ((mode == USE_REMOVABLE_ONLY || mode == USE_REMOVABLE_FIRST) 
                && NonAndroidSDK.HAHtcWrapEnvironment.hasRemovableStorageSlot()
                && getStorageState(mode) > STORAGE_NOT_AVAILABLE) {
            if (sRemovableStorageAppDir != null) {
                result = sRemovableStorageAppDir;
            } else {
                if (IMELog.isLoggable(Log.DEBUG))
                    IMELog.i(false, LOG_TAG, "[getStorageAppDir] use DEFAULT_REMOVABLE_STORAGE_APP_DIR");
                result = DEFAULT_REMOVABLE_STORAGE_APP_DIR;
            }
        } else {
            if (sStorageAppDir != null) {
                result = sStorageAppDir;
            } else {
                if (IMELog.isLoggable(Log.DEBUG))
                    IMELog.i(false, LOG_TAG, "[getStorageAppDir] use DEFAULT_STORAGE_APP_DIR");
                result = DEFAULT_STORAGE_APP_DIR;
            }        
        }
        return result;
    }

	/**
	 * Obtain IME private folder under the default external storage root.
	 * 
	 * @param context the IME context
	 * @return the path of the corresponding external storage directory if available / null otherwise
	 */
    public static String getStorageAppDir(Context context) {
        return getStorageAppDir(context, USE_DEFAULT);
    }

	/**
	 * Obtain IME real private folder under the external storage root. The return folder should be same as getStorageAppDir() 
	 * when successfully obtain from application info. 
	 *
	 * @param context the IME context
	 * @param mode 0 for removable storage (USE_REMOVABLE_ONLY), 1 for storage or removable storage (USE_REMOVABLE_FIRST), otherwise storage (USE_DEFAULT)
	 * @return the path of the corresponding external storage directory if available / null otherwise
	 */
    public static String getStorageAppDir(Context context, int mode) {
        if (context == null) return null;

        String result = null;
        String storage = null;
        String removableStorage = null;
            
        File[] externalStorages = context.getExternalFilesDirs(null);
        // externalStorages[0] - default // externalStorages[1] - sd card
        if (externalStorages.length > 0) {
            storage = externalStorages[0] + File.separator;
        }
        if (externalStorages.length > 1 && externalStorages[1] != null) {
            removableStorage = externalStorages[1] + File.separator;
        }

		if (IMELog.isLoggable(Log.VERBOSE))
            IMELog.i(false, LOG_TAG, "[getStorageAppDir] storageAppDir="
                + storage + ", removableStorageAppDir=" + removableStorage);

        if ((mode == USE_REMOVABLE_ONLY || mode == USE_REMOVABLE_FIRST) && removableStorage != null) {
			result = removableStorage;
        } else {
			result = storage;
        }

        return result;
    }    

    // <storage app dir>/IME_Test/
    public static String getStorageIMETestDir() {
		{
			String storageAppDir = getStorageAppDir();
			return storageAppDir + "IME_Test" + File.separator;
		}
    }

    static public String getStorageIMETestDirCreate() {
        return createDir(getStorageIMETestDir());
    }

    // <IME_Test dir>/.data/
    static public String getStorageHiddenIMETestDir() {
		{
			String storageIMETestDir = getStorageIMETestDir();
			return storageIMETestDir + ".data" + File.separator;
		}
    }

    static public String getStorageHiddenIMETestDirCreate() {
        return createDir(getStorageHiddenIMETestDir());
    }

    public static int getStorageState() {
    	return getStorageState(USE_DEFAULT);
    }
    
    /**
     * The removable state is queried only when the device reports a removable slot; otherwise the
     * primary storage state is used, even in the removable modes.
     */
    public static int getStorageState(int mode) {
        int result;
        String state;
        if((mode == USE_REMOVABLE_ONLY || mode == USE_REMOVABLE_FIRST) && NonAndroidSDK.HAHtcWrapEnvironment.hasRemovableStorageSlot())
        {
        	state = NonAndroidSDK.HAHtcWrapEnvironment.getRemovableStorageState();
        }
        else
        	state = Environment.getExternalStorageState();
    	

		
        // A null state or any state other than mounted or mounted read-only counts as not
        // available, so callers can test with > STORAGE_NOT_AVAILABLE.
        if (state == null) {
            result = STORAGE_NOT_AVAILABLE;
        } else if (Environment.MEDIA_MOUNTED.equals(state)) {
            result = STORAGE_READ_WRITE;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            result = STORAGE_READ_ONLY;
        } else {
            result = STORAGE_NOT_AVAILABLE;
        }
        return result;
    }

    /**
     * Returns the same path when the directory already exists or has just been created, and null
     * only when mkdirs fails.
     */
    static public String createDir(String dirName) {
        String result = dirName;

        File dir = new File(dirName);
        if (!dir.exists()) {
            // create the specified folders
            if (!dir.mkdirs()) {
                Log.w(LOG_TAG, "Unable to create directory=" + dir.getPath());
                result = null;
            } else {
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(LOG_TAG, "Create directory=" + dir.getPath());
                }
            }
        }
        return result;
    }

    static public File createFileIfNotExist(String fileName) {
        return createFileIfNotExist(new File(fileName));
    }

    /**
     * Returns the file even when it already existed; null means creation failed or threw.
     */
    static public File createFileIfNotExist(File file) {
        File result = file;

        try {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    if (IMELog.isLoggable(Log.DEBUG))
                        IMELog.w(LOG_TAG, "Unable to create file:"
                                + file.getPath());
                    result = null;
                }
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Exception in createFileIfNotExist()", ex);
            result = null;
        }

        return result;
    }

    static public boolean deleteFiles(String fileName) {
        boolean hasDeleted = false;
        if (fileName != null && !fileName.equals("")) {
            hasDeleted = deleteFiles(new File(fileName));
        }
        return hasDeleted;
    }

    // Delete the existing file, Can do Recursive.
    static public boolean deleteFiles(File fromFile) {
        boolean hasDeleted = false;

        if (fromFile.exists()) {
            if (fromFile.isDirectory()) {
                File[] listFile = fromFile.listFiles();
                // An unreadable directory is left in place and reported as not deleted.
                if (listFile == null) {
                    return hasDeleted;
                }
                for (File f : listFile) {
                    deleteFiles(f); // Recursive method.
                }
            }
            fromFile.delete();
            hasDeleted = true;
        }
        return hasDeleted;
    }

    /**
     * The results go into fileList, and the return value is only the folder name. A leading "*" in
     * ignoreFileName matches as a suffix and a trailing "*" as a prefix; otherwise the match is
     * exact. layerLimit -1 means unlimited.
     */
    public static String findFiles(File folder, ArrayList<File> fileList,
            String ignoreFileName, String targetFileExt, int layerLimit) {
        String folderName = folder.getName();
        if (fileList == null) {
            Log.w(LOG_TAG, "[findFiles] fileList should not be empty!");
            return folderName;
        }

        // Use static variables to simplify the logic of file adding.
        sFileList = fileList;
        sTargetFileExt = targetFileExt;
        // With a null ignoreFileName the previous match mode stays in place, which is harmless
        // because the ignore check tests sIgnoreFileName for null first.
        if (ignoreFileName != null) {
            if (ignoreFileName.startsWith("*")) {
                sMatchFileNameMode = 2;
                ignoreFileName = ignoreFileName.substring(1);
            } else if (ignoreFileName.endsWith("*")) {
                sMatchFileNameMode = 1;
                ignoreFileName = ignoreFileName.substring(0, ignoreFileName
                        .length()
                        - 1);
            } else {
                sMatchFileNameMode = 0;
            }
        }
        sIgnoreFileName = ignoreFileName;

        findFiles(folder, layerLimit);
        return folderName;
    }

    /**
     * Recursively collect the files under the given folder. layerLimit is
     * decreased for every sub folder level; -1 means no limit.
     */
    private static void findFiles(File folder, int layerLimit) {
        // for recursive file adding to check if layer count skip the limit
        if (layerLimit == 0) {
            // skip the adding task for files in current layer
            return;
        }

        File[] subFileArray = folder.listFiles();
        if (subFileArray == null) {
            // listFiles returns null for a plain file, so a file passed as the folder is checked
            // itself.
            checkIsAddingFile(folder);
        } else {
            for (File subFile : subFileArray) {
                if (subFile.isDirectory()) {
                    findFiles(subFile, layerLimit - 1);
                } else {
                    checkIsAddingFile(subFile);
                }
            }
        }
    }

    private static void checkIsAddingFile(File file) {
        String fileName = file.getName();
        if (sIgnoreFileName != null
                && ((sMatchFileNameMode == 0 && fileName
                        .equals(sIgnoreFileName))
                        || (sMatchFileNameMode == 1 && fileName
                                .startsWith(sIgnoreFileName)) || (sMatchFileNameMode == 2 && fileName
                        .endsWith(sIgnoreFileName)))) {
            if (IMELog.isLoggable(Log.DEBUG))
                IMELog.i(false, LOG_TAG, "Ignore file, name=" + fileName + ", mode="
                        + sMatchFileNameMode);
        } else if (sTargetFileExt == null || fileName.endsWith(sTargetFileExt)) {
            sFileList.add(file);
            if (IMELog.isLoggable(Log.DEBUG))
                IMELog.d(false, LOG_TAG, "[checkIsAddingFile] adding:" + fileName);
        }
    }

    /**
     * Build the specified zip file from the given file or folder.
     * 
     * @param zipFile
     *            content ZIP file will be generated
     * @param file
     *            one file which will be zip
     * @return created zip file when the method succeeds.
     */
    static public File prepareZip(File zipFile, File file) {
        ArrayList<File> list = new ArrayList<File>();
        list.add(file);
        return prepareZip(zipFile, list);
    }

    /**
     * Build the specified zip file from the given file list.
     * 
     * @param zipFileWillCreate
     *            content ZIP file will be generated
     * @param xmlFileList
     *            list of files which will be zip
     * @return created zip file when the method succeeds.
     */
    static public File prepareZip(File zipFileWillCreate, ArrayList<File> xmlFileList) {
        ZipOutputStream output = null;
        File zipFile = zipFileWillCreate;

        try {
            if (zipFile.exists()) {
                // An existing target is never overwritten; a sibling named "<path>_2.zip" is used
                // instead, and creation fails if that one exists too.
                zipFile = new File(zipFile.getPath() + "_2" + ZIP_FILE_EXT);
            }

            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(false, LOG_TAG, "[prepareZip] " + zipFile.getAbsolutePath());
            }

            if (!zipFile.createNewFile()) {
                Log.w(LOG_TAG, "Unable to create file: " + zipFile.getPath());
                return null;
            }

            output = new ZipOutputStream(new FileOutputStream(zipFile));
            // Several inputs are stored flat under their own names; a single input is walked as a
            // tree with entry names relative to it. An empty list throws at get(0), and the catch
            // turns that into null.
            if (xmlFileList.size() > 1) {
                for (File file : xmlFileList) {
                    addOneFileIntoZip(file, file.getName(), output);
                }
            } else { // only one input to zip file
                File rootFolder = xmlFileList.get(0);
                // The +1 skips the separator after the root path, so "/a/root/x/y.txt" becomes
                // "x/y.txt".
                int relativizeSize = rootFolder.getPath().length() + 1; // with
                                                                        // "/"
                                                                        // folder
                                                                        // name
                                                                        // length
                addSubFilesIntoZip(rootFolder, relativizeSize, output);
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, "In prepareZip():", ex);
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                    Log.w(LOG_TAG, "In prepareZip() finally:", ex);
                }
            }
        }

        return zipFile;
    }

    /**
     * This method will recursive parsing the folder tree and adding all file
     * node information into zip output stream.
     * 
     * @param folder
     *            folder (or single file) to add
     * @param relativizeSize
     *            length of the root path prefix stripped from entry names
     */
    private static final void addSubFilesIntoZip(File folder,
            int relativizeSize, ZipOutputStream output) throws IOException {
        File[] subFileArray = folder.listFiles();

        // A single file given as the root is stored under its own name.
        if (subFileArray == null) { // folder is file
            addOneFileIntoZip(folder, folder.getName(), output);
        } else {
            for (File subFile : subFileArray) {
                if (subFile.isDirectory()) {
                    addSubFilesIntoZip(subFile, relativizeSize, output);
                } else {
                    String filePath = subFile.getPath();
                    String realFileName = filePath.substring(relativizeSize);
                    addOneFileIntoZip(subFile, realFileName, output);
                }
            }
        }
    }

    private static void addOneFileIntoZip(File file, String fileName,
            ZipOutputStream output) throws IOException {
        FileInputStream fis = null;
        BufferedInputStream bis = null;

        if (IMELog.isLoggable(Log.DEBUG))
            IMELog.i(false, LOG_TAG, "addFileIntoZip, adding file:" + file.getName());
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis, BUFFER_SIZE);
            ZipEntry entry = new ZipEntry(fileName);
            output.putNextEntry(entry);
            int count;
            byte data[] = new byte[BUFFER_SIZE];
            while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1) {
                output.write(data, 0, count);
            }
            output.closeEntry();
        } catch (Exception ex) {
            Log.w(LOG_TAG, "In addOneFileIntoZip():" + ex);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex) {
                Log.w(LOG_TAG, "In addOneFileIntoZip() finally:" + ex);
                throw ex;
            }
        }
    }
}
