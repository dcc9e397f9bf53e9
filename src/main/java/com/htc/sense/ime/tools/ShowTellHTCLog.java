/*
 * Read-only screen that lists input scoring statistics as numbered key lines. Each time the
 * activity resumes, updateTextView rebuilds the text from stored preference counters, the live
 * static counters in ScoringUtil, a few settings read through ScoringUtil, and a static flag in
 * HTCIMMData. The view therefore shows current totals after the user returns from other screens.
 */
package com.htc.sense.ime.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.EditText;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.ScoringUtil;
import com.htc.sense.ime.util.ULogUtil;

public class ShowTellHTCLog extends Activity {

    private EditText mEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEditText = new EditText(this);
        mEditText.setTextSize(16.0f);
        mEditText.setSingleLine(false);
        // A null key listener stops the multi-line EditText from being edited while it still shows
        // the text.
        mEditText.setKeyListener(null);
        setContentView(mEditText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTextView();
    }

    /**
     * Builds one line per key in numeric order and puts the result in the text box; because it
     * reads preferences, it runs on each resume rather than once.
     */
    private void updateTextView() {
        ScoringUtil sUtil = new ScoringUtil(this);
        // drop the cached preferences so the current values are read
        SIPUtils.clearSPCache();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
        Resources r = this.getResources();

        String logTitle = "Scoring Timming = " + ULogUtil.mScoringTimming + "\n";
        StringBuilder data = new StringBuilder();
        // Most lines that follow add the stored preference value to the live static count; when
        // the key is not stored, the live count is also the default, so a live count of 7 with
        // nothing stored prints 14. Keys 1 and 28 print fixed text, key 13 reads a live flag, keys
        // 24 to 27 and 29 come from ScoringUtil helpers, and key 30 uses only the stored value,
        // with a default of 0.
        data.append(logTitle);
        // key1
        data.append("key1, SCORE" + " = " + "-1 (not defined)" + "\n");
        // key2
        data.append("key2, TOTAL_KEYS = " + (sp.getInt(r.getString(R.string.kTotalKeys), ScoringUtil.mTotalKey) + ScoringUtil.mTotalKey) + "\n");
        // key3
        data.append("key3, TOTAL_BK_KEYS = " + (sp.getInt(r.getString(R.string.kTotalBkKeys), ScoringUtil.mBSKey) + ScoringUtil.mBSKey) + "\n");
        // key4
        data.append("key4, TOTAL_WORDS = " + (sp.getInt(r.getString(R.string.kTotalWords), ScoringUtil.mTotalWords) + ScoringUtil.mTotalWords) + "\n");
        // key5
        data.append("key5, TOTAL_BK_WORDS = " + (sp.getInt(r.getString(R.string.kTotalBkWords), ScoringUtil.mBSWords) + ScoringUtil.mBSWords) + "\n");
        // key6
        long temp5 = sp.getLong(r.getString(R.string.kSumDd), ScoringUtil.mSumDD) + ScoringUtil.mSumDD;
        // The count is widened to long so the average below is computed with long arithmetic.
        long temp6 = (long) sp.getInt(r.getString(R.string.kTotalDd), ScoringUtil.mTotalDD) + ScoringUtil.mTotalDD;
        // Integer division guarded against a zero count: a sum of 1000 over 4 events shows 250,
        // and no events shows 0.
        data.append("key6, AVG_DD" + " = " + (temp6 == 0 ? 0 : (temp5/temp6)) + "\n");
        // key7
        data.append("key7, TOTAL_ENG_CORRECTION_WORDS = " + (sp.getInt(r.getString(R.string.kTotalEngCorrectionWords), ScoringUtil.mCorrectedWords) + ScoringUtil.mCorrectedWords) + "\n");
        // key8
        data.append("key8, TOTAL_ENG_REGIONAL_WORDS = " + (sp.getInt(r.getString(R.string.kTotalEngRegionalWords), ScoringUtil.mRegCorrectedWords) + ScoringUtil.mRegCorrectedWords) + "\n");
        // key9
        data.append("key9, TOTAL_SEL_WCL_WORDS = " + (sp.getInt(r.getString(R.string.kTotalSelWclWords), ScoringUtil.mWordsOnWCL) + ScoringUtil.mWordsOnWCL) + "\n");
        // key10
        data.append("key10, TOTAL_PORT = " + (sp.getInt(r.getString(R.string.kTotalPort), ScoringUtil.mPortSIP) + ScoringUtil.mPortSIP) + "\n");
        // key11
        data.append("key11, TOTAL_LAND = " + (sp.getInt(r.getString(R.string.kTotalLand), ScoringUtil.mLandSIP) + ScoringUtil.mLandSIP) + "\n");
        // key12
        data.append("key12, TOTAL_DHA = " + (sp.getInt(r.getString(R.string.kTotalDha), ScoringUtil.mDHAWord) + ScoringUtil.mDHAWord) + "\n");
        // key13
        data.append("key13, TOTAL_DHA_ENABLE" + " = " + (HTCIMMData.isDHA_ON ? "1" : "0") + "\n");
        // key14
        data.append("key14, TOTAL_LANG_KEYS = " + (sp.getInt(r.getString(R.string.kTotalLangKeys), ScoringUtil.mLangKey) + ScoringUtil.mLangKey) + "\n");
        // key15
        data.append("key15, TOTAL_VOICE_KEYS = " + (sp.getInt(r.getString(R.string.kTotalVoiceKeys), ScoringUtil.mVoiceKey) + ScoringUtil.mVoiceKey) + "\n");
        // key16
        data.append("key16, TOTAL_EMOJI_KEYS = " + (sp.getInt(r.getString(R.string.kTotalEmojiKeys), ScoringUtil.mSettingKey) + ScoringUtil.mSettingKey) + "\n");
        // key17
        data.append("key17, TOTAL_SETTING_KEYS = " + (sp.getInt(r.getString(R.string.kTotalSettingKeys), ScoringUtil.mEmojiKey) + ScoringUtil.mEmojiKey) + "\n");
        // key18
        data.append("key18, TOTAL_NEXT_WORDS = " + (sp.getInt(r.getString(R.string.kTotalTNextWords), ScoringUtil.mNextWords) + ScoringUtil.mNextWords) + "\n");
        // key19
        data.append("key19, TOTAL_BK_TRACE_WORDS = " + (sp.getInt(r.getString(R.string.kTotalTBkTraceWords), ScoringUtil.mBKTraceWords) + ScoringUtil.mBKTraceWords) + "\n");
        // key20 
        data.append("key20, TOTAL_TRACE_WORDS = " + (sp.getInt(r.getString(R.string.kTotalTraceWords), ScoringUtil.mTraceWords) + ScoringUtil.mTraceWords) + "\n");
        // key21
        data.append("key21, TOTAL_TRACE_WORDS_WCL = " + (sp.getInt(r.getString(R.string.kTotalTraceWordsWcl), ScoringUtil.mTraceWordsWCL) + ScoringUtil.mTraceWordsWCL) + "\n");
        // key22
        data.append("key22, TOTAL_TRACE_WORDS_PORT = " + (sp.getInt(r.getString(R.string.kTotalTraceWordsPort), ScoringUtil.mTraceWordsPort) + ScoringUtil.mTraceWordsPort) + "\n");
        // key23
        data.append("key23, TOTAL_TRACE_WORDS_LAND = " + (sp.getInt(r.getString(R.string.kTotalTraceWordsLand), ScoringUtil.mTraceWordsLand) + ScoringUtil.mTraceWordsLand) + "\n");
        // key24
        data.append("key24, SETTING_SOUND_FEEDBACK = " + (sUtil.getSPBooleanValue(sp, r, R.string.pref_key_sound_feedback)) + "\n");
        // key25
        data.append("key25, SETTING_VIBRATION = " + (sUtil.getSPBooleanValue(sp, r, R.string.pref_key_special_setting_vibrate)) + "\n");
        // key26
        data.append("key26, SETTING_ARROW_KEY = " + (sUtil.getSPBooleanValue(sp, r, R.string.pref_key_enable_arrow_key)) + "\n");
        // key27
        data.append("key27, SETTING_TRACE = " + (sUtil.getSPBooleanValue(sp, r, R.string.kEnableTrace)) + "\n");
        // key28
        data.append("key28, SETTING_TOTAL_UDB_WORDS" + " = " + ("cannot get udb words from setting process") + "\n");
        // key29
        data.append("key29, SETTING_TOTAL_LANG_USED = " + sUtil.getSelectedLangs(this) + "\n");
        // key30
        data.append("key30, TOTAL_SEND_LOG_TIMES = " + sp.getLong(r.getString(R.string.kTotalSendLogTimes), 0L) + "\n");
        // The whole text is replaced on each refresh rather than appended.
        mEditText.setText(data);
    }
}
