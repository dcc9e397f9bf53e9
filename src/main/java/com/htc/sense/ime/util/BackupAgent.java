/*
 * Backs up the input method's settings to the Android key/value backup service and restores them,
 * including an older binary settings format and a legacy user-dictionary entry. On backup,
 * onBackup_settings reads the shared preferences into one text record of key=value pairs joined by
 * "|". writeIfChanged sends that record under KEY_SETTINGS only when its CRC32 differs from the
 * checksum saved in the old state file; readOldChecksums and writeNewChecksums carry that checksum
 * between runs as a short array of longs. On restore, onRestore dispatches on each entity key and
 * picks onRestore_settings50 (text) or onRestore_settings (binary) from the leading digit of the
 * app version code. Both restore paths write through SharedPreferences, commit, and then set
 * modified flags.
 */
package com.htc.sense.ime.util;

import android.annotation.SuppressLint;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.PPIME.PPConfigProperty;
import com.htc.sense.ime.latinim.HtcUserDictionaryManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

/**
 * Responsible for retrieving data to back up and restoring data when restoring.
 *
 */
public class BackupAgent extends BackupAgentHelper {

    private static final String TAG = BackupAgent.class.getSimpleName();

    /**
     * Separates the key=value pairs in the settings record. parseRestoreData splits on it, so no
     * backed-up value may contain "|".
     */
    private final String mBackupRestoreDelim = "|";
    private static final String HTC_BACKUP_RESTORE_PREFIX = "htcDevice_";
    /**
     * Entity key for the settings record, the only key onBackup ever writes.
     */
    private static final String KEY_SETTINGS = HTC_BACKUP_RESTORE_PREFIX + "SETTINGS";
    /**
     * Entity key for legacy user-dictionary words. It is read on restore but never written by
     * onBackup.
     */
    private static final String KEY_ALPHA_UDB = HTC_BACKUP_RESTORE_PREFIX + "ALPHA_UDB";
    /**
     * Key of the format version stored in the record. Restore proceeds only when the stored number
     * is at most BACKUP_VERSION.
     */
    private static final String KEY_BACKUP_VERSION = "BACKUP_VERSION";

    /**
     * Index of the settings CRC in the checksum array. Index 0 is read and written back untouched.
     */
    private static final int STATE_SETTINGS = 0x00000001;
    /**
     * Number of longs in the state file. readOldChecksums and writeNewChecksums must agree on it,
     * since the state is a bare sequence of longs with no header.
     */
    private static final int STATE_SIZE = 2;
    /**
     * Version of the text record written by onBackup_settings. With the value 1,
     * onRestore_settings50 accepts records marked 1 or lower.
     */
    private static final int BACKUP_VERSION = 1;

    /**
     * Registers no backup helpers. onBackup and onRestore are overridden without calling super, so
     * all data passes through this class's own methods.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * Perform backup:
    */
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
        ParcelFileDescriptor newState) throws IOException {
        if(IMELog.isLoggable(Log.DEBUG))IMELog.d(false, TAG, "[onBackup]");
        // Read the checksums of the previous backup.
        long[] stateChecksums = readOldChecksums(oldState);

        // The settings record is rebuilt on every backup. An empty buffer arises only when
        // getBytes failed; the old checksum is then carried forward unchanged, so the next run
        // still compares against the last written data.
        byte[] buffer = onBackup_settings();
        if (buffer.length != 0) {
            // The stored checksum changes only when writeIfChanged decides the record differs, so
            // an unchanged record keeps its checksum and sends nothing.
            stateChecksums[STATE_SETTINGS] = writeIfChanged(stateChecksums[STATE_SETTINGS],
                KEY_SETTINGS, buffer, data);
        }
        // No more backup items. Write out the checksums.
        writeNewChecksums(stateChecksums, newState);
        if(IMELog.isLoggable(Log.DEBUG))IMELog.i(false, TAG, "[onBackup] done.");
    }
    /*
     * Restore given data.
     */
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
        ParcelFileDescriptor newState) throws IOException {
        if(IMELog.isLoggable(Log.DEBUG))IMELog.d(false, TAG, "[onRestore]");
        // Entities are handled in the order the stream gives them, so a key appearing twice is
        // restored twice.
        String key = "";
        // Each header must have its data read or skipped before readNextHeader is called again.
        while (data.readNextHeader()) {
            key = data.getKey();
            if (KEY_ALPHA_UDB.equals(key)) {
                if(IMELog.isLoggable(Log.DEBUG))IMELog.d(TAG, "key:" + key + " is found, restore data.");
                // Legacy user dictionary words.
                onRestore_AlphaUDB_OldIME(data);
            } else if (KEY_SETTINGS.equals(key)) {
                if(IMELog.isLoggable(Log.DEBUG))IMELog.d(TAG, "key:" + key + " is found, restore data.");
                // Reduce the version code to its leading digit.
                int tempVersionCode;
                // Divides by 10 until the value is 10 or less, leaving the leading digit. For
                // example, 512 becomes 51 then 5, so the text path runs; 412 ends at 4 and takes
                // the binary path.
                for (tempVersionCode = appVersionCode; tempVersionCode > 10;
                        tempVersionCode /= 10);
                boolean isOlderVersion = (tempVersionCode < 5);
                if (isOlderVersion) {
                    // Older versions used the binary settings format.
                    onRestore_settings(data);
                } else {
                    onRestore_settings50(data);
                }
                // Set after either settings path, including when the chosen method returned early
                // on a read error.
                HTCIMMData.mLangSwitchDialogExecute = true;
            } else {
                if(IMELog.isLoggable(1))IMELog.d(TAG, "key:" + key + " is invalid, skip!");
                // Skipping keeps the stream positioned at the next header for entities this agent
                // does not recognize.
                data.skipEntityData();
            }
        }
    }
    // [Util functions]
    /**
     * @return checksums are 2 longs; index 1 holds the settings checksum.
     */
    private long[] readOldChecksums(ParcelFileDescriptor oldState) throws IOException {
        // A fresh array starts at all zeros, which also serves as the value for any slot the old
        // state does not supply.
        long[] stateChecksums = new long[STATE_SIZE];
        // The old state is the sequence of big-endian longs written by writeNewChecksums. On a
        // first backup it is empty, and the first readLong throws EOFException.
        DataInputStream dataInput = new DataInputStream(new FileInputStream(oldState
            .getFileDescriptor()));
        try {
            for (int i = 0; i < STATE_SIZE; i++) {
                stateChecksums[i] = dataInput.readLong();
            }
        } catch (EOFException e) {
            // no old state, so all items have changed
            Log.w(TAG, "Exception occurred in readOldChecksums(): " + e);
        }
        dataInput.close();

        return stateChecksums;
    }
    /*
     * Output new checksums to 'newState' parcelfd.
     */
    private void writeNewChecksums(long[] checksums, ParcelFileDescriptor newState)
        throws IOException {
        // Writes every slot, including index 0, in the same order readOldChecksums reads them, so
        // the next backup sees the same layout.
        DataOutputStream stateOutput = new DataOutputStream(new FileOutputStream(newState
            .getFileDescriptor()));
        for (int i = 0; i < STATE_SIZE; i++) {
            stateOutput.writeLong(checksums[i]);
        }
        stateOutput.close();
    }
    /*
     * check the crcs of these arguments are the same or not.
     * If different, write out new data.
     */
    private long writeIfChanged(long crc, String key, byte[] data,
        BackupDataOutput output) {
        // If the crc is different from the last time we backed up, write
        // this new data under the key and save the new crc.
        CRC32 checksum = new CRC32();
        // CRC32 is taken over the whole encoded record. A change to any single preference changes
        // the bytes and, barring a CRC collision, the value.
        checksum.update(data);
        long newCrc = checksum.getValue();
        // A zero old value from a missing state file will almost always differ, so the first
        // backup writes the record.
        if (crc != newCrc) {
            try {
                // Header and data are written as a pair using the same length, as BackupDataOutput
                // expects.
                output.writeEntityHeader(key, data.length);
                output.writeEntityData(data, data.length);
            } catch (IOException e) {
                Log.w(TAG, "Exception occurred in writeIfChanged(): " +  e);
            }
            // The new CRC is returned once a write is attempted, even when that write logged an
            // IOException.
            return newCrc;
        }
        // Unchanged data writes nothing and keeps the previous CRC.
        return crc;
    }

    // Convert data to byte[]
    private byte[] onBackup_settings() {
        if(IMELog.isLoggable(Log.DEBUG))IMELog.d(false, TAG, "[onBackup_settings] Reload sharedpreference...");
        // Every value below is read from this one preferences object and appended in a fixed order
        // as key=value|.
        SharedPreferences sp = SIPUtils.forceGetLatestSP(this);
        Resources res = getResources();

        StringBuilder sb = new StringBuilder();
        String keyValueDelim = "=";
        // keyCurrentIMEVersion, ONLY record current IME version while doing backups.
        String keyCurrentIMEVersion = "CURRENT_IME_VERSION";
        // Stays "-1" if the package lookup fails. Restore then cannot parse a version from it, so
        // the gray-color conversion there is skipped.
        String backupVersion = "-1";
        try {
            // Backup IME version
            String myPkgName = HTCIMEService.peekInstance().getPackageName();
            // Any exception from the service instance or the package manager is caught below and
            // leaves backupVersion at "-1".
            backupVersion = HTCIMEService.peekInstance().getPackageManager().getPackageInfo(
                myPkgName, 0).versionName;
        } catch (Exception e) {
            Log.w(TAG, "Exception occurred in onBackup_settings(): " + e, e);
        }
        // The record always begins with the IME version and the format version, for example
        // CURRENT_IME_VERSION=<versionName>|BACKUP_VERSION=1|.
        sb.append(keyCurrentIMEVersion).append(keyValueDelim).append(backupVersion)
            .append(mBackupRestoreDelim);
        sb.append(KEY_BACKUP_VERSION).append(keyValueDelim).append(BACKUP_VERSION).
            append(mBackupRestoreDelim);

        String key_sips = res.getString(R.string.key_sip_locale_selections);
        // Stored as an Integer bit mask and written in decimal. onRestore_settings50 counts its
        // bits 1 to 6 toward the keyboard limit.
        int sips = (Integer) SPUtils.spGet(sp, res, R.string.key_sip_locale_selections,
            "Latin");
        sb.append(key_sips).append(keyValueDelim).append(sips).append(mBackupRestoreDelim);

        String key_latin_sel_langs = res.getString(R.string.key_sip_latin_locale_selections);
        // Stored as a Long bit mask and written in decimal. Restore counts its bits 0 to 38 toward
        // the keyboard limit.
        long latinSelectLangs = (Long) SPUtils.spGet(sp, res,
            R.string.key_sip_latin_locale_selections, "English");
        sb.append(key_latin_sel_langs).append(keyValueDelim).append(latinSelectLangs).
            append(mBackupRestoreDelim);

        String key_sip_indic_locale_selections = res.getString(
            R.string.key_sip_indic_locale_selections);
        // Stored as a Long bit mask. Restore counts bits 0 to 12, and falls back to the current
        // preference when this pair is missing.
        long indic = (Long) SPUtils.spGet(sp, res, R.string.key_sip_indic_locale_selections,
            "");
        sb.append(key_sip_indic_locale_selections).append(keyValueDelim).append(indic).
            append(mBackupRestoreDelim);

        String key_vibration_option = res.getString(R.string.vibration_option_key);
        boolean vibrationFlag = sp.getBoolean(key_vibration_option,
            HTCIMMData.mVibrationFlag);
        sb.append(key_vibration_option).append(keyValueDelim).append(vibrationFlag).
            append(mBackupRestoreDelim);

        String key_sound_option = res.getString(R.string.sound_option_key);
        boolean soundFlag = sp.getBoolean(key_sound_option, HTCIMMData.mSoundFlag);
        sb.append(key_sound_option).append(keyValueDelim).append(soundFlag).
            append(mBackupRestoreDelim);

        String key_sound_level = res.getString(R.string.sound_level_key);
        // Sound level is held in preferences as a String and parsed here. A non-numeric stored
        // value throws NumberFormatException, which is not caught in this method and leaves
        // onBackup.
        int soundLevel = Integer.parseInt((String) SPUtils.spGet(sp, res,
            R.string.sound_level_key, Integer.toString(HTCIMMData.mSoundLevel)));

        sb.append(key_sound_level).append(keyValueDelim).append(soundLevel).
            append(mBackupRestoreDelim);

        String key_pen_prediction = res.getString(R.string.pen_prediction_key);
        boolean tracePrediction = sp.getBoolean(key_pen_prediction, false);
        sb.append(key_pen_prediction).append(keyValueDelim).append(tracePrediction).
            append(mBackupRestoreDelim);

        boolean data_py_fuzzy_z_zh = sp.getBoolean(res.getString(
            R.string.pref_fuzzy_pinyin_z_zh_key), false);
        sb.append(res.getString(R.string.pref_fuzzy_pinyin_z_zh_key)).append(keyValueDelim).
            append(data_py_fuzzy_z_zh).append(mBackupRestoreDelim);
        boolean data_py_fuzzy_c_ch = sp.getBoolean(res.getString(
            R.string.pref_fuzzy_pinyin_c_ch_key), false);
        sb.append(res.getString(R.string.pref_fuzzy_pinyin_c_ch_key)).append(keyValueDelim).
            append(data_py_fuzzy_c_ch).append(mBackupRestoreDelim);
        boolean data_py_fuzzy_s_sh = sp.getBoolean(res.getString(
            R.string.pref_fuzzy_pinyin_s_sh_key), false);
        sb.append(res.getString(R.string.pref_fuzzy_pinyin_s_sh_key)).append(keyValueDelim).
            append(data_py_fuzzy_s_sh).append(mBackupRestoreDelim);
        boolean data_py_fuzzy_n_l = sp.getBoolean(res.getString(
            R.string.pref_fuzzy_pinyin_n_l_key), false);
        sb.append(res.getString(R.string.pref_fuzzy_pinyin_n_l_key)).append(keyValueDelim).
            append(data_py_fuzzy_n_l).append(mBackupRestoreDelim);
        boolean data_py_fuzzy_f_h = sp.getBoolean(res.getString(
            R.string.pref_fuzzy_pinyin_f_h_key), false);
        sb.append(res.getString(R.string.pref_fuzzy_pinyin_f_h_key)).append(keyValueDelim).
            append(data_py_fuzzy_f_h).append(mBackupRestoreDelim);
        boolean data_py_fuzzy_an_ang = sp.getBoolean(res.getString(
            R.string.pref_fuzzy_pinyin_an_ang_key), false);
        sb.append(res.getString(R.string.pref_fuzzy_pinyin_an_ang_key)).append(keyValueDelim).
            append(data_py_fuzzy_an_ang).append(mBackupRestoreDelim);
        boolean data_py_fuzzy_en_eng = sp.getBoolean(res.getString(
            R.string.pref_fuzzy_pinyin_en_eng_key), false);
        sb.append(res.getString(R.string.pref_fuzzy_pinyin_en_eng_key)).append(keyValueDelim).
                    append(data_py_fuzzy_en_eng).append(mBackupRestoreDelim);
        boolean data_py_fuzzy_in_ing = sp.getBoolean(res.getString(
            R.string.pref_fuzzy_pinyin_in_ing_key), false);
        sb.append(res.getString(R.string.pref_fuzzy_pinyin_in_ing_key)).append(keyValueDelim).
                    append(data_py_fuzzy_in_ing).append(mBackupRestoreDelim);

        String oc = sp.getString(res.getString(R.string.other_settings_key),
            res.getString(R.string.other_settings_cj));
        sb.append(res.getString(R.string.other_settings_key)).append(keyValueDelim).
            append(oc).append(mBackupRestoreDelim);

        String key_pen_color = res.getString(R.string.pen_color_key);
        // Pen color is stored as an index into pen_color_used_in_setting. The record carries the
        // color's name instead, looked up through pen_color_string, and onRestore_settings50 maps
        // that name back to an index by search.
        int penColor = Integer.parseInt((String) SPUtils.spGet(sp, res, R.string.pen_color_key,
            res.getString(R.string.pen_color_black)));
        sb.append(key_pen_color).append(keyValueDelim);
        // An out-of-range index, for example 9 against a 7-entry array, is replaced by the
        // pen_color_black resource value. This keeps the first array lookup below in bounds,
        // provided that resource holds a valid index.
        if (penColor < 0 || penColor >= PPConfigProperty.pen_color_used_in_setting.length) {
            penColor = Integer.parseInt(res.getString(R.string.pen_color_black));
        }
        sb.append(PPConfigProperty.pen_color_string[
            PPConfigProperty.pen_color_used_in_setting[penColor]]).
            append(mBackupRestoreDelim);

        String key_pen_width = res.getString(R.string.pen_width_key);
        // Pen width is a plain int preference with default 3, written in decimal.
        int penWidth = sp.getInt(key_pen_width, 3);
        sb.append(key_pen_width).append(keyValueDelim).append(penWidth).
            append(mBackupRestoreDelim);

        String key_pen_arrow = res.getString(R.string.pen_arrow_key);
        boolean arrow = sp.getBoolean(key_pen_arrow, HTCIMMData.sFeature_HTC_FHD_L);
        sb.append(key_pen_arrow).append(keyValueDelim).append(arrow).append(mBackupRestoreDelim);

        String key_trace_color = res.getString(R.string.kb_trace_color_key);
        // Trace color uses the same index-to-name conversion as pen color, with "1" as its default
        // index. Out-of-range values also fall back to the pen_color_black index.
        int traceColor = Integer.parseInt((String) SPUtils.spGet(sp, res,
            R.string.kb_trace_color_key, "1"));
        sb.append(key_trace_color).append(keyValueDelim);
        if (traceColor < 0 || traceColor >= PPConfigProperty.pen_color_used_in_setting.length) {
            traceColor = Integer.parseInt(res.getString(R.string.pen_color_black));
        }
        sb.append(PPConfigProperty.pen_color_string[PPConfigProperty.pen_color_used_in_setting[
            traceColor]]).append(mBackupRestoreDelim);

        String key_quick_period_option = res.getString(R.string.quick_period_option_key);
        boolean quickPeriod = sp.getBoolean(key_quick_period_option, false);
        sb.append(key_quick_period_option).append(keyValueDelim).append(quickPeriod).
            append(mBackupRestoreDelim);

        String key_word_prediction_option = res.getString(
            R.string.word_prediction_option_key);
        boolean wordPd = sp.getBoolean(key_word_prediction_option,
            HTCIMMData.mQWERTYPrediction);
        sb.append(key_word_prediction_option).append(keyValueDelim).
            append(wordPd).append(mBackupRestoreDelim);

        String key_next_word_predict_option = res.getString(
            R.string.next_word_prediction_option_key);
        boolean nextWord = sp.getBoolean(key_next_word_predict_option,
            HTCIMMData.mNextWordPredict);
        sb.append(key_next_word_predict_option).append(keyValueDelim).
            append(nextWord).append(mBackupRestoreDelim);

        // The contact prediction pair is written only on CN builds. onRestore_settings50 does not
        // read this key.
        if (HTCIMMData.IS_CN_PROJECT) {
            String key_contact_predict_option = res.getString(
                R.string.contact_predict_option_key);
            boolean contactPredictEnable = sp.getBoolean(key_contact_predict_option,
                HTCIMMData.mContactPredictEnable);
            sb.append(key_contact_predict_option).append(keyValueDelim).
                append(contactPredictEnable).append(mBackupRestoreDelim);
        }

        // Chinese Settings:
        String key_frequency_qwerty = res.getString(R.string.kb_qwerty_frequency_key);
        String key_frequency_qwerty_py = res.getString(R.string.kb_py_qwerty_frequency_key);
        String key_frequency_qwerty_zy = res.getString(R.string.kb_zy_qwerty_frequency_key);
        String key_frequency_12key_cj = res.getString(R.string.kb_12key_cj_frequency_key);
        String key_frequency_12key_st = res.getString(R.string.kb_12key_st_frequency_key);
        String key_frequency_hw = res.getString(R.string.kb_hw_frequency_key);
        // This frequency value is stored as an Integer, unlike the five below, which are stored as
        // Strings and parsed. Restore writes it back with Integer.valueOf to keep that type.
        int data_oc = (Integer) SPUtils.spGet(sp, res, R.string.kb_qwerty_frequency_key, 0);
        sb.append(key_frequency_qwerty).append(keyValueDelim).append(data_oc).
            append(mBackupRestoreDelim);
        int data_oc_py = Integer.parseInt((String) SPUtils.spGet(sp, res,
             R.string.kb_py_qwerty_frequency_key, "0"));
        sb.append(key_frequency_qwerty_py).append(keyValueDelim).append(data_oc_py).
            append(mBackupRestoreDelim);
        int data_oc_zy = Integer.parseInt((String) SPUtils.spGet(sp, res,
              R.string.kb_zy_qwerty_frequency_key, "0"));
        sb.append(key_frequency_qwerty_zy).append(keyValueDelim).append(data_oc_zy).
            append(mBackupRestoreDelim);
        int data_oc_cj = Integer.parseInt((String) SPUtils.spGet(sp, res,
            R.string.kb_12key_cj_frequency_key, "0"));
        sb.append(key_frequency_12key_cj).append(keyValueDelim).append(data_oc_cj).
            append(mBackupRestoreDelim);
        int data_oc_st = Integer.parseInt((String) SPUtils.spGet(sp, res,
                R.string.kb_12key_st_frequency_key, "0"));
        sb.append(key_frequency_12key_st).append(keyValueDelim).append(data_oc_st).
            append(mBackupRestoreDelim);
        int data_oc_hw = Integer.parseInt((String) SPUtils.spGet(sp, res,
                R.string.kb_hw_frequency_key, "0"));
        sb.append(key_frequency_hw).append(keyValueDelim).append(data_oc_hw).
            append(mBackupRestoreDelim);
        String key_py_auto_correction = res.getString(R.string.pref_use_py_auto_correction_key);
        boolean pyAutoCorrection = sp.getBoolean(key_py_auto_correction, false);
        sb.append(key_py_auto_correction).append(keyValueDelim).append(pyAutoCorrection).
            append(mBackupRestoreDelim);

        String key_zy_inputmode = res.getString(R.string.kb_zy_input_mode_key);
        int zyInputMode = Integer.parseInt((String) SPUtils.spGet(sp, res,
            R.string.kb_zy_input_mode_key, "0"));
        sb.append(key_zy_inputmode).append(keyValueDelim).append(zyInputMode).
            append(mBackupRestoreDelim);

        String key_keyboard_types = res.getString(R.string.key_keyboard_types);
        String data_keyboard_types = sp.getString(key_keyboard_types, "");
        // Keyboard type order is written only when non-empty. Restore treats a missing pair as
        // leaving the current value in place.
        if (!data_keyboard_types.isEmpty()) {
            sb.append(key_keyboard_types).append(keyValueDelim).append(data_keyboard_types).
                append(mBackupRestoreDelim);
        }

        String key_keyboard_types_languages = res.getString(R.string.key_keyboard_types_languages);
        String data_keyboard_types_languages = sp.getString(key_keyboard_types_languages, "");
        if (!data_keyboard_types_languages.isEmpty()) {
            sb.append(key_keyboard_types_languages).append(keyValueDelim).append(
                data_keyboard_types_languages).append(mBackupRestoreDelim);
        }

        if(IMELog.isLoggable(Log.DEBUG))IMELog.i(false, TAG,
                "[onBackup_settings] sips:" + Integer.toHexString(sips) + ", latinSelectLangs:"
            + Long.toHexString(latinSelectLangs) + ", vibrationFlag:" + vibrationFlag
                + ", soundFlag:" + soundFlag + ", soundLevel:" + soundLevel
            + ", tracePrediction:" + tracePrediction);

        if(IMELog.isLoggable(Log.DEBUG))IMELog.i(false, TAG, "[onBackup_settings]"
            + "\n data_py_fuzzy_z_zh: " + data_py_fuzzy_z_zh
            + "\n data_py_fuzzy_c_ch: " + data_py_fuzzy_c_ch
            + "\n data_py_fuzzy_s_sh: " + data_py_fuzzy_s_sh
            + "\n data_py_fuzzy_n_l: " + data_py_fuzzy_n_l
            + "\n data_py_fuzzy_f_h: " + data_py_fuzzy_f_h
            + "\n data_py_fuzzy_an_ang: " + data_py_fuzzy_an_ang
            + "\n data_py_fuzzy_en_eng: " + data_py_fuzzy_en_eng
            + "\n data_py_fuzzy_in_ing: " + data_py_fuzzy_in_ing
            + "\n data_penColor: " + penColor
            + "\n data_penWidth: " + penWidth
            + "\n data_arrow: " + arrow
            + "\n data_traceColor: " + traceColor
            + "\n data_quick_period: " + quickPeriod
            + "\n data_word_pd: " + wordPd
            + "\n data_next_word: " + nextWord
            + "\n data_oc: " + data_oc
            + "\n data_oc_py: " + data_oc_py
            + "\n data_oc_zy: " + data_oc_zy
            + "\n data_oc_cj: " + data_oc_cj
            + "\n data_oc_st: " + data_oc_st
            + "\n data_oc_hw: " + data_oc_hw
            + "\n data_py_auto_correction: " + pyAutoCorrection
            + "\n data_zy_inputmode: " + zyInputMode
            + "\n data_keyboard_types: " + data_keyboard_types
            + "\n data_keyboard_types_languages: " + data_keyboard_types_languages);

        byte[] rv;
        try {
            // Encodes with the platform default charset. onRestore_settings50 decodes with new
            // String(byte[]), which uses the same default, so both sides depend on matching
            // charsets.
            rv = sb.toString().getBytes();
        } catch (Exception e) {
            Log.w(TAG, "[onBackup_settings] Data to byte array error!\n" + e);
            // An empty result makes onBackup skip the write and keep the old checksum.
            rv = new byte[0];
        }
        return rv;
    }

    private void onRestore_AlphaUDB_OldIME(BackupDataInput data) {
        // The whole entity is read into one buffer sized from its header.
        byte[] readBuf = new byte[data.getDataSize()];
        try {
            data.readEntityData(readBuf, 0, readBuf.length);
        } catch (IOException e) {
            Log.w(TAG, "[onRestore_AlphaUDB_OldIME] Couldn't read data:\n" + e);
            return;
        }

        char[] readData;
        // The bytes are decoded as big-endian UTF-16 units, two bytes per char. An odd final byte
        // is dropped.
        readData = convertByteArrayToCharArray(readBuf);
        String readString = new String(readData);
        if (IMELog.isLoggable(Log.DEBUG))IMELog.v(TAG,
            "[onRestore_AlphaUDB_OldIME] data:\n\"" + readString + "\"");
        // UDBTools.parse turns the decoded text into entries. Only each entry's word is used
        // below.
        UDBEntry[] entryArray = UDBTools.parse(readString);

        if(IMELog.isLoggable(Log.DEBUG))IMELog.d(false, TAG,
            "[onRestore_AlphaUDB_OldIME] Restore...");
        for (int i = 0; i < entryArray.length; i++) {
            // Every restored word is added with the same constant 250 and null for the other two
            // arguments.
            HtcUserDictionaryManager.addWord(entryArray[i].getWord(), null, 250, null);
            if(IMELog.isLoggable(Log.VERBOSE))IMELog.v(false, TAG, "[" + i + "] "
                + entryArray[i].getWord());
        }
        if(IMELog.isLoggable(Log.DEBUG))IMELog.i(false, TAG,
            "[onRestore_AlphaUDB_OldIME] Done.");
    }

    @SuppressLint("HTCUseApplyInSharepreference")
    private void onRestore_settings50(BackupDataInput data) {
        // The buffer is sized to the entity, so the whole record is read in one call.
        byte[] readBuf = new byte[data.getDataSize()];
        String spcontent; // The data in the byte stream

        try {
            data.readEntityData(readBuf, 0, readBuf.length);
        } catch (IOException e) {
            Log.w(TAG, "[onRestore_settings50] Couldn't read data: " + e, e);
            return;
        }

        try {
            // Decodes with the platform default charset, matching getBytes() in onBackup_settings.
            spcontent = new String(readBuf);
        } catch (Exception e) {
            Log.w(TAG, "[onRestore_settings50] Couldn't convert data to string: " + e, e);
            return;
        }

        if(IMELog.isLoggable(1))IMELog.d(TAG, "spcontent:" + spcontent);
        String[] restoreData = parseRestoreData(spcontent);

        // parseRestoreData never returns null. An empty or all-delimiter record gives length 0 and
        // restores nothing.
        if (restoreData == null || restoreData.length == 0) return;

        Map<String, String> restoreMap = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder("[onRestore_settings50]\n");
        for (int i = 0; i < restoreData.length; i++) {
            String singleRestoreCmd = restoreData[i];
            // Splits each token at its first "=", so values may contain "=" but keys cannot. idx >
            // 0 drops tokens without "=" or with an empty key. Example: "a=b=c" stores key a with
            // value b=c, and "=x" is ignored.
            int idx = singleRestoreCmd.indexOf("=");
            if (idx > 0 && idx != singleRestoreCmd.length()) {
                // A repeated key keeps the last value seen, because HashMap.put replaces the
                // earlier one.
                restoreMap.put(singleRestoreCmd.substring(0, idx)
                    , singleRestoreCmd.substring(idx + 1));
                if(IMELog.isLoggable(Log.DEBUG)){
                    sb.append(restoreData[i]).append("\n");
                }
            }
        }
        if(IMELog.isLoggable(Log.DEBUG))IMELog.i(false, TAG, sb.toString());

        // Convert restore data
        try {
            SharedPreferences sp = SIPUtils.forceGetLatestSP(this);
            Resources res = getResources();
            SharedPreferences.Editor spe = sp.edit();
            String backupVersion = restoreMap.get("CURRENT_IME_VERSION");
            // A missing BACKUP_VERSION pair makes parseInt throw; the outer catch then skips the
            // whole restore, and nothing in spe is committed. A record marked above BACKUP_VERSION
            // is ignored without a log line.
            if(Integer.parseInt(restoreMap.get("BACKUP_VERSION")) <= BACKUP_VERSION) {
                // The three selection masks are validated together. Set bits are summed across
                // them, and the total must lie between 1 and max_multi_keyboards_count; bit 0 of
                // this mask is not counted. Example: sips 6 (bits 1, 2) plus latin 5 (bits 0, 2)
                // plus indic 0 gives 4, accepted only when the limit is at least 4.
                int sipsInt = Integer.parseInt(restoreMap.get(res.getString(R.string.key_sip_locale_selections)));
                int count = 0;
                for(int i = 1;i < 7; i++){
                    if ( (sipsInt & (1 << i) )!= 0 ) count++;
                }

                long latinLangsLong = Long.parseLong(restoreMap.get(res.getString(R.string.key_sip_latin_locale_selections)));
                for(int i = 0;i < 39; i++){
                    if ( (latinLangsLong & (1L << i) )!= 0 ) count++;
                }

                long indicLangsLong;
                String indicKey=(res.getString(R.string.key_sip_indic_locale_selections));
                String indicLang = restoreMap.get(indicKey);
                // A record without the indic pair falls back to the currently stored indic mask,
                // so both the count and the later spPut use that value.
                if(indicLang != null){
                     indicLangsLong = Long.parseLong(indicLang);
                }else{
                    if(IMELog.isLoggable(Log.DEBUG))Log.i(TAG, "[onRestore_settings50] Restore indic is null");
                    indicLangsLong = ((Long)SPUtils.spGet(sp, res
                            , R.string.key_sip_indic_locale_selections
                            ,"")).longValue();
                }
                for(int i = 0;i < 13; i++) {
                    if ( (indicLangsLong & (1L << i) )!= 0 ) count++;
                }

                int limitKeyBoardCount = res.getInteger(R.integer.max_multi_keyboards_count);
                // All three masks are written or none. A count of 0, or one above the limit, keeps
                // the current selections.
                if(count <= limitKeyBoardCount && count >0){
                    SPUtils.spPut(sp, res, R.string.key_sip_locale_selections, sipsInt);
                    SPUtils.spPut(sp, res, R.string.key_sip_latin_locale_selections, latinLangsLong);
                    SPUtils.spPut(sp, res, R.string.key_sip_indic_locale_selections, indicLangsLong);
                }else{
                    IMELog.w(false, TAG, "[onRestore_settings] Error restore keyboard selection limited to :" + limitKeyBoardCount + ", selected keyboard:" + count);
                }

                String keyVibarationOption = res.getString(R.string.vibration_option_key);
                // Boolean.parseBoolean returns false for a missing key. Absent boolean pairs
                // therefore restore as false rather than keeping the current value.
                spe.putBoolean(keyVibarationOption, Boolean.parseBoolean(restoreMap.get(keyVibarationOption)));
                String keySoundEnable = res.getString(R.string.sound_option_key);
                spe.putBoolean(keySoundEnable, Boolean.parseBoolean(restoreMap.get(keySoundEnable)));
                // Sound level is passed on as the raw String from the record, the form it was read
                // in on backup. A missing pair passes null to spPut.
                SPUtils.spPut(sp, res, R.string.sound_level_key, restoreMap.get(res.getString(R.string.sound_level_key)));
                String keyTracePrediction = res.getString(R.string.pen_prediction_key);
                spe.putBoolean(keyTracePrediction, Boolean.parseBoolean(restoreMap.get(keyTracePrediction)));

                boolean data_py_fuzzy_z_zh = Boolean.parseBoolean(restoreMap.get(res.getString(R.string.pref_fuzzy_pinyin_z_zh_key)));
                spe.putBoolean(res.getString(R.string.pref_fuzzy_pinyin_z_zh_key), data_py_fuzzy_z_zh);
                boolean data_py_fuzzy_c_ch = Boolean.parseBoolean(restoreMap.get(res.getString(R.string.pref_fuzzy_pinyin_c_ch_key)));
                spe.putBoolean(res.getString(R.string.pref_fuzzy_pinyin_c_ch_key), data_py_fuzzy_c_ch);
                boolean data_py_fuzzy_s_sh = Boolean.parseBoolean(restoreMap.get(res.getString(R.string.pref_fuzzy_pinyin_s_sh_key)));
                spe.putBoolean(res.getString(R.string.pref_fuzzy_pinyin_s_sh_key), data_py_fuzzy_s_sh);
                boolean data_py_fuzzy_n_l = Boolean.parseBoolean(restoreMap.get(res.getString(R.string.pref_fuzzy_pinyin_n_l_key)));
                spe.putBoolean(res.getString(R.string.pref_fuzzy_pinyin_n_l_key), data_py_fuzzy_n_l);
                boolean data_py_fuzzy_f_h = Boolean.parseBoolean(restoreMap.get(res.getString(R.string.pref_fuzzy_pinyin_f_h_key)));
                spe.putBoolean(res.getString(R.string.pref_fuzzy_pinyin_f_h_key), data_py_fuzzy_f_h);
                boolean data_py_fuzzy_an_ang = Boolean.parseBoolean(restoreMap.get(res.getString(R.string.pref_fuzzy_pinyin_an_ang_key)));
                spe.putBoolean(res.getString(R.string.pref_fuzzy_pinyin_an_ang_key), data_py_fuzzy_an_ang);
                boolean data_py_fuzzy_en_eng = Boolean.parseBoolean(restoreMap.get(res.getString(R.string.pref_fuzzy_pinyin_en_eng_key)));
                spe.putBoolean(res.getString(R.string.pref_fuzzy_pinyin_en_eng_key), data_py_fuzzy_en_eng);
                boolean data_py_fuzzy_in_ing = Boolean.parseBoolean(restoreMap.get(res.getString(R.string.pref_fuzzy_pinyin_in_ing_key)));
                spe.putBoolean(res.getString(R.string.pref_fuzzy_pinyin_in_ing_key), data_py_fuzzy_in_ing);

                // Convert color with display name
                String oldcolor_gray = "Gray";
                // A backup from an IME version below 6.0 that named a color "Gray" has it renamed
                // to "Dark Gray" before the name search.
                String cur_gray = "Dark Gray";
                String key_pen_color = res.getString(R.string.pen_color_key);
                String oldcolor = restoreMap.get(key_pen_color);
                try {
                    // Parses the first three characters of the version name as a float, so "5.1.3"
                    // gives 5.1, which is below 6.0. A missing, short or non-numeric version, such
                    // as the "-1" written when the lookup failed, throws; the exception is
                    // swallowed and the color name is left as stored.
                    if(6.0f > Float.parseFloat(backupVersion.substring(0, 3))
                        && oldcolor_gray.equalsIgnoreCase(oldcolor)){
                        oldcolor = cur_gray;
                    }
                }catch(Exception e){
                }
                int i;
                // Finds the name in pen_color_string, then stores every index j whose
                // pen_color_used_in_setting entry points at that position; if several do, the last
                // j wins. An unknown name leaves the preference untouched. This reverses the
                // index-to-name step in onBackup_settings.
                for (i = 0; i < PPConfigProperty.pen_color_string.length; i++) {
                    if (PPConfigProperty.pen_color_string[i].equalsIgnoreCase(oldcolor)) {
                        for (int j = 0; j < PPConfigProperty.pen_color_used_in_setting.length; j++) {
                            if (PPConfigProperty.pen_color_used_in_setting[j] == i) {
                                SPUtils.spPut(sp, res, R.string.pen_color_key, String.valueOf(j));
                            }
                        }
                        break;
                    }
                }

                String keyPenWidth = res.getString(R.string.pen_width_key);
                // A missing or non-numeric pen width throws here. The outer catch then ends the
                // restore, and spe is never committed.
                spe.putInt(keyPenWidth, Integer.parseInt(restoreMap.get(keyPenWidth)));
                spe.putBoolean(res.getString(R.string.pen_arrow_key), Boolean.parseBoolean(restoreMap.get(res.getString(R.string.pen_arrow_key))));

                // Convert color with display name
                oldcolor = restoreMap.get(res.getString(R.string.kb_trace_color_key));
                try{
                    if(6.0f > Float.parseFloat(backupVersion.substring(0, 3))
                        && oldcolor_gray.equalsIgnoreCase(oldcolor)){
                        oldcolor = cur_gray;
                    }
                }catch(Exception e){
                }
                // The same name-to-index search as for the pen color, applied to the trace color.
                for (i = 0; i < PPConfigProperty.pen_color_string.length; i++) {
                    if (PPConfigProperty.pen_color_string[i].equalsIgnoreCase(oldcolor)) {
                        for (int j = 0; j < PPConfigProperty.pen_color_used_in_setting.length; j++) {
                            if (PPConfigProperty.pen_color_used_in_setting[j] == i) {
                                SPUtils.spPut(sp, res, R.string.kb_trace_color_key, String.valueOf(j));
                            }
                        }
                        break;
                    }
                }

                String keyQuickPeriodOption = res.getString(R.string.quick_period_option_key);
                boolean quickPeriod = Boolean.parseBoolean(restoreMap.get(
                    keyQuickPeriodOption));
                spe.putBoolean(keyQuickPeriodOption, quickPeriod);

                String keyWordPrediction = res.getString(R.string.word_prediction_option_key);
                boolean wordPd = Boolean.parseBoolean(restoreMap.get(keyWordPrediction));
                spe.putBoolean(keyWordPrediction, wordPd);
                String keyNextWordPrediction = res.getString(R.string.next_word_prediction_option_key);
                boolean nextWord = Boolean.parseBoolean(restoreMap.get(keyNextWordPrediction));
                spe.putBoolean(keyNextWordPrediction, nextWord);

                String key_frequency_qwerty = res.getString(R.string.kb_qwerty_frequency_key);
                String key_frequency_qwerty_py = res.getString(R.string.kb_py_qwerty_frequency_key);
                String key_frequency_qwerty_zy = res.getString(R.string.kb_zy_qwerty_frequency_key);
                String key_frequency_12key_cj = res.getString(R.string.kb_12key_cj_frequency_key);
                String key_frequency_12key_st = res.getString(R.string.kb_12key_st_frequency_key);
                String key_frequency_hw = res.getString(R.string.kb_hw_frequency_key);

                // The QWERTY frequency goes back as an Integer and the other five as the Strings
                // they were backed up as, so each keeps its stored type.
                SPUtils.spPut(sp, res, R.string.kb_qwerty_frequency_key
                    , Integer.valueOf(restoreMap.get(key_frequency_qwerty)));
                SPUtils.spPut(sp, res, R.string.kb_py_qwerty_frequency_key
                    , restoreMap.get(key_frequency_qwerty_py));
                SPUtils.spPut(sp, res, R.string.kb_zy_qwerty_frequency_key
                    , restoreMap.get(key_frequency_qwerty_zy));
                SPUtils.spPut(sp, res, R.string.kb_12key_cj_frequency_key
                    , restoreMap.get(key_frequency_12key_cj));
                SPUtils.spPut(sp, res, R.string.kb_12key_st_frequency_key
                    , restoreMap.get(key_frequency_12key_st));
                SPUtils.spPut(sp, res, R.string.kb_hw_frequency_key
                    , restoreMap.get(key_frequency_hw));

                String keyAutoCorrection = res.getString(R.string.pref_use_py_auto_correction_key);
                boolean pyAutoCorrection = Boolean.parseBoolean(restoreMap.get(keyAutoCorrection));
                spe.putBoolean(keyAutoCorrection, pyAutoCorrection);
                SPUtils.spPut(sp, res, R.string.kb_zy_input_mode_key
                    , restoreMap.get(res.getString(R.string.kb_zy_input_mode_key)));

                // keyboard types order
                String key_keyboard_types = res.getString(R.string.key_keyboard_types);
                String data_keyboard_types = restoreMap.get(key_keyboard_types);
                // Null means the backup had no pair, because onBackup_settings omits empty values.
                // The current order is then kept.
                if (data_keyboard_types != null) {
                    spe.putString(key_keyboard_types, data_keyboard_types);
                }

                String key_keyboard_types_languages = res.getString(R.string.key_keyboard_types_languages);
                String data_keyboard_types_languages = restoreMap.get(key_keyboard_types_languages);
                if (data_keyboard_types_languages != null) {
                    spe.putString(key_keyboard_types_languages, data_keyboard_types_languages);
                }

                // MODIFIED, the skin flag and the system setting below mark the preferences as
                // changed by a restore.
                spe.putInt("MODIFIED", 1);
                spe.putBoolean(res.getString(R.string.skin_updated), true); // update skin
                // commit() writes synchronously, so the system-wide modified flag below is set
                // only after the values are stored.
                spe.commit();
                HTCIMMData.SettingUtil.System.putInt(this, getContentResolver(), "htc.ime.settings.modified", 1);

                //check restore data format and reset
                CustomizeUtil.dataFormatCheckLangPack(this);
            }
        } catch (Exception e1) {
            Log.w(TAG, "onRestoreSense50 Exception:" + e1, e1);
        }

    }

    private String[] parseRestoreData(String restoreData){
        // StringTokenizer skips empty tokens, so "a=1||b=2|" yields two entries and a trailing
        // delimiter adds nothing.
        StringTokenizer st = new StringTokenizer(restoreData ,mBackupRestoreDelim);
        // countTokens is taken before iterating, so the array is filled exactly.
        String[] rv = new String[st.countTokens()];
        int idx = 0;
        while(st.hasMoreTokens()){
            rv[idx] = st.nextToken();
            idx++;
        }
        return rv;
    }

    @SuppressLint("HTCUseApplyInSharepreference")
    private void onRestore_settings(BackupDataInput data) {
        byte[] readBuf = new byte[data.getDataSize()];

        try {
            data.readEntityData(readBuf, 0, readBuf.length);
            ByteArrayInputStream bais = new ByteArrayInputStream(readBuf);
            // The legacy record is an object stream of primitives. Its stream header is checked
            // when the ObjectInputStream is built, and a mismatch throws before any value is read.
            ObjectInputStream dataIn = new ObjectInputStream(bais);

            // Read the settings in the legacy binary order
            int  data_sips = dataIn.readInt();
            // Each read must follow the legacy write order exactly. A shorter record throws
            // EOFException, which the IOException catch handles, and nothing is committed.
            int  data_latin_lang = dataIn.readInt();
            boolean data_vibration = dataIn.readBoolean();
            boolean data_sound = dataIn.readBoolean();
            int data_sound_level = dataIn.readInt();
            boolean data_trace_prediction = dataIn.readBoolean();

            boolean data_py_fuzzy_z_zh = dataIn.readBoolean();
            boolean data_py_fuzzy_c_ch = dataIn.readBoolean();
            boolean data_py_fuzzy_s_sh = dataIn.readBoolean();
            boolean data_py_fuzzy_n_l = dataIn.readBoolean();
            boolean data_py_fuzzy_f_h = dataIn.readBoolean();
            boolean data_py_fuzzy_an_ang = dataIn.readBoolean();
            boolean data_py_fuzzy_en_eng = dataIn.readBoolean();
            boolean data_py_fuzzy_in_ing = dataIn.readBoolean();

            int data_penColor = dataIn.readInt();
            int data_penWidth = dataIn.readInt();
            boolean data_arrow = dataIn.readBoolean();
            int data_traceColor = dataIn.readInt();

            boolean data_quick_period = dataIn.readBoolean();
            boolean data_word_pd = dataIn.readBoolean();
            boolean data_next_word = dataIn.readBoolean();

            //chinese restore:
            int data_oc = dataIn.readInt();
            int data_oc_py = dataIn.readInt();
            int data_oc_zy = dataIn.readInt();
            int data_oc_cj = dataIn.readInt();
            int data_oc_st = dataIn.readInt();
            int data_oc_hw = dataIn.readInt();

            boolean data_py_auto_correction = dataIn.readBoolean();
            int data_zy_inputmode = dataIn.readInt();

            dataIn.close();

            if(IMELog.isLoggable(Log.DEBUG))IMELog.i(false, TAG,
                    "[onRestore_settings] sips:" + Integer.toHexString(data_sips) + ", latinSelectLangs:"
                + Integer.toHexString(data_latin_lang) + ", vibrationFlag:" + data_vibration
                    + ", soundFlag:" + data_sound + ", soundLevel:" + data_sound_level
                + ", tracePrediction:" + data_trace_prediction);

            if(IMELog.isLoggable(Log.DEBUG))IMELog.i(false, TAG, "[onRestore_settings]"
                    +"\n data_py_fuzzy_z_zh: "+data_py_fuzzy_z_zh
                    +"\n data_py_fuzzy_z_zh: "+data_py_fuzzy_c_ch
                    +"\n data_py_fuzzy_z_zh: "+data_py_fuzzy_s_sh
                    +"\n data_py_fuzzy_z_zh: "+data_py_fuzzy_n_l
                    +"\n data_py_fuzzy_z_zh: "+data_py_fuzzy_f_h
                    +"\n data_py_fuzzy_z_zh: "+data_py_fuzzy_an_ang
                    +"\n data_py_fuzzy_z_zh: "+data_py_fuzzy_en_eng
                    +"\n data_py_fuzzy_z_zh: "+data_py_fuzzy_in_ing
                + "\n data_penColor: " + data_penColor
                + "\n data_penWidth: " + data_penWidth
                + "\n data_arrow: " + data_arrow
                + "\n data_traceColor: " + data_traceColor
                + "\n data_quick_period: " + data_quick_period
                + "\n data_word_pd: " + data_word_pd
                + "\n data_next_word: " + data_next_word
                + "\n data_oc: " + data_oc
                + "\n data_oc_py: " + data_oc_py
                + "\n data_oc_zy: " + data_oc_zy
                + "\n data_oc_cj: " + data_oc_cj
                + "\n data_oc_st: " + data_oc_st
                + "\n data_oc_hw: " + data_oc_hw
                + "\n data_py_auto_correction: " + data_py_auto_correction
                + "\n data_zy_inputmode: " + data_zy_inputmode);

            SharedPreferences sp = SIPUtils.forceGetLatestSP(this);
            Resources res = getResources();

            SharedPreferences.Editor spe = sp.edit();

            // The same keyboard-limit check as in onRestore_settings50, but only the sips and
            // latin masks are counted, since the legacy record carries no indic mask.
            int count = 0;
            for(int i = 1;i < 7; i++){
                if ( (data_sips & (1 << i) )!= 0 ) {
                    count++;
                }
            }

            // Masks the int to its low 32 bits as a non-negative long, so a stored -1 is saved as
            // 4294967295.
            long uInt = data_latin_lang & 0x00FFFFFFFFL;
            for(int i = 0;i < 39; i++){
                if ( (data_latin_lang & (1L << i) )!= 0 ) {
                    count++;
                }
            }

            int limitKeyBoardCount = res.getInteger(R.integer.max_multi_keyboards_count);
            if(count <= limitKeyBoardCount && count > 0){
                SPUtils.spPut(sp, res, R.string.key_sip_locale_selections, data_sips);
                SPUtils.spPut(sp, res, R.string.key_sip_latin_locale_selections, uInt);
            }else{
                IMELog.w(false, TAG, "[onRestore_settings] Error restore keyboard selection limited to :" + limitKeyBoardCount);
            }

            String keyVibiration = res.getString(R.string.vibration_option_key);
            spe.putBoolean(keyVibiration, data_vibration);
            String keySound = res.getString(R.string.sound_option_key);
            spe.putBoolean(keySound, data_sound);
            // Sound level goes back as a String, the form in which onBackup_settings reads it.
            SPUtils.spPut(sp, res, R.string.sound_level_key, Integer.toString(data_sound_level));
            String keyPen = res.getString(R.string.pen_prediction_key);
            spe.putBoolean(keyPen, data_trace_prediction);

            String keyPinyinZZh = res.getString(R.string.pref_fuzzy_pinyin_z_zh_key);
            spe.putBoolean(keyPinyinZZh, data_py_fuzzy_z_zh);
            String keyPinyinCCh = res.getString(R.string.pref_fuzzy_pinyin_c_ch_key);
            spe.putBoolean(keyPinyinCCh, data_py_fuzzy_c_ch);
            String keyPinyinSSh = res.getString(R.string.pref_fuzzy_pinyin_s_sh_key);
            spe.putBoolean(keyPinyinSSh, data_py_fuzzy_s_sh);
            String keyPinyinNL = res.getString(R.string.pref_fuzzy_pinyin_n_l_key);
            spe.putBoolean(keyPinyinNL, data_py_fuzzy_n_l);
            String keyPinyinFH = res.getString(R.string.pref_fuzzy_pinyin_f_h_key);
            spe.putBoolean(keyPinyinFH, data_py_fuzzy_f_h);
            String keyPinyinAnAng = res.getString(R.string.pref_fuzzy_pinyin_an_ang_key);
            spe.putBoolean(keyPinyinAnAng, data_py_fuzzy_an_ang);
            String keyPinyinEnEng = res.getString(R.string.pref_fuzzy_pinyin_en_eng_key);
            spe.putBoolean(keyPinyinEnEng, data_py_fuzzy_en_eng);
            String keyPinyinInIng = res.getString(R.string.pref_fuzzy_pinyin_in_ing_key);
            spe.putBoolean(keyPinyinInIng, data_py_fuzzy_in_ing);

            // Map legacy color ids to current setting indices; -1 means the color was removed.
            int penColorIndex = -1;
            // Legacy ids 2, 3, 4, 5 and 7 map to setting indices 3, 5, 6, 2 and 1. Ids 0, 1, 6, 8
            // and any other value leave -1, so the pen color preference is not changed.
            switch(data_penColor) {
                case 0:
                case 1:
                case 6:
                case 8:
                    penColorIndex = -1;
                    break;
                case 2:
                    penColorIndex = 3;
                    break;
                case 3:
                    penColorIndex = 5;
                    break;
                case 4:
                    penColorIndex = 6;
                    break;
                case 5:
                    penColorIndex = 2;
                    break;
                case 7:
                    penColorIndex = 1;
                    break;
                default:
                break;
            }

            if( penColorIndex != -1 ) {
                SPUtils.spPut(sp, res, R.string.pen_color_key, Integer.toString(penColorIndex));
            } else {
                IMELog.w(false, TAG, "[onRestore_settings] fail to restore Pen Color because old color removed oldcolor:"
                        + data_penColor);
            }

            String keyPenWidth = res.getString(R.string.pen_width_key);
            spe.putInt(keyPenWidth, data_penWidth);

            int traceColorIndex = -1;
            // Uses the same id table as the pen color above.
            switch(data_traceColor) {
                case 0:
                case 1:
                case 6:
                case 8:
                    traceColorIndex = -1;
                    break;
                case 2:
                    traceColorIndex = 3;
                    break;
                case 3:
                    traceColorIndex = 5;
                    break;
                case 4:
                    traceColorIndex = 6;
                    break;
                case 5:
                    traceColorIndex = 2;
                    break;
                case 7:
                    traceColorIndex = 1;
                    break;
                default:
                    break;
            }

            if( traceColorIndex != -1 ) {
                SPUtils.spPut(sp, res, R.string.kb_trace_color_key, Integer.toString(traceColorIndex));
            } else {
                IMELog.w(false, TAG, "[onRestore_settings] fail to restore Trace Color because old color removed oldcolor:"
                        + data_traceColor);
            }

            String keyQuickPeriod = res.getString(R.string.quick_period_option_key);
            spe.putBoolean(keyQuickPeriod, data_quick_period);

            String keyWordPd = res.getString(R.string.word_prediction_option_key);
            spe.putBoolean(keyWordPd, data_word_pd);

            String keyNextWord = res.getString(R.string.next_word_prediction_option_key);
            spe.putBoolean(keyNextWord, data_next_word);

            // data_oc is written as an int and the others as decimal Strings, matching the types
            // used on backup.
            SPUtils.spPut(sp, res, R.string.kb_qwerty_frequency_key, data_oc);
            SPUtils.spPut(sp, res, R.string.kb_py_qwerty_frequency_key, Integer.toString(data_oc_py));
            SPUtils.spPut(sp, res, R.string.kb_zy_qwerty_frequency_key, Integer.toString(data_oc_zy));
            SPUtils.spPut(sp, res, R.string.kb_12key_cj_frequency_key, Integer.toString(data_oc_cj));
            SPUtils.spPut(sp, res, R.string.kb_12key_st_frequency_key, Integer.toString(data_oc_st));
            SPUtils.spPut(sp, res, R.string.kb_hw_frequency_key, Integer.toString(data_oc_hw));

            String keyAutoCorrection = res.getString(R.string.pref_use_py_auto_correction_key);
            spe.putBoolean(keyAutoCorrection, data_py_auto_correction);
            SPUtils.spPut(sp, res, R.string.kb_zy_input_mode_key, Integer.toString(data_zy_inputmode));

            spe.putInt("MODIFIED", 1);
            spe.putBoolean(res.getString(R.string.skin_updated), true); // update skin
            // commit() writes synchronously before the system modified flag is set.
            spe.commit();
            HTCIMMData.SettingUtil.System.putInt(this, getContentResolver(), "htc.ime.settings.modified", 1);

        } catch (IOException e) {
            Log.w(TAG, "[onRestore_settings] Couldn't read data:\n" + e);
        } catch (Exception e) {
            Log.w(TAG, "[onRestore_settings] Couldn't restore because:" + e.getClass().getSimpleName(), e);
        }

    }

    public static byte[] convertCharArrayToByteArray(char[] inArray, int offset) {
        // Produces 2 bytes per char for the first offset chars, in big-endian order because that
        // is ByteBuffer's default, so 'A' becomes 0x00 0x41. An offset larger than inArray.length
        // throws.
        byte[] outArray = new byte[offset*2];
        ByteBuffer.wrap(outArray).asCharBuffer().put(inArray,0,offset);
        return outArray;
    }

    public static char[] convertByteArrayToCharArray(byte[] inArray){
        // Pairs bytes into chars in big-endian order. The length is halved, so an odd final byte
        // is dropped: 5 bytes give 2 chars.
        char[] outArray = new char[inArray.length/2];
        ByteBuffer.wrap(inArray).asCharBuffer().get(outArray);
        return outArray;
    }
}
