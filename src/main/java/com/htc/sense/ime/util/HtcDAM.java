/*
 * Keeps a list of per-key DAMKey records for the keyboard currently loaded and saves it to a
 * binary log file named after the keyboard ID. loadKeyboard restores that list from the log when
 * the ID changes, or builds fresh records from the key centres. releaseKeyboard writes the log
 * back when the updated flag is set, copies it as a timestamped snapshot into a per-ID folder and
 * clears the state. loadDAMConstants fills the static orientation and layout names, the
 * layout-version map and the log folder, and must run before getDAMName, which indexes those
 * arrays. The class also stores correction words in small text files and shows a hint popup that
 * NotifyDismissThread closes after a delay.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * getInstance hands out one shared object; the key list, keyboard ID and popup state belong to
 * that instance, while the name tables, version map and log folder are static.
 */
public class HtcDAM {

    //SIP layout
    public static final int DAM_LAYOUT_WESTERN = 1;
    public static final int DAM_LAYOUT_ZY = 2;
    public static final int DAM_LAYOUT_PY = 3;
    public static final int DAM_LAYOUT_CJ = 4;
    public static final int DAM_LAYOUT_ST = 5;
    public static final int DAM_LAYOUT_RUSSIAN = 6;
    public static final int DAM_LAYOUT_NORTHERN_EUROPE = 7;
    //Orientation
    public static final int DAM_ORIENTATION_PORTRAIT = 0;
    public static final int DAM_ORIENTATION_LANDSCAPE = 1;

    public static final int INVALID_KEY_INDEX = -1;

    /**
     * getDAMName fills this with the orientation part only, padded to four hex digits, so an
     * out-of-range id 0x0501 gives "Invalid ID:0005".
     */
    public static final String DAM_INVALID_ID = "Invalid ID:%04x";
    public static final String NOT_A_CHAR_KEY = "not a character key";
    
    public static final String DAM_LIST_TELLHTC = "DAM_List_TellHTC.txt";
    public static final String DAM_LIST_DISPLAY = "DAM_List_Display.txt";

    private static final String TAG = "DAM";

    /**
     * Codes run consecutively from 0: NONE 0, ERROR 1, INVALID_KBDID 2, NO_KEYS 3,
     * INVALID_KEY_INDEX 4, KBD_NOT_MATCH 5; callers test against STATUS_NONE for success.
     */
    protected static final int STATUS_NONE = 0;
    protected static final int STATUS_ERROR = STATUS_NONE + 1;
    protected static final int STATUS_INVALID_KBDID = STATUS_ERROR + 1;
    protected static final int STATUS_NO_KEYS = STATUS_INVALID_KBDID + 1;
    protected static final int STATUS_INVALID_KEY_INDEX = STATUS_NO_KEYS + 1;
    protected static final int STATUS_KBD_NOT_MATCH = STATUS_INVALID_KEY_INDEX + 1;
    
    /**
     * Passed as the level to IMELog.isLoggable to gate the verbose header logging and the
     * background dump; 3 matches Log.DEBUG.
     */
    private static final int DEBUG_LOG = 3;

    /**
     * Used for a brand new keyboard; the count is handed to every DAMKey read and write and stored
     * in the log as a short.
     */
    protected static final int DEF_REF_POINT_COUNT = 30;

    /**
     * Splits the first header int, e.g. 0x00020105 gives version 0x00020000 and keyboard ID
     * 0x0105.
     */
    private final static int LOG_VERSION_MASK = 0xFFFF0000;
    private final static int LOG_KBDID_MASK = 0x0000FFFF;

    /**
     * Logs whose version part is lower than this are rejected as not matching; a newer version is
     * accepted.
     */
    private static final int CURR_LOG_VERSION = 0x00020000;

    /**
     * Ends with "DAM/", so file names are appended by plain concatenation; set by
     * loadDAMConstants, or lazily by getDAMPath if that has not run.
     */
    private static String sLogFolder = null;

    private static String[] DAM_LAYOUT = null;
    private static String[] DAM_ORIENTATION = null;

    /**
     * Keys are "<orientation>_<layout>" names that have a matching integer resource; a name with
     * no entry counts as layout version 0.
     */
    private static HashMap<String, Integer> sSIPLayoutVerMap = null;

    private ArrayList<DAMKey> mkeyList = null;

    /**
     * Gates writeLog in releaseKeyboard; cleared when a different keyboard is loaded and after
     * every release.
     */
    private boolean m_bisKeyInputUpdated = false;
    /**
     * Reference points per key for the current list, taken from the log header or set to
     * DEF_REF_POINT_COUNT for a fresh list.
     */
    private int m_nRefKeyCount = 0;

    /**
     * Millisecond timestamp read from the header of the last log loaded; stays 0 until a log is
     * read.
     */
    private long mLastLogTime;

    /**
     * 0 means no keyboard loaded; otherwise orientation in the high byte and layout in the low
     * byte, as built by getDAMId.
     */
    private int mKbdID;

    /**
     * Package-visible so NotifyDismissThread can check and dismiss it.
     */
    PopupWindow mNotify = null;
    private int mNotifyWindowPos_x = 0;
    private int mNotifyWindowPos_y = 0;
    /**
     * Most recent dismiss timer, interrupted when a new hint replaces it.
     */
    private Thread mThread = null;

    private static HtcDAM sInstance = null;

    public HtcDAM() {
        mkeyList = new ArrayList<DAMKey>();
        mLastLogTime = 0;
        mKbdID = 0;

        m_bisKeyInputUpdated = false;
    }

    public ArrayList<DAMKey> getSet() {
        return mkeyList;
    }

    public long getLastLogTime() {
        return mLastLogTime;
    }

    /**
     * Only a change of keyboard ID does any work; calling again with the loaded ID returns
     * STATUS_NONE and leaves the list as it is. A zero ID or empty key array is rejected first,
     * without touching the current state.
     */
    public int loadKeyboard(int kbdId, Keyboard.Key[] keys) {
        int iResult;

        iResult = STATUS_NONE;

        if (kbdId == 0) {
            iResult = STATUS_INVALID_KBDID;
        } else if (keys.length == 0) {
            iResult = STATUS_NO_KEYS;
        } else if (kbdId != mKbdID) {
            mKbdID = kbdId;
            m_bisKeyInputUpdated = false;
            int status = readLog();
            // An out-of-date log (older log version or layout version) has its file and snapshot
            // folder deleted, so the rebuilt list starts clean.
            if (status == STATUS_KBD_NOT_MATCH) {
                reset(kbdId);
            }
            // Any failure, including a missing log file (STATUS_ERROR), leads to a fresh list;
            // readVerKBDID may have replaced mKbdID with the file's ID, so the requested ID is
            // restored.
            if (status != STATUS_NONE) {
                //Initialize a brand new structure

                mKbdID = kbdId;
                m_nRefKeyCount = DEF_REF_POINT_COUNT;

                if(IMELog.isLoggable(DEBUG_LOG))
                    IMELog.i(false, "DAM", "[LoadKeyboard] (mKbdID,mKbdKeyCount)=("
                        + Integer.toHexString(mKbdID) + "," + mkeyList.size() + ")");
                                        
                // Drops any records readLog added before it failed part way through.
                mkeyList.clear();
                if(IMELog.isLoggable(Log.INFO))
                    IMELog.i(false, "DAM", "mKbdId:" + mKbdID);
                for (int i = 0; i < keys.length; i++) {

                    // Each record sits at its key's centre using integer division, e.g. x 10 and
                    // width 41 give 10 + 20 = 30.
                    final DAMKey dam = new DAMKey(i, keys[i].x + keys[i].width / 2, keys[i].y
                        + keys[i].height / 2, keys[i].bIgnoreDAM);
                    if(IMELog.isLoggable(Log.INFO))
                        IMELog.i(TAG, "KeyIndex:" + i + "(" + dam.m_CenterX + ", " + dam.m_CenterY + ")");
                    mkeyList.add(dam);
                }
                if(IMELog.isLoggable(DEBUG_LOG))
                    IMELog.i(false, "DAM", "[LoadKeyboard] keyList count=" + mkeyList.size());
            } else if (keys.length != mkeyList.size()) {
                // The log was read but holds a different number of keys; releaseKeyboard(null)
                // clears the list and sets mKbdID to 0, and writes nothing because the updated
                // flag was cleared above.
                Log.w(TAG, "Keys Not match");
                releaseKeyboard(null);
                iResult = STATUS_KBD_NOT_MATCH;
            }
        }

        return iResult;

    }

    /**
     * Returns 0 when the version map has not been built or has no entry for this ID's name, so any
     * stored layout version then passes the check.
     */
    private int getLayoutVersion(int id) {
        int iLayoutVer = 0;
        if (sSIPLayoutVerMap != null) {
            String strDAMID = getDAMName(id);
            if (sSIPLayoutVerMap.containsKey(strDAMID))
                iLayoutVer = sSIPLayoutVerMap.get(strDAMID).intValue();
        }
        return iLayoutVer;
    }

    /**
     * Always dismisses a showing popup first; with no keyboard loaded it returns
     * STATUS_INVALID_KBDID and does nothing else. A null background is allowed.
     */
    public int releaseKeyboard(Bitmap background) {
        int iResult = STATUS_NONE;

        if (mNotify != null) {
            mNotify.dismiss();
            mNotify = null;
        }

        if (mKbdID == 0) {
            iResult = STATUS_INVALID_KBDID;
        } else {
            if(IMELog.isLoggable(DEBUG_LOG))
                IMELog.d(false, "DAM", "[ReleaseKeyboard] START..........");
            // The bitmap is saved only with debug logging on, and writeBackground keeps an
            // existing file, so only the first one per keyboard ID is stored.
            if (IMELog.isLoggable(DEBUG_LOG) && background != null) {
                writeBackground(background);
            }

            if (m_bisKeyInputUpdated) {
                writeLog();
            }

            for (int i = 0; i < mkeyList.size(); i++) {
                DAMKey dam = mkeyList.get(i);
                dam.release();
            }

            mkeyList.clear();
            mKbdID = 0;
            m_bisKeyInputUpdated = false;
        }
        return iResult;
    }

    /**
     * Per-keyboard snapshot folder named by the ID in four hex digits, e.g. 0x105 gives "0105",
     * created on demand.
     */
    private String getLogPathInSD() {
        final File file = new File(getDAMPath(), String.format("%04x", mKbdID));
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.toString();
    }

    /**
     * E.g. ID 0x105 gives sLogFolder followed by "0105_dam.log".
     */
    private String getLogPath() {
        String path = String.format(sLogFolder + "%04x_dam.log", mKbdID);
        return path;
    }

    // The first header int holds the log version in the high 16 bits and the keyboard ID in the low 16 bits
    private int readVerKBDID(RandomAccessFile rafile) throws IOException {
        int nLogVersion;
        int nVerKBDID = rafile.readInt();
        // mKbdID takes the ID stored in the file, which is why loadKeyboard sets the requested ID
        // back afterwards.
        mKbdID = nVerKBDID & LOG_KBDID_MASK;
        nLogVersion = nVerKBDID & LOG_VERSION_MASK;
        if (nLogVersion < CURR_LOG_VERSION) {
            return STATUS_KBD_NOT_MATCH;
        }
        return 0;
    }

    /**
     * Second header int; a stored layout version below the current resource version means the
     * layout changed, so the log is rejected, while equal or higher passes.
     */
    private int readAndCheckLayoutVer(RandomAccessFile rafile) throws IOException {
        int nLayoutVer = rafile.readInt();
        int nCurrentVer = getLayoutVersion(mKbdID);
        if (nLayoutVer < nCurrentVer) {
            return STATUS_KBD_NOT_MATCH;
        }
        return 0;
    }

    private int readLog() {
        return readLog(getLogPath());
    }

    /**
     * Reads the header in the order doWriteLog writes it: version and ID int, layout version int,
     * key count int, timestamp long, reference count short (22 bytes), then one DAMKey record per
     * key. A missing or unreadable file ends in STATUS_ERROR; a rejected header returns early with
     * the list left empty.
     */
    public int readLog(String strLogPath) {
        int iResult = STATUS_NONE;

        try {
            RandomAccessFile rafile = new RandomAccessFile(strLogPath, "r");

            mkeyList.clear();
            iResult = readVerKBDID(rafile);
            if (iResult != STATUS_NONE) {
                rafile.close();
                return iResult;
            }
            iResult = readAndCheckLayoutVer(rafile);
            if (iResult != STATUS_NONE) {
                rafile.close();
                return iResult;
            }
            // The stored count, not the caller's key array, decides how many records are read;
            // loadKeyboard compares the two afterwards.
            int nKeyCount = rafile.readInt();

            mLastLogTime = rafile.readLong();

            m_nRefKeyCount = rafile.readShort();
            if(IMELog.isLoggable(DEBUG_LOG))
            {
                IMELog.i(false, "DAM", "[readLog] Keyboard ID = " + Integer.toHexString(mKbdID));
                IMELog.i(false, "DAM", "[readLog] Keyboard Count = " + nKeyCount);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mLastLogTime);
                IMELog.i(false, "DAM", "[readLog] Date=" + calendar.getTime());
                IMELog.i(false, "DAM", "[readLog] Ref. points Count = " + m_nRefKeyCount);
            }
            for (int i = 0; i < nKeyCount; i++) {

                final DAMKey dam = new DAMKey(i);

                dam.readLog(rafile, m_nRefKeyCount);

                mkeyList.add(dam);
            }

            rafile.close();
        } catch (Exception e) {
            Log.w(TAG, "In readLog():", e);
            iResult = STATUS_ERROR;
        }
        return iResult;
    }

    /**
     * Saves the keyboard bitmap as JPEG at quality 70 in the per-ID folder; an existing file is
     * never overwritten.
     */
    private void writeBackground(Bitmap bmp) {

        final File file = new File(getLogPathInSD(), "background.jpg");
        if (!file.exists()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            try {
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                out.write(baos.toByteArray());
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "In writeBackground():", e);
            }
        }

    }

    /**
     * Maps a fixed 32 KiB window from offset 0, which also grows a smaller file to that size; a
     * header and records that exceed it throw BufferOverflowException, caught and logged by
     * writeLog.
     */
    private void doWriteLog(FileChannel fc) throws IOException {
        MappedByteBuffer mbb;

        mbb = fc.map(FileChannel.MapMode.READ_WRITE, 0 /* position */, 32 * 1024 /* size */);
        // mKbdID fits in the low 16 bits, so ORing packs both, e.g. 0x00020000 | 0x0105 =
        // 0x00020105.
        mbb.putInt(CURR_LOG_VERSION | mKbdID);
        
        if(IMELog.isLoggable(DEBUG_LOG))
            IMELog.i(false, "DAM", "[writeLog] Keyboard ID = " + Integer.toHexString(mKbdID));
        mbb.putInt(getLayoutVersion(mKbdID));
        mbb.putInt(mkeyList.size());
        if(IMELog.isLoggable(DEBUG_LOG))
            IMELog.i(false, "DAM", "[writeLog] Keyboard Count = " + mkeyList.size());
        mbb.putLong(System.currentTimeMillis());

        mbb.putShort((short)m_nRefKeyCount);
        if(IMELog.isLoggable(DEBUG_LOG))
            IMELog.i(false, "DAM", "[writeLog] Keyboard Ref. points = " + m_nRefKeyCount);

        for (int i = 0; i < mkeyList.size(); i++) {
            DAMKey dam = mkeyList.get(i);
            
            dam.writeLog(mbb, m_nRefKeyCount);
        }
    }

    /**
     * Each call keeps a separate snapshot of the current log, so earlier snapshots are never
     * overwritten; does nothing when no keyboard is loaded.
     */
    private void copyToSD() {
        if (mKbdID != 0) {
            // The file name is the current time in milliseconds in hex, zero-padded to at least
            // eight digits.
            String strDstPath = String.format("%s/%08x.log", getLogPathInSD(), System
                    .currentTimeMillis());

            String strSrcPath = getLogPath();

            final File dstFile = new File(strDstPath);
            File srcFile = new File(strSrcPath);

            try {
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dstFile));
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(srcFile));

                int len;
                final int BUFFER_SIZE = 3 * 1024;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                out.close();
                in.close();
            } catch (Exception e) {
                Log.w(TAG, "In CopyToSD():", e);
            }
        }
    }

    /**
     * Failures are only logged and the snapshot copy is still attempted; the result is always
     * STATUS_NONE.
     */
    private int writeLog() {
        if (mKbdID != 0) {
            try {
                // "rwd" mode writes content changes synchronously to the storage device.
                RandomAccessFile rafile = new RandomAccessFile(getLogPath(), "rwd");
                FileChannel fc = rafile.getChannel();

                doWriteLog(fc);
                fc.close();
                rafile.close();
            } catch (Exception e) {
                Log.w(TAG, "In writeLog():", e);
            }
            
            copyToSD();
        }

        return STATUS_NONE;
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static HtcDAM getInstance() {
        if (sInstance == null)
            sInstance = new HtcDAM();
        return sInstance;

    }

    /**
     * Name arrays are reloaded on every call, but the version map is built once, by looking up an
     * integer resource for every orientation and layout pair.
     */
    public static void loadDAMConstants(Context context) {
        Resources resources = context.getResources();

        DAM_ORIENTATION = resources.getStringArray(R.array.damORIENT);
        DAM_LAYOUT = resources.getStringArray(R.array.damLayout);

        // E.g. two orientations and seven layouts give up to 14 lookups; only names that resolve
        // to a resource are stored.
        if (sSIPLayoutVerMap == null) {
            sSIPLayoutVerMap = new HashMap<String, Integer>();
            for (int nOr = 0; nOr < DAM_ORIENTATION.length; nOr++) {
                for (int nLayout = 0; nLayout < DAM_LAYOUT.length; nLayout++) {
                    String strResName = DAM_ORIENTATION[nOr] + "_" + DAM_LAYOUT[nLayout];
                    int nResID = resources.getIdentifier(strResName, "integer", "com.htc.sense.ime");
                    if (nResID != 0) {
                        int val = resources.getInteger(nResID);
                        sSIPLayoutVerMap.put(strResName, Integer.valueOf(val));
                    }
                }
            }
        }

        // Replaces any storage-based folder getDAMPath set earlier with one under the app's data
        // directory.
        sLogFolder = FileUtil.getDataAppDir(context) + "DAM/";
    }

    /**
     * Falls back to the storage app directory only while loadDAMConstants has not set the folder.
     */
    public static String getDAMPath() {
        if (sLogFolder == null) {
            sLogFolder = FileUtil.getStorageAppDir() + "DAM/";
        }

        return sLogFolder;
    }

    /**
     * Orientation goes in the high byte and layout in the low byte, e.g. orientation 1 and layout
     * 3 give 0x0103.
     */
    public static int getDAMId(int ori, int layout) {
        return (ori << 8) | layout;
    }

    /**
     * Reverses getDAMId, e.g. 0x0103 gives DAM_ORIENTATION[1] + "_" + DAM_LAYOUT[3]; masking keeps
     * both indexes non-negative, and an index past either array gives the invalid-ID string.
     */
    public static String getDAMName(int id) {
        int ori = (id & 0xFF00) >> 8;
        int layout = id & 0x00FF;
        if (ori < DAM_ORIENTATION.length && layout < DAM_LAYOUT.length) {
            return DAM_ORIENTATION[ori] + "_" + DAM_LAYOUT[layout];
        } else {
            return String.format(DAM_INVALID_ID, ori);
        }
    }

    /**
     * Deletes both the binary log and the snapshot folder for the ID, e.g. "0105_dam.log" and
     * "0105" under sLogFolder.
     */
    private static void reset(int kbdId) {
        String strKbdID = String.format("%04x", kbdId);
        FileUtil.deleteFiles(sLogFolder + strKbdID + "_dam.log");
        FileUtil.deleteFiles(sLogFolder + strKbdID);
    }

    /**
     * The file is updated on a new CorrectionWordWriter thread, so the caller does not wait for
     * disk I/O; the file name is relative to getDAMPath.
     */
    public static void saveDAMCorrectionWord(Context c,
                                             final String fileName, final String strWordsToAppend) {
        new CorrectionWordWriter(fileName, strWordsToAppend).start();

    }

    /**
     * The file is deleted only after a non-empty first line was read, so a missing or blank file
     * is left alone; an existing empty file makes this return null.
     */
    public static String readDAMCorrectionWordAndDeleteLogFile() {
        String l = "";
        String strLogPath = getDAMPath() + DAM_LIST_TELLHTC;
        l = readDAMCorrectionWord(strLogPath);
        if (l != null && !l.equals("")) {
            FileUtil.deleteFiles(strLogPath);
        }
        return l;
    }

    /**
     * Returns "" when the file does not exist, null when it is empty, otherwise its first line; on
     * a read error the exception is logged and the value read so far is returned.
     */
    static String readDAMCorrectionWord(String strLogPath) {
        String line = "";
        FileReader fr = null;
        BufferedReader bufferreader = null;
        try {
            File file = new File(strLogPath);
            if(!file.exists())
                return line;
            fr = new FileReader(file);
            bufferreader = new BufferedReader(fr);
            line = bufferreader.readLine();
        } catch (Exception e) {
            Log.w(TAG, "Read DAM list log file failed, skip it.", e);
        } finally {
            /*
             * the BufferedReader, InputStreamReader close() methods in turn
             * call close() on the underlying stream
             */
            if (bufferreader != null) {
                try {
                    bufferreader.close();
                    // Closing the BufferedReader also closes the FileReader, so clearing the
                    // reference keeps the block below from closing it a second time.
                    fr = null;
                } catch (IOException e) {
                    Log.w(TAG, "close log file failed (BufferedReader), skip it.", e);
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    Log.w(TAG, "close log file failed (FileReader), skip it.", e);
                }
            }
        }
        return line;
    }

    /**
     * Builds a popup from the dha_notify_bubble layout showing the hint, reusing the one
     * PopupWindow and dismissing it if already shown, then starts a timer thread that closes it.
     */
    private void handleNotificationAndThread(final Context c, View vRoot,
                                             String strHint, final boolean bDHA) {
        // Interrupting the earlier timer ends its sleep early.
        if (mThread != null) {
            mThread.interrupt();
        }

        if (mNotify == null) {
            mNotify = new PopupWindow(c);
            if (mNotify == null) {
                return;
            }
        }

        if (mNotify.isShowing()) {
            mNotify.dismiss();
        }

        mNotify.setBackgroundDrawable(null);
        mNotify.setClippingEnabled(false);
        mNotify.setTouchable(false);

		LayoutInflater inflater = LayoutInflater.from(c);
		View base = inflater.inflate(R.layout.dha_notify_bubble, null);

        TextView tv = (TextView) base.findViewById(R.id.textview);
        tv.setText(strHint);

        if (bDHA) {
            // measure(0, 0) passes unspecified specs, so the text view reports its natural width,
            // which sizes the popup below.
            tv.measure(0, 0);
            TextPaint paint = tv.getPaint();
            paint.setTextSize(20);
        }

        final ViewGroup.LayoutParams lp = tv.getLayoutParams();
        int nPadding = base.getPaddingTop();

        // The padding is added on both sides, e.g. a measured width of 120 and padding 10 give
        // 140; without the flag the layout width is used.
        int nWidthWithPadding = (bDHA ? tv.getMeasuredWidth() : lp.width) + nPadding * 2;
        int nHeightWithPadding = lp.height + nPadding * 2;

        mNotify.setContentView(base);
        mNotify.setWidth(nWidthWithPadding);
        mNotify.setHeight(nHeightWithPadding);

        // Offsetting by the full height places the popup just above the top of the root view's
        // window.
        mNotifyWindowPos_y = -nHeightWithPadding;
        mNotifyWindowPos_x = 0;

        if (bDHA) {
            mNotify.showAtLocation(vRoot, Gravity.NO_GRAVITY, mNotifyWindowPos_x,
                    mNotifyWindowPos_y);
        }

        // The dismiss timer is started even when the popup was not shown.
        mThread = new NotifyDismissThread(this, bDHA);

        mThread.start();
    }

    /**
     * Public entry point; it always passes true, so the popup is measured and shown.
     */
    public void notifyDHAWork(Context c, View vRoot, String strHint) {
        handleNotificationAndThread(c, vRoot, strHint, true);
    }

}
