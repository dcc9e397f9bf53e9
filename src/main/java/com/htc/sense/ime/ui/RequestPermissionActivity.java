/*
 * Asks the user for runtime permissions on behalf of the input method, since requesting them needs
 * an activity. The static checkers checkVoicePermission and checkContactPermission use
 * checkSelfPermission to find missing permissions and return true only when none are missing.
 * Otherwise they do one of two things. If a stored preference says the user chose not to be asked
 * again, they show a dialog that leads to the app settings. If not, they launch this activity with
 * the missing list and a request code. The activity requests those permissions, and
 * onRequestPermissionsResult records any 'don't ask again' choice in shared preferences before
 * finishing.
 */
package com.htc.sense.ime.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.htc.lib1.cc.theme.ThemeUtil;
import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK.HtcAlertDialogBuilderWrapper;
import com.htc.sense.ime.NonAndroidSDK.HtcAlertDialogWrapper;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionActivity extends Activity
{

    /**
     * Intent extras that onCreate reads: the permissions to request, and the request code that
     * selects the result branch.
     */
    private static final String ACTIVITY_EXTRA_REQUEST_CODE = "Extra_Permission_Request_Code";
    private static final String ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST = "Extra_Dangerous_Permission_List";
    /**
     * Used as the intent action rather than as a component name, so the activity is reached
     * through a matching intent filter.
     */
    private static final String ACTIVITY_NAME_REQUEST_PERMISSION = "com.htc.sense.ime.ui.RequestPermissionActivity";
    private static final String BAIDU_ENGINE_PACKAGE_NAME = "com.htc.android.voicedictation";
    /**
     * Action and package of a separate voice dictation package's own permission activity, launched
     * only when HTCIMMData.sFeature_CMCC_Request is set.
     */
    private static final String ACTIVITY_NAME_REQUEST_PERMISSION_FOR_BAIDU_VOICE_ENGINE = "com.htc.android.voicedictation.ui.RequestPermissionActivity";
    /**
     * Request codes travel through the intent and come back to onRequestPermissionsResult, where
     * they pick which preference to set.
     */
    private static final int PERMISSION_REQUEST_CODE_CONTACT = 1;
    private static final int PERMISSION_REQUEST_CODE_RECORD = 2;
    /**
     * Preference keys set to true once a denial is judged a 'don't ask again' choice; while a key
     * is true, the matching static checker shows the settings dialog instead of requesting.
     */
    private static final String PRFERENCE_PERMISSION_CONTACT = "permission_contact";
    private static final String PRFERENCE_PERMISSION_RECORD = "permission_record";
    private static final String TAG = "RequestPermissionActivity";

    private static final String[] DANGEROUS_PERMISSION_READ_CONTACTS = {Manifest.permission.READ_CONTACTS};
    private static final String[] DANGEROUS_PERMISSION_RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    /**
     * Permissions the external voice engine needs, checked against this package's own grants via
     * checkDangerousPermissionList.
     */
    private static final String[] DANGEROUS_PERMISSION_LIST_FOR_BAIDU_VOICE_ENGINE = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    private final boolean DEBUG = true;

    /**
     * Rationale flag of the first requested permission, sampled just before the request; it is
     * compared with the flag after the result to detect a 'don't ask again' denial.
     */
    private boolean mPreviousRationalStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ThemeUtil.applyTheme(this, 0);
        String[] dangerousList = getIntent().getStringArrayExtra(ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST);
        // Defaults to -1 when absent, which matches no case in onRequestPermissionsResult, so the
        // result is ignored and the activity just finishes.
        int requestCode = getIntent().getIntExtra(ACTIVITY_EXTRA_REQUEST_CODE, -1);
        // With nothing to request, the activity closes at once without prompting.
        if(dangerousList == null || dangerousList.length == 0)
        {
            IMELog.w(TAG, "no permission request info");
            finish();
        }
        else
        {
            // Rechecks the grants, since a permission may have been granted between the caller's
            // check and this launch; if all are granted now, the activity finishes without
            // prompting.
            String[] permissionsLost = getLostPermissions(this, dangerousList);
            if (permissionsLost != null && permissionsLost.length > 0) {
                // Android reports true here only after an earlier plain denial, and only the first
                // listed permission's history is used for the whole request.
                mPreviousRationalStatus = shouldShowRequestPermissionRationale(dangerousList[0]);
                requestPermissions(permissionsLost, requestCode);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_CONTACT: {
                for (int i = 0; i < permissions.length; i++) {
                    // A denial while the rationale flag goes from true to false means the user
                    // ticked 'don't ask again'. A first-ever denial starts with the flag false, so
                    // it is not recorded and the next check asks again.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && mPreviousRationalStatus && !shouldShowRequestPermissionRationale(permissions[i])) {
                        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
                        sp.edit().putBoolean(PRFERENCE_PERMISSION_CONTACT, true).apply();
                    }
                }
                break;
            }
            case PERMISSION_REQUEST_CODE_RECORD: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && mPreviousRationalStatus && !shouldShowRequestPermissionRationale(permissions[i])) {
                        IMELog.i(TAG, " never ask checked.");
                        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(this);
                        sp.edit().putBoolean(PRFERENCE_PERMISSION_RECORD, true).apply();
                    }
                }
                break;
            }
        }
        // Finishes for every request code, including -1 or unknown ones, so the prompt activity
        // never stays open after the result.
        finish();
    }

    /**
     * Same filter as checkDangerousPermissionList, but it uses this activity's own
     * checkSelfPermission; it returns an empty array, not null, when nothing is missing.
     */
    private String[] getLostPermissions(Context context, final String[] dangerousList) {
        List<String> permissionLost = new ArrayList<String>();
        for(int i = 0, permissionSize = dangerousList.length; i < permissionSize; i++) {
            int checkRet = checkSelfPermission(dangerousList[i]);
            IMELog.d(TAG, "getLostPermissions: dangerousList[i] = " + dangerousList[i] + ", checkRet = " + checkRet);
            if (checkRet != PackageManager.PERMISSION_GRANTED)
                permissionLost.add(dangerousList[i]);
        }
        return permissionLost.toArray(new String[permissionLost.size()]);
    }

    /**
     * Returns the grant state at call time only. When permissions are missing it returns false at
     * once while the dialog or request activity runs asynchronously, so the caller must check
     * again later.
     */
    public static boolean checkVoicePermission(HTCIMEService service) {
        String []permissions = checkDangerousPermissionList(service, DANGEROUS_PERMISSION_RECORD_AUDIO);
        boolean isGranted = permissions.length <= 0;
        if (!isGranted) {
            SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(service);
            boolean bNeverAskAgain = sp.getBoolean(PRFERENCE_PERMISSION_RECORD, false);
            if (bNeverAskAgain) {
                showPermissionDialog(service, R.string.permission_record);
            } else {
                Intent intent = new Intent(ACTIVITY_NAME_REQUEST_PERMISSION);
                intent.putExtra(ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST, permissions);
                intent.putExtra(ACTIVITY_EXTRA_REQUEST_CODE, PERMISSION_REQUEST_CODE_RECORD);
                // NEW_TASK is needed because a service, not an activity, starts this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
                // Besides the IME's own request, this also launches the external engine's
                // permission activity for whichever of its permissions this package still lacks;
                // that intent carries no request code.
                if (HTCIMMData.sFeature_CMCC_Request) {
                    String[] baiduPerms = checkDangerousPermissionList(service, DANGEROUS_PERMISSION_LIST_FOR_BAIDU_VOICE_ENGINE);
                    if (baiduPerms != null && baiduPerms.length != 0) {
                        if (IMELog.isLoggable(3)) {
                            IMELog.d(TAG, "wait for user to grant the dangerous permissions of Baidu voice engine...");
                        }
                        Intent intent4 = new Intent(ACTIVITY_NAME_REQUEST_PERMISSION_FOR_BAIDU_VOICE_ENGINE);
                        intent4.setPackage(BAIDU_ENGINE_PACKAGE_NAME);
                        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent4.putExtra(ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST, baiduPerms);
                        // Started from the application context with NEW_TASK, so both permission
                        // activities may be launched back to back.
                        service.getApplicationContext().startActivity(intent4);
                    }
                }
            }
        }
        return isGranted;
    }

    /**
     * Same flow as checkVoicePermission, applied to READ_CONTACTS, taking any Context and making
     * no extra engine request.
     */
    public static boolean checkContactPermission(Context context) {
        String []permissions = checkDangerousPermissionList(context, DANGEROUS_PERMISSION_READ_CONTACTS);
        boolean isGranted = permissions.length <= 0;
        if(!isGranted) {
            SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
            boolean bNeverAskAgain = sp.getBoolean(PRFERENCE_PERMISSION_CONTACT, false);
            if (bNeverAskAgain) {
                showPermissionDialog(context, R.string.permission_contact);
            } else {
                Intent intent = new Intent(ACTIVITY_NAME_REQUEST_PERMISSION);
                intent.putExtra(ACTIVITY_EXTRA_DANGEROUS_PERMISSION_LIST, permissions);
                intent.putExtra(ACTIVITY_EXTRA_REQUEST_CODE, PERMISSION_REQUEST_CODE_CONTACT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        return isGranted;
    }

    /**
     * Dialog that sends the user to this package's app details page in system settings, to allow
     * the permission that permissionName names.
     */
    private static void showPermissionDialog(Context context, int permissionName) {
        final Resources res = context.getResources();
        // The permission's name string fills the permission_open_dialog format, and the same
        // resource id serves as the title.
        String msg = res.getString(R.string.permission_open_dialog, res.getString(permissionName));
        HtcAlertDialogBuilderWrapper builder1 = new HtcAlertDialogBuilderWrapper(context, true)
                .setTitle(permissionName)
                .setMessage(msg)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name is fixed here rather than taken from the context, so
                        // the settings page is always that of com.htc.sense.ime.
                        Uri packageURI = Uri.parse("package:" + "com.htc.sense.ime");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((Dialog) dialog).getContext().startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel_button, null);

        HtcAlertDialogWrapper dialog = new HtcAlertDialogWrapper(builder1.create());
        // Only when the caller is the IME service is the service's mHTCIMMView passed to
        // setAsTopLevel; any other context shows the dialog unchanged.
        if (context instanceof HTCIMEService)
            dialog.setAsTopLevel(((HTCIMEService)context).mHTCIMMView);
        dialog.show();
    }
    
    /**
     * Returns the entries of dangerousList not granted to the given context, in input order; an
     * empty array means all are granted.
     */
    private static String[] checkDangerousPermissionList(Context context, final String[] dangerousList) {
        List<String> permissionLost = new ArrayList<String>();
        for(int i = 0, permissionSize = dangerousList.length; i < permissionSize; i++){
            final int checkRet = context.checkSelfPermission(dangerousList[i]);
            if(checkRet != PackageManager.PERMISSION_GRANTED)
                permissionLost.add(dangerousList[i]);
        }
        return permissionLost.toArray(new String[permissionLost.size()]);
    }
}
