package com.htc.sense.ime;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.tools.InputTypeTest;
import com.htc.sense.ime.ui.CandidateView;
import com.htc.sense.ime.ui.FullWCL;
import com.htc.sense.ime.ui.SimpleWCL;
import com.htc.sense.ime.util.SIPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part and no more: a text field in the program's own InputTypeTest screen, the
 * keyboard service created and started on it the way the platform does, and touches on the keys
 * of the keyboard view it shows.
 */
public class ImeDriver {
    /**
     * The screen is set up and given window focus before the field is looked up and focused.
     */
    public final InputTypeTest activity;
    public final EditText field;
    public final HTCIMEService ime;
    public final View inputView;

    public ImeDriver() {
        // This comes first, so the fonts exist on disk before any keyboard code that opens them by
        // path runs.
        systemFonts();
        ShadowBuild.setManufacturer("HTC");
        // this keyboard, installed and enabled
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The same one-entry list serves as both the installed and the enabled list.
        List<InputMethodInfo> ims = new ArrayList<>(Arrays.asList(new InputMethodInfo(
                "com.htc.sense.ime", HTCIMEService.class.getName(), "Keyboard", null)));
        Shadows.shadowOf(imm).setInputMethodInfoList(ims);
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(ims);
        // The packs are installed before the activity and service are built, so the service can
        // see them from its creation.
        installEnglishLanguagePack(RuntimeEnvironment.getApplication());
        for (String pack : new String[] {"french", "german", "russian", "greek"}) {
            installLanguagePack(RuntimeEnvironment.getApplication(), pack);
        }
        activity = Robolectric.buildActivity(InputTypeTest.class).setup().windowFocusChanged(true).get();
        field = (EditText) activity.findViewById(R.id.field2);
        // The field holds focus before input starts on it below.
        field.requestFocus();
        ime = Robolectric.buildService(HTCIMEService.class).create().get();
        // the system's window token for the keyboard's window, then input started on the field
        // and the keyboard shown on it: the service creates and starts its input view itself
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        EditorInfo ei = new EditorInfo();
        // The field fills the EditorInfo here, so startInput gets the field's own input type and
        // options.
        InputConnection ic = field.onCreateInputConnection(ei);
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(ic, ei);
        ime.showWindow(true);
        inputView = ime.mHTCIMMView;
        // This gives the view a size at once: keyboardPng draws without laying out first, and a
        // zero width would make createBitmap fail.
        layout();
    }

    /** The user's "Trace keyboard" setting (the keyboard's settings screen), on before the keyboard starts. */
    static void traceKeyboardOn() {
        Context c = RuntimeEnvironment.getApplication();
        // commit writes synchronously. Call this before the driver is built, since the setting is
        // read when the keyboard starts.
        SIPUtils.getDefaultSharedPreferences(c).edit()
                .putBoolean(c.getString(R.string.trace_keyboard_settings_trace_prediction), true).commit();
    }

    /** The phone's English language pack (stubs/langpack/english, packed by aapt into target/). */
    static void installEnglishLanguagePack(Context context) {
        installLanguagePack(context, "english");
    }

    /** One of the phone's language packs, stubs/langpack/NAME, packed by aapt into target/. */
    static void installLanguagePack(Context context, String name) {
        // pkg must match the package the pack's manifest names, because its filters and resources
        // are registered under it.
        String pkg = "com.htc.sense.ime.langpack." + name;
        // The path is relative to the working directory. A missing apk makes getPackageArchiveInfo
        // return null, and the next line then throws.
        String apk = new File("target/langpack-" + name + ".apk").getAbsolutePath();
        // the package as the phone's package manager reads its manifest: receivers and meta-data
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apk,
                PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA);
        pi.applicationInfo.sourceDir = apk;
        pi.applicationInfo.publicSourceDir = apk;
        // A pack without receivers has a null array; the empty array makes the loop below run zero
        // times.
        ActivityInfo[] receivers = pi.receivers == null ? new ActivityInfo[0] : pi.receivers;
        pi.receivers = null; // added one by one, each with room for its intent filters
        // The package is installed before its receivers are added to it.
        Shadows.shadowOf(context.getPackageManager()).installPackage(pi);
        for (ActivityInfo receiver : receivers) {
            Shadows.shadowOf(context.getPackageManager()).addOrUpdateReceiver(receiver);
        }
        // A fresh AssetManager holding only the pack's apk, so the manifest and resources read
        // through it are the pack's alone.
        AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        // The cookie identifies the apk within this AssetManager; the manifest is opened by it
        // below.
        int cookie = ReflectionHelpers.callInstanceMethod(assets, "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk));
        registerReceiverFilters(context, pkg, assets, cookie);
        Resources res = context.getResources();
        // Keyed by package name, so a lookup of the pack's resources by its package gets this
        // Resources, with the app's display metrics and configuration.
        ShadowPackageManager.resources.put(pkg,
                new Resources(assets, res.getDisplayMetrics(), res.getConfiguration()));
    }

    /** The intent filters of the package's receivers, which the phone's package manager registers. */
    private static void registerReceiverFilters(Context context, String pkg, AssetManager assets, int cookie) {
        // Attributes are looked up in the android namespace, as they are stored in the binary
        // manifest.
        String ns = "http://schemas.android.com/apk/res/android";
        try (XmlResourceParser xml = assets.openXmlResourceParser(cookie, "AndroidManifest.xml")) {
            String receiver = null;
            // This is one pass over the manifest: receiver holds the current receiver's full class
            // name, and is null outside any receiver.
            for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
                if (e == XmlResourceParser.START_TAG && "receiver".equals(xml.getName())) {
                    receiver = xml.getAttributeValue(ns, "name");
                    // A name starting with "." is relative to the package, so ".R" becomes pkg +
                    // ".R". A receiver without android:name throws here.
                    if (receiver.startsWith(".")) receiver = pkg + receiver;
                } else if (e == XmlResourceParser.START_TAG && "action".equals(xml.getName()) && receiver != null) {
                    // Each action gets a filter of its own. Actions of activities or services are
                    // skipped because receiver is null there.
                    Shadows.shadowOf(context.getPackageManager()).addIntentFilterForReceiver(
                            new ComponentName(pkg, receiver), new IntentFilter(xml.getAttributeValue(ns, "name")));
                } else if (e == XmlResourceParser.END_TAG && "receiver".equals(xml.getName())) {
                    // Cleared at the receiver's end, so later actions are not credited to it.
                    receiver = null;
                }
            }
        } catch (Exception e) {
            // Any read failure stops the driver's construction, naming the package.
            throw new IllegalStateException("the manifest of " + pkg + ": " + e);
        }
    }

    /** The phone's system fonts that the keyboard opens by path: copies of this machine's fonts. */
    static void systemFonts() {
        // Pairs of {name the phone opens, host DejaVu font copied under that name}.
        String[][] fonts = {{"RobotoCondensed-Regular.ttf", "DejaVuSansCondensed.ttf"},
                {"Roboto-Regular.ttf", "DejaVuSans.ttf"}};
        try {
            for (String[] f : fonts) {
                Path to = Paths.get("/system/fonts", f[0]);
                // Copied only when absent, so later runs keep the file. The host must have the
                // DejaVu fonts, and /system/fonts must be writable.
                if (!Files.exists(to)) {
                    Files.createDirectories(to.getParent());
                    Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu", f[1]), to);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("the phone's fonts: " + e);
        }
    }

    public void layout() {
        // Runs the service's posted work, up to 100 ms of clock, before the view is measured.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int w = HTCIMMData.mDisplayWidth;
        // The width is exactly the display width and the height is left to the view; the view is
        // then laid out at its measured size from the origin.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
    }

    public KeyboardView keyboardView() {
        // This reads the keyboard shown now, so call it again after every switch. It throws
        // ClassCastException when the current one is not a KeyboardView.
        return (KeyboardView) HTCIMMData.mCurrSIP;
    }

    /** Touches the key whose first code is the given one. */
    public void touch(int code) {
        // Laid out first, so key coordinates match the keyboard shown now.
        layout();
        KeyboardView kv = keyboardView(); // the whole touch goes to the keyboard it starts on
        for (Keyboard.Key key : kv.getKeyboard().getKeys()) {
            // Only a key's first code counts, keys with no codes are skipped, and the first match
            // wins.
            if (key.codes != null && key.codes.length > 0 && key.codes[0] == code) {
                // The key's center: a key at x 100 that is 60 wide is touched at x 130.
                float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // Lifted 50 ms after the down, making a plain tap; both events share the down time
                // t.
                kv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Lets the work the tap posts run before the next touch.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // Thrown for a code with no key on the keyboard shown now.
        throw new IllegalArgumentException("no key with code " + code);
    }

    /**
     * A long press on the language key, the finger slid along its list to the named keyboard and
     * lifted there; returns how many keyboards the list showed.
     */
    public int languageList(String name) {
        layout();
        KeyboardView kv = keyboardView();
        // The language key, code -16.
        Keyboard.Key lang = kv.getKeyboard().getKey(-16);
        float x = lang.x + lang.width / 2f, y = lang.y + lang.height / 2f;
        long t = SystemClock.uptimeMillis();
        kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Held a second on the clock so the long press opens the list, which is checked next.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        if (!(Boolean) ReflectionHelpers.callInstanceMethod(kv, "getAccentMode")) throw new AssertionError("no list");
        Object popup = ReflectionHelpers.getField(kv, "mAccentWindow");
        // Counted right after the list opens, before any sliding.
        int count = ReflectionHelpers.callInstanceMethod(popup, "getLettersCount");
        // Slides right 10 px per move until the highlighted entry equals the name. A null entry
        // reads as "null", and reaching the view's width first means the name is not in the list.
        while (!name.equals(String.valueOf((Object) ReflectionHelpers.callInstanceMethod(popup, "getAccentString")))) {
            if (x >= kv.getWidth()) throw new AssertionError("no " + name + " in the list");
            x += 10;
            // Moves keep down time t and take the clock's current time, which this loop does not
            // advance.
            kv.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        kv.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Gives the switch started by the lift time to finish.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return count;
    }

    /** The candidate bar the keyboard shows (its default word list), laid out and drawn. */
    public CandidateView candidateView() {
        Object window = ReflectionHelpers.getField(ime.mHTCIMMView, "mCVW");
        // null until the service has created the bar's window, so callers must allow for it.
        if (window == null) return null;
        CandidateView cv = ReflectionHelpers.getField(window, "mWordCandsList");
        int w = HTCIMMData.mDisplayWidth;
        cv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height is the larger of measured and current, so a bar that measures at 0 keeps its
        // laid-out height.
        cv.layout(0, 0, w, Math.max(cv.getMeasuredHeight(), cv.getHeight()));
        // At least 1 px high, because createBitmap rejects a zero height.
        cv.draw(new Canvas(Bitmap.createBitmap(w, Math.max(1, cv.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        return cv;
    }

    public List<String> candidates() {
        List<String> out = new ArrayList<>();
        CandidateView cv = candidateView();
        // An empty list results both when there is no bar and when the bar is hidden.
        if (cv != null && cv.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < cv.getCandidateCount(); i++) out.add(cv.getCandidateTextByIdx(i));
        }
        return out;
    }

    /** Touches the candidate at the given place in the bar. */
    public void pick(int index) {
        CandidateView cv = candidateView();
        int[] wordX = ReflectionHelpers.getField(cv, "mWordX");
        // 2 px inside the word's left edge, at half the bar's height; index must be within mWordX.
        float x = wordX[index] + 2, y = cv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        candidateView(); // the bar redraws under the finger, which selects the word there
        cv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The bar's button at its right end: the drop-down button, or in the open full list its close button. */
    public void touchBarButton() {
        FullWCL list = fullList();
        CandidateView cv = list == null ? candidateView() : ReflectionHelpers.getField(list, "mFullWCLFirstLine");
        // 2 px right of the button's left edge.
        float x = (int) ReflectionHelpers.getField(cv, "mBtnX") + 2, y = cv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // As in pick, the bar redraws between down and up, under the finger.
        cv.draw(new Canvas(Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Bitmap.Config.ARGB_8888)));
        cv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // settle rather than an idle, because the full list's scroll reposts at once.
        settle(300);
    }

    /**
     * The main looper for the given time as on the phone, where each task takes a moment: the full
     * list's scroll posts its next frame at once, which an idle at one instant would run forever.
     */
    private static void settle(long ms) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // end is on the uptime clock, the same clock as each task's scheduled time.
        long end = SystemClock.uptimeMillis() + ms;
        // A zero time means nothing is queued; a task due after end stays queued.
        for (Duration next = looper.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= end;
                next = looper.getNextScheduledTaskTime()) {
            looper.runOneTask();
            // Each task costs 1 ms, so a task that keeps reposting for now runs about ms times at
            // most: settle(300) stops after some 300 runs.
            ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
        }
        // The clock then moves on to end. The last task can leave it 1 ms past end, and max keeps
        // the step from being negative.
        ShadowSystemClock.advanceBy(Math.max(0, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
    }

    /** The full list (the window the drop-down button opens) when it shows, laid out and drawn. */
    public FullWCL fullList() {
        PopupWindow window = ReflectionHelpers.getField(ime.mHTCIMMView, "mFullWCLWindow");
        // null when the list was never created or is closed.
        if (window == null || !window.isShowing()) return null;
        FullWCL list = (FullWCL) window.getContentView();
        // Measured and laid out at the popup's exact size, then drawn, before its words or
        // positions are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, window.getWidth(), window.getHeight());
        list.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return list;
    }

    /** The words of the open full list: its first line's, then its list's. */
    public List<String> listWords() {
        List<String> out = new ArrayList<>();
        FullWCL list = fullList();
        if (list == null) return out;
        CandidateView first = ReflectionHelpers.getField(list, "mFullWCLFirstLine");
        // Only the first line's visible words are taken.
        for (int i = 0; i < first.getVisibleCandidateCount(); i++) out.add(first.getCandidateTextByIdx(i));
        SimpleWCL area = ReflectionHelpers.getField(list, "mWcvArea");
        // The area's entries before out.size() are not read: with 4 words in the first line, the
        // area is read from its index 4 on.
        for (int i = out.size(); i < area.getCandsSize(); i++) out.add(area.getCandidateTextByIdx(i));
        return out;
    }

    /** Touches the word at the given place in the open full list (of listWords), one below its first line. */
    public void pickInList(int index) {
        FullWCL list = fullList();
        SimpleWCL area = ReflectionHelpers.getField(list, "mWcvArea");
        Point p = area.getCandCenterOfScreenByIdx(index); // within the list's own view
        int[] at = new int[2], from = new int[2];
        // Both locations are in the same window, so their difference carries the point from the
        // area into the list: with the area at y 120, the list at y 80 and the point at y 30, the
        // list y is 70.
        area.getLocationInWindow(at);
        list.getLocationInWindow(from);
        float x = p.x + at[0] - from[0], y = p.y + at[1] - from[1];
        long t = SystemClock.uptimeMillis();
        // dispatchTouchEvent passes the touch down through the list's children to the area under
        // it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        fullList(); // the list redraws under the finger, which selects the word there
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /**
     * One finger stroke from the key of the first letter over the keys of the others in turn,
     * lifted on the last; with one letter, a short stroke down that key.
     */
    public void swipe(String letters) {
        layout();
        KeyboardView kv = keyboardView();
        List<float[]> points = new ArrayList<>();
        for (char c : letters.toCharArray()) {
            for (Keyboard.Key key : kv.getKeyboard().getKeys()) {
                // Every key with that first code adds a point; a letter with no key adds none.
                if (key.codes != null && key.codes.length > 0 && key.codes[0] == c) {
                    float x = key.x + key.width / 2f;
                    // A lone letter gets two points, 10% and 90% down the key: on a key 80 high at
                    // y 0, the stroke runs from 8 to 72.
                    if (letters.length() == 1) {
                        points.add(new float[] {x, key.y + key.height * 0.1f});
                        points.add(new float[] {x, key.y + key.height * 0.9f});
                    } else {
                        points.add(new float[] {x, key.y + key.height / 2f});
                    }
                }
            }
        }
        // Empty letters, or letters none of which is on the keyboard, leave no point, and this
        // throws.
        float[] from = points.get(0);
        long down = SystemClock.uptimeMillis(), t = down;
        kv.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (float[] to : points.subList(1, points.size())) {
            // Each leg is 8 moves 10 ms apart: "the" gives 16 moves over 160 ms, lifted at 170 ms.
            for (int i = 1; i <= 8; i++) {
                t += 10;
                kv.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                        from[0] + (to[0] - from[0]) * i / 8, from[1] + (to[1] - from[1]) * i / 8, 0));
            }
            from = to;
        }
        kv.onTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, from[0], from[1], 0));
        ShadowLooper.idleMainLooper(); // the word is looked up at once; the trace stays drawn a while
    }

    /** Touches the key of each character in turn: the key with its code, else the key showing it. */
    public void type(String chars) {
        // Each character is a separate tap with its own layout and idle; a character without a key
        // throws in touch.
        for (char c : chars.toCharArray()) touch(codeOf(c));
    }

    /** The code of a key that shows the character but sends another (a key translator's code). */
    private int codeOf(char c) {
        // Defaults to the character itself, so touch reports it when nothing matches.
        int code = c;
        for (Keyboard.Key key : keyboardView().getKeyboard().getKeys()) {
            if (key.codes == null || key.codes.length == 0) continue;
            // A key that sends the character wins over any label match, wherever it stands in the
            // list.
            if (key.codes[0] == c) return c;
            // Only the first key labeled with the character is kept, because code == c fails once
            // code has changed.
            if (code == c && key.label != null && key.label.toString().equals(String.valueOf(c))) code = key.codes[0];
        }
        return code;
    }

    public String text() {
        return field.getText().toString();
    }

    /** The keyboard view as it stands (with a trace still drawn on it), as a PNG. */
    public File keyboardPng(String name) throws Exception {
        KeyboardView kv = keyboardView();
        // Uses the size from the last layout, so the view must already have been laid out, as the
        // constructor does.
        Bitmap bmp = Bitmap.createBitmap(kv.getWidth(), kv.getHeight(), Bitmap.Config.ARGB_8888);
        kv.draw(new Canvas(bmp));
        // Relative to the working directory; an existing file with that name is overwritten.
        File out = new File("target/" + name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /**
     * The candidate bar (a popup window over the keyboard) above the keyboard view, as a PNG; with
     * the full list open, that window over both.
     */
    public File png(String name) throws Exception {
        layout();
        CandidateView cv = candidateView();
        FullWCL list = fullList();
        // top is the bar's height only when the bar exists and shows, and 0 otherwise.
        int top = cv == null || cv.getVisibility() != View.VISIBLE ? 0 : cv.getHeight();
        int height = Math.max(top + inputView.getHeight(), list == null ? 0 : list.getHeight());
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, inputView.getWidth()), Math.max(1, height),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The bar and keyboard sit at the bottom: with a 50 px bar, a 300 px keyboard and a 400 px
        // list, height is 400, the bar is drawn from 50 and the keyboard from 100.
        canvas.translate(0, height - top - inputView.getHeight());
        if (top > 0) cv.draw(canvas);
        canvas.translate(0, top);
        inputView.draw(canvas);
        if (list != null) {
            // The list's bottom meets the keyboard's, so in that example the list is drawn from 0.
            canvas.translate(0, inputView.getHeight() - list.getHeight());
            list.draw(canvas);
        }
        File out = new File("target/" + name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
