/*
 * Broadcast receiver that reacts to system and vendor intents for the owning HTCIMEService,
 * reading and writing the shared static state in HTCIMMData. onReceive branches on the action
 * string, and only the first matching branch runs. Closing system dialogs hides the input view and
 * switcher menu. Ringer and input-method changes go to the service, and launcher load completion
 * rebuilds the cached qwerty keyboards. Other actions set car mode, leave emoji layouts, apply
 * font scale or reload customization data.
 */
package com.htc.sense.ime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.symsip.EmojiLandSIPView;
import com.htc.sense.ime.ezsip.symsip.EmojiPortSIPView;
import com.htc.sense.ime.latinim.QwertyCharMap;
import com.htc.sense.ime.util.CustomizeUtil;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SipReportUtil;

class HTCIMEServiceIntentReceiver extends BroadcastReceiver {

    final HTCIMEService service ;
    HTCIMEServiceIntentReceiver(HTCIMEService s) {
        service = s ;
    }

    public void onReceive(Context paramContext, Intent paramIntent) {
        if (paramIntent == null) {
            Log.w("HTCIMEService", "[onReceive] intent is null!!");
            return;
        }
        String str = paramIntent.getAction();
        if (IMELog.isLoggable(3)) {
            IMELog.i(false, "HTCIMEService", "[onReceive] action=" + str);
        }
        if (str.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
            String reason = paramIntent.getStringExtra("reason");
            // This whole branch is skipped while the focused field belongs to
            // com.google.android.talk; a null attribute or package name counts as another app, so
            // the branch runs.
            if (HTCIMMData.mInputFieldAttribute == null
                    || HTCIMMData.mInputFieldAttribute.packageName == null
                    || !HTCIMMData.mInputFieldAttribute.packageName
                    .equalsIgnoreCase("com.google.android.talk")) {
                // Closes with the recentapps or globalactions reason leave the input view alone;
                // any other reason, including a missing one, goes on to hide it.
                if (((reason != null) && (reason.equalsIgnoreCase("recentapps"))) || ((reason != null) && (reason.equalsIgnoreCase("globalactions")))) {

                } else {
                    if (service.mHTCIMMView != null) {
                        if (HTCIMMView.getIMMViewVisible() == true) {
                            service.handleOnInterrupt();
                            // dismiss the candidates view a second later
                            service.mGeneralHandler.sendEmptyMessageDelayed(10011, 1000L);
                        }
                        // The view is hidden whether or not it was visible; only the visible case
                        // also interrupts input and schedules the delayed dismiss, which the
                        // message handler's 10011 case carries out.
                        service.mHTCIMMView.hideIMMView();
                    }
                }
                // Reset on every close that is not skipped, even when the view was left showing.
                HTCIMMData.mEditWordLen = 0;
                if (service.mSIPSwitcher != null) {
                    service.mSIPSwitcher.hideSwitchMenu();
                }
            } else if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i("HTCIMEService", "skip CLOSE_SYSTEM_DIALOGS event to avoid google talk issue.");
            }
        } else if (str.equals("android.media.RINGER_MODE_CHANGED")) {
            if (service.mAudioService != null) {
                service.mAudioService.updateRingerMode();
            }
        } else if (str.equals("com.htc.sense.ime.SIP_RECORDER_DONE")) {
            Context localContext = service.getBaseContext();
            SipReportUtil.finishSIPrecord(localContext);

        } else if (str.equals("android.intent.action.INPUT_METHOD_CHANGED")) {
            if (IMELog.isLoggable(4)) {
                IMELog.i(false, "HTCIMEService", "IME changes to " + paramIntent.getStringExtra("input_method_id"));
            }
            service.onFinishInput();
        } else if (HTCIMMData.mInputMethodType == 29 && str.startsWith("START_VENDOR_QC_")) {
            if (str.equals("START_VENDOR_QC_AUTO_COMPLETE")) {
                HTCIMMData.mCurrSIP.notify(6,
                        paramIntent.getIntExtra("pauseTime", 500),
                        paramIntent.getStringExtra("src"));
            } else if (str.equals("START_VENDOR_QC_AUTO_CORRECTION")) {
                HTCIMMData.mCurrSIP.notify(7,
                        paramIntent.getIntExtra("pauseTime", 500),
                        paramIntent.getStringExtra("src"));
            } else if (str.equals("START_VENDOR_QC_DICTIONARY")) {
                HTCIMMData.mCurrSIP.notify(8, 0, paramIntent.getStringExtra("src"));
            }
        } else if (str.equals("com.htc.launcher.intent.LOADING_COMPLETE")) {
            service.execOnceAtBoot2();
            // Slot 0 is built from R.xml.qwerty and slot 1 from R.xml.qwerty_land, both with the
            // same split set, before QwertyCharMap is preloaded.
            int localSplitKeySet =  SIPUtils.getQwertySplitSetType(service, -1);
            HTCIMMData.mCacheKeyboardID[0] = R.xml.qwerty;
            HTCIMMData.mCacheKeyboard[0] = new Keyboard(paramContext, HTCIMMData.mCacheKeyboardID[0]);
            HTCIMMData.mCacheKeyboard[0].setSplitKeyLayout(localSplitKeySet);
            HTCIMMData.mCacheKeyboardID[1] = R.xml.qwerty_land;
            HTCIMMData.mCacheKeyboard[1] = new Keyboard(paramContext, HTCIMMData.mCacheKeyboardID[1]);
            HTCIMMData.mCacheKeyboard[1].setSplitKeyLayout(localSplitKeySet);
            QwertyCharMap.preLoad();
        } else if (str.equals("com.htc.AutoMotive.Service.ModeChange")) {

            int i = paramIntent.getIntExtra("AutoMotive_Current_Mode", 1);
            // Mode 0 turns car mode on; any other value, including the default 1 when the extra is
            // absent, turns it off.
            if (i == 0) {
                HTCIMMData.mIsCarMode = true;
            } else {
                HTCIMMData.mIsCarMode = false;
            }
        } else if (str.equals(NonAndroidSDK.AISettings.ACTION_SHOW_INPUT_METHOD_PICKER)) {
            service.sendInternalKeyEvent(119275520);
            // Emoji is left only when the popup is shown and the emoji view matches mOrientation.
            // It returns to RETURN_IME_ID when mBackToMMR is set, otherwise to that orientation's
            // primary SIP with a forced update.
            if (service.mHTCIMMView != null
                    && service.mHTCIMMView.isEmojiPopupShown()
                    && (HTCIMMData.mCurrSIP instanceof EmojiPortSIPView
                    || HTCIMMData.mCurrSIP instanceof EmojiLandSIPView)) {
                // The outer check admits either emoji view; the branches below pick by orientation.
                if (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT
                        && HTCIMMData.mCurrSIP instanceof EmojiPortSIPView) {
                    if (HTCIMMData.mBackToMMR) {
                        SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
                    } else {
                        HTCIMMData.mForceUpdateSIP = true;
                        service.setSIP(HTCIMMData.mPortPrimarySIP, false);
                    }
                } else if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE
                        && HTCIMMData.mCurrSIP instanceof EmojiLandSIPView) {
                    if (HTCIMMData.mBackToMMR) {
                        SIPUtils.doChangeIM(HTCIMMData.RETURN_IME_ID);
                    } else {
                        HTCIMMData.mForceUpdateSIP = true;
                        service.setSIP(HTCIMMData.mLandPrimarySIP, false);
                    }
                }
            }
        } else if (str.equals(NonAndroidSDK.HtcThemeAndFont.ACTION_HTC_CONFIG_CHANGED)) {
            // HTC config changes without the font-scale category are ignored.
            if (paramIntent.hasCategory(NonAndroidSDK.HtcThemeAndFont.CATEGORY_CONFIG_FONTSCALE)) {
                NonAndroidSDK.HtcThemeAndFont.applyHtcFontscale(paramContext);
                HTCIMMData.mNeedUpdateFontScale = true;
            }
        } else if (str.equals("com.htc.intent.action.CUSTOMIZATION_CHANGE")) {
            SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(paramContext);
            // Nothing is reloaded while the language switch dialog is executing.
            if (HTCIMMData.mLangSwitchDialogExecute) {
                return;
            }
         
            // Reload runs when customization_loaded is missing or its stored value parses to 6.5
            // or more. For example, "7.0" reloads and "6.0" does not. A non-numeric stored value
            // makes parseFloat throw.
            if (!sp.contains("customization_loaded") || !(Float.parseFloat(sp.getString("customization_loaded", String.valueOf(6.5F))) < 6.5F)) {
                CustomizeUtil.reloadSIEData(paramContext);
            }            
        }
    }

}
