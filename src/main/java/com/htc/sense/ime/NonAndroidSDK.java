/*
 * Lets the input method app run on the plain Android framework by standing in for the phone
 * maker's framework calls. Nested static classes either forward to the maker's library classes, or
 * to public Android API, or to hidden platform members reached by reflection. Reflection goes
 * through invokeHidden, hiddenString and hiddenInt, which give null or a fallback instead of
 * throwing. Several classes keep static state shared by all callers: the keyboard colours, the
 * tracked bitmaps and the per-view colours. Their calls have an order: init before
 * getThemeValue(null), and setKey before visit and recycle. Bridge methods turn platform
 * preference and button callbacks into the app's own listener types.
 */
package com.htc.sense.ime;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSubtype;
import android.view.textservice.TextServicesManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.configuration.HtcWrapConfiguration;
import com.htc.inputmethod.InputMethodUtil;
import com.htc.lib1.cc.theme.ThemeCompat;
import com.htc.lib1.cc.widget.quicktips.PopupBubbleWindow;
import com.htc.lib1.useragree.AgreementInfo;
import com.htc.lib1.useragree.HtcUserAgreeDialog;
import com.htc.lib1.useragree.UserAgreeListener;
import com.htc.preference.HtcCheckBoxPreference;
import com.htc.preference.HtcEditTextPreference;
import com.htc.preference.HtcListPreference;
import com.htc.preference.HtcPreference;
import com.htc.preference.HtcPreferenceActivity;
import com.htc.preference.HtcPreferenceCategory;
import com.htc.preference.HtcSeekBarDialogPreference;
import com.htc.report.ulog.WrapReusableULogData;
import com.htc.report.ulog.WrapULog;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcSpecificInputField;
import com.htc.xps.pomelo.andrlib.LogLib;
import com.htc.xps.pomelo.log.DeviceInfo;
import com.htc.xps.pomelo.log.HandsetLogPKT;
import com.htc.xps.pomelo.log.LogPayload;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * The app's door to its platform: every call into the phone maker's framework or into hidden
 * platform API goes through a member here. Each member hands on to the class that does the work
 * (com.htc.preference, com.htc.lib1, com.htc.report.ulog, com.htc.xps.pomelo,
 * com.htc.inputmethod, com.htc.configuration), or to the Android API, hidden parts through
 * reflection, with the values a plain phone gives.
 */
public class NonAndroidSDK
{
    /**
     * Log tag for the warnings and debug lines that these helpers write.
     */
    private static final String TAG = "NonAndroidSDK";

    /**
     * True only where the maker's extended framework is installed. A plain phone carries only the
     * Android framework, so the maker's classes the app calls are its own copies.
     */
    public static final boolean IS_HEP_FRAMEWORK = false;

    /**
     * True when the settings screens are built on the generic (platform) preference layouts, which
     * is the case wherever the maker's framework is absent.
     */
    public static final boolean sUsing_GEP_Preference = !IS_HEP_FRAMEWORK;

    // =================================================================================
    // Reflection helpers for hidden platform API
    // =================================================================================

    static Object invokeHidden(Object target, Class<?> cls, String name, Class<?>[] types, Object... args)
    {
        // getMethod finds only public methods, inherited ones included; a method that is not
        // public falls to the catch.
        try {
            Method m = cls.getMethod(name, types);
            return m.invoke(target, args);
        } catch (Exception e) {
            // Every failure ends here and gives null: a missing method, denied access, wrong
            // arguments, or an exception thrown inside the target (wrapped as
            // InvocationTargetException). Callers cannot tell a null result from a failure, so
            // each supplies its own default.
            Log.w(TAG, "hidden " + cls.getName() + "." + name + " failed: " + e);
            return null;
        }
    }

    /**
     * Reads a public static String field. The fallback comes back when the field is absent, not
     * public, or not a String (the cast throws inside the try). A field that exists and holds null
     * gives null, not the fallback.
     */
    static String hiddenString(Class<?> cls, String name, String fallback)
    {
        try {
            Field f = cls.getField(name);
            return (String) f.get(null);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * getInt also widens byte, short and char fields to int; any other failure gives the fallback.
     */
    static int hiddenInt(Class<?> cls, String name, int fallback)
    {
        try {
            Field f = cls.getField(name);
            return f.getInt(null);
        } catch (Exception e) {
            return fallback;
        }
    }

    // =================================================================================
    // Layout inflaters
    // =================================================================================

    /**
     * Inflater whose context carries the app's own theme, for views built from a service.
     */
    public static LayoutInflater prepareAppThemeLayoutInflater(Context context)
    {
        // Wraps context in the app's own theme style, so inflated views resolve the app's
        // attributes even from a service or application context that lacks that theme. Each call
        // makes a new wrapper and inflater.
        return LayoutInflater.from(new ContextThemeWrapper(context, R.style.Theme_HTC));
    }

    /**
     * Inflater for the keyboard's own views; the keyboard is themed like the rest of the app.
     */
    public static LayoutInflater prepareIMELayoutInflater(Context context)
    {
        // Same result as prepareAppThemeLayoutInflater.
        return prepareAppThemeLayoutInflater(context);
    }

    /**
     * Inflater for the maker-styled list rows of the settings screens.
     */
    public static LayoutInflater getHTCstyleLayoutInflater(Context context)
    {
        // Also the app-themed inflater.
        return prepareAppThemeLayoutInflater(context);
    }

    // =================================================================================
    // Platform: system properties, settings, services
    // =================================================================================

    /**
     * android.os.SystemProperties, which is hidden, read through reflection.
     */
    public static class AILSystemProperties
    {
        /**
         * The class is looked up again on every call and not cached; if it is missing, each getter
         * returns its default.
         */
        private static final String CLASS_NAME = "android.os.SystemProperties";

        private static Class<?> sysProps()
        {
            try {
                return Class.forName(CLASS_NAME);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }

        public static String get(String key)
        {
            // A key that is absent reads as the empty string.
            return get(key, "");
        }

        public static String get(String key, String def)
        {
            Class<?> c = sysProps();
            if (c == null)
                return def;
            // A static method, so the target is null; when reflection fails, invokeHidden gives
            // null and def is returned.
            Object v = invokeHidden(null, c, "get", new Class<?>[] {String.class, String.class}, key, def);
            return (v != null) ? (String) v : def;
        }

        public static int getInt(String key, int def)
        {
            Class<?> c = sysProps();
            if (c == null)
                return def;
            Object v = invokeHidden(null, c, "getInt", new Class<?>[] {String.class, int.class}, key, def);
            // Method.invoke boxes the int result into an Integer, which is unboxed here.
            return (v != null) ? (Integer) v : def;
        }

        public static boolean getBoolean(String key, boolean def)
        {
            Class<?> c = sysProps();
            if (c == null)
                return def;
            // Same pattern as getInt, with the boolean result boxed by invoke.
            Object v = invokeHidden(null, c, "getBoolean", new Class<?>[] {String.class, boolean.class}, key, def);
            return (v != null) ? (Boolean) v : def;
        }
    }

    /**
     * Hidden names of android.provider.Settings.
     */
    public static class AISettings
    {
        /**
         * Read once, when AISettings is first used; the literal is used whenever reflection cannot
         * read the field.
         */
        public static final String ACTION_SHOW_INPUT_METHOD_PICKER =
                hiddenString(Settings.class, "ACTION_SHOW_INPUT_METHOD_PICKER", "android.settings.SHOW_INPUT_METHOD_PICKER");
        public static final String ACTION_USER_DICTIONARY_INSERT =
                hiddenString(Settings.class, "ACTION_USER_DICTIONARY_INSERT", "com.android.settings.USER_DICTIONARY_INSERT");

        /**
         * Hidden names of android.provider.Settings.Secure.
         */
        public static class AISecure
        {
            /**
             * The three secure-setting keys follow the same rule, with the literal as the
             * fallback.
             */
            public static final String ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED =
                    hiddenString(Settings.Secure.class, "ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED", "accessibility_display_magnification_enabled");
            public static final String SELECTED_SPELL_CHECKER =
                    hiddenString(Settings.Secure.class, "SELECTED_SPELL_CHECKER", "selected_spell_checker");
            public static final String SELECTED_SPELL_CHECKER_SUBTYPE =
                    hiddenString(Settings.Secure.class, "SELECTED_SPELL_CHECKER_SUBTYPE", "selected_spell_checker_subtype");
        }
    }

    /**
     * Hidden members of TextServicesManager, called through reflection.
     */
    public static class AITextServicesManager
    {
        /**
         * Null when tsm is null or the hidden call fails.
         */
        public static SpellCheckerInfo getCurrentSpellChecker(TextServicesManager tsm)
        {
            if (tsm == null)
                return null;
            return (SpellCheckerInfo) invokeHidden(tsm, TextServicesManager.class, "getCurrentSpellChecker", new Class<?>[0]);
        }

        /**
         * The boolean is boxed for invoke and unboxed again to match the declared boolean.class
         * parameter.
         */
        public static SpellCheckerSubtype getCurrentSpellCheckerSubtype(boolean allowImplicitlySelectedSubtype, TextServicesManager tsm)
        {
            if (tsm == null)
                return null;
            return (SpellCheckerSubtype) invokeHidden(tsm, TextServicesManager.class, "getCurrentSpellCheckerSubtype",
                    new Class<?>[] {boolean.class}, allowImplicitlySelectedSubtype);
        }

        /**
         * A failure shows only as the warning that invokeHidden logs.
         */
        public static void setSpellCheckerSubtype(SpellCheckerSubtype subtype, TextServicesManager tsm)
        {
            if (tsm == null)
                return;
            invokeHidden(tsm, TextServicesManager.class, "setSpellCheckerSubtype", new Class<?>[] {SpellCheckerSubtype.class}, subtype);
        }
    }

    /**
     * Hidden names of android.content.Context.
     */
    public static class AIContext
    {
        /**
         * Name for getSystemService; the literal is used when the field cannot be read.
         */
        public static final String STATUS_BAR_SERVICE = hiddenString(Context.class, "STATUS_BAR_SERVICE", "statusbar");
    }

    /**
     * The hidden android.app.StatusBarManager, driven through reflection.
     */
    public static class AILStatusBarManager
    {
        private static final String CLASS_NAME = "android.app.StatusBarManager";
        /**
         * When the class is missing, statusBarClass gives Object.class, which has no such field,
         * so hiddenInt returns the given fallback.
         */
        public static final int DISABLE_NONE = hiddenInt(statusBarClass(), "DISABLE_NONE", 0);
        public static final int DISABLE_EXPAND = hiddenInt(statusBarClass(), "DISABLE_EXPAND", 0x00010000);

        /**
         * The object that getSystemService returned for STATUS_BAR_SERVICE; when it is null,
         * disable does nothing.
         */
        private final Object mService;

        private static Class<?> statusBarClass()
        {
            try {
                return Class.forName(CLASS_NAME);
            } catch (ClassNotFoundException e) {
                return Object.class;
            }
        }

        public AILStatusBarManager(Object statusBarService)
        {
            mService = statusBarService;
        }

        public void disable(int what)
        {
            if (mService == null)
                return;
            // disable is looked up on the runtime class of the object the system handed back, so
            // its public methods are found whatever that class is.
            invokeHidden(mService, mService.getClass(), "disable", new Class<?>[] {int.class}, what);
        }
    }

    /**
     * Device values that the maker's phones keep in their "ACC" store. A plain phone has none, so
     * every read gives the caller's default and the CID reads as the blank one.
     */
    public static class HAAccUtil
    {
        private static final String DEFAULT_CID = "00000000";

        public String readCID()
        {
            // The ro.cid system property; the fallback also applies when reflection fails, because
            // get then returns the empty default.
            String cid = AILSystemProperties.get("ro.cid", "");
            return TextUtils.isEmpty(cid) ? DEFAULT_CID : cid;
        }

        /**
         * key is never consulted; the caller's default is always the result.
         */
        public String readString(String key, String def)
        {
            return def;
        }

        public int readInteger(String key, int def)
        {
            return def;
        }
    }

    /**
     * Removable storage, found through StorageManager.
     */
    public static class HAHtcWrapEnvironment
    {
        /**
         * Finds the application context through the hidden ActivityThread.currentApplication, so
         * no context argument is needed; null when that fails.
         */
        private static StorageVolume findRemovable()
        {
            Context context = null;
            try {
                context = (Context) invokeHidden(null, Class.forName("android.app.ActivityThread"),
                        "currentApplication", new Class<?>[0]);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "HAHtcWrapEnvironment: " + e);
            }
            if (context == null)
                return null;
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (sm == null)
                return null;
            // The first removable volume in StorageManager's order wins; getStorageVolumes needs
            // API level 24 or later.
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (volume.isRemovable())
                    return volume;
            }
            return null;
        }

        public static boolean hasRemovableStorageSlot()
        {
            return findRemovable() != null;
        }

        public static String getRemovableStorageState()
        {
            StorageVolume volume = findRemovable();
            // With no removable volume the state reads as MEDIA_REMOVED, the same as a card taken
            // out.
            return (volume != null) ? volume.getState() : Environment.MEDIA_REMOVED;
        }
    }

    /**
     * The maker's profile switch that lets the keyboard free its native bitmaps when hidden. A
     * plain phone's profile does not ask for it.
     */
    public static class HAHtcWrapProfileConfig
    {
        /**
         * Both switches are constant false, so the free-bitmap paths of callers stay off.
         */
        public static boolean getFreeNativeBitmap()
        {
            return false;
        }

        public static boolean getFreeNativeBitmapDebug()
        {
            return false;
        }
    }

    /**
     * Tracks the bitmaps held by one key object (the keyboard service) so they can be recycled
     * together when the keyboard releases its memory.
     */
    public static class HAObjectTracker
    {
        /**
         * Held weakly, so the tracker does not keep the key object alive; once the key is
         * collected, isKey is false for every object.
         */
        private static WeakReference<Object> sKey = null;
        /**
         * Weak references, so bitmaps freed elsewhere drop out and recycle skips them.
         */
        private static final ArrayList<WeakReference<Bitmap>> sBitmaps = new ArrayList<WeakReference<Bitmap>>();

        public static void setKey(Object key)
        {
            sKey = (key != null) ? new WeakReference<Object>(key) : null;
            // A new key starts with an empty list; bitmaps recorded for the old key are forgotten,
            // not recycled.
            sBitmaps.clear();
        }

        private static boolean isKey(Object obj)
        {
            // Compares identity, not equals, so only the exact key object counts.
            return sKey != null && obj != null && sKey.get() == obj;
        }

        /**
         * Records the bitmaps that the key object holds in its own fields.
         */
        public static void visit(Object obj)
        {
            if (!isKey(obj))
                return;
            // Walks the class chain up to, but not including, Object, so bitmaps in superclass
            // fields count as well; setAccessible opens private fields.
            for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Only fields whose declared type is Bitmap or a subclass are read; arrays or
                    // collections of bitmaps are not looked into.
                    if (!Bitmap.class.isAssignableFrom(f.getType()))
                        continue;
                    try {
                        f.setAccessible(true);
                        Object v = f.get(obj);
                        // Each visit appends, so visiting the key twice records the same bitmaps
                        // twice; recycle's isRecycled check skips the second entry.
                        if (v != null)
                            sBitmaps.add(new WeakReference<Bitmap>((Bitmap) v));
                    } catch (Exception e) {
                        Log.w(TAG, "HAObjectTracker.visit: " + e);
                    }
                }
            }
        }

        public static void recycle(Object obj)
        {
            if (!isKey(obj))
                return;
            for (WeakReference<Bitmap> ref : sBitmaps) {
                Bitmap b = ref.get();
                // Bitmaps already collected or recycled are skipped. The list is then emptied, so
                // a second recycle does nothing until visit runs again.
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
            sBitmaps.clear();
        }
    }

    /**
     * Checks of the maker's framework additions.
     */
    public static class HtcAdded
    {
        /**
         * Debug ROMs of the maker are debuggable builds.
         */
        public static final boolean Htc_DEBUG_flag = AILSystemProperties.getInt("ro.debuggable", 0) == 1;

        /**
         * The keyboard runs only on the maker's phones.
         */
        public static boolean isHTCDevice()
        {
            // True when either the manufacturer or the brand string matches the maker's name, case
            // ignored; a matching brand alone is enough.
            return "HTC".equalsIgnoreCase(Build.MANUFACTURER) || "HTC".equalsIgnoreCase(Build.BRAND);
        }

        /**
         * A phone built for the maker by another manufacturer carries the maker's brand only.
         */
        public static boolean isODMevice(Context context)
        {
            // True only when the brand matches the maker's name and the manufacturer does not;
            // context is not read.
            return "HTC".equalsIgnoreCase(Build.BRAND) && !"HTC".equalsIgnoreCase(Build.MANUFACTURER);
        }

        /**
         * Tells the user that the keyboard does not run on this phone: a dialog from an activity
         * (whose button runs listener), a toast from anywhere else.
         */
        public static void showNotCompatibleMessage(Context context, DialogInterface.OnClickListener listener)
        {
            // A dialog needs an activity window. Any other context gets a toast instead, and
            // listener is then never called.
            if (context instanceof Activity) {
                new HtcAlertDialogBuilderWrapper(context)
                        .setMessage(R.string.str_app_not_compatible)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, listener)
                        .show();
            } else {
                Toast.makeText(context, R.string.str_app_not_compatible, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Values of the maker's theme, taken from the platform theme of the context.
         * "HtcListItemHeight" is the height of a list row in pixels.
         */
        public static Object getProperty(Context context, String name)
        {
            // Resolves the platform listPreferredItemHeight of the context's theme and converts it
            // to pixels, dropping the fraction. For example, 48dp at density 3 gives 144. A theme
            // without the attribute gives 0, and any other name gives null.
            if ("HtcListItemHeight".equals(name)) {
                TypedValue value = new TypedValue();
                if (context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true))
                    return (int) value.getDimension(context.getResources().getDisplayMetrics());
                return 0;
            }
            return null;
        }
    }

    // =================================================================================
    // Themes and fonts
    // =================================================================================

    public static class HtcThemeAndFont
    {
        /**
         * Same values as those of HtcWrapConfiguration, so receivers of the app match the
         * wrapper's action and category.
         */
        public static final String ACTION_HTC_CONFIG_CHANGED = HtcWrapConfiguration.ACTION_HTC_CONFIG_CHANGED;
        public static final String CATEGORY_CONFIG_FONTSCALE = HtcWrapConfiguration.CATEGORY_CONFIG_FONTSCALE;

        public static int getHtcThemeId(Context context, int category)
        {
            return HtcWrapConfiguration.getHtcThemeId(context, category);
        }

        public static boolean applyHtcFontscale(Context context)
        {
            return HtcWrapConfiguration.applyHtcFontscale(context);
        }

        /**
         * Title of the maker's theme applied on the phone, or null when none is applied.
         */
        public static String getThemeTitle(Context context)
        {
            // With theming off no title is read, even if a theme id exists.
            if (!ThemeCompat.isThemeEnabled(context))
                return null;
            int themeId = getHtcThemeId(context, HtcWrapConfiguration.BASELINE);
            // The title is the resource entry name of the baseline theme id; an id of 0 or below
            // means no theme.
            return (themeId > 0) ? context.getResources().getResourceEntryName(themeId) : null;
        }
    }

    /**
     * Colours of the keyboard: the multiply and highlight colours of the app's theme, and the
     * keyboard's own key colours. sUseDefaultColor stays set unless a maker's theme is applied.
     */
    public static class HtcThemeUtilForService
    {
        /**
         * ARGB key colours that getThemeValue restores into the static fields on every call.
         */
        static final int DEFAULT_KEYBOARD_BG = 0xFF1B1B1B;
        static final int DEFAULT_COMMON_KEY_BG = 0xFF3A3A3A;
        static final int DEFAULT_FUNCTION_KEY_BG = 0xFF2A2A2A;
        static final int DEFAULT_KEY_TEXT = 0xFFFFFFFF;
        static final int DEFAULT_TOP_LABEL = 0xFFB0B0B0;

        /**
         * Public mutable statics shared by every caller; within this class, only getThemeValue and
         * finish change them.
         */
        public static boolean sUseDefaultColor = true;
        public static int sMultiplyColor = 0;
        public static int sIMEColorHighlight = 0;
        public static int sIMEColorTopLabel = DEFAULT_TOP_LABEL;
        public static int sIMEColorKeyText = DEFAULT_KEY_TEXT;
        public static int sIMEColorKeyboardBg = DEFAULT_KEYBOARD_BG;
        public static int sIMEColorCommonKeyBg = DEFAULT_COMMON_KEY_BG;
        public static int sIMEColorFunctionKeyBg = DEFAULT_FUNCTION_KEY_BG;
        public static Drawable sIMEBg = null;

        /**
         * The context used by getThemeValue(null). init sets it and finish clears it, so a null
         * call after finish returns without changing any colour.
         */
        private static Context sContext = null;

        public static void init(Context context)
        {
            sContext = context;
        }

        public static void getThemeValue(Context context)
        {
            if (context == null)
                context = sContext;
            if (context == null)
                return;
            // Colours are resolved through the app's theme style, not the caller's own theme.
            ContextThemeWrapper themed = new ContextThemeWrapper(context, R.style.Theme_HTC);
            TypedArray a = themed.obtainStyledAttributes(new int[] {R.attr.multiply_color, R.attr.highlight_color});
            int defColor = context.getResources().getColor(R.color.default_theme_color);
            // A theme without multiply_color gives default_theme_color. A theme without
            // highlight_color takes the multiply colour, so both equal default_theme_color when
            // neither attribute is set.
            sMultiplyColor = a.getColor(0, defColor);
            sIMEColorHighlight = a.getColor(1, sMultiplyColor);
            a.recycle();

            // The default flag is set whenever theming is off. The key colours go back to their
            // defaults either way, and sIMEBg is cleared.
            sUseDefaultColor = !ThemeCompat.isThemeEnabled(context);
            sIMEColorTopLabel = DEFAULT_TOP_LABEL;
            sIMEColorKeyText = DEFAULT_KEY_TEXT;
            sIMEColorKeyboardBg = DEFAULT_KEYBOARD_BG;
            sIMEColorCommonKeyBg = DEFAULT_COMMON_KEY_BG;
            sIMEColorFunctionKeyBg = DEFAULT_FUNCTION_KEY_BG;
            sIMEBg = null;
        }

        public static void finish()
        {
            // Drops the context, so the static field does not hold it; the colours keep their last
            // values.
            sContext = null;
            sIMEBg = null;
        }
    }

    /**
     * Keeps an activity in step with the phone's theme: a change of theme while the activity is
     * in the background makes it rebuild itself on resume.
     */
    public static class HtcThemeUtilForActivity
    {
        private final Activity mActivity;
        /**
         * Theme id seen at onCreate or at the last recreate, compared on each resume.
         */
        private int mThemeId;
        /**
         * Configuration last seen, used to detect font scale changes.
         */
        private Configuration mConfig;

        public HtcThemeUtilForActivity(Activity activity)
        {
            mActivity = activity;
        }

        public void onCreate()
        {
            mThemeId = HtcThemeAndFont.getHtcThemeId(mActivity, HtcWrapConfiguration.BASELINE);
            // A copy, so later changes to the resources' configuration object cannot alter the
            // saved value.
            mConfig = new Configuration(mActivity.getResources().getConfiguration());
        }

        public void onResume()
        {
            // For example, theme id 5 at onCreate and 7 at resume stores 7 and recreates the
            // activity; an unchanged id does nothing.
            int themeId = HtcThemeAndFont.getHtcThemeId(mActivity, HtcWrapConfiguration.BASELINE);
            if (themeId != mThemeId) {
                // Stored before recreate, so this helper compares the next resume against the new
                // id.
                mThemeId = themeId;
                mActivity.recreate();
            }
        }

        public void onDestroy()
        {
            mConfig = null;
        }

        public void onConfigurationChanged(Configuration newConfig)
        {
            // Only a change of font scale recreates; other changes just refresh the saved copy.
            // Before onCreate or after onDestroy mConfig is null, so the first change is only
            // recorded.
            if (mConfig != null && newConfig != null && newConfig.fontScale != mConfig.fontScale) {
                mActivity.recreate();
            }
            mConfig = (newConfig != null) ? new Configuration(newConfig) : null;
        }

        /**
         * The theme's multiply colour, the colour the maker's widgets are tinted with.
         */
        public static int getThemeColor(ContextThemeWrapper context)
        {
            // Resolved against context's own theme, unlike the service colour helper, which always
            // uses the app's theme style.
            TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.multiply_color});
            int color = a.getColor(0, context.getResources().getColor(R.color.default_theme_color));
            a.recycle();
            return color;
        }
    }

    // =================================================================================
    // Input method helpers
    // =================================================================================

    public static class HAInputMethodUtil
    {
        public static CharSequence getText(android.inputmethodservice.InputMethodService service)
        {
            // The connection is fetched afresh on each call and can be null when no editor is
            // bound.
            return InputMethodUtil.getText(service.getCurrentInputConnection());
        }

        public static int getSelectionStart(InputConnection ic)
        {
            return InputMethodUtil.getSelectionStart(ic);
        }
    }

    /**
     * The maker's input field with a counter and buttons, which the app hosts in its extract area.
     */
    public static class HAHtcSpecificInputField extends HtcSpecificInputField
    {
        public HAHtcSpecificInputField(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
    }

    // =================================================================================
    // Usage logs
    // =================================================================================

    public static class WrapReusableULogDataWrapper
    {
        final WrapReusableULogData mData;

        public WrapReusableULogDataWrapper()
        {
            // The data object is obtained once and kept for the wrapper's life.
            mData = WrapReusableULogData.obtain();
        }

        /**
         * Each setter returns this, so calls chain, as in new
         * WrapReusableULogDataWrapper().setAppId(a).setCategory(c).addData(k, v).
         */
        public WrapReusableULogDataWrapper setAppId(String appId)
        {
            mData.setAppId(appId);
            return this;
        }

        public WrapReusableULogDataWrapper setCategory(String category)
        {
            mData.setCategory(category);
            return this;
        }

        public WrapReusableULogDataWrapper addData(String key, String value)
        {
            mData.addData(key, value);
            return this;
        }

        public void recycle()
        {
            // Hands the data back through its own recycle; the wrapper still keeps the reference
            // afterwards.
            mData.recycle();
        }
    }

    public static class HAWrapULog
    {
        public static void log(WrapReusableULogDataWrapper data)
        {
            // Logs the wrapped data object itself; the wrapper is not recycled here, so recycling
            // stays with the caller.
            WrapULog.log(data.mData);
        }
    }

    /**
     * Usage log records sent to the log server through the pomelo client.
     */
    public static class HAUPLog
    {
        /**
         * Sends one record: the pairs of keys and values (and the label, when given) become the
         * record's data, sent in a packet with the phone's description on a worker thread.
         */
        public static void writeLog(final Context ctx, String appId, String category, String label,
                String[] keys, String[] values)
        {
            JSONObject data = new JSONObject();
            try {
                // A non-null label is stored under the key "label"; a later pair with that key
                // replaces it.
                if (label != null)
                    data.put("label", label);
                // Pairs are matched by index and stop at the shorter array, so 3 keys with 2
                // values store two pairs. A null key makes put throw JSONException, caught below,
                // so the remaining pairs are dropped and the earlier ones stay.
                for (int i = 0; i < keys.length && i < values.length; i++)
                    data.put(keys[i], values[i]);
            } catch (JSONException e) {
                Log.w(TAG, "HAUPLog.writeLog: " + e);
            }
            // The time stamp is taken now, on the calling thread, not when the packet is sent.
            LogPayload payload = new LogPayload.Builder()
                    .app_id(appId)
                    .category(category)
                    .timestamp(System.currentTimeMillis())
                    .data(data.toString())
                    .build();
            // One payload per packet; the version, lookup and checksum take the library's
            // defaults.
            final HandsetLogPKT packet = new HandsetLogPKT.Builder()
                    .version(HandsetLogPKT.DEFAULT_VERSION)
                    .device_info(deviceInfo(ctx))
                    .payload(Collections.singletonList(payload))
                    .lookup(HandsetLogPKT.DEFAULT_LOOKUP)
                    .check_sum(HandsetLogPKT.DEFAULT_CHECK_SUM)
                    .build();
            // Each call starts a new thread named HAUPLog, so the caller never waits for the send.
            // The status is only logged on debug builds, and a failed send is not retried.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The client is given the debug flag and whether the build's tags equal
                    // "test-keys".
                    int status = new LogLib(ctx, HtcAdded.Htc_DEBUG_flag, "test-keys".equals(Build.TAGS)).sendLogEnvelope(packet);
                    if (HtcAdded.Htc_DEBUG_flag)
                        Log.d(TAG, "HAUPLog.writeLog status=" + status);
                }
            }, "HAUPLog").start();
        }

        static DeviceInfo deviceInfo(Context ctx)
        {
            // The region is the country of the app's configured locale; fields the phone does not
            // supply are sent as empty strings.
            Locale locale = ctx.getResources().getConfiguration().locale;
            // ANDROID_ID can be null; it is then sent as an empty device id.
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The time zone is the raw offset in minutes, with daylight saving ignored, so UTC+8
            // gives 480; the CID comes from HAAccUtil.readCID.
            return new DeviceInfo.Builder()
                    .region(locale.getCountry())
                    .city("")
                    .time_zone(TimeZone.getDefault().getRawOffset() / 60000)
                    .model_id(Build.MODEL)
                    .device_id((androidId != null) ? androidId : "")
                    .device_SN("")
                    .cid(new HAAccUtil().readCID())
                    .rom_version(Build.DISPLAY)
                    .sense_version(String.valueOf(HTCIMMData.sHtcSenseVer))
                    .privacy_statement_version("")
                    .build();
        }
    }

    // =================================================================================
    // Speech command control
    // =================================================================================

    /**
     * Spy on the keyboard's state, handed to the speech command controller.
     */
    public static class HAISRSpy
    {
    }

    /**
     * Base of a controller that runs speech commands on an app's UI.
     */
    public static abstract class HACSRController
    {
        protected final Context mContext;
        protected final Handler mHandler;

        /**
         * Subclasses get the context and handler as protected fields; getHandler is abstract, so
         * each subclass decides what it returns.
         */
        public HACSRController(Context context, Handler handler)
        {
            mContext = context;
            mHandler = handler;
        }

        public abstract Handler getHandler();

        public abstract String[] genActionStringEx(Object actionManager);

        public abstract HAISRSpy getSpyEx();

        public abstract void injectEventEx(Object event);
    }

    // =================================================================================
    // User agreement
    // =================================================================================

    /**
     * Answers of the user agreement dialog.
     */
    public interface IMEOnUserClickListener
    {
        public void user_agree();

        public void user_not_agree();
    }

    public static class IMEHtcUserAgreeDialogWrapper
    {
        public interface ResultListener
        {
            public void onAccept();

            public void onDecline();
        }

        /**
         * Asks the user to agree before the feature runs; an earlier agreement answers at once.
         */
        public static void launchUserAgreeDialog(Context context, final ResultListener listener, String title, View anchor)
        {
            AgreementInfo info = new AgreementInfo(title);
            // The anchor's window token attaches the dialog to the keyboard's window. An anchor
            // not in a window, or no anchor, gives a null token, and the dialog is then shown as
            // an ordinary one.
            HtcUserAgreeDialog.show(context, info, new UserAgreeListener() {
                @Override
                public void onUserClick(int which) {
                    // 1 is the value the agreement dialog passes at once for a stored agreement;
                    // every other value is treated as a decline.
                    if (which == 1)
                        listener.onAccept();
                    else
                        listener.onDecline();
                }
            }, (anchor != null) ? anchor.getWindowToken() : null);
        }
    }

    // =================================================================================
    // Dialogs
    // =================================================================================

    public static class HtcAlertDialogBuilderWrapper
    {
        final HtcAlertDialog.Builder mBuilder;

        public HtcAlertDialogBuilderWrapper(Context context)
        {
            mBuilder = new HtcAlertDialog.Builder(context);
        }

        /**
         * @param useDeviceTheme true for dialogs built outside an activity (from the keyboard
         *            service), which have no activity theme to inherit
         */
        public HtcAlertDialogBuilderWrapper(Context context, boolean useDeviceTheme)
        {
            // The device-default light alert theme is used when asked; otherwise the builder takes
            // the context's theme.
            mBuilder = useDeviceTheme
                    ? new HtcAlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    : new HtcAlertDialog.Builder(context);
        }

        /**
         * Each setter hands on to the builder and returns this, so calls chain.
         */
        public HtcAlertDialogBuilderWrapper setTitle(int titleId)
        {
            mBuilder.setTitle(titleId);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setTitle(CharSequence title)
        {
            mBuilder.setTitle(title);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setMessage(int messageId)
        {
            mBuilder.setMessage(messageId);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setMessage(CharSequence message)
        {
            mBuilder.setMessage(message);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setPositiveButton(int textId, DialogInterface.OnClickListener listener)
        {
            mBuilder.setPositiveButton(textId, listener);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setNegativeButton(int textId, DialogInterface.OnClickListener listener)
        {
            mBuilder.setNegativeButton(textId, listener);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setNeutralButton(int textId, DialogInterface.OnClickListener listener)
        {
            mBuilder.setNeutralButton(textId, listener);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setItems(CharSequence[] items, DialogInterface.OnClickListener listener)
        {
            mBuilder.setItems(items, listener);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener)
        {
            mBuilder.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setView(View view)
        {
            mBuilder.setView(view);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setCancelable(boolean cancelable)
        {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public HtcAlertDialogBuilderWrapper setOnCancelListener(DialogInterface.OnCancelListener listener)
        {
            mBuilder.setOnCancelListener(listener);
            return this;
        }

        public AlertDialog create()
        {
            return mBuilder.create();
        }

        public AlertDialog show()
        {
            // Creates and shows in one step and returns the dialog, which HtcAlertDialogWrapper
            // can wrap.
            return mBuilder.show();
        }
    }

    public static class HtcAlertDialogWrapper
    {
        final AlertDialog mDialog;

        public HtcAlertDialogWrapper(AlertDialog dialog)
        {
            mDialog = dialog;
        }

        /**
         * whichButton is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or
         * BUTTON_NEUTRAL; before the dialog has been shown the result is null.
         */
        public Button getButton(int whichButton)
        {
            return mDialog.getButton(whichButton);
        }

        /**
         * Attaches the dialog to the window of view (the keyboard's), so a service can show it.
         */
        public void setAsTopLevel(View view)
        {
            // The token and type count only if they are set before show adds the window; with no
            // window or no view, nothing changes.
            Window window = mDialog.getWindow();
            if (window == null || view == null)
                return;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = view.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            // Same window setup as the agreement dialog uses when it is given a token, including
            // FLAG_ALT_FOCUSABLE_IM for the input method.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        public void show()
        {
            mDialog.show();
        }

        public void dismiss()
        {
            mDialog.dismiss();
        }

        public boolean isShowing()
        {
            return mDialog.isShowing();
        }
    }

    // =================================================================================
    // Widgets
    // =================================================================================

    /**
     * The on/off switch inside a panel.
     */
    public static class HtcCompoundButtonWrapper
    {
        public interface OnCheckedChangeExListener
        {
            public void onCheckedChangedEx(HtcCompoundButtonWrapper buttonWrapper, boolean isChecked);
        }

        final CompoundButton mButton;

        public HtcCompoundButtonWrapper(View view)
        {
            // Resolved once, at construction; when the view holds no CompoundButton, every call on
            // the wrapper does nothing.
            mButton = findButton(view);
        }

        /**
         * Depth-first, with the view itself checked before its children and children taken in
         * index order; the first CompoundButton found wins.
         */
        private static CompoundButton findButton(View view)
        {
            if (view instanceof CompoundButton)
                return (CompoundButton) view;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    CompoundButton b = findButton(group.getChildAt(i));
                    if (b != null)
                        return b;
                }
            }
            return null;
        }

        public void setChecked(boolean checked)
        {
            if (mButton != null)
                mButton.setChecked(checked);
        }

        public void setOnCheckedChangeExListener(final OnCheckedChangeExListener listener)
        {
            if (mButton == null)
                return;
            // The listener receives this wrapper, not the button; null clears the button's
            // listener.
            mButton.setOnCheckedChangeListener((listener == null) ? null : new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onCheckedChangedEx(HtcCompoundButtonWrapper.this, isChecked);
                }
            });
        }
    }

    /**
     * Helpers over the views of the app's layouts: list rows (primary text android.R.id.text1,
     * secondary text android.R.id.text2), check boxes, grids, images and footers.
     */
    public static class IMEViewWrapper
    {
        /**
         * Colour state of one view for setColorOn: the colour used while on, and the filter its
         * drawable had before the first call, restored while off.
         */
        private static final class ViewColors
        {
            int categoryColor;
            ColorFilter offFilter;
            /**
             * A separate flag, because a kept filter of null is a real value meaning no filter.
             */
            boolean offFilterKept;
        }

        /**
         * Weak keys, so entries go away when their views are collected; WeakHashMap is not
         * synchronized.
         */
        private static final WeakHashMap<View, ViewColors> sColors = new WeakHashMap<View, ViewColors>();

        private static ViewColors colorsOf(View v)
        {
            // Creates the entry on first use, so every lookup returns a record.
            ViewColors c = sColors.get(v);
            if (c == null) {
                c = new ViewColors();
                sColors.put(v, c);
            }
            return c;
        }

        /**
         * A TextView is used as it is; any other view is searched for id; null when neither gives
         * a TextView.
         */
        private static TextView textOf(View v, int id)
        {
            if (v instanceof TextView)
                return (TextView) v;
            View t = (v != null) ? v.findViewById(id) : null;
            return (t instanceof TextView) ? (TextView) t : null;
        }

        public static void setText(View v, CharSequence text)
        {
            // setText, setPrimaryText and setLabelText all reach text1, or the view itself when it
            // is a TextView.
            TextView t = textOf(v, android.R.id.text1);
            if (t != null)
                t.setText(text);
        }

        public static void setText(View v, int resId)
        {
            TextView t = textOf(v, android.R.id.text1);
            if (t != null)
                t.setText(resId);
        }

        public static void setPrimaryText(View v, CharSequence text)
        {
            TextView t = textOf(v, android.R.id.text1);
            if (t != null)
                t.setText(text);
        }

        public static void setSecondaryText(View v, CharSequence text)
        {
            // text2 is found only by id, so a TextView passed in is used only if its own id is
            // text2.
            View t = (v != null) ? v.findViewById(android.R.id.text2) : null;
            if (t instanceof TextView)
                ((TextView) t).setText(text);
        }

        public static void setSecondaryTextVisibility(View v, int visibility)
        {
            View t = (v != null) ? v.findViewById(android.R.id.text2) : null;
            // Visibility applies to any view with id text2, whatever its class.
            if (t != null)
                t.setVisibility(visibility);
        }

        public static void setLabelText(View v, int resId)
        {
            setText(v, resId);
        }

        public static boolean isChecked(View v)
        {
            // Null and non-checkable views read as unchecked.
            return (v instanceof Checkable) && ((Checkable) v).isChecked();
        }

        public static void setChecked(View v, boolean checked)
        {
            if (v instanceof Checkable)
                ((Checkable) v).setChecked(checked);
        }

        /**
         * Like the grid and list helpers below, this acts only when the view has the needed type
         * and ignores anything else, null included.
         */
        public static void setTileImageBitmap(View v, Bitmap bitmap)
        {
            if (v instanceof ImageView)
                ((ImageView) v).setImageBitmap(bitmap);
        }

        public static void setNumColumns(View v, int numColumns)
        {
            if (v instanceof GridView)
                ((GridView) v).setNumColumns(numColumns);
        }

        public static void setHorizontalSpacing(View v, int spacing)
        {
            if (v instanceof GridView)
                ((GridView) v).setHorizontalSpacing(spacing);
        }

        public static void setVerticalSpacing(View v, int spacing)
        {
            if (v instanceof GridView)
                ((GridView) v).setVerticalSpacing(spacing);
        }

        public static void setPadding(View v, int left, int top, int right, int bottom)
        {
            if (v != null)
                v.setPadding(left, top, right, bottom);
        }

        public static void setAdapter(View v, ListAdapter adapter)
        {
            if (v instanceof AbsListView)
                ((AbsListView) v).setAdapter(adapter);
        }

        /**
         * Turns off (or back on) an item animation of a grid; the platform grid animates its items
         * only through its layout animation.
         */
        public static void enableAnimation(View v, int type, boolean enable)
        {
            // Turning off clears both the layout animation and the layout transition; passing true
            // leaves the view as it is.
            if (!enable && v instanceof ViewGroup) {
                ((ViewGroup) v).setLayoutAnimation(null);
                ((ViewGroup) v).setLayoutTransition(null);
            }
        }

        /**
         * The colour the view takes while it is "on".
         */
        public static void setCustomCategoryColor(View v, int color)
        {
            // Only stored; the colour appears at the next setColorOn(v, true).
            if (v != null)
                colorsOf(v).categoryColor = color;
        }

        /**
         * The colour laid over the view while it is pressed.
         */
        public static void setCustomOverlayColor(View v, int color)
        {
            if (v == null)
                return;
            // Only the pressed state has a drawable, so the overlay is empty otherwise.
            // View.setForeground needs API level 23 and replaces any foreground set before.
            StateListDrawable overlay = new StateListDrawable();
            overlay.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(color));
            v.setForeground(overlay);
        }

        public static void setColorOn(View v, boolean on)
        {
            if (v == null)
                return;
            ViewColors c = colorsOf(v);
            // Image views are tinted through their image and other views through their background;
            // with neither, nothing changes and no filter is kept.
            Drawable d = (v instanceof ImageView) ? ((ImageView) v).getDrawable() : v.getBackground();
            if (d == null)
                return;
            // The first call keeps the drawable's current filter as the off look, and later calls
            // reuse it. A drawable replaced afterwards therefore gets the old drawable's filter
            // when off.
            if (!c.offFilterKept) {
                c.offFilter = d.getColorFilter();
                c.offFilterKept = true;
            }
            // SRC_ATOP paints the colour over the drawable's visible pixels and keeps its shape. A
            // category colour never set is 0, fully transparent, so the drawable then looks
            // unchanged.
            if (on)
                d.setColorFilter(c.categoryColor, PorterDuff.Mode.SRC_ATOP);
            else
                d.setColorFilter(c.offFilter);
            v.invalidate();
        }
    }

    /**
     * A quick tip: a bubble with a line of text, pointing at the view it is shown for.
     */
    public static class QuickTipPopupWrapper extends PopupBubbleWindow
    {
        private final Context mContext;
        private final LinearLayout mContent;
        private final TextView mText;
        private final ImageView mClose;

        /**
         * Builds the content row in code, with the text first and the close button after it, and
         * passes the row to setAnchorView.
         */
        public QuickTipPopupWrapper(Context context)
        {
            super(context);
            mContext = context;
            mContent = new LinearLayout(context);
            mContent.setOrientation(LinearLayout.HORIZONTAL);
            mContent.setGravity(Gravity.CENTER_VERTICAL);
            mText = new TextView(context);
            // The text view gets the assist_text_popup id, so it can be found by id inside the
            // content.
            mText.setId(R.id.assist_text_popup);
            mContent.addView(mText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mClose = new ImageView(context);
            mClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button dismisses the whole popup.
                    dismiss();
                }
            });
            mContent.addView(mClose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setAnchorView(mContent);
            // Measured once here and again after each text or close-button change, so the
            // content's size stays current.
            measureContent();
        }

        private void measureContent()
        {
            // UNSPECIFIED with size 0 sets no limit, so each child measures at its full wanted
            // size and long text is not wrapped to a width.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mContent.measure(spec, spec);
        }

        public View getContentView()
        {
            return mContent;
        }

        public void setText(CharSequence text)
        {
            mText.setText(text);
            measureContent();
        }

        public void setCloseVisibility(boolean visible)
        {
            mClose.setVisibility(visible ? View.VISIBLE : View.GONE);
            measureContent();
        }

        public void setBackgroundColor(int color)
        {
            // arrowColor and bubbleBackground are fields of PopupBubbleWindow. The background is
            // tinted only when one is loaded, and loadDrawables then runs with the app's
            // resources.
            arrowColor = color;
            if (bubbleBackground != null)
                bubbleBackground = tintDrawable(bubbleBackground, color);
            loadDrawables(mContext.getResources());
        }

        /**
         * 0 lets the bubble choose, 1 places it above the view, 2 below, 3 left, 4 right.
         */
        public void setExpandDirection(int direction)
        {
            // The direction value is passed to setArrowDirection unchanged.
            setArrowDirection(direction);
        }

        /**
         * Moves the bubble's pointer sideways by offset pixels.
         */
        public void setTriangleOffset(int offset)
        {
            // The offset is passed to setXOffset unchanged.
            setXOffset(offset);
        }
    }

    // =================================================================================
    // Action bar
    // =================================================================================

    /**
     * The activity's action bar: a custom view with a back-up area, a centre and a right area.
     */
    public static class ActionBarContainerWrapper
    {
        private final ActionBar mActionBar;
        private final LinearLayout mContainer;
        private final ImageView mBackUp;
        private final LinearLayout mCenter;
        private final LinearLayout mRight;
        private View.OnClickListener mBackUpListener;

        public ActionBarContainerWrapper(Window window, ActionBar actionBar)
        {
            mActionBar = actionBar;
            // Without an action bar, the views are built from the window's context but are never
            // put on screen.
            Context context = (actionBar != null) ? actionBar.getThemedContext() : window.getContext();
            mContainer = new LinearLayout(context);
            mContainer.setOrientation(LinearLayout.HORIZONTAL);
            mContainer.setGravity(Gravity.CENTER_VERTICAL);
            mBackUp = new ImageView(context);
            // The back-up arrow is the theme's homeAsUpIndicator; a theme without it leaves the
            // image empty.
            TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
            mBackUp.setImageDrawable(a.getDrawable(0));
            a.recycle();
            // Hidden until setBackUpEnabled(true).
            mBackUp.setVisibility(View.GONE);
            mBackUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it can be set before or after the arrow
                    // shows; without one, a tap does nothing.
                    if (mBackUpListener != null)
                        mBackUpListener.onClick(v);
                }
            });
            mContainer.addView(mBackUp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mCenter = new LinearLayout(context);
            mCenter.setGravity(Gravity.CENTER_VERTICAL);
            mRight = new LinearLayout(context);
            mRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            // The centre has width 0 and weight 1, so it fills whatever the arrow and the right
            // area leave.
            mContainer.addView(mCenter, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mContainer.addView(mRight, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (mActionBar != null) {
                mActionBar.setDisplayShowCustomEnabled(true);
                // Home and title are turned off, so only the custom container shows in the bar.
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.setCustomView(mContainer, new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Shows or hides the back-up arrow at the start of the bar.
         */
        public void setBackUpEnabled(boolean enabled)
        {
            mBackUp.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        /**
         * The listener runs when the back-up arrow is tapped.
         */
        public void setBackUpOnClickListener(View.OnClickListener listener)
        {
            mBackUpListener = listener;
        }

        /**
         * Views are appended in call order; nothing here removes them.
         */
        public void addCenterView(View view)
        {
            mCenter.addView(view);
        }

        public void addRightView(View view)
        {
            mRight.addView(view);
        }
    }

    /**
     * The title of the action bar.
     */
    public static class ActionBarDropDownWrapper
    {
        private final TextView mText;

        public ActionBarDropDownWrapper(Context context)
        {
            mText = new TextView(context);
            // Kept to one line, ending in an ellipsis when the text is too long.
            mText.setSingleLine(true);
            mText.setEllipsize(TextUtils.TruncateAt.END);
            mText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        }

        public void setPrimaryText(CharSequence text)
        {
            mText.setText(text);
        }

        public View getActionBarText()
        {
            return mText;
        }
    }

    /**
     * An icon button of the action bar.
     */
    public static class ActionBarItemViewWrapper
    {
        private final ImageView mItem;

        public ActionBarItemViewWrapper(Context context)
        {
            mItem = new ImageView(context);
            // CENTER draws the icon at its own size, unscaled, in the middle of the view.
            mItem.setScaleType(ImageView.ScaleType.CENTER);
        }

        public void setIcon(int resId)
        {
            mItem.setImageResource(resId);
        }

        public void setOnClickListener(View.OnClickListener listener)
        {
            mItem.setOnClickListener(listener);
        }

        public View getActionBarItemView()
        {
            return mItem;
        }
    }

    // =================================================================================
    // Preferences
    // =================================================================================

    /**
     * A preference handed to the app's listeners; it gives the common preference members
     * whatever the preference's class.
     */
    public static class GenericPreferenceWrapper
    {
        /**
         * The platform preference is shared, not copied; each callback makes a new wrapper around
         * it, so wrappers cannot be compared by identity.
         */
        final Preference mPreference;

        public GenericPreferenceWrapper(Preference preference)
        {
            mPreference = preference;
        }

        public String getKey()
        {
            return mPreference.getKey();
        }

        public void setSummary(CharSequence summary)
        {
            mPreference.setSummary(summary);
        }
    }

    /**
     * Adapts the app's change listener to the platform one; null gives null, which clears any
     * listener. The returned boolean decides whether the platform stores the new value.
     */
    static Preference.OnPreferenceChangeListener changeBridge(final GenericPreference.OnGenericPreferenceChangeListener listener)
    {
        if (listener == null)
            return null;
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return listener.onGenericPreferenceChange(new GenericPreferenceWrapper(preference), newValue);
            }
        };
    }

    /**
     * Same adaptation for clicks; true tells the platform the click was handled.
     */
    static Preference.OnPreferenceClickListener clickBridge(final GenericPreference.OnGenericPreferenceClickListener listener)
    {
        if (listener == null)
            return null;
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return listener.onGenericPreferenceClick(new GenericPreferenceWrapper(preference));
            }
        };
    }

    public static class GenericPreference extends HtcPreference
    {
        public interface OnGenericPreferenceChangeListener
        {
            public boolean onGenericPreferenceChange(GenericPreferenceWrapper preferenceWrapper, Object newValue);
        }

        public interface OnGenericPreferenceClickListener
        {
            public boolean onGenericPreferenceClick(GenericPreferenceWrapper preferenceWrapper);
        }

        public GenericPreference(Context context)
        {
            super(context);
        }

        public GenericPreference(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public void setOnGenericPreferenceChangeListener(OnGenericPreferenceChangeListener listener)
        {
            // Every preference class below uses the same bridges, so listeners always see a
            // GenericPreferenceWrapper, whatever the preference's class.
            setOnPreferenceChangeListener(changeBridge(listener));
        }

        public void setOnGenericPreferenceClickListener(OnGenericPreferenceClickListener listener)
        {
            setOnPreferenceClickListener(clickBridge(listener));
        }
    }

    public static class GenericCheckBoxPreference extends HtcCheckBoxPreference
    {
        public GenericCheckBoxPreference(Context context)
        {
            super(context);
        }

        public GenericCheckBoxPreference(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public void setOnGenericPreferenceChangeListener(GenericPreference.OnGenericPreferenceChangeListener listener)
        {
            setOnPreferenceChangeListener(changeBridge(listener));
        }
    }

    public static class GenericListPreference extends HtcListPreference
    {
        /**
         * The builder of the list's dialog, handed to onPrepareDialogBuilder(BuilderWrapper).
         */
        public static class BuilderWrapper
        {
            final AlertDialog.Builder mBuilder;

            BuilderWrapper(AlertDialog.Builder builder)
            {
                mBuilder = builder;
            }

            public BuilderWrapper setView(View view)
            {
                mBuilder.setView(view);
                return this;
            }

            public BuilderWrapper setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
            {
                mBuilder.setPositiveButton(text, listener);
                return this;
            }
        }

        public GenericListPreference(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
        {
            // Sends the platform call to the BuilderWrapper overload, so subclasses override that
            // one; its default passes the real builder back to the list's own preparation.
            onPrepareDialogBuilder(new BuilderWrapper(builder));
        }

        /**
         * By default the dialog shows the list's entries; subclasses may build their own content.
         */
        protected void onPrepareDialogBuilder(BuilderWrapper builderWrapper)
        {
            super.onPrepareDialogBuilder(builderWrapper.mBuilder);
        }

        @Override
        public void showDialog(Bundle state)
        {
            // Made public, so code outside the class can open the list's dialog.
            super.showDialog(state);
        }

        public boolean isDialogShowing()
        {
            Dialog dialog = getDialog();
            // getDialog is null when no dialog exists, which reads as not showing.
            return dialog != null && dialog.isShowing();
        }

        public void dismissDialog()
        {
            Dialog dialog = getDialog();
            if (dialog != null)
                dialog.dismiss();
        }

        public void setOnGenericPreferenceChangeListener(GenericPreference.OnGenericPreferenceChangeListener listener)
        {
            setOnPreferenceChangeListener(changeBridge(listener));
        }
    }

    public static class GenericEditTextPreference extends HtcEditTextPreference
    {
        public GenericEditTextPreference(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
    }

    public static class GenericPreferenceCategory extends HtcPreferenceCategory
    {
        public GenericPreferenceCategory(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public boolean addGenericPreference(Preference preference)
        {
            // Returns addPreference's result, which is false when the preference is refused.
            return addPreference(preference);
        }
    }

    public static class GenericSeekBarDialogPreference extends HtcSeekBarDialogPreference
    {
        public GenericSeekBarDialogPreference(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }
    }

    /**
     * A settings screen. Clicks on its preferences come to onGenericPreferenceTreeClick.
     */
    public static abstract class GenericPreferenceActivity extends HtcPreferenceActivity
    {
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
        {
            // The app's handler gets first look; true stops the click from reaching the
            // superclass.
            if (onGenericPreferenceTreeClick(new GenericPreferenceWrapper(preference)))
                return true;
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        public boolean onGenericPreferenceTreeClick(GenericPreferenceWrapper preferenceWrapper)
        {
            // By default nothing is handled, so every click goes on to the superclass.
            return false;
        }

        public Preference findPreferenceByKey(CharSequence key)
        {
            // Finds a preference by key anywhere in the hierarchy; null when none has it.
            return findPreference(key);
        }

        public boolean addGenericPreference(Preference preference)
        {
            PreferenceScreen screen = getPreferenceScreen();
            // Added at the top level of the screen; false when no screen is set yet.
            return screen != null && screen.addPreference(preference);
        }

        /**
         * Removes the preference with key from whichever group holds it.
         */
        public boolean removePreferenceByKey(CharSequence key)
        {
            PreferenceScreen screen = getPreferenceScreen();
            if (screen == null || key == null)
                return false;
            return removeFromGroup(screen, key.toString());
        }

        /**
         * Depth-first, and the first match wins. The preference is removed from the group that
         * directly holds it, so a key inside a category under the screen is removed from that
         * category. Later preferences with the same key stay.
         */
        private static boolean removeFromGroup(PreferenceGroup group, String key)
        {
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                Preference p = group.getPreference(i);
                if (key.equals(p.getKey()))
                    return group.removePreference(p);
                if (p instanceof PreferenceGroup && removeFromGroup((PreferenceGroup) p, key))
                    return true;
            }
            return false;
        }

        public void removeAllPreference()
        {
            // The screen itself stays, only emptied, so addGenericPreference can fill it again.
            PreferenceScreen screen = getPreferenceScreen();
            if (screen != null)
                screen.removeAll();
        }
    }
}
