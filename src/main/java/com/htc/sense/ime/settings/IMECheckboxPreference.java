/*
 * Shows one language row with two click paths: a click on the touch area toggles the checkbox,
 * while a click on the row toggles it for support type 2 and otherwise opens a single-choice
 * dialog of keyboard types. The constructor gets the support type from SIPSwitcher, looks up the
 * stored type for this key and sets the summary and mPostion to the match. getView binds the
 * checkbox and sizes the touch area. A dialog choice is written back through
 * saveKeyboardPreference, which is static so callers can save a type for any key, and each toggle
 * is reported to the listener set with setCheckboxClickListener.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.NonAndroidSDK.GenericPreferenceWrapper;
import com.htc.sense.ime.NonAndroidSDK.HtcAlertDialogBuilderWrapper;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.SIPSwitcher;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

/**
 * Language preference item with a checkbox and, where supported, a keyboard type choice.
 * Keyboard types are stored in one shared preference string as key-value pairs
 * separated by KB_TYPE_SEPERATOR_1, e.g. "key1-type1;key2-type2;".
 */
public class IMECheckboxPreference extends GenericPreference implements GenericPreference.OnGenericPreferenceClickListener
{
    final static String TAG = "IMECheckboxPreference";
    /**
     * Separates pairs in the stored string, while KB_TYPE_SEPERATOR_2 separates a key from its
     * type, so neither a key nor a type may contain either character.
     */
    public static final String KB_TYPE_SEPERATOR_1 = ";";
    public static final String KB_TYPE_SEPERATOR_2 = "-";

    private Checkable mCB;
    private boolean mChecked;
    /**
     * Support type from SIPSwitcher: 0 uses the general keyboard type arrays, 1 the Chinese ones,
     * and 2 offers no type choice, so a row click toggles the checkbox.
     */
    private int mSupportKeyboardType;
    private String   mCurrentValue = null;
    private String[] mEntries;
    private String[] mValues;
    static final int mKeyID = R.string.pref_keyboard_type_setting_key;
    /**
     * Index into mEntries and mValues of the current type and the item checked when the dialog
     * opens; stays 0 when no stored value matches.
     */
    int mPostion;
    /**
     * Row height read from a platform property in the constructor; getView applies it to the touch
     * area.
     */
    private int mListItemHeight;

    private onIMECheckboxClickListener mCheckboxClickListener;
    public interface onIMECheckboxClickListener {
        public void onIMECheckboxClick(IMECheckboxPreference preference);
    }

    public IMECheckboxPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_widget_delete);
        mListItemHeight = (Integer) NonAndroidSDK.HtcAdded.getProperty(context, "HtcListItemHeight");
        // Row clicks come back to onGenericPreferenceClick on this same object.
        setOnGenericPreferenceClickListener(this);
    }
    
    public IMECheckboxPreference(Context context, String key, String summary, int langType, int langSubtype) {
        this(context);        
        setKey(key);
        setTitle(summary);        
        mSupportKeyboardType = SIPSwitcher.getLanguageSupportKeyboardType(langType, langSubtype);

        // type 2 needs no keyboard type selection
        if (mSupportKeyboardType != 2) {
            // Falls back to SIPSwitcher's default type when the key has no stored pair; the else
            // branch below handles a null result.
            mCurrentValue = getKeyboardPreference(key, langType, langSubtype);
            if (IMELog.isLoggable(3))
                IMELog.d(false, TAG, "key: "+key+" mCurrentValue: "+mCurrentValue);
            mEntries = getKeyboardTypeArray();
            mValues = getKeyboardTypeKeyArray();
            if (mCurrentValue != null) {
                int index = 0;
                // Case-insensitive match; when nothing matches, the summary is left unset and
                // mPostion stays 0.
                for (String s : mValues) {
                    if (s.equalsIgnoreCase(mCurrentValue)) {
                        setSummary(mEntries[index]);
                        mPostion = index;
                        break;
                    }
                    index++;
                }
            } else {
                // With no stored or default type, the first entry is shown.
                setSummary(mEntries[0]);
                mPostion = 0;
            }
        }
    }
    
    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = super.getView(convertView, parent);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.prefs_item_touch);
            // Clicks on the touch area always toggle the checkbox, apart from the row clicks
            // handled by onGenericPreferenceClick.
            layout.setOnClickListener(mListener);
        mCB = (Checkable) view.findViewById(R.id.checkbox);
        if (mCB != null) {
            mCB.setChecked(mChecked);
        }
        
        // Goes up two levels from the touch area, stopping if either parent is not a View, and
        // sets the right padding of the grandparent to 0 while keeping its other paddings.
        ViewParent parParent = layout.getParent();
        if (parParent instanceof View) {
            View parParentView = (View) parParent;
            parParent = parParentView.getParent();
            if (parParent instanceof View) {
                parParentView = (View) parParent;
                parParentView.setPadding(parParentView.getPaddingLeft(), parParentView
                        .getPaddingTop(), 0, parParentView.getPaddingBottom());
            }
        }
        // The return value is unused; the width below is read from HTCIMMData.mDisplayWidth.
        SIPUtils.getDisplaySize(getContext());
        android.view.ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The touch area is 14.7% of the display width, for example 1080 px gives (int) 158.76 =
        // 158 px.
        params.width = (int) (HTCIMMData.mDisplayWidth * 0.147f);
        params.height = mListItemHeight;      
        // Type 2 has no keyboard type to pick, so the title image is hidden; INVISIBLE keeps the
        // space it takes.
        if (mSupportKeyboardType == 2) {
            ImageView image = (ImageView) layout.findViewById(R.id.prefs_ime_title_Image);
            if(image != null) {
                image.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
    

    /**
     * Keeps the state even before any view exists; getView applies it to the checkbox when the row
     * is bound.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        if (mCB != null) {
            mCB.setChecked(mChecked);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            simulateCheckedBehavior();
        }
    };

    /**
     * Needs getView to have bound mCB first; the checkbox is toggled, its state is read back into
     * mChecked and then the listener is told.
     */
    protected void simulateCheckedBehavior() {
        // emulate listview onItemClick
        mCB.toggle();
        setChecked(mCB.isChecked());
        if (IMELog.isLoggable(3))
          IMELog.d(false, TAG, "simulateCheckedBehavior mChecked: " + mChecked);
        if (mCheckboxClickListener != null) {
            mCheckboxClickListener.onIMECheckboxClick(this);
        }
    }
    
    public void setCheckboxClickListener(onIMECheckboxClickListener listener) {
        mCheckboxClickListener = listener;
    }

    /**
     * Gets the keyboard type preference by the supplied key from the shared
     * preference
     */
    private String getKeyboardPreference(String key, int langType, int langSubtype) {
        // Returns the type of the first pair whose key matches case-insensitively, for example key
        // "en" in "en-qwerty;fr-azerty;" gives "qwerty"; an empty stored string splits into one
        // empty item, which doesn't match a non-empty key.
        String s_keyboard_type = null;
        SharedPreferences IMEprefs = SIPUtils.getDefaultSharedPreferences(getContext());
        String keyboardTypes = IMEprefs.getString(getContext().getResources().getString(mKeyID), "");
        // splits the string by the separator
        String[] multiCSYs = keyboardTypes.split(KB_TYPE_SEPERATOR_1);
        for (String MCSY : multiCSYs) {
            String[] item = MCSY.split(KB_TYPE_SEPERATOR_2);
            if (item[0].equalsIgnoreCase(key)) {
                s_keyboard_type = item[1];
                break;
            }
        }

        // No stored pair: use SIPSwitcher's default for this language.
        if (s_keyboard_type == null) {
            s_keyboard_type = SIPSwitcher.getDefaultKeyboardType(IMEprefs, getContext().getResources(), langType, langSubtype);
        }

        return s_keyboard_type;
    };

    /** Saves the keyboard type preference by the supplied key to the shared preference */
    public static void saveKeyboardPreference(Context context, String key, String value) {
        // Replaces the first pair whose key matches case-insensitively, or appends a new pair when
        // none does.
        boolean find_key = false;
        SharedPreferences IMEprefs = SIPUtils.getDefaultSharedPreferences(context);
        String tmp = IMEprefs.getString(context.getResources().getString(mKeyID), "");
        String[] items = tmp.split(KB_TYPE_SEPERATOR_1);

        for (int i = 0; i < items.length; i++) {
            String[] item = items[i].split(KB_TYPE_SEPERATOR_2);
            if (item[0].equalsIgnoreCase(key)) {
                items[i] = key + KB_TYPE_SEPERATOR_2 + value;
                find_key = true;
                break;
            }
        }

        StringBuilder sb;

        // Appending relies on the stored string ending with ";", which every write here keeps; for
        // example "" with key "en" and value "qwerty" becomes "en-qwerty;".
        if (!find_key) {
            tmp = tmp + key + KB_TYPE_SEPERATOR_2 + value + KB_TYPE_SEPERATOR_1;
        } else {
            // Rebuilding joins every item with a trailing ";"; the replaced pair takes the casing
            // of the key passed in.
            sb = new StringBuilder();
            for (String item : items)  sb.append(item).append(KB_TYPE_SEPERATOR_1);
            tmp = sb.toString();
        }

        if (IMELog.isLoggable(3))
          IMELog.d(false, TAG, "saveKeyboardPreference s_tmp: " + tmp);

        // apply updates the in-memory preferences at once and writes to disk in the background.
        IMEprefs.edit().putString(context.getResources().getString(mKeyID), tmp).apply();
    }

    /**
     * Display names for the dialog, which must line up index by index with
     * getKeyboardTypeKeyArray; both return null for support type 2 and any other value.
     */
    private String[] getKeyboardTypeArray() {
        if (mSupportKeyboardType == 0) {
            return getContext().getResources().getStringArray(R.array.keyboard_type_setting);
        } else if (mSupportKeyboardType == 1) {
            return getContext().getResources().getStringArray(R.array.chinese_keyboard_type_setting);
        } else {
            return null;
        }
    }

    private String[] getKeyboardTypeKeyArray() {
        if (mSupportKeyboardType == 0) {
            return getContext().getResources().getStringArray(R.array.keyboard_type_setting_key);
        } else if (mSupportKeyboardType == 1) {
            return getContext().getResources().getStringArray(R.array.chinese_keyboard_type_setting_key);
        } else {
            return null;
        }
    }

    private void showDialog() {
        // Final copies so the anonymous listener can capture them.
        final String[] mEntries = this.mEntries;
        final String[] mValues = this.mValues;
        HtcAlertDialogBuilderWrapper dialog = new HtcAlertDialogBuilderWrapper(getContext());

        dialog.setTitle(getContext().getResources().getString(R.string.pref_title_keyboard_type_settings));
        // mPostion marks the current type; picking an item updates it, the summary and the stored
        // string, then cancels the dialog.
        dialog.setSingleChoiceItems(mEntries, mPostion, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int position) {
                mPostion = position;
                String value = mValues[position].toString();
                setSummary(mEntries[position]);
                saveKeyboardPreference(getContext(), getKey(), value);
                di.cancel();
            }
        });

        dialog.create().show();
    }

    /**
     * Returns true for every click, so the click counts as handled even when the preference is
     * disabled.
     */
    public boolean onGenericPreferenceClick(GenericPreferenceWrapper preference) {
        if (isEnabled()) {
            if (mSupportKeyboardType == 2) {
                simulateCheckedBehavior();
            } else {
                showDialog();
            }
        }
        return true;
    }
}
