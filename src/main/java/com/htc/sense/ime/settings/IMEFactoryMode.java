/*
 * Loads the factory-mode preference screen only when the starting intent carries CATEGORY_TEST;
 * any other start shows a toast and no preferences. Every preference click sets modified level 1
 * and returns false, so default click handling still runs.
 */
package com.htc.sense.ime.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;

public class IMEFactoryMode extends IMEGenericPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent.hasCategory(Intent.CATEGORY_TEST)) {
            addPreferencesFromResource(R.xml.ime_factory_mode);
        } else {
            Toast.makeText(this, "Invalid start!!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onGenericPreferenceTreeClick(NonAndroidSDK.GenericPreferenceWrapper container) {
        setModifiedLevel(1);
        return false;
    }
}
