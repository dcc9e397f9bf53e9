/*
 * Lists the package's IME test activities and offers a menu of diagnostic actions for the input
 * method. onCreate only builds the list when the launching intent carries the launcher or test
 * category, and the same check sets mIsValidStart, which decides whether any menu items are added.
 * The list is made by getData, which queries for activities with the IME test category and keeps
 * the sorted entries in mFunctions; clicks then index into that list. A second set of menu items
 * appears only while isInSecretMode holds, which needs verifyPW to succeed and then volume-down
 * presses counted in onKeyDown.
 */
package com.htc.sense.ime.tools;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.FileUtil;
import com.htc.sense.ime.util.IMEHandler;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.ParsingUtil;
import com.htc.sense.ime.util.SIPUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class IMETest extends ListActivity {

    private static final String LOG_TAG = "IMETest";
    /**
     * Orders list rows by their title with the default-locale Collator, so labels sort by locale
     * rules rather than by raw char codes.
     */
    private static final Comparator<HashMap<String, Object>> sDisplayNameComparator =
        new Comparator<HashMap<String, Object>> () {
        private final Collator	collator = Collator.getInstance();

        public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2) {
            return collator.compare(map1.get(KEY_TITLE), map2.get(KEY_TITLE));
        }
    };

    /**
     * Backing list shared by the adapter and onListItemClick. Because getData sorts it in place
     * before returning it, a clicked row position maps straight to the same entry here.
     */
    private ArrayList<HashMap<String, Object>> mFunctions;
    private static final String KEY_TITLE = "title";
    private static final String KEY_INTENT = "intent";
    private static final String EXTRA_PATH = "com.htc.api.Path";
    static final String IME_TEST_CATEGORY = "htc.intent.category.IME_Test";

    IMEHandler mHandler = new IMEHandler(this);

    /**
     * Any other launch shows a toast and returns before an adapter is set. mIsValidStart then
     * stays false, so both options-menu callbacks add no items.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            !intent.hasCategory(Intent.CATEGORY_TEST)) {
            Toast.makeText(this, "Invalid start!!", Toast.LENGTH_LONG).show();
            return;
        } else {
            mIsValidStart = true;
        }
        SimpleAdapter adapter = new SimpleAdapter(this, getData(intent.getStringExtra(EXTRA_PATH)),
                android.R.layout.simple_list_item_1, new String[] {KEY_TITLE},
                new int[] {android.R.id.text1});
        setListAdapter(adapter);
    }

    /**
     * Restores sensor-driven rotation, undoing the fixed orientation set in onListItemClick when a
     * test activity was opened.
     */
    @Override
    public void onResume() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.onResume();
    }

    /**
     * Builds one row per activity that resolves ACTION_MAIN with the IME test category. A null
     * prefixPath keeps every activity; otherwise only activities whose label equals prefixPath
     * exactly are kept. An empty or null query result gives an empty list.
     */
    private List<HashMap<String, Object>> getData(String prefixPath) {
        mFunctions = new ArrayList<HashMap<String, Object>>();
        PackageManager packageManager = getPackageManager();

        // Find all test activities
        List<ResolveInfo> activities;
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(IME_TEST_CATEGORY);
            if ((activities = packageManager.queryIntentActivities(intent, 0)) == null) {
                return mFunctions;
            }
        }
        int count = activities.size();
        for (int i=0; i<count; i++) {
            ResolveInfo info = activities.get(i);
            ActivityInfo activityInfo = info.activityInfo;

            // Use the activity label as display name, falling back to the class name
            String displayName = info.loadLabel(packageManager).toString();
            if (displayName == null) displayName = activityInfo.name;

            // Filter according to the path
            if ((prefixPath == null) || displayName.equals(prefixPath)) {
                Intent intent = new Intent();
                // An explicit component is set, so startActivity later reaches exactly this
                // activity and not whatever else matches the category.
                intent.setClassName(activityInfo.applicationInfo.packageName, activityInfo.name);
                addItem(mFunctions, displayName, intent);
            }
        }
        Collections.sort(mFunctions, sDisplayNameComparator);

        return mFunctions;
    }

    /**
     * Each row holds the title read by the adapter and the comparator, and the intent read by
     * onListItemClick.
     */
    private void addItem(List<HashMap<String, Object>> data, String name, Intent intent) {
        HashMap<String, Object> temp = new HashMap<String, Object>();
        temp.put(KEY_TITLE, name);
        temp.put(KEY_INTENT, intent);
        data.add(temp);
    }

    /**
     * Pins the current landscape or portrait orientation so the launched test starts in the
     * orientation the user is holding; onResume releases it afterwards.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Lock the current orientation before starting the test activity
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @SuppressWarnings("unchecked")
		HashMap<String, Object> map = mFunctions.get(position);
        Intent intent = (Intent) map.get(KEY_INTENT);
        // Intent categories form a set, so adding the category again on later clicks of the same
        // row does not duplicate it.
        intent.addCategory(IME_TEST_CATEGORY);
        startActivity(intent);
    }

    /**
     * Secret mode spans exactly one counter value. Starting from 0 after a good password, two
     * volume-down presses give 2 (> 1), which turns it on. A third press gives 3 (> 2), which
     * resets both fields, and the password must be verified again.
     */
    private static final int COUNTER_THRESHOLD = 1;
    /**
     * These fields are static, so the unlock from verifyPW, which InputTypeTest calls, carries
     * over to this activity and to every instance of it.
     */
    private static boolean sAlreadyTypedKeyWord = false;
    private static int sSecretOptionCounter = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-up opens the options menu. The key is still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            openOptionsMenu();
        }
        if (sAlreadyTypedKeyWord && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            sSecretOptionCounter++;
            if (sSecretOptionCounter > COUNTER_THRESHOLD + 1) {
                sSecretOptionCounter = 0;
                sAlreadyTypedKeyWord = false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set only in onCreate after a valid launch category. It gates every item in both menus.
     */
    private boolean mIsValidStart = false;
    /**
     * Selects which settings table toggleMode reads and writes.
     */
    private static final int SETTINGS_SYSTEM = 1;
    private static final int SETTINGS_GLOBAL = 2;
    /**
     * Item ids must stay distinct because onOptionsItemSelected switches on them.
     */
    private static final int MENU_POINTER_LOCATION = Menu.FIRST;
    private static final int MENU_FACTORYMODE = Menu.FIRST + 2;
    private static final int MENU_ADB_TOGGLE = Menu.FIRST + 6;
    private static final int MENU_QUERY_CID = Menu.FIRST + 4;
    private static final int MENU_ENABLE_IME_LOG = Menu.FIRST + 5;

    private static final int MENU_DENSITY = Menu.FIRST + 101;
    private static final int MENU_DUMP_SP = Menu.FIRST + 102;
    private static final int MENU_VIBRATION_PERIOD = Menu.FIRST + 103;

    private static final int MENU_DHA = Menu.FIRST + 104;
    private static final int MENU_DHA_HINT = Menu.FIRST + 105;
    private static final int MENU_DHA_DEBUG = Menu.FIRST + 106;
    private static final int MENU_DHA_DEBUG_LINE = Menu.FIRST + 107;
    private static final int MENU_PERFORM_TEST = Menu.FIRST + 108;
    private static final int MENU_DUMP_IME_DATA = Menu.FIRST + 109;
    private static final int MENU_TP_CURVE_GENERATOR = Menu.FIRST + 110;
    private static final int MENU_TP_ENABLE_CANGJEI_RC = Menu.FIRST + 111;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mIsValidStart) {
            menu.add(0, MENU_POINTER_LOCATION, 0, "Pointer location");
            menu.add(0, MENU_FACTORYMODE, 0, "Factory mode");
            menu.add(0, MENU_QUERY_CID, 0, "Query CID");
            menu.add(0, MENU_DENSITY, 0, "Resolution Density");
            menu.add(0, MENU_DUMP_SP, 0, "Dump SP");
            menu.add(0, MENU_VIBRATION_PERIOD, 0, "Vibration period");
            menu.add(0, MENU_DHA, 0, "DHA");
            menu.add(0, MENU_ENABLE_IME_LOG, 0, "IME debug mode");
            menu.add(0, MENU_DUMP_IME_DATA, 0, "Dump IME data");
            menu.add(0, MENU_TP_CURVE_GENERATOR, 0, "Gen TP curve config");
            menu.add(0, MENU_TP_ENABLE_CANGJEI_RC, 0, "Enable Correction for CJ");
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs each time the menu is about to be shown, so the extra items appear once secret mode is
     * active, even though the menu was already created.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mIsValidStart && isInSecretMode()) {
            menu.add(0, MENU_DHA_HINT, 0, "Show DHA Hint");
            menu.add(0, MENU_DHA_DEBUG, 0, "Show DHA Debug Log");
            menu.add(0, MENU_DHA_DEBUG_LINE, 0, "Show DHA Debug Line");
            menu.add(0, MENU_PERFORM_TEST, 0, "Perform test");
            menu.add(0, MENU_ADB_TOGGLE, 0, "ADB toggle");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any exception from an action is caught, shown in a toast and logged with its stack trace. A
     * dialog is shown only when the chosen case set msg, and the method always reports the item as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final String tag = "IMETest";
        String msg = null;
        try {
            String curMode;
            final int POINTER_LOCATION = MENU_POINTER_LOCATION;
            final int DHA_DEBUG = MENU_DHA_DEBUG;
            final int DHA_DEBUG_LINE = MENU_DHA_DEBUG_LINE;
            final int DENSITY = MENU_DENSITY;
            final int VIBRATION_PERIOD = MENU_VIBRATION_PERIOD;
            final int DHA = MENU_DHA;
            final int DHA_HINT = MENU_DHA_HINT;
            switch (item.getItemId()) {
            case POINTER_LOCATION:
                curMode = toggleModeSystem("pointer_location");
                if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, tag, "POINTER_LOCATION, curMode=" + curMode);
                break;
            case MENU_FACTORYMODE:
                Intent intentFactoryMode = new Intent();
                intentFactoryMode.setClassName(
                        "com.htc.sense.ime",
                        "com.htc.sense.ime.settings.IMEFactoryMode");
                intentFactoryMode.addCategory(Intent.CATEGORY_TEST);
                startActivity(intentFactoryMode);
                break;
            case MENU_ENABLE_IME_LOG:
                // The stored value flips between 3 and 2, and the label reflects the value read
                // before the write. With the setting absent, 3 is read and 2 is written, and
                // "INNER_DEBUG" is reported.
                curMode = toggleMode("htcime.logginglevel", 3, 2, SETTINGS_SYSTEM)
                == 3 ? "INNER_DEBUG" : "DEBUG_FLAG";
                msg = "Set IME Debug mode to " + curMode;
                Log.w(tag, "ENABLE_IME_LOG, curMode=" + curMode);
                break;
            case MENU_ADB_TOGGLE:
                msg = "Switch adb mode to " + toggleModeGlobal("ad"+"b_ena"+"bled");
                break;
            case MENU_QUERY_CID:
                msg = "CID: " + HTCIMMData.sCID;
                break;
            case DENSITY:
                Resources resources = getResources();
                int screenLayoutSize = resources.getInteger(R.integer.HTCDisplayInfoManager_screen_layout_size);
                String layoutSizeStr = "";
                // Resource values outside the mapped cases leave that part empty, but the raw
                // numbers still appear in brackets. Size 2 with density 3 gives "large-xhdpi
                // (2,3)".
                switch(screenLayoutSize) {
                case 0: layoutSizeStr = "small-"; break;
                case 1: layoutSizeStr = ""; break;
                case 2: layoutSizeStr = "large-"; break;
                case 3: layoutSizeStr = "xlarge-"; break;
                }
                int density = resources.getInteger(R.integer.HTCDisplayInfoManager_screen_density);
                String densityStr = "";
                switch(density) {
                case 0: densityStr = "ldpi"; break;
                case 1: densityStr = "mdpi"; break;
                case 2: densityStr = "hdpi"; break;
                case 3: densityStr = "xhdpi"; break;
                case 4: densityStr = "xxhdpi"; break;
                case 5: densityStr = "400dpi"; break;
                case 6: densityStr = "xxxhdpi"; break;
                }
                msg = layoutSizeStr + densityStr + " (" + screenLayoutSize + "," + density + ")";
                break;
            case VIBRATION_PERIOD:
                msg = "IME vibration duration: " + HTCIMMData.sVibrationDuration + " ms";
                break;
            case DHA:
                curMode = toggleModeSystem("DHA_Switch");
                msg = "Switch DHA mode to "+curMode;
                if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, tag, "dha_switch, curMode=" + curMode);
                break;
            case DHA_HINT:
                curMode = toggleModeSystem("DHA_Hint");
                msg = "Switch DHA Hint mode to "+curMode;
                if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, tag, "dha_hint, curMode=" + curMode);
                break;
            case DHA_DEBUG:
                curMode = toggleModeSystem("DD");
                msg = "Switch DHA Debug mode to "+curMode;
                if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, tag, "dha_debug, curMode=" + curMode);
                break;
            case DHA_DEBUG_LINE:
                curMode = toggleModeSystem("DDL");
                msg = "Switch DHA Debug Line to "+curMode;
                if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, tag, "dha_debug_line, curMode=" + curMode);
                break;
            case MENU_PERFORM_TEST:
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // Sends the string "PERFORM_TEST" as the package name with icon id -1 and a
                    // null token through the input method manager.
                    inputMethodManager.showStatusIcon(null, "PERFORM_TEST", -1);
                }
                if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, tag, "PERFORM_TEST done");
                break;
            case MENU_DUMP_IME_DATA:
                // The dialog is configured here but shown through a handler message, and the zip
                // and encrypt work runs on a separate thread. Progress and the final toast are
                // passed back through mHandler rather than touching views from that thread.
                mHandler.setProgressDialog(null, "Dumping IME data...", true);
                // Show the progress dialog
                mHandler.sendEmptyMessage(100001);

                new Thread(){
                    @Override
                    public void run() {
                        int maxProgressLength = 200;
                        mHandler.setProgressDialogMax(maxProgressLength);

                        // Prepare the zipped file
                        String fileNameBase = (FileUtil.getStorageIMETestDirCreate() + "IMEData");
                        // A zip left over from an earlier run is removed before the app's data
                        // directory is packed again.
                        File file = new File(fileNameBase + ".zip");
                        if (file.exists()) file.delete();

                        FileUtil.prepareZip(file, new File(getApplicationInfo().dataDir));
                        // The bar is at the halfway mark (100 of 200) once zipping ends.
                        // ParsingUtil receives the handler and that offset for the encryption
                        // stage.
                        mHandler.setProgressDialogProgress(maxProgressLength/2);
                        ParsingUtil.setProgressField(mHandler, maxProgressLength/2);

                        // Encrypt the zipped file
                        File secFile = new File(fileNameBase+ParsingUtil.getEncryptedFileNameExt());
                        String resultMessage = "IME data saved to "+secFile.getAbsolutePath();
                        // Failure is reported if encryption returns false or the zip came out
                        // empty. The plain zip is deleted either way, so only the encrypted file
                        // can remain.
                        if (!ParsingUtil.encryptFile(file, secFile) || file.length() == 0) {
                            resultMessage = "Some error happened, check log for more information.";
                        }

                        // Delete the plain zipped file
                        file.delete();

                        mHandler.setProgressDialogProgress(maxProgressLength);
                        mHandler.setFinishToastMsg(resultMessage);
                        // Dismiss the progress dialog
                        mHandler.sendEmptyMessage(100002);

                        if (IMELog.isLoggable(Log.INFO)) IMELog.i(false, tag, "DUMP_IME_DATA done");
                    }
                }.start();
                break;
            case MENU_TP_CURVE_GENERATOR:
               (new TPCurveConfigGenerator()).gen(this);
               break;
            case MENU_TP_ENABLE_CANGJEI_RC:
               // Writes true to the preference key named by the string resource, through the
               // preferences returned by SIPUtils.forceGetLatestSP. This item never writes false.
               SIPUtils.forceGetLatestSP(this).edit().putBoolean(getResources().getString(R.string.TP_CJ_RC_KEY), true).apply();
               break;
            default:
                break;
            }
        } catch (Exception e) {
            Toast.makeText(this, "Exception: "+e, Toast.LENGTH_LONG).show();
            Log.w(tag, "In onOptionsItemSelected():", e); // full stack trace
        }
        if (msg != null) {
            // Show the return message in a dialog
            new AlertDialog.Builder(this).setMessage(msg).show();
        }
        return true;
    }

    /**
     * Sets the static unlock flag only when ParsingUtil.getHash of the input equals the stored
     * digest. A mismatch leaves the flag unchanged, and only the volume-down reset in onKeyDown
     * clears it.
     */
    public static void verifyPW(String pw) {
        if ("D59D52F2D44757EBC9C73072159DD62286F7BB44EDE4DE8283257891DBE21BCA"
               .equals(ParsingUtil.getHash(pw))) {
            sAlreadyTypedKeyWord = true;
        }
    }

    public static boolean isInSecretMode() {
        return sAlreadyTypedKeyWord && sSecretOptionCounter > COUNTER_THRESHOLD;
    }

    /**
     * Both helpers treat 0 as the on value and 1 as the off value. The returned label names the
     * value read before the flip: an absent setting reads 0, 1 is written, and "ON" is returned.
     */
    private String toggleModeGlobal(String key) {
        return toggleMode(key, 0, 1, SETTINGS_GLOBAL) == 0 ? "ON" : "OFF";
    }

    private String toggleModeSystem(String key) {
        return toggleMode(key, 0, 1, SETTINGS_SYSTEM) == 0 ? "ON" : "OFF";
    }

    /**
     * Reads key, with defOn as the default when absent, then writes defOff if the read value
     * equals defOn, or defOn for anything else. A stored 7 with defOn 0 therefore becomes 0. An
     * unknown type writes nothing and returns defOn.
     */
    private int toggleMode(String key, int defOn, int defOff, int type) {
        int curMode = defOn;
        ContentResolver res = getContentResolver();
        switch (type) {
        case SETTINGS_SYSTEM:
            curMode = Settings.System.getInt(res, key, defOn);
            HTCIMMData.SettingUtil.System.putInt(this, res, key,
                    curMode != defOn ? defOn : defOff);
            break;
        case SETTINGS_GLOBAL:
            curMode = Settings.Global.getInt(res, key, defOn);
            HTCIMMData.SettingUtil.Global.putInt(this, res, key,
                    curMode != defOn ? defOn : defOff);
            break;
        }
        return curMode;
    }
}
