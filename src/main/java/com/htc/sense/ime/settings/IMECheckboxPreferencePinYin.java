/*
 * Shows one PinYin keyboard layout, either full or phone, as a checkbox row whose stored key is
 * the base key plus the layout index. Its summary and saved value come from two parallel string
 * arrays, both indexed by that layout number. A click on an enabled row toggles it through
 * simulateCheckedBehavior. When the row ends up checked, the layout's value string is saved under
 * the base key. The static helper reads the current default keyboard type, and checkIfSettingExist
 * scans a stored list of key-value pairs for this row's pair.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.SIPSwitcher;
import com.htc.sense.ime.util.SIPUtils;

public class IMECheckboxPreferencePinYin extends IMECheckboxPreference {
    /**
     * These two numbers also serve as indexes into the entry and value arrays loaded in the
     * constructor.
     */
    public static int FULL_KEYBOARD = 0;
    public static int PHONE_KEYBOARD = 1;

    private String mOriKey;
    private int mKeyboardType;
    private String[] mPinYinEntries;
    private String[] mPinYinValues;
    public IMECheckboxPreferencePinYin(Context context) {
        super(context);
    }
    public IMECheckboxPreferencePinYin(Context context, String key, String title, int index, int inputTypeId, int keyboardType) {
        this(context);
        mOriKey = key;
        mKeyboardType = keyboardType;
        // Appending the layout number gives each layout its own stored checked state. For example,
        // a base key K yields K0 for the full layout and K1 for the phone layout.
        setKey(mOriKey + mKeyboardType);
        setTitle(title);

        mPinYinEntries = context.getResources().getStringArray(R.array.keyboard_types_entry_half);
        mPinYinValues = context.getResources().getStringArray(R.array.keyboard_types_values_half);
        // keyboardType indexes the arrays directly, so it must be lower than their length.
        setSummary(mPinYinEntries[mKeyboardType]);
    }

    @Override
    public View getView(View convertView, final ViewGroup parent) {
        convertView = super.getView(convertView, parent);

        LinearLayout widgetframe = (LinearLayout) convertView.findViewById(R.id.prefs_widget_frame);
        ImageView imgView = (ImageView) widgetframe.findViewById(R.id.settings_img);
        // INVISIBLE keeps the image's space in the row, so rows with and without it stay aligned.
        if (null != imgView) {
            imgView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    protected void simulateCheckedBehavior() {
        super.simulateCheckedBehavior();
        // Only a row that ends up checked writes its value, so unchecking leaves the previously
        // saved layout in place.
        if (isChecked()) {
            saveKeyboardPreference(getContext(), mOriKey, mPinYinValues[mKeyboardType]);
        }
    }

    @Override
    public boolean onGenericPreferenceClick(NonAndroidSDK.GenericPreferenceWrapper pref) {
        // The click is reported as handled even when the row is disabled and nothing toggles.
        if (isEnabled()) {
            simulateCheckedBehavior();
        }
        return true;
    }

    /**
     * Any stored type other than "phone" (case-insensitive), including null, maps to
     * FULL_KEYBOARD.
     */
    public static int getPYSharedPreferenceValue(Context context, int inputTypeId, int index) {
        int pyValue = FULL_KEYBOARD;
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
        Resources res = context.getResources();

        String pyPreferenceValue = SIPSwitcher.getDefaultKeyboardType(sp, res, inputTypeId, index);
        if (null != pyPreferenceValue && pyPreferenceValue.equalsIgnoreCase("phone")) {
            pyValue = PHONE_KEYBOARD;
        }
        return pyValue;
    }

    public boolean checkIfSettingExist() {
        boolean exist = false;
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(getContext());
        String keyboardTypePreferences = sp.getString(getContext().getResources().getString(R.string.keyboard_types_languages),"");
        // The stored list has the form "A-B;C-D". With mOriKey C and this layout's value D, the
        // second pair matches and the method returns true. An empty string splits into one empty
        // entry with no "-", so the method returns false.
        String[] pref = keyboardTypePreferences.split(";");
        for(int i = 0; i < pref.length; i++) {
            String[] type = pref[i].split("-");
            if(type.length > 1 && type[0].equalsIgnoreCase(mOriKey) && type[1].equalsIgnoreCase(mPinYinValues[mKeyboardType])) {
                exist = true;
                break;
            }
        }
        return exist;
    }
}
