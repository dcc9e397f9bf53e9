package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.htc.sense.ime.packageloader.PackageUpdateReceiver;
import com.htc.sense.ime.util.BackupAgent;
import com.htc.sense.ime.util.IMEUtilIntentService;
import com.htc.sense.ime.util.SIPUtils;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The broadcast receivers, IMEUtilIntentService and the backup agent, as the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    /**
     * The main looper is run so the receivers have finished before the assertions.
     */
    private void broadcast(Intent intent) { app.sendBroadcast(intent); ShadowLooper.idleMainLooper(); }

    @Test
    public void receivers_service_and_backup_agent_do_their_work() throws Exception {
        // the phone's part: this keyboard, a system app granted what it asks for, enabled beside the
        // system's other keyboard, and running on a text field
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // FLAG_SYSTEM is added to this app's own package info.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // A second installed system keyboard, which the locale change below replaces as the
        // default.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.android.inputmethod.latin";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        Shadows.shadowOf(app.getPackageManager()).installPackage(other);
        // Both keyboards are enabled; the ids are separated by ":".
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_INPUT_METHODS,
                "com.android.inputmethod.latin/.LatinIME:com.htc.sense.ime/.HTCIMEService");
        // Starts the keyboard once. The driver itself is not needed afterwards.
        new ImeDriver();
        // Re-reads the preferences from storage, as they stand after the service started.
        SharedPreferences sp = SIPUtils.forceGetLatestSP(app);
        String vibration = app.getString(R.string.vibration_on_off_name);
        String langs = app.getString(R.string.keyboard_sipswitch_settings_eime_langs);

        // the vibration control turns the keys' vibration off where the keyboard reads it
        broadcast(new Intent("com.htc.sense.ime.VIBRATE_CONTROL").putExtra("VIBRATE_VALUE", "off"));
        assertFalse(sp.getBoolean(vibration, true));
        // The setting is also written to Settings.System as 0. The -1 default would show that it
        // was never written.
        assertEquals(0, Settings.System.getInt(cr, "htc.ime.isVibrateOn", -1));

        // a locale change while the other system keyboard is the default makes this one the default
        Settings.Secure.putString(cr, Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals("com.htc.sense.ime/.HTCIMEService", Settings.Secure.getString(cr, Settings.Secure.DEFAULT_INPUT_METHOD));

        // the first boot's customization starts IMEUtilIntentService, which also picks the spell checker
        Shadows.shadowOf(app).clearStartedServices();
        broadcast(new Intent("com.htc.intent.action.CUSTOMIZATION_CHANGE").putExtra("com.htc.COME_FROM_OOBE", true));
        Intent task = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(IMEUtilIntentService.class.getName(), task.getComponent().getClassName());
        // Started with no flags and start id 1.
        IMEUtilIntentService service = Robolectric.buildService(IMEUtilIntentService.class, task).create().startCommand(0, 1).get();
        // IntentService does its work on its own looper, which is run here before the setting is
        // read.
        Shadows.shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        assertEquals("com.htc.sense.ime/.spellcheck.HTCSpellCheckerService", Settings.Secure.getString(cr, "selected_spell_checker"));

        // the backup agent backs the settings up, and a restore brings them back
        BackupAgent agent = Robolectric.setupBackupAgent(BackupAgent.class);
        // The same file serves as old and new state. MODE_CREATE makes it on the first open.
        File state = new File(app.getFilesDir(), "backup-state");
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        agent.onBackup(ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE), out,
                ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE));
        // Both settings are changed after the backup. Only the restore can bring back "vibration
        // off" and the languages.
        sp.edit().putBoolean(vibration, true).putString(langs, "").commit();
        BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity e : Shadows.shadowOf(out).getEntities()) in.addEntity(e);
        // 50000 is passed as the app version code.
        agent.onRestore(in.build(), 50000, ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE));
        // Re-read so that the values come from the restore.
        sp = SIPUtils.forceGetLatestSP(app);
        assertFalse(sp.getBoolean(vibration, true));
        assertTrue(sp.getString(langs, ""), sp.getString(langs, "").contains("English"));

        // removing the English language pack drops English from the chosen languages (Robolectric
        // keeps no data scheme in manifest receivers' filters: the broadcast is handed over directly)
        String english = "com.htc.sense.ime.langpack.english";
        // The package is gone before the receiver runs, as after a real removal.
        Shadows.shadowOf(app.getPackageManager()).deletePackage(english);
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(app).getRegisteredReceivers())
            if (w.getBroadcastReceiver() instanceof PackageUpdateReceiver)
                w.getBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + english)));
        // Runs the work the receiver posted before the languages are read.
        ShadowLooper.idleMainLooper();
        assertFalse(sp.getString(langs, ""), SIPUtils.forceGetLatestSP(app).getString(langs, "").contains("English"));
    }
}
