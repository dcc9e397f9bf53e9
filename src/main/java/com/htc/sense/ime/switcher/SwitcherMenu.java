/*
 * Shows a multi-choice dialog of keyboard languages, lets the user check up to a resource-defined
 * maximum, and on confirmation writes the selection to shared preferences as bit masks and reloads
 * the active input panel. showSwitchMenu turns "name;flag" entries into rows, first splitting a
 * PinYin entry into two adjacent rows, one per keyboard layout, through checkPYAndReconstruceKB.
 * The adapter and the click listener share the mSwitcherItemsChecked array, so a click changes
 * what the next redraw shows. The positive button calls storeSettings, which matches each checked
 * name against three groups of SIPSwitcherMapInfo entries to build the masks, then reloads config
 * and the panel. mPYPosition, set while rebuilding the list, is the index that pairs the two
 * PinYin rows; -1 means there is none.
 */
package com.htc.sense.ime.switcher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.NonAndroidSDK.HtcAlertDialogBuilderWrapper;
import com.htc.sense.ime.NonAndroidSDK.HtcAlertDialogWrapper;
import com.htc.sense.ime.NonAndroidSDK.IMEViewWrapper;
import com.htc.sense.ime.R;
import com.htc.sense.ime.settings.IMECheckboxPreference;
import com.htc.sense.ime.settings.IMECheckboxPreferencePinYin;
import com.htc.sense.ime.settings.WordBankSettings.WordBankUtil;
import com.htc.sense.ime.switcher.ContentSensitiveChecker.CS_State;
import com.htc.sense.ime.util.ConfigData;
import com.htc.sense.ime.util.CustomizeUtil;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

import java.util.List;

public class SwitcherMenu {
    String TAG = "SwitcherMenu";
    HTCIMEService mHTCIMEService;
    SIPSwitcher mSwitcher;
    /**
     * Switcher entry that was current when the dialog opened; storeSettings compares its sip and
     * lang values with each checked entry to decide whether the current keyboard is still
     * selected.
     */
    private SwitchObj mSP = null;
    /**
     * One flag per row, indexed like mSwitcherItems; the adapter holds this same array, so writes
     * made by the click listener appear on the next getView.
     */
    boolean[] mSwitcherItemsChecked;
    /**
     * Snapshot of the flags taken before any user edit; isCheckedChange compares against it.
     */
    private boolean[] mSwitcherItemsCheckedCopy;
    ListView mSwitchMenuListView;
    /**
     * Only a starting value; showSwitchMenu replaces it from an integer resource every time the
     * dialog is built.
     */
    int MAX_CHECKED_COUNT = 7;
    private CharSequence[] mSwitcherItems;
    HtcAlertDialogWrapper mSwitcherMenu = null;
    /**
     * Name of the keyboard to switch to after saving; storeSettings sets it and the positive
     * button reads it.
     */
    String mDisplayCand = null;
    /**
     * Set by any row click; storeSettings writes nothing while it is false.
     */
    boolean mIsModified = false;

    private String[] mPinYinValues;
    private String[] mPinYinEntries;
    /**
     * Index of the QWERTY PinYin row, with the phone row at the next index; -1 when the list has
     * no PinYin entry.
     */
    private int mPYPosition = -1;

    SwitcherMenu(HTCIMEService service, SIPSwitcher switcher) {
        mHTCIMEService = service;
        mSwitcher = switcher;
    }

    public void hideSwitchMenu() {
        hideSwitchMenuInner();
    }

    /**
     * True only while a dialog object exists and is currently showing.
     */
    public boolean isShowingSwitchMenu() {
        return ((mSwitcherMenu != null) && mSwitcherMenu.isShowing());
    }
    SwitchMenuAdapter mWrappedLangAdapter;

    public void showSwitchMenu() {
        List<String> list = CustomizeUtil.get1stDialogItemData(mHTCIMEService);
        int size = list.size();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mHTCIMEService);
        Resources res = mHTCIMEService.getResources();
        // With the dialog already up, or one or fewer keyboards to pick from, the first-time
        // preference is still marked done so the dialog is not offered again; the force flag is
        // the only way past this return.
        if (isShowingSwitchMenu() || size <= 1) {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.d(false, TAG, "sie lang List:" + size + ", DialogExecute:" + HTCIMMData.mLangSwitchDialogExecute);
            }

            HTCIMMData.mLangSwitchDialogExecute = true;
            sp.edit().putBoolean(res.getString(R.string.pref_ime_langswitch_first), true).apply();

            if (!HTCIMMData.sIsForceShow1stKBSelectionDialog) {
                return;
            }
        }

        // The list is changed in place; splitting the PinYin entry adds one row, so size must be
        // read again before the arrays are sized.
        if (checkPYAndReconstruceKB(list)) {
            size = list.size();
        }

        mSwitcherItems = new CharSequence[size];
        mSwitcherItemsChecked = new boolean[size];

        /*display name*/
        final String[] langForDisplay = new String[size];

        // Each entry is "name;flag" and flag "1" means checked; for example "Deutsch;1" gives the
        // row Deutsch, checked. An entry without ';' leaves its name null and its flag false.
        for (int i = 0; i < size; i++) {
            String str = list.get(i);
            String[] t = str.split(";");
            if (t.length >= 2) {
                mSwitcherItems[i] = t[0];
                langForDisplay[i] = t[0];// Language Name
                if (t[1].equals("1")) {
                    mSwitcherItemsChecked[i] = true;
                } else {
                    mSwitcherItemsChecked[i] = false;
                }
            }
        }

        // Cloned before any click so isCheckedChange can tell whether the user changed anything.
        mSwitcherItemsCheckedCopy = mSwitcherItemsChecked.clone();
        MAX_CHECKED_COUNT = res.getInteger(R.integer.pref_ime_switcher_sie_lang_max);

        // Only the displayed label is rewritten: any name containing "English" becomes plain
        // "English", or a fixed string when the feature flag is set and the locale language is zh.
        // mSwitcherItems keeps the original text, which storeSettings matches against.
        for (int i = 0; i < size; i++) {
            if (langForDisplay[i].contains("English")) {
                if (HTCIMMData.sFeature_CMCC_Request && HTCIMMData.mLocaleLanguageNow.equals("zh")) {
                    langForDisplay[i] = "\u82f1\u6587";
                }
                else {
                    langForDisplay[i] = "English";
                }
            }
        }

        // Forced-display path for an empty list: shows a single checked English row and a debug
        // toast.
        if (HTCIMMData.sIsForceShow1stKBSelectionDialog && size == 0) {
            mSwitcherItems = new CharSequence[1];
            mSwitcherItemsChecked = new boolean[1];
            mSwitcherItems[0] = "English";
            mSwitcherItemsChecked[0] = true;
            Toast.makeText(mHTCIMEService, "This dialog is for debug only.", Toast.LENGTH_SHORT).show();
        }

        // In content-sensitive mode the current keyboard is read at the content-sensitive
        // position, otherwise at the normal switch position.
        if (mSwitcher.getCSSStatus() != CS_State.CS_OFF)
            mSP = mSwitcher.getSwitchSIPList().get(mSwitcher.getCSPosition());
        else
            mSP = mSwitcher.getSwitchSIPList().get(mSwitcher.getSwitchPosition());

        // The adapter gets the same flag array the listener writes, not a copy.
        mWrappedLangAdapter = new SwitchMenuAdapter(langForDisplay, mSwitcherItemsChecked);

        createSwitchMenuListView();
        mSwitchMenuListView.setAdapter(mWrappedLangAdapter);

        mSwitchMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // In multiple-choice mode the ListView has already toggled the row before this
                    // callback runs, so its state is mirrored into the flag array.
                    boolean isItemChecked = mSwitchMenuListView.isItemChecked(position);
                    mSwitcherItemsChecked[position] = isItemChecked;
                    int checkedItemCount = getEnabledItemCount();

                    // Undo a check that goes past the limit; with a maximum of 7, checking an
                    // eighth row unchecks it again and returns before the OK button or mIsModified
                    // change.
                    if (isItemChecked && checkedItemCount > MAX_CHECKED_COUNT) {
                        mSwitchMenuListView.setItemChecked(position, false);
                        mSwitcherItemsChecked[position] = false;
                        return;
                    }

                    /*only one PinYin keyboard type may be checked at a time*/
                    if (hasPY()) {
                        // The two PinYin rows are adjacent, QWERTY at mPYPosition and phone at
                        // mPYPosition + 1; checking one clears the other, so at most one layout is
                        // saved.
                        if ((position == getPYPositionQWERTY()) && (mSwitcherItemsChecked[position] == true)) {
                            mSwitchMenuListView.setItemChecked(getPYPositionPhone(), false);
                            mSwitcherItemsChecked[getPYPositionPhone()] = false;
                        } else if ((position == getPYPositionPhone()) && (mSwitcherItemsChecked[position] == true)) {
                            mSwitchMenuListView.setItemChecked(getPYPositionQWERTY(), false);
                            mSwitcherItemsChecked[getPYPositionQWERTY()] = false;
                        }
                    }

                    // With nothing checked the OK button is disabled, so an empty selection cannot
                    // be confirmed from here.
                    if (checkedItemCount == 0) {
                        mSwitcherMenu.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                    else {
                        mSwitcherMenu.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }

                    mIsModified = true;
                } catch (Exception e) {
                    Log.w(TAG, "Exception in onItemClick():", e);
                }
                // Redraw every row so getView recomputes which rows are enabled once the count
                // reaches or leaves the maximum.
                mWrappedLangAdapter.notifyDataSetChanged();
                mSwitchMenuListView.invalidateViews();
            }
        });

        // Negative button hides the keyboard view and opens the switch-list settings screen as a
        // new task, flagged as coming from this menu.
        HtcAlertDialogBuilderWrapper builder = new HtcAlertDialogBuilderWrapper(mHTCIMEService, true)
              .setNegativeButton(R.string.dlg_switch_scroll_UPPER_BUTTON, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which)
                  {
                      mHTCIMEService.mHTCIMMView.hideIMMView();
                      Intent startSetting = new Intent();
                      startSetting.setClassName(HTCIMMData.HTC_IME_PACKAGENAME,
                              "com.htc.sense.ime.settings.KeyboardSettingsODSwitchList");
                      startSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      startSetting.putExtra("fromMenu", true);
                      mHTCIMEService.startActivity(startSetting);
                  }
              }).setPositiveButton(R.string.dlg_switch_cap_button, new DialogInterface.OnClickListener() {
                // The dialog is dismissed first, then the selection is stored and config reloaded,
                // so the panel is rebuilt from the new preferences.
                public void onClick(DialogInterface dialog, int which) {
                      hideSwitchMenuInner();
                      boolean bChange = storeSettings();
                      new ConfigData().loadConfigFromSettings(mHTCIMEService);
                      // Outside content-sensitive mode the panel is reset only when storeSettings
                      // reports that the current keyboard was dropped, after switching to
                      // mDisplayCand; input restarts in every case.
                      if (mSwitcher.getCSSStatus() == CS_State.CS_OFF) {
                          mSwitcher.updateCircle();
                          if (bChange) {
                              if (mDisplayCand != null) {
                                  mSwitcher.switchSIP(mDisplayCand);
                              }
                              int mySIPID = mHTCIMEService.getSIPID(HTCIMMData.mOrientation,
                                      HTCIMMData.mInputMethodType);
                              mHTCIMEService.setSIP(mySIPID, false);
                          }
                          HTCIMMData.mCurrSIP.startInput();
                      } else {
                          mSwitcher.updateCircle();
                          // In content-sensitive mode any change of checked rows also reloads the
                          // panel, not only losing the current keyboard.
                          if (bChange || isCheckedChange()) {
                              int mySIPID = mHTCIMEService.getSIPID(HTCIMMData.mOrientation,
                                      HTCIMMData.mInputMethodType);
                              mHTCIMEService.setSIP(mySIPID, false);
                          }
                          HTCIMMData.mCurrSIP.startInput();
                      }
                      WordBankUtil.checkIfNeedToShowNotification(mHTCIMEService);
                  }
              }).setTitle(mHTCIMEService.getResources().getString(R.string.title_switcher_select_language)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                  public void onCancel(DialogInterface dialog)
                  {
                      hideSwitchMenuInner();
                  }
              }).setView(mSwitchMenuListView);
        mSwitcherMenu = new HtcAlertDialogWrapper(builder.create());
        mSwitcherMenu.setAsTopLevel(mHTCIMEService.mHTCIMMView);
        mSwitcherMenu.show();

        if (IMELog.isLoggable(Log.INFO)) {
            IMELog.i(false, TAG, "Show first KB selection dialog, force=" + HTCIMMData.sIsForceShow1stKBSelectionDialog
                    + ", kb_count=" + list.size());
        }

        // Showing the dialog itself records the first-time flag and sets MODIFIED to 1.
        sp.edit().putBoolean(res.getString(R.string.pref_ime_langswitch_first), true)
                .putInt("MODIFIED", 1).apply();

        HTCIMMData.mLangSwitchDialogExecute = true;
    }

    /**
     * Adapter over the display labels; it reads the shared flag array and pushes each row's flag
     * back into the ListView's check state on every bind.
     */
    class SwitchMenuAdapter extends BaseAdapter implements ListAdapter {
        private CharSequence[] mItems;
        private boolean[] mItemsChecked;

        public SwitchMenuAdapter(CharSequence[] items, boolean[] itemsChecked) {
            mItems = items;
            mItemsChecked = itemsChecked;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the label hash, and hasStableIds reports them as stable.
            return mItems[position].hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = NonAndroidSDK.prepareAppThemeLayoutInflater(mHTCIMEService);
                view = inflater.inflate(R.layout.mw2_mw_ime_item, parent, false);
            }

            View titleView = view.findViewById(android.R.id.text1);
            if (titleView != null) {
                IMEViewWrapper.setText(titleView, mItems[position]);
            }

            // PinYin rows: at or above the maximum only an already checked row stays enabled, so
            // an unchecked layout cannot be added; below it isItemEnabled decides.
            if ((hasPY() &&
               ((position == getPYPositionQWERTY() || (position == getPYPositionPhone())))))
            {
                if (getEnabledItemCount() >= MAX_CHECKED_COUNT) {
                    view.setEnabled(mItemsChecked[position]);
                    mSwitchMenuListView.setItemChecked(position, mItemsChecked[position]);
                }
                else {
                    view.setEnabled(isItemEnabled(mItems, mItemsChecked, position));
                    mSwitchMenuListView.setItemChecked(position, mItemsChecked[position]);
                }
            }
            else {
                // Other rows use isItemEnabled, and setItemChecked keeps the ListView's checks in
                // line with the array after recycling.
                view.setEnabled(isItemEnabled(mItems, mItemsChecked, position));
                mSwitchMenuListView.setItemChecked(position, mItemsChecked[position]);
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return mItems.length == 0;
        }
    }

    /**
     * Inflated without a parent; multiple-choice mode is what makes the ListView toggle rows
     * before onItemClick runs.
     */
    private void createSwitchMenuListView() {
        LayoutInflater inflater = NonAndroidSDK.prepareAppThemeLayoutInflater(mHTCIMEService);
        mSwitchMenuListView = (ListView) inflater.inflate(R.layout.mw2_mw_switcher_menu, null);
        mSwitchMenuListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mSwitchMenuListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * Safe to call repeatedly; the field is cleared so isShowingSwitchMenu returns false
     * afterwards.
     */
    final void hideSwitchMenuInner() {
        if (mSwitcherMenu != null) {
            mSwitcherMenu.dismiss();
            mSwitcherMenu = null;
        }
    }

    /**
     * Needs showSwitchMenu to have run so the snapshot exists; returns true at the first index
     * whose flag differs.
     */
    final boolean isCheckedChange() {
        boolean changed = false;
        for (int i = 0, n = mSwitcherItemsCheckedCopy.length; i < n; i++) {
            if (mSwitcherItemsCheckedCopy[i] != mSwitcherItemsChecked[i]) {
                changed = true;
                break;
            }
        }

        return changed;
    }

    /**
     * Stores the checked keyboards; returns true when the current keyboard is no longer among them.
     */
    final boolean storeSettings() {
        Context context = mHTCIMEService;
        final SharedPreferences sharePrefsReadAhead = SIPUtils.getDefaultSharedPreferences(context);
        Resources res = context.getResources();

        // Without preferences or resources nothing is written and false is returned.
        if (sharePrefsReadAhead == null || res == null) {
            return false;
        }

        final String[] langTable = res.getStringArray(R.array.sip_language_name_array);
        long iLatin = 0;
        long iOtherLang = 0;
        int iSIP = 0;
        String langname = null;
        boolean result = false;
        // Starts true and is cleared only when a checked row matches the keyboard held in mSP.
        boolean switch_lang_changed = true;

        // When no row was clicked nothing is stored and false is returned.
        if (mIsModified) {
            mDisplayCand = null;
            SIPSwitcherMapInfo sipsm = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
            // Each checked row is looked up in group 0, then group 1, then group 2, stopping at
            // the first name that matches.
            for (int i = 0; i < mSwitcherItemsChecked.length; i++) {
                if (mSwitcherItemsChecked[i]) {
                    boolean isFound = false;
                    for (SIPSwitcherMapInfo.LanguageMapInfo lmi : sipsm
                            .getLanguageMapInfo(0)) {
                        String tmpltname = lmi.getSettingDisplay();
                        if (mSwitcherItems[i].equals(tmpltname)) {
                            if (langname == null) {
                                langname = tmpltname;
                            }
                            // Group 0 sets bit IMMID in iLatin; for IMMID 3 that adds 8. It counts
                            // as the current keyboard only when mSP has sip 0 and the same lang.
                            iLatin = iLatin + (1L << lmi.getIMMID());
                            isFound = true;

                            if ((mSP.getsip() == 0)
                                    && (mSP.getlang() == lmi.getIMMID())) {
                                switch_lang_changed = false;
                                mDisplayCand = tmpltname;
                            }

                            break;
                        }
                    }

                    if (!isFound) {
                        for (SIPSwitcherMapInfo.LanguageMapInfo lmi : sipsm
                                .getLanguageMapInfo(1)) {

                            // Group 1 names come from the language name array, which is indexed
                            // from IMMID - 1.
                            String tmpltname = langTable[lmi.getIMMID() - 1];
                            boolean checkSIP4PY = false;
                            if (hasPY() &&
                               ((i == getPYPositionQWERTY()) || (i == getPYPositionPhone())))
                            {
                                // A PinYin row's text is the base name plus a layout suffix, so it
                                // is matched with contains rather than equals.
                                isFound = mSwitcherItems[i].toString().contains(tmpltname);
                                if (isFound) {
                                    if (IMELog.isLoggable(Log.DEBUG)) {
                                        IMELog.i(false, TAG, "cid: " + lmi.getCID());
                                    }
                                    // checkSIP4PY is set when the checked PinYin row is not the
                                    // saved default layout, so a match on the current sip still
                                    // counts as a change and forces the panel to reload with the
                                    // other layout.
                                    if ((i == getPYPositionQWERTY() && isDefaultPYKBTypePhone()) ||
                                       (i == getPYPositionPhone() && !isDefaultPYKBTypePhone()))
                                    {
                                        checkSIP4PY = true;
                                    }
                                    if (IMELog.isLoggable(Log.DEBUG)) {
                                        IMELog.i(false, TAG, "i: " + i + " isDefaultPYKBTypePhone() : " + isDefaultPYKBTypePhone() + "set_sip: " + checkSIP4PY);
                                    }
                                    // Offset 0 of mPinYinValues is the QWERTY row's value and
                                    // offset 1 the phone row's; it is saved for this entry's CID.
                                    savePYKBType(context, lmi.getCID(), mPinYinValues[i - getPYPositionQWERTY()]);
                                }
                            }
                            else {
                                isFound = mSwitcherItems[i].equals(tmpltname);
                            }

                            if (isFound) {
                                if (langname == null) {
                                    langname = tmpltname;
                                }
                                // Group 1 entries set bit IMMID directly in iSIP; a match counts
                                // as current when mSP's sip equals that IMMID.
                                iSIP = iSIP + (1 << lmi.getIMMID());
                                if (mSP.getsip() == lmi.getIMMID()) {
                                    if (!checkSIP4PY) {
                                        switch_lang_changed = false;
                                    }
                                    mDisplayCand = tmpltname;
                                }
                                isFound = true;
                                break;
                            }
                        }
                    }

                    if (!isFound) {
                        for (SIPSwitcherMapInfo.LanguageMapInfo lmi : sipsm
                                .getLanguageMapInfo(2)) {
                            String tmpltname = lmi.getSettingDisplay();
                            if (mSwitcherItems[i].equals(tmpltname)) {
                                if (langname == null) {
                                    langname = tmpltname;
                                }
                                // Group 2 sets bits in iOtherLang; it counts as current only when
                                // mSP has sip 6 and the same lang.
                                iOtherLang = iOtherLang + (1L << lmi.getIMMID());
                                isFound = true;

                                if ((mSP.getsip() == 6)
                                        && (mSP.getlang() == lmi.getIMMID())) {
                                    switch_lang_changed = false;
                                    mDisplayCand = tmpltname;
                                }

                                break;
                            }
                        }
                    }
                }
            }

            // Bit 0 of iSIP marks that any group 0 language is on, and 0x40, bit 6, marks group 2,
            // matching the sip values 0 and 6 tested above.
            if (iLatin != 0) {
                iSIP = iSIP | 0x1;
            }
            if (iOtherLang != 0) {
                iSIP = iSIP | 0x40;
            }

            // When nothing matched, IMMID 0 of group 0 and its sip bit are turned on, so the
            // stored masks are never all zero.
            if (iLatin == 0 && iSIP == 0) {
                iLatin = iLatin | (1 << 0);
                iSIP = iSIP | 0x1;
            }

            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.d(false, TAG, "latin_langs - " + iLatin + ", sip_switch - " + Integer.toHexString(iSIP));
            }

            // Commit to preferences
            SPUtils.spPut(sharePrefsReadAhead, res, R.string.key_sip_switch, iSIP);
            SPUtils.spPut(sharePrefsReadAhead, res, R.string.key_latin_lang_switch, iLatin);
            SPUtils.spPut(sharePrefsReadAhead, res, R.string.key_other_lang_switch, iOtherLang);
            // MODIFIED is only raised to 1, never lowered.
            int modfied_status = sharePrefsReadAhead.getInt("MODIFIED", 0);
            if (modfied_status < 1) {
                sharePrefsReadAhead.edit().putInt("MODIFIED", 1).apply();
            }

            SwitcherUtils.listItemCheck(mHTCIMEService);

            // When the current keyboard was not kept, the first matched name in row order becomes
            // the switch target.
            if (mDisplayCand == null) {
                mDisplayCand = langname;
            }

            result = switch_lang_changed;
        }

        return result;
    }

    /**
     * At or above the maximum only checked rows are enabled; below it every row is. The items
     * parameter is not read.
     */
    final boolean isItemEnabled(CharSequence[] items, boolean[] itemsChecked, int position) {
        int checkedItemCount = getEnabledItemCount();
        if (checkedItemCount >= MAX_CHECKED_COUNT) {
            return itemsChecked[position];
        }
        else {
            return true;
        }
    }

    /**
     * Counts true flags in the shared array, including changes made earlier in the same click.
     */
    final int getEnabledItemCount() {
        boolean[] itemsChecked = mSwitcherItemsChecked;
        int checkedItemCount = 0;

        for (boolean flag : itemsChecked) {
            if (flag) {
                checkedItemCount++;
            }
        }
        return checkedItemCount;
    }
    /**
     * Resets mPYPosition so an index from a previous showing is not reused before
     * checkPYAndReconstruceKB runs.
     */
    private void initPYInfo() {
        Context context = mHTCIMEService;
        mPinYinValues = context.getResources().getStringArray(R.array.settings_full_kb_selection_values);
        mPinYinEntries = context.getResources().getStringArray(R.array.settings_full_kb_selection_entries);
        mPYPosition = -1;
    }

    /**
     * Returns the display name of the first group 1 entry whose CID is "PinYin", ignoring case, or
     * null when there is none.
     */
    private String getPinYinDisplay() {
        String py_string = null;
        Context context = mHTCIMEService;
        Resources res = context.getResources();
        SIPSwitcherMapInfo sipsm = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);

        for (SIPSwitcherMapInfo.LanguageMapInfo lmi : sipsm.getLanguageMapInfo(1)) {
            String cid = lmi.getCID();
            if ("PinYin".equalsIgnoreCase(cid)) {
                String[] langTable = res.getStringArray(R.array.sip_language_name_array);
                py_string = langTable[lmi.getIMMID() - 1];
                break;
            }
        }
        return py_string;
    }

    /**
     * Replaces the first entry containing the PinYin name with two rows named with
     * mPinYinEntries[0] and [1]; the original flag goes only to the default layout's row. For
     * "X;1" with phone as default it gives "X e0;0" then "X e1;1", and returns true because the
     * list grew.
     */
    private boolean checkPYAndReconstruceKB(List<String> list) {
        initPYInfo();
        int kb_size = list.size();

        String py_string = getPinYinDisplay();

        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(false, TAG, "py_string: " + py_string + " kb_size: " + kb_size );
        }

        if (py_string == null) {
            return false;
        }

        for (int i = 0; i < kb_size; i++)
        {
            if (list.get(i).contains(py_string)) {
                boolean usePhone = isDefaultPYKBTypePhone();
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(false, TAG, "py string hit, PYPosition: " + mPYPosition);
                }
                /*assign mPYPosition*/
                mPYPosition = i;
                String py_item = list.get(i);
                String[] t = py_item.split(";");
                String [] isSelected = {t[1], t[1]};
                if (usePhone) {
                    isSelected[0] = "0";
                } else {
                    isSelected[1] = "0";
                }
                list.set(i, t[0] + " " + mPinYinEntries[0] + ";" + isSelected[0]);
                // Inserted just after the QWERTY row, and the method returns at once, so only one
                // PinYin entry is ever split.
                list.add(++i, t[0] + " " + mPinYinEntries[1] + ";" + isSelected[1]);
                return true;
            }
        }
        return false;
    }

    /**
     * A stored full-language selection decides by whether it contains "PinYin-phone"; without one,
     * the PinYin preference value is compared with the phone keyboard constant.
     */
    private boolean isDefaultPYKBTypePhone() {
        final SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mHTCIMEService);
        Resources res = mHTCIMEService.getResources();
        StringBuilder builder = new StringBuilder();
        builder.append("PinYin").append("-").append("phone");
        String pref_sip = sp.getString(res.getString(R.string.key_full_lang_selection), null);
        if (pref_sip == null) {
            return (IMECheckboxPreferencePinYin.getPYSharedPreferenceValue(mHTCIMEService, 4, 0) == IMECheckboxPreferencePinYin.PHONE_KEYBOARD);
        }
        else {
            return (pref_sip.contains(builder));
        }
    }

    final boolean hasPY() {
        return (mPYPosition != -1);
    }

    /**
     * Valid only when hasPY is true.
     */
    final int getPYPositionQWERTY() {
        return mPYPosition;
    }

    /**
     * Always one past the QWERTY row, matching the insertion order in checkPYAndReconstruceKB.
     */
    final int getPYPositionPhone() {
        return (mPYPosition + 1);
    }

    private void savePYKBType(Context context, String cid, String type) {
        IMECheckboxPreference.saveKeyboardPreference(context, cid, type);
    }
}
