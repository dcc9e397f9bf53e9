package com.htc.sense.ime.latinim;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.BaseIME;
import com.htc.sense.ime.Intf.IHTCIM;
import com.htc.sense.ime.latinim.Intf.IKeyMapFactory;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.UDBEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Base of the Latin input methods: holds the per-input state (mInfo), the service, the
 * candidate-list focus and the non-word hint listeners, maps QWERTY and 12-key key ids to the
 * key type codes of LatinIMInfo.KeyType (100 letter, 101 none, 102 symbol, 103 delete, 104 space,
 * 105 enter, 512 the "0" key) and implements the IHTCIM parts shared by its subclasses.
 */
public abstract class LatinIM extends BaseIME implements IHTCIM {
    private static final String TAG = LatinIM.class.getSimpleName();

    /** Separator of the candidates in a WCL string, e.g. "the|then|they". */
    public static final Pattern WCL_DIVIDE_PATTERN = Pattern.compile("\\|");

    public static int SELECTED_HILITE_COLOR = HTCIMMData.SELECTED_HILITE_COLOR;
    public static int AUTOCOMPLETE_HILITE_COLOR = HTCIMMData.SELECTED_HILITE_COLOR;
    public static int FG_AUTOCOMPLETE_HILITE_COLOR = Color.BLACK;

    /** QWERTY key map style: 0 phone, 1 tablet. Set by loadConstant(). */
    protected static int sFeature_QWERTYStyle = 0;

    /** A second space within this time after a space turns into ". ". */
    private static final long DOUBLE_SPACE_PERIOD_TIMEOUT = 1000;

    /** 12-key ids of the delete, enter and space keys; digit keys send their digit char. */
    private static final int PHONE_KEY_DEL = 255;
    private static final int PHONE_KEY_ENTER = 256;
    private static final int PHONE_KEY_SPACE = 257;

    /** Underlines the completed part of a composing word. */
    protected final UnderlineSpan UNDERLINE_SPAN = new UnderlineSpan();

    public LatinIMInfo mInfo = new LatinIMInfo();
    public HTCIMEService mHTCIMM = null;

    /** Which part of the candidate list has the focus. */
    protected HTCIMMData.WCLSELECTION mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;

    /** The listener in use, one of the QWERTY and phone pad listeners the subclass sets. */
    protected OnNonWordHintListener mOnNonWordHintListener = null;
    protected OnNonWordHintListener mOnNonWordHintListener_QW = null;
    protected OnNonWordHintListener mOnNonWordHintListener_PKD = null;

    /** Number of typed keys from which candidates are predicted. */
    protected int mWord_Predict_Point = 1;

    /** Uptime of the last space, for the double-space period. */
    public long mLastSpaceTime = 0;

    /** Position passed for keys that come without a touch point. */
    protected final Position DummyPos = new Position(-1, -1);

    private IKeyMapFactory mKeyMapFactory = null;
    /** Key map of the current keyboard: lower-case char to key index or key type code. */
    private HashMap<Integer, Integer> mKeyMap = null;

    /**
     * A touch point on the keyboard.
     */
    public class Position {
        public int x;
        public int y;

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "(" + x + "," + y + ")";
        }
    }

    /**
     * Told the highlighted candidate (or "" and -1 for none) so the non-word flags can be set.
     */
    public interface OnNonWordHintListener {
        void process(String fixedText, int pos);
    }

    /** The engine test cases the QWERTY test driver asks data for. */
    public enum TestCase {
        AUTO_CORRECTION, AUTO_COMPLETE
    }

    public LatinIM() {
        mInfo.keyQ.init(mIMData);
    }

    /**
     * The key map factory is made at the first keyboard change, after the subclass has loaded the
     * constants that pick it.
     */
    @Override
    public void init(HTCIMEService htcIMM) {
        mHTCIMM = htcIMM;
    }

    @Override
    public void startInput() {
        mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
        mLastSpaceTime = 0;
    }

    @Override
    public void onDestroy() {
        mKeyMap = null;
        mKeyMapFactory = null;
    }

    protected abstract IKeyMapFactory createKeyMapFactory();

    /**
     * Reads the constants that depend on the device: the key map style and the highlight color.
     */
    protected void loadConstant(Context context) {
        sFeature_QWERTYStyle = HTCIMMData.sFeature_Tablet ? 1 : 0;
        if (HTCIMMData.mThemeTextSelectionColor != 0) {
            AUTOCOMPLETE_HILITE_COLOR = HTCIMMData.mThemeTextSelectionColor;
        }
    }

    public abstract boolean syncAddWord(ArrayList<UDBEntry> arrayList);

    public abstract boolean syncDelWord(ArrayList<UDBEntry> arrayList);

    public abstract String getTestData(TestCase tc);

    /**
     * Picks the key map of the keyboard's language, the low byte of kbId (an LDB language id),
     * e.g. 0xD09 gives the English map.
     */
    protected void onKDBChange(int kbId) {
        if (mKeyMapFactory == null) {
            mKeyMapFactory = createKeyMapFactory();
        }

        switch (kbId & 0xFF) {
        case 0x01: mKeyMap = mKeyMapFactory.creatMapARA(); break;
        case 0x02: mKeyMap = mKeyMapFactory.creatMapBUL(); break;
        case 0x03: mKeyMap = mKeyMapFactory.creatMapCAT(); break;
        case 0x06: mKeyMap = mKeyMapFactory.creatMapDAN(); break;
        case 0x07: mKeyMap = mKeyMapFactory.creatMapGER(); break;
        case 0x08: mKeyMap = mKeyMapFactory.creatMapGRC(); break;
        case 0x0C: mKeyMap = mKeyMapFactory.creatMapFRA(); break;
        case 0x0D: mKeyMap = mKeyMapFactory.creatMapHEB(); break;
        case 0x14: mKeyMap = mKeyMapFactory.creatMapNOR(); break;
        case 0x19: mKeyMap = HTCIMMData.mbUseHWkeyboard ? mKeyMapFactory.creatMapRUS_HW() : mKeyMapFactory.creatMapRUS(); break;
        case 0x1D: mKeyMap = mKeyMapFactory.creatMapSWE(); break;
        case 0x1E: mKeyMap = mKeyMapFactory.creatMapTHA(); break;
        case 0x22: mKeyMap = mKeyMapFactory.creatMapUKR(); break;
        case 0x29: mKeyMap = mKeyMapFactory.creatMapFAR(); break;
        case 0x5A: mKeyMap = mKeyMapFactory.creatMapARM(); break;
        case 0x61: mKeyMap = mKeyMapFactory.creatMapKAZ(); break;
        default:   mKeyMap = mKeyMapFactory.creatMapENG(); break;
        }

        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.d(false, TAG, "[onKDBChange] kbId=0x" + Integer.toHexString(kbId) + ", keys=" + mKeyMap.size());
        }
    }

    /**
     * The key index of a QWERTY char in the current key map, or its type code (102 to 105);
     * 101 when the char is not on the keyboard.
     */
    protected int mapQWERTYKdbIndex(int uc, boolean landscape) {
        if (mKeyMap == null) {
            onKDBChange(KDBInfo.HTC_KDBID_PQW_ENG);
        }
        Integer idx = mKeyMap.get(Character.toLowerCase(uc));
        return idx == null ? 101 : idx;
    }

    /**
     * The key type code of a QWERTY char: 100 for a letter key, else the code from the key map.
     */
    protected int getKeyType_QW(int uc, boolean landscape) {
        int idx = mapQWERTYKdbIndex(uc, landscape);
        return idx < 100 ? 100 : idx;
    }

    /**
     * Maps a 12-key id to the key's id in the key database: the digit chars '1' to '9' for the
     * digit keys, 512 for "0", 103 delete, 104 space, 105 enter; -1 for any other id.
     */
    public static int getKBInfoIdBy12KeyId(int keyId) {
        switch (keyId) {
        case PHONE_KEY_DEL:
            return 103;
        case PHONE_KEY_SPACE:
            return 104;
        case PHONE_KEY_ENTER:
            return 105;
        case '0':
            return 512;
        default:
            return (keyId >= '1' && keyId <= '9') ? keyId : -1;
        }
    }

    /**
     * True when quick period is on and this space follows a space typed right after a letter or
     * digit within the timeout, e.g. "word " then space.
     */
    protected boolean doubleSpaceForPreiod(InputConnection ic) {
        if (!HTCIMMData.mQuickPeriod || ic == null
                || SystemClock.uptimeMillis() - mLastSpaceTime > DOUBLE_SPACE_PERIOD_TIMEOUT) {
            return false;
        }
        CharSequence before = ic.getTextBeforeCursor(2, 0);
        return before != null && before.length() == 2 && before.charAt(1) == ' '
                && isWordComponent(before.charAt(0));
    }

    /**
     * A letter or digit that is not CJK.
     */
    public static boolean isWordComponent(int code) {
        return Character.isLetterOrDigit(code) && !SIPUtils.isCJKCharacter((char) code);
    }

    protected void showToast(String text) {
        Toast.makeText(mHTCIMM, text, Toast.LENGTH_SHORT).show();
    }
}
