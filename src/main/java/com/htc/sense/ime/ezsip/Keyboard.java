/*
 * Builds a soft-keyboard model from a layout XML resource and keeps each key's geometry, codes,
 * labels and drawing state. The constructor reads scale factors and default text sizes, then
 * loadKeyboard runs loadKeyboardXml, which walks parser events (recursing into included layouts),
 * creates one Key per key element and places keys row by row with a running x and mCurrentY. While
 * parsing, special keys are stored in shortcut fields and arrow, split and grouped keys are moved
 * into side lists. Once parsing ends, loadKeyboard appends the arrow keys, finalises the total
 * size and derives letter-key metrics and a touch threshold. setPage, setSplitKeyLayout and
 * showGroupedKey later rewrite labels or swap entries of mKeys in place, and every Key reads its
 * keyboard's shift state and scale factors through a back reference.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK.HtcThemeUtilForService;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 *
 * Loads an XML description of a keyboard and stores the attributes of the keys. A keyboard consists of rows of keys.
 */
public class Keyboard
{
	private static final String TAG = "Keyboard";
	/**
	 * Log level checked with IMELog.isLoggable before loadConstant dumps the values it loaded.
	 */
	private static final int DUMPLOG = 2;

	/**
	 * These three values are static and loadConstant overwrites them on every construction, so all
	 * keyboards see the values read by the most recently built one.
	 */
	public static int sKDB_GridSize = 1;
	public static int sKDB_PortRgnRadius = 1;
	public static int sKDB_LandRgnRadius = 1;

	/**
	 * Edge flags for left edge of keyboard
	 */
	public static final int EDGE_LEFT = 0x01;

	/**
	 * Edge flags for right edge of keyboard
	 */
	public static final int EDGE_RIGHT = 0x02;

	/**
	 * Edge flags for top edge of keyboard
	 */
	public static final int EDGE_TOP = 0x04;

	/**
	 * Edge flags for bottom edge of keyboard
	 */
	public static final int EDGE_BOTTOM = 0x08;

	public static final int SPACE_NORMAL = 1;
	public static final int SPACE_URL = 2;
	public static final int SPACE_EMAIL = 3;


	/**
	 * Keywidth policy adjusting for preview popup.
	 */
	public static final int PREVIEW_WIDTH_ENLARGE_BY_KEY_WIDTH = 1;

	// Keyboard XML Tags
	private static final String TAG_KEYBOARD = "keyboard";
	/**
	 * Element names are matched with String.equals against parser.getName(), so matching is
	 * case-sensitive.
	 */
	private static final String TAG_ROW = "row";
	private static final String TAG_INCLUDE = "include";
	private static final String TAG_KEY = "key";
	/**
	 * A customize element wraps a block that loadKeyboardXml loads or skips as a whole, depending
	 * on its cust_dpad attribute.
	 */
	private static final String TAG_CUSTOMIZE = "customize";

	/**
	 * Attribute names are compared exactly; the same name can mean different things on keyboard,
	 * row and key elements. For example, height sets the default key height on keyboard, the row's
	 * key height on row, and a single key's height on key.
	 */
	private static final String ATTR_LABEL = "label";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_HEIGHT = "height";
	private static final String ATTR_HGAP = "hgap";
	private static final String ATTR_VGAP = "vgap";
	private static final String ATTR_KEYBOARD_PADDING = "keyboardPadding";
	private static final String ATTR_KEYBOARD_PADDING_T = "keyboardPaddingTop";
	private static final String ATTR_CODES = "codes";
	private static final String ATTR_ICON = "icon";
	private static final String ATTR_ICONSOURCE = "iconsource";
	private static final String ATTR_ICON_PREVIEW = "iconPreview";
	private static final String ATTR_TOP_ICON_YOFFSET = "topIconYOffset";
	private static final String ATTR_TEXT_SIZE = "textSize";
	private static final String ATTR_KEY_TEXT_SIZE = "keyTextSize";
	private static final String ATTR_KEY_TEXT_YOFFSET = "keyTextYOffset";
	private static final String ATTR_KEY_ICON_OFFSETY = "iconOffsetY";
	private static final String ATTR_KEY_TOP_ICON_OFFSETY = "topIconOffsetY";
	private static final String ATTR_KEY_BOTTOM_ICON_OFFSETY = "bottomIconOffsetY";
	private static final String ATTR_KEY_LABLE_OFFSETX = "labelOffsetX";
	private static final String ATTR_KEY_LABLE_OFFSETY = "labelOffsetY";
	private static final String ATTR_KEY_TOP_LABLE_OFFSETX = "toplabelOffsetX";
	private static final String ATTR_KEY_TOP_LABLE_OFFSETY = "toplabelOffsetY";
	private static final String ATTR_TOP_LABEL = "topLabel";
	private static final String ATTR_TOP_LABEL_TEXT_SIZE = "topLabelTextSize";
	private static final String ATTR_TOP_LABEL_TEXT_YOFFSET = "topLabelTextYOffset";
	private static final String ATTR_TOP_LABEL_TEXT_XOFFSET = "topLabelTextXOffset";
	private static final String ATTR_TOP_LABEL_TEXT_TYPE = "topLabelTextType";
	private static final String ATTR_PREVIEW_TOP_LEVEL = "previewTopLevel";
	private static final String ATTR_POPUP_TEXT_SIZE = "popupTextSize";
	private static final String ATTR_REPEATABLE = "repeatable";
	private static final String ATTR_TOTAL_PAGES = "totalPages";
	private static final String ATTR_TOP_ICON = "topIcon";
	private static final String ATTR_BOTTOM_ICON = "bottomIcon";
	private static final String ATTR_LABELSOURCE = "labelsource";
	private static final String ATTR_DESCIRPTION = "description";
	/** function attribution -> if true, the key keeps its label when the page changes.
	 */
	private static final String ATTR_FUNCTION = "function";
	/**
	 * A space-separated list; setPage takes the entry at the key's alignIndex when the page code
	 * is KEYCODE_ACCENT.
	 */
	private static final String ATTR_POPUP_CHARS = "popupCharacters";
	private static final String ATTR_ACCENT_PAGE = "accentPage";
	private static final String ATTR_POPUP_ALIGNINDEX = "alignIndex";
	private static final String ATTR_POPUP_DELAY = "popupDelay";
	private static final String ATTR_POPUP_ACCENTTYPE = "accentType";
	private static final String ATTR_ICON_SCALE = "iconScale";
	private static final String ATTR_TEXT_SCALE = "textScale";
	private static final String ATTR_SHOW_PREVIEW= "showPreview";
	private static final String ATTR_STICKY = "sticky";
	private static final String ATTR_DISABLE_PREVIEW = "disablePreview";
	/**
	 * Keys with a split set above zero are kept in mKeys only for set 1 at load time; the other
	 * sets wait in mSplitKeys.
	 */
	private static final String ATTR_SPLIT_SET = "splitSet";
	private static final String ATTR_ENABLE = "enable";
	private static final String ATTR_IGNOREDAM = "ignoreDAM";
	private static final String ATTR_LEFT_EDGE = "leftEdge";
	private static final String ATTR_RIGHT_EDGE = "rightEdge";
	private static final String ATTR_TOP_EDGE = "topEdge";
	private static final String ATTR_BOTTOM_EDGE = "bottomEdge";
	private static final String ATTR_SIP_HEIGHT = "sipHeight";
	/**
	 * Keys sharing a nonzero group number are gathered into one GroupedKey, and only the first of
	 * them stays in mKeys.
	 */
	private static final String ATTR_GROUP_SET = "grouped";
	private static final String ATTR_LONGPRESS_PREVIEW = "longpressPreview";
	private static final String ATTR_INDEX = "index";
	private static final String ATTR_INDEX_Y = "yindex";
	private static final String ATTR_XT9_IDX_MAP = "xt9idx";
	private static final String ATTR_LANDSCAPE = "landscape";// landscape SIP
	private static final String ATTR_PADDING_LEFT = "paddingLeft";
	private static final String ATTR_PADDING_RIGHT = "paddingRight";
	private static final String ATTR_IGNORE_DEFAULT_OFFSET_Y = "ignoreDefaultOffsetY";
	private static final String ATTR_IGNORE_DEFAULT_TOPLABEL_OFFSET_Y = "ignoreDefaultToplabelOffsetY";
	private static final String ATTR_PREVIEW_WIDTH_TYPE = "previewWidthType";
	private static final String ATTR_TEMPLATE = "template"; //using for row/key
	private static final String ATTR_HEIGHT_TEMPLATE = "heightTemplate"; //using for keyboard
	private static final String ATTR_CURRENT_ROW = "currentRow"; //using for row
	private static final String ATTR_SKIP_TEMPLATE = "skipTemplate"; //using for row
	/**
	 * Its boolean value is compared with whether mQwertyType equals 1 to decide whether the
	 * enclosing customize block is loaded.
	 */
	private static final String ATTR_DPAD = "cust_dpad";


	/**
	 * Keyboard-level defaults; at each row end they are copied back into mKeyWidth and mKeyHeight,
	 * so row overrides last only for their row.
	 */
	protected int mDefaultWidth;

	protected int mDefaultHeight;

	/**
	 * Width and height handed to each new Key in the current row; row attributes override them and
	 * key attributes can override them again.
	 */
	protected int mKeyWidth;

	protected int mKeyHeight;

	/** Current horizontal gap, while loading the keyboard. */
	protected int mHorizontalGap;

	/** Total width of the keyboard, including the padding and keys */
	protected int mTotalWidth;

	/** Total height of the keyboard, including the padding and keys */
	protected int mTotalHeight;

	/** Running key count at the end of each row (hidden keys included) */
	public int[] mCountPerRow;

	/**
	 * setPage indexes codes with page-1, so page 1 uses codes[0]. mTotalPage comes from the
	 * totalPages attribute and mAccentPage from accentPage.
	 */
	public int mPage = 1;//1 based
	public int mPreviousPage = -1;
	public int mTotalPage = 1;
	public int mAccentPage = -1;

	/**
	 * Gap between rows.
	 */
	protected int mVerticalGap;
	/**
	 * Template of the current row, reset to 0 at each row start; it is passed to every new Key and
	 * to KeyboardUtil.adjustCurrentRowWidth.
	 */
	private int mRowTemplate = 0;

	/**
	 * While true, loadKeyboardXml drops every event except the closing customize tag, and the
	 * first such tag it meets clears the flag.
	 */
	boolean bSkipLoadCustomize = false;
	/**
	 * The keys in the keyboard
	 */
	private List<Key> mKeys;
	/**
	 * Arrow keys are taken out of mKeys during parsing and appended by loadKeyboard, so they come
	 * after every other key.
	 */
	protected List<Key> mArrowKeys; // arrow keys map
	/**
	 * One GroupedKey per distinct group number; later members of a group live only here until
	 * showGroupedKey swaps one in.
	 */
	protected List<GroupedKey> mGroupKeys;
	/**
	 * Every key with splitSet above zero, including the set-1 keys that are also in mKeys;
	 * setSplitKeyLayout moves them in and out of mKeys.
	 */
	protected List<Key> mSplitKeys;
	/**
	 * Gets the shift and caps keys as they are parsed.
	 */
	protected List<Key> mModifierKeys;

	/**
	 * Key whose first code is KEYCODE_HWR_CONTINUOUS_EN_NUM; it stays null if the layout has none.
	 */
	public Key mContinuousInputKey;

	/** Keyboard label */
	protected CharSequence mLabel;

	/**
	 * Split set currently shown; it stays 0 until setSplitKeyLayout runs, and showGroupedKey only
	 * swaps in a split member whose set equals it.
	 */
	public int mSplitSetType = 0;
	/**
	 * Copied once from a global setting at construction; a cust_dpad value of true matches only
	 * when this is 1.
	 */
	public int mQwertyType = 0;
	/**
	 * some key for quick access
	 */
	protected Key mShiftKey;
	/**
	 * Position of mShiftKey in mKeys, or -1; setSplitKeyLayout recomputes it because swapping keys
	 * can change or remove it.
	 */
	protected int mShiftKeyIndex = -1;
	protected Key mLangSwitchKey;
	private Key mEnterKey;
	protected Key mSpaceKey;
	protected Key mSYMKey;
	protected Key mCapsKey;
	/**
	 * Only the first labelled key found for each of x, c, v, b and n is kept; later keys with the
	 * same code are ignored.
	 */
	protected Key mKeyX;
	protected Key mKeyC;
	protected Key mKeyV;
	protected Key mKeyB;
	protected Key mKeyN;
	/**
	 * The comma key is the last key whose first code is an ASCII or Arabic comma; the period key
	 * is the last with '.'.
	 */
	protected Key mCommaKey;
	protected Key mPeriodKey;

	/**
	 * Default text sizes and offsets of the keys
	 */
	protected int mDefaultKeyTextSize = 20;

	protected int mDefaultKeyTextYOffset = 0;

	protected int mDefaultTopLevelTextSize = 15;

	protected int mDefaultTopLevelTextYOffset = 0;

	protected int mDefalultTopIconYOffset = 0;

	protected int mTopLevelTextType = 1;

	protected int mDefaultTopLevelTextXOffset = 0;

	protected boolean mDefaultPreviewTopLevel = true;

	/**
	 * This size, the key text size and the top-label text size are replaced in the constructor by
	 * string resources scaled by mFontScale, and keyboard attributes can replace them again during
	 * parsing.
	 */
	protected int mDefaultPopupTextSize = 30;

	/**
	 * Top padding sets the start y, left padding sets the start x of every row, and right and
	 * bottom padding are added to the totals once parsing is done.
	 */
	private Rect mPadding = new Rect( 0,0,0,0);

	/**
	 * Passed to KeyboardUtil for row heights and for keyboardPaddingTop, so the heightTemplate
	 * attribute must come before keyboardPaddingTop to affect it.
	 */
	private int mHeightTemplate = 4; //using for adjusting the height of all keys

	/**
	 * Count of rows closed so far; each keyboard start tag resets it, so an included layout that
	 * has its own keyboard element restarts the count. It indexes mCountPerRow and is returned by
	 * getTotalRows.
	 */
	private int mCurRowIndex = 0;

	/**
	 * mCountPerRow has this length, so a layout may close at most this many rows.
	 */
	protected final int MAX_ROW = 6;//if we won't change keyboard to 7 row, 6 rows is enough

	/**
	 * Set from the landscape attribute; it decides which display side becomes mDisplayWidth and is
	 * passed on to KeyboardUtil.
	 */
	private boolean mIsLandscape = false; // landscape SIP

	private int mDisplayWidth = 0;

	/**
	 * Square of 80 percent of the narrowest letter key width, set at the end of loadKeyboard so it
	 * can be compared with squared distances such as distFrom's.
	 */
	public int touchThresold_TraceKeyboard = 0;

	/**
	 * Stays at Integer.MAX_VALUE after loading if the layout has no letter key.
	 */
	private int mLetterKeyMinWidth = 0;
	private int mLetterKeyMaxWidthWOPadding = 0;
	private int mLetterKeyMaxHeightWOPadding = 0;
	/**
	 * Largest paddings among letter keys, filtered by the rule in loadKeyboard that skips
	 * outliers.
	 */
	private Rect mLetterKeyMaxPadding = new Rect( 0,0,0,0);

	/**
	 * Font scale multiplies text sizes; length scale multiplies heights and vertical offsets. Both
	 * are read in the constructor before parsing starts.
	 */
	float mFontScale = 0;
	float mLengthScale = 0;

    public int mXmlID;

	/**
	 * Rect from the origin to the final total width and height, built once in loadKeyboard.
	 */
	protected Rect mKBDimension;

	/**
	 * Height of the bottom band: the first arrow key, plus the space key (or the enter key if
	 * there is no space key), plus the bottom padding.
	 */
	public int mBiasCorrectHeight;

	/**
	 * Every Key reads this to choose between upper- and lower-case labels and to decide which
	 * validate flag applies.
	 */
	protected boolean mShifted;

	protected boolean mDisablePreview = false;

	/**
	 * -1 means no dpad customize block was loaded; getHeightWidthoutDPAD then falls back to
	 * mTotalHeight.
	 */
	protected int mWithoutDPADHeight = -1;

	private Resources mRes = null;

	/**
	 * Static values set by loadConstant; the colour and size spans are shared by every key's top
	 * label in getMultiLineLabel.
	 */
	static int mIconAlpha = 0;
	static ForegroundColorSpan mPopupTopLebelColor;
	static RelativeSizeSpan popupTopLebelSize = new RelativeSizeSpan(0.58f);

	/**
	 * Zero means no fixed height; otherwise the height minus top and bottom padding is passed to
	 * the row height calculation.
	 */
	private int mSIPHeight;

	private KeyboardUtil mKeyboardUtil;

	/**
	 * Keys of the row being parsed, including those later removed from mKeys. After the last row
	 * it still holds that row, which the keyboard end tag marks as the bottom edge.
	 */
	ArrayList<Key> mCurRowKey = new ArrayList<Key>();
	/**
	 * Y where the next row starts; row end tags add a vertical gap and the row height to it.
	 */
	int mCurrentY = 0;
	/**
	 * Counts every key end tag, including arrow, split and grouped keys that are dropped from
	 * mKeys, so mCountPerRow holds running totals.
	 */
	int mTotalKeyCount = 0;

	/**
	 * Static so Key can resolve resource names with it; each construction overwrites it.
	 */
	static String mPackageName;

	/**
	 * Negative codes are function keys. setPage replaces a KEYCODE_ACCENT page code with a popup
	 * character and gives KEYCODE_PAGE keys an n/total label.
	 */
	public static final int KEYCODE_ACCENT = -14;
	public static final int KEYCODE_PAGE = -12;
	public static final int KEYCODE_PAGE_SHIFT = -13;

	public static final int KEYCODE_ABC_SIP = -11;

	public static final int KEYCODE_PHONE_PAUSE = -9;
	public static final int KEYCODE_PHONE_WAIT = -10;

	public static final int KEYCODE_T9 = -8;
	public static final int KEYCODE_DOTCOM = -7;

	public static final int KEYCODE_CLOSE_SIP = -4;

	public static final int KEYCODE_SYM_SIP = -2;
	public static final int KEYCODE_SHIFT = -1;
	public static final int KEYCODE_DELETE = 8; // Backspace
    public static final int KEYCODE_ENTER = '\n';  // enter key
	public static final int KEYCODE_SPACE = ' ';

	public static final int KEYCODE_COMMA = ',';
	/**
	 * A key whose first code is either comma becomes mCommaKey.
	 */
	public static final int KEYCODE_ARABIC_COMMA = 1548;
	public static final int KEYCODE_ARABIC_QUESTION = 1567;
	public static final int KEYCODE_PERIOD = '.';
	public static final int KEYCODE_MINUS = '-';
	public static final int KEYCODE_SLASH = '/';
	public static final int KEYCODE_BACKSLASH = '\\';
	public static final int KEYCODE_QUOTE = '\'';
	public static final int KEYCODE_SEMICOLON = ';';
	public static final int KEYCODE_AT = '@';

	public static final int KEYCODE_L_PARENTHESIS = '(';
	public static final int KEYCODE_R_PARENTHESIS = ')';
	public static final int KEYCODE_L_SQUAREBRACKE = '[';
	public static final int KEYCODE_R_SQUAREBRACKE = ']';
	public static final int KEYCODE_UNDERLINE = '_';
	public static final int KEYCODE_PLUS = '+';
	public static final int KEYCODE_COLON = ':';
	public static final int KEYCODE_QUESTION = '?';
	public static final int KEYCODE_AMPERSAND = '&';
	public static final int KEYCODE_ASTERISK = '*';
	public static final int KEYCODE_EXCLAMATION = '!';
	public static final int KEYCODE_EQUALS = '=';
	/**
	 * Stroke codes have the same values as the digit characters '1' to '5'.
	 */
	public static final int KEYCODE_STROKE1 = 49;
	public static final int KEYCODE_STROKE2 = 50;
	public static final int KEYCODE_STROKE3 = 51;
	public static final int KEYCODE_STROKE4 = 52;
	public static final int KEYCODE_STROKE5 = 53;
	public static final int KEYCODE_STROKE_WILDCHAR = -57;
	public static final int KEYCODE_CANGJIE_MODE = -56;

	public static final int KEYCODE_INIDC_DANDA = 0x964;
	public static final int KEYCODE_INIDC_DOUBLE_DANDA = 0x965;

	public static final int KEYCODE_SYMB_MATH = -52;
	public static final int KEYCODE_SYMB_PUNCTUATION = -61;
	public static final int KEYCODE_SYMB_OTHER = -54;
	public static final int KEYCODE_SYMB_WIDTH = -55;// allow switching between full and half width

	public static final int KEYCODE_FH_ELLIPSIS = 8230;// '…'
	public static final int KEYCODE_FH_COMMA = 65292; // '，'
	public static final int KEYCODE_FH_PERIOD = 12290; // '。'
	public static final int KEYCODE_FH_QUESTION = 65311; // '？'
	public static final int KEYCODE_FH_EXCLAMATION = 65281; // '！'

	public static final int KEYCODE_SETTINGS = -3;
	public static final int KEYCODE_ARROW_UP = -18;
	public static final int KEYCODE_ARROW_DOWN = -19;
	public static final int KEYCODE_ARROW_LEFT = -20;
	public static final int KEYCODE_ARROW_RIGHT = -21;
	public static final int KEYCODE_CAPS = -22;
	public static final int KEYCODE_VOICEINPUT = -23; // keypress of speech input
	public static final int KEYCODE_LANG_N_VOICE = -24; // keypress or longpress for language/Input Method Selection and voice input
	public static final int KEYCODE_KEYBOARD_TAB = -26;
	public static final int KEYCODE_HWKB_SYM_SIP = -27; // the keycode for switching between Symbol (ASCII mode) and SIP When current qwerty is HWKB
	public static final int KEYCODE_2ND_LAYER_SETTINGS = -28; // the keycode for switching to use for changing 2nd Layer Settings
	public static final int KEYCODE_SMILEY_N_SYM = -30;
	public static final int KEYCODE_VOICE_N_PERIOD = -31;
	public static final int KEYCODE_VOICE_N_COLON = -32;
	public static final int KEYCODE_EMOJI = -33;

	public static final int KEYCODE_HWR_SCREEN_SWITCH = -58;
	public static final int KEYCODE_HWR_CONTINUOUS_EN_NUM = -59;

	public static final int KEYCODE_GLOBAL_LANG_SWITCH = -16;
	public static final int KEYCODE_PY_SEPARATOR = 239;

	/**
	 * In split layouts, setPage disables a key whose selected code has this value.
	 */
	public static final int KEYCODE_NOT_A_KEY= -98;

	public static final int KEYCODE_ARABIC_SHADDA = 1617;

	/**
	 * Constructs a keyboard from the xml file.
	 * @param xmlLayoutResId the resource id of the keyboard layout xml.
	 */
	public Keyboard(Context context, int xmlLayoutResId) {
		// Static constants are loaded first; the scale factors and default sizes below must be set
		// before loadKeyboard, because parseDimension calls made during parsing read them through
		// this keyboard and each Key.
		loadConstant(context);
		mRes = context.getResources();
		mPackageName = context.getPackageName();
		mHorizontalGap = 0;
		mKeyWidth = 0;
		mDefaultHeight = 0;
		mKeyHeight = mDefaultHeight;
		mKeys = new ArrayList<Key>();
		mModifierKeys = new ArrayList<Key>();
		mSplitKeys = new ArrayList<Key>();
		mGroupKeys = new ArrayList<GroupedKey>();
		mArrowKeys = new ArrayList<Key>();
        mXmlID = xmlLayoutResId;
		mDisablePreview = false;
		// Read once here; later changes to the global qwerty type do not affect how this layout's
		// customize blocks were chosen.
		mQwertyType = HTCIMMData.sQwertyType;
		mFontScale = SIPUtils.getFontScale(mRes);
		mLengthScale = SIPUtils.getLengthScale(mRes);
		mKeyboardUtil = new KeyboardUtil(context);
		// Resource defaults are applied before parsing so that keyboard attributes can override
		// them.
		mDefaultKeyTextSize = parseDimension(mRes.getString(R.string.setting_default_textsize), mFontScale);
		mDefaultTopLevelTextSize = parseDimension(mRes.getString(R.string.setting_default_toplabel_textsize), mFontScale);
		mDefaultPopupTextSize =  parseDimension(mRes.getString(R.string.setting_default_popuplabel_textsize), mFontScale);
		// Parsing runs inside the constructor; a parse error is logged by loadKeyboardXml and
		// leaves whatever keys were built before it.
		loadKeyboard(context, mRes.getXml(xmlLayoutResId));
	}

	/**
	 * Reads the grid and region constants, the popup top-label colour span and the icon alpha from
	 * resources into static fields, replacing the values from any earlier keyboard.
	 */
	private void loadConstant(Context ctx){
		Resources res = ctx.getResources();
		sKDB_GridSize = res.getInteger(R.integer.KDB_GridSize);
		sKDB_PortRgnRadius = res.getInteger(R.integer.KDB_PortRgnRadius);
		sKDB_LandRgnRadius = res.getInteger(R.integer.KDB_LandRgnRadius);
		mPopupTopLebelColor = new ForegroundColorSpan(res.getColor(R.color.popup_toplabel_transparency));
		mIconAlpha = res.getInteger(R.integer.EOQ11_default_icon_alpha);

		if (IMELog.isLoggable(DUMPLOG)) {
			IMELog.i(false, TAG, "sKDB_GridSize= " + sKDB_GridSize + ", sKDB_PortRgnRadius= " + sKDB_PortRgnRadius
					+ ", sKDB_LandRgnRadius= " + sKDB_LandRgnRadius);
		}
	}

    public void setImeOptions(int option,int privateImeOptions){
    	// Toggle the enter key on for the Go action.
		if(mEnterKey != null){
			// The mask keeps both the action bits and the no-enter-action flag. An editor with
			// IME_ACTION_GO plus IME_FLAG_NO_ENTER_ACTION therefore matches no case and the key is
			// turned off; only a plain GO action turns it on.
			int select = option & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			switch(select){
			case EditorInfo.IME_ACTION_GO:
				mEnterKey.setToggle(true);
				break;
			case EditorInfo.IME_ACTION_DONE:
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_NONE:
				mEnterKey.setToggle(false);
				break;
			default:
				mEnterKey.setToggle(false);
				break;
			}

			// if it is MULTI_LINE, to set checked true
			if((privateImeOptions & 0x0f000000) == 0x02000000)
			{
				// This check runs after the switch, so it turns the key on whatever the action
				// was; setToggle only changes sticky keys but always clears their validate flags.
				mEnterKey.setToggle(true);
			}
		}
    }
	/**
	 * Returns the list of keys in keyboard.
	 */
	public List<Key> getKeys() {
		// Returns the live list, which setPage, setSplitKeyLayout and showGroupedKey change in
		// place.
		return mKeys;
	}

	/**
	 * Returns the first key whose first or second code equals keyCode, searching visible keys
	 * before split keys. Keys held only by a GroupedKey are not searched, and null is returned
	 * when nothing matches.
	 */
	public Key getKey(int keyCode) {

		for (int m = 0; m < mKeys.size(); m++) {
			Key key = mKeys.get(m);

			// A key without a codes attribute has null codes and is skipped here.
			if (key.codes != null
				&& (key.codes[0] == keyCode || (key.codes.length > 1 && key.codes[1] == keyCode)))
				return key;
		}

		for (int m = 0; m < mSplitKeys.size(); m++) {
			Key key = mSplitKeys.get(m);

			if (key.codes != null
				&& (key.codes[0] == keyCode || (key.codes.length > 1 && key.codes[1] == keyCode)))
				return key;
		}

		return null;
	}

	/**
	 * Shows the given split set. Split keys of that set that are not shown are collected for
	 * adding, and shown split keys of another set for removal. Removals are then overwritten in
	 * place by additions pairwise, so added keys take the list positions of removed ones; leftover
	 * removals are deleted and leftover additions appended.
	 */
	public Key[] setSplitKeyLayout(int splitSetType) {
		List<Key> removeKeys = new ArrayList<Key>();
		List<Key> addKeys = new ArrayList<Key>();

		mSplitSetType = splitSetType;

		for (Key key : mSplitKeys) {
			if (key.splitSet == splitSetType && mKeys.contains(key) == false) {
				if (key.mGrouped > 0) {
					for (int mk = 0; mk < mKeys.size(); mk++) {
						Key nowKey = mKeys.get(mk);

						if (nowKey.mGrouped == key.mGrouped) {
							// Add the key when the shown grouped key has the same codes.
							boolean sameCodes = true;
							// Codes are compared only up to the shorter array, so {97} and {97,
							// 65} count as the same; a grouped split key is added once for every
							// visible key of its group that matches.
							for (int c = 0; c < nowKey.codes.length && c < key.codes.length; c++) {
								if (nowKey.codes[c] != key.codes[c]) {
									sameCodes = false;
									break;
								}
							}
							if (sameCodes) {
								addKeys.add(key);
							}
						}
					}
				} else {
					addKeys.add(key);
				}
			} else if (key.splitSet != splitSetType && mKeys.contains(key))
				removeKeys.add(key);

			// Clears both validate flags on every split key so it is redrawn in either shift
			// state.
			key.validateUpper = false;
			key.validateLower = false;
		}
		// Example: three removals and two additions put the two additions in the first two removed
		// positions and delete the third removed key.
		if (removeKeys.size() >= addKeys.size()) {
			Iterator<Key> addIterator = addKeys.iterator();
			for (Key removeKey : removeKeys) {
				if (addIterator.hasNext()) {
					Key addKey = addIterator.next();
					// indexOf relies on equals, which Key does not override, so this finds the
					// exact removed object.
					mKeys.set(mKeys.indexOf(removeKey), addKey);
				} else {
					mKeys.remove(removeKey);
				}
			}
		} else {
			Iterator<Key> removeIterator = removeKeys.iterator();
			for (Key addKey : addKeys) {
				if (removeIterator.hasNext()) {
					Key removeKey = removeIterator.next();
					mKeys.set(mKeys.indexOf(removeKey), addKey);
				} else {
					mKeys.add(addKey);
				}
			}
		}

		// Re-scans because the previous space or shift key may have been swapped out; if no key
		// matches, the old reference stays.
		for (int m = 0; m < mKeys.size(); m++) {
			Key key = mKeys.get(m);
			if (key.codes[0] == Keyboard.KEYCODE_SPACE) {
				mSpaceKey = key;
			} else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
				mShiftKey = key;
			}
		}

		// -1 if the shift key is no longer in mKeys.
		mShiftKeyIndex = mKeys.indexOf(mShiftKey);
		// The array is a snapshot; later changes to mKeys do not show in it.
		return mKeys.toArray(new Key[mKeys.size()]);
	}

	/**
	 * Relabels keys for a 1-based page. Non-function keys other than space take their label from
	 * codes[page-1], or from popupCharacters when that code is KEYCODE_ACCENT. Keys with too few
	 * codes fall back to codes[0] when split, and are otherwise blanked and disabled.
	 */
	public void setPage(int page){
		mPage = page;
		mPreviousPage = page;
		for (Key key : mKeys) {
			//The label of page key doesn't need the values of label and description in xml.
			if(key.codes[0] == Keyboard.KEYCODE_PAGE){
				// Example: page 2 of 3 gives the label 2/3 and the description Page 2 of 3.
				key.label = String.valueOf(mPage)+"/"+ String.valueOf(mTotalPage);
				key.description = "Page " + mPage + " of " + mTotalPage;
				key.setValidate(false);
			}

			if (!key.function
					&& key.codes[0] != Keyboard.KEYCODE_SPACE) {
				// Guarantees codes[page-1] exists. Example: codes {97, 65} on page 2 gives the
				// label A from code 65.
				if (key.codes.length >= page) {
					key.enable = true;
					int keycode = key.codes[page-1];

					if ( keycode == Keyboard.KEYCODE_ACCENT ) {
						// Example: popup characters x y z with alignIndex 1 give the label y.
						key.label = key.popupCharacters.toString().split(" ")[key.alignIndex];
					} else {
						key.label = String.valueOf((char)key.codes[page-1]);
					}

					// Keep the label offset for period and comma keys, reset it for the others.
					if (	keycode == 12290 /* KEYCODE_FH_PERIOD */
						|| keycode == 65292 /* KEYCODE_FH_COMMA */
						|| keycode == 46  /* KEYCODE_PERIOD */
						|| keycode == 44  /* KEYCODE_COMMA */
						|| HTCIMMData.IS_MMR_PROJECT && mPage == 1 ) {

						// labelShiftYBase keeps the offset read from labelOffsetY, so the period
						// and comma keys (and every key on page 1 when IS_MMR_PROJECT is set) get
						// it back after other pages set it to zero.
						key.labelShiftY = key.labelShiftYBase;
					} else {

						key.labelShiftY = 0;
					}
				} else if (key.splitSet != 0) {// split layout: a not-a-key code disables the key
					// Reached only when codes has fewer than page entries, so index stays 0 and
					// codes[0] decides whether the key is disabled or labelled.
					int index = 0;
					if (key.codes.length >= page)
						index = page - 1;
					if(key.codes[index] == KEYCODE_NOT_A_KEY){
						key.label = null;
						key.enable = false;
					}else {
						key.enable = true;
						key.label = String.valueOf((char)key.codes[index]);
					}
				} else {
					key.label = null;
					key.enable = false;
				}
				// Clears both validate flags so the relabelled key is redrawn in either shift
				// state.
				key.setValidate(false);
			}
		}
	}

	public int getWidth() {
		return mTotalWidth;
	}

	public int getHeight() {
		return mTotalHeight;
	}

	/**
	 * Height measured when a matching dpad customize block began, or the full height if no such
	 * block was loaded.
	 */
	public int getHeightWidthoutDPAD() {
		return mWithoutDPADHeight == -1 ? mTotalHeight : mWithoutDPADHeight;
	}

	public int getMinWidth() {
		return mTotalWidth;
	}

	public void setTotalWidth(int totalWidth) {
		mTotalWidth = totalWidth;
	}

	public void setTotalHeight(int totalHeight) {
		mTotalHeight = totalHeight;
	}

	/**
	 * Returns true only when the state actually changes, so a caller can skip a redraw otherwise.
	 */
	public boolean setShifted(boolean shiftState) {
		boolean shiftChanged = false;
			if (mShifted != shiftState)
			{
				mShifted = shiftState;
				shiftChanged = true;
			}
		return shiftChanged;
	}

	public boolean isShifted()
	{
		return mShifted;
	}

	public int[] getCountPerRow()
	{
		return mCountPerRow;
	}

	/**
	 * Rows closed since the last keyboard start tag.
	 */
	public int getTotalRows()
	{
		return mCurRowIndex;
	}

	public int getShiftKeyIndex() {
		return mShiftKeyIndex;
	}


	/**
	 * Converts dimension strings through KeyboardUtil with no scaling; used for widths, horizontal
	 * gaps and offsets.
	 */
	final int parseDimension(String value)
	{
		return mKeyboardUtil.parseDimension(value, 1.0f);
	}

	final int parseDimension(String value, float scale)
	{
		return mKeyboardUtil.parseDimension(value, scale);
	}

	/**
	 * Parses four comma-separated dimensions as left, top, right and bottom; any other number of
	 * parts, such as a two-part value, gives an all-zero rect.
	 */
	final private Rect parseRect(String value)
	{
		Rect r = new Rect(0,0,0,0);
		String params[] = value.split(",");

		if (params.length == 4)
		{
			r.left = parseDimension(params[0]);
			r.top = parseDimension(params[1]);
			r.right = parseDimension(params[2]);
			r.bottom = parseDimension(params[3]);
		}
		return r;
	}

	/**
	 * Runs the XML pass, then derives values that need every key: appended arrow keys, total size,
	 * bias-correction height, letter-key metrics and the touch threshold.
	 */
	private void loadKeyboard(Context context, XmlResourceParser parser)
	{
		loadKeyboardXml(context, parser);

		// Append arrow key to list
		int mArrowKeySize = mArrowKeys.size();
		// Appending at the end leaves the indexes recorded during parsing, such as mShiftKeyIndex,
		// unchanged.
		if (mArrowKeySize > 0)
		{
			for (int i=0; i < mArrowKeySize; i++)
			{
				mKeys.add(mArrowKeys.get(i));
			}
		}

		// Each row end adds one gap before the row height, one more gap than there are spaces
		// between rows. Example: top padding 0 and four 100-pixel rows with gap 10 give mCurrentY
		// 440; minus 10 plus bottom padding 6 gives 436.
		mTotalHeight = mCurrentY - mVerticalGap + mPadding.bottom;
		// mTotalWidth already covers the left padding through the row end x values, so only the
		// right padding is added.
		mTotalWidth +=mPadding.right;
		mKBDimension = new Rect(0,0,mTotalWidth,mTotalHeight);
		int keyHeight = 0;
		if(mSpaceKey != null) {
			keyHeight = mSpaceKey.height;
		} else if(mEnterKey != null) {
			keyHeight = mEnterKey.height;
		}
		// Example: arrow height 60, space key height 80 and bottom padding 6 give 146; with no
		// arrow keys the first term is 0.
		mBiasCorrectHeight = (mArrowKeySize > 0 ? mArrowKeys.get(0).height : 0) + keyHeight + mPadding.bottom;

		// Reset to calculate Key data
		mLetterKeyMaxWidthWOPadding = 0;
		mLetterKeyMaxHeightWOPadding = 0;
		mLetterKeyMaxPadding = new Rect( 0,0,0,0);
		// Starts at Integer.MAX_VALUE so the first letter key sets the minimum.
		int width = Integer.MAX_VALUE;

		// At load time mPage is still 1, so getKeyCodeByPage returns codes[0] and the letter test
		// uses each key's first code.
		for (Key eachKey : mKeys)
		{
			// Check if it is a Letter Key.
			if ( Character.isLetter(getKeyCodeByPage(eachKey)) )
			{
				// A larger padding replaces the current maximum only if it is below twice that
				// maximum, while the first nonzero value is always taken. Example: with a current
				// 10, a 15 is taken but a 20 is not, so the result depends on key order.
				int paddingTop = eachKey.padding.top;
				int paddingBottom = eachKey.padding.bottom;
				int paddingLeft = eachKey.padding.left;
				int paddingRight = eachKey.padding.right;

				// Update mLetterKeyMinWidth
				if (width > eachKey.width)
					width = eachKey.width;

				// Update mLetterKeyMaxDimension
				int WOPadding4W = eachKey.width - paddingLeft - paddingRight;
				int WOPadding4H = eachKey.height - paddingTop - paddingBottom;
				if (mLetterKeyMaxWidthWOPadding < WOPadding4W)
					mLetterKeyMaxWidthWOPadding = WOPadding4W;

				if (mLetterKeyMaxHeightWOPadding < WOPadding4H)
					mLetterKeyMaxHeightWOPadding = WOPadding4H;

				// Update mLetterKeyMaxPadding
				if ( mLetterKeyMaxPadding.top < paddingTop
					&& (mLetterKeyMaxPadding.top == 0 || paddingTop < mLetterKeyMaxPadding.top * 2) )
				{
					mLetterKeyMaxPadding.top = paddingTop;
				}
				if ( mLetterKeyMaxPadding.bottom < paddingBottom
					&& (mLetterKeyMaxPadding.bottom == 0 || paddingBottom < mLetterKeyMaxPadding.bottom * 2) )
				{
					mLetterKeyMaxPadding.bottom = paddingBottom;
				}
				if ( mLetterKeyMaxPadding.left < paddingLeft
					&& (mLetterKeyMaxPadding.left == 0 || paddingLeft < mLetterKeyMaxPadding.left * 2) )
				{
					mLetterKeyMaxPadding.left = paddingLeft;
				}
				if ( mLetterKeyMaxPadding.right < paddingRight
					&& (mLetterKeyMaxPadding.right == 0 || paddingRight < mLetterKeyMaxPadding.right * 2) )
				{
					mLetterKeyMaxPadding.right = paddingRight;
				}
			}
		}
		mLetterKeyMinWidth = width;
		// Set new threshold.
		double keyWidth2 = mLetterKeyMinWidth * 0.8;
		// Example: a narrowest letter key of 90 gives 72, stored squared as 5184.
		int touchThresold = (int)keyWidth2;
		touchThresold_TraceKeyboard = touchThresold * touchThresold;
	}

	/**
	 * One pass over parser events that builds keys and rows. Include elements recurse with a new
	 * parser and share every field-held running value (y, counts, current row) but not the local x
	 * and key. Any exception ends the pass with a logged error and keeps what was built.
	 */
	private void loadKeyboardXml(Context context, XmlResourceParser parser)
	{
		Key key = null;
		Resources res = context.getResources();
		int x = 0;

		try
		{
			boolean isTemplateNumberSet=false;
			int currentRow = 0;

			while (true)
			{
				int event = parser.next();
				if (event == XmlResourceParser.END_DOCUMENT)
					break;
				String tag = parser.getName();
				// Events inside a skipped customize block, including rows and keys, are ignored
				// entirely.
				if(bSkipLoadCustomize && !(TAG_CUSTOMIZE.equals(tag) && event == XmlResourceParser.END_TAG))
					continue;

				if (event == XmlResourceParser.START_TAG)
				{
					// Length scale applied to heights and vertical offsets taken from keyboard and
					// row attributes.
					float fsff = mLengthScale;

					if (TAG_KEY.equals(tag))
					{
						// The key starts at the running x and row y with the row's size, gap and
						// template; Key adds the gap to x, and its own attributes may change any
						// of these.
						key = new Key(this, x, mCurrentY, mKeyWidth,mKeyHeight, mHorizontalGap, mRowTemplate);
						int nC = parser.getAttributeCount();
						for (int i = 0; i < nC; i++)
						{
							// Attributes are applied in document order, so a key's hgap is swapped
							// against the gap already added to x.
							key.setAttribute(context, parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						// pos is taken after all attributes, so it reflects the key's final
						// position and size at this point.
						key.pos = new Rect(key.x,key.y,key.x + key.width, key.y + key.height);
						mKeys.add(key);
						// Every key joins the current row list, even keys removed from mKeys
						// below, so row height and width handling sees the whole row.
						mCurRowKey.add(key);

						// Every key needs a codes attribute; without one, codes is null and the
						// exception ends the whole pass through the catch below.
						int keyCode = key.codes[0];

						// Only the first matching branch applies, so for example the enter or
						// space key never becomes a letter-feature key.
						if (keyCode == KEYCODE_ENTER) {
							mEnterKey = key;
						} else if (keyCode == KEYCODE_SHIFT) {
							mShiftKey = key;
							// The key was just appended, so its index is the last slot.
							mShiftKeyIndex = mKeys.size() - 1;
							mModifierKeys.add(key);
						} else if (keyCode == KEYCODE_SPACE) {
							mSpaceKey = key;
						} else if (keyCode == KEYCODE_COMMA || key.codes[0] == KEYCODE_ARABIC_COMMA) {
							mCommaKey = key;
						} else if (keyCode == KEYCODE_PERIOD) {
							mPeriodKey = key;
						}
						else if ( keyCode == KEYCODE_SYM_SIP || key.codes[0] == KEYCODE_SMILEY_N_SYM) {
							mSYMKey = key;
						} else if (keyCode == KEYCODE_LANG_N_VOICE || keyCode == KEYCODE_GLOBAL_LANG_SWITCH || keyCode == KEYCODE_VOICEINPUT) {
							mLangSwitchKey = key;
						}

						// Arrow keys are kept apart and appended after loading
						else if (keyCode == KEYCODE_ARROW_UP || keyCode == KEYCODE_ARROW_DOWN
								|| keyCode == KEYCODE_ARROW_LEFT || keyCode == KEYCODE_ARROW_RIGHT)
						{
							mKeys.remove(key);
							mArrowKeys.add(key);
						}

						else if (keyCode == KEYCODE_CAPS)
						{
							mCapsKey = key;
							mModifierKeys.add(key);
						}
						else if(keyCode == KEYCODE_HWR_CONTINUOUS_EN_NUM)
						{
							mContinuousInputKey = key;
						}
						else
						{
							// Letter-feature references and text scaling apply only to keys that
							// set a label.
							if (key.label != null) {
								// For weighting features
								if (mKeyX == null && keyCode == 'x') {
									mKeyX = key;
								}
								if (mKeyC == null && keyCode == 'c') {
									mKeyC = key;
								}
								if (mKeyV == null && keyCode == 'v') {
									mKeyV = key;
								}
								if (mKeyB == null && keyCode == 'b') {
									mKeyB = key;
								}
								if (mKeyN == null && keyCode == 'n') {
									mKeyN = key;
								}

								// Example: textScale 80%p gives 0.8, baked into the label as a
								// RelativeSizeSpan over the whole text.
								if(key.textScale != 1)
								{
									SpannableString sp;
									sp = new SpannableString(key.label);
									sp.setSpan(new RelativeSizeSpan(key.textScale), 0,sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									key.label = sp;
								}


							}
						}

						// Split set 1 stays visible at load time; keys of other sets remain only
						// in mSplitKeys until setSplitKeyLayout swaps them in.
						if( key.splitSet > 0)
						{
							mSplitKeys.add(key);
							if( key.splitSet != 1)
								mKeys.remove(key);
						}

						// Collect the grouped keys
						if( key.mGrouped > 0){
							// The first key of a group starts a new GroupedKey and stays in mKeys;
							// later keys of that group are added to it and removed from mKeys.
							boolean isGroupedInList = false;

							if(mGroupKeys.size() > 0){
								for(int mk = 0; mk < mGroupKeys.size(); mk++){
									GroupedKey gkey = mGroupKeys.get(mk);
									if(gkey.group == key.mGrouped){
										isGroupedInList = true;
										gkey.mKeys.add(key);
										mKeys.remove(key);
										break;
									}
								}
							}

							if( !isGroupedInList ) {
								GroupedKey newGroupedKey  = new GroupedKey(key.mGrouped);
								mGroupKeys.add(newGroupedKey);
								newGroupedKey.mKeys.add(key);
							}
						}
						// Mark the first row keys as top edge keys.
						if (mCurRowIndex == 0) {
							key.edgeFlags |= EDGE_TOP;
						}
					}
					else if (TAG_ROW.equals(tag))
					{
						// A row start resets the per-row state: the row key list, template,
						// explicit row number, skip flag and x at the left padding.
						mCurRowKey.clear();
						mRowTemplate = 0;
						currentRow = 0;
						isTemplateNumberSet = false;
						x = mPadding.left;

						int cnt = parser.getAttributeCount();
						for (int i = 0; i < cnt; i++)
						{
							String n = parser.getAttributeName(i);
							String s = parser.getAttributeValue(i);

							if (ATTR_HEIGHT.equals(n))
							{
								// Row height uses the length scale; row width and gaps are
								// unscaled.
								mKeyHeight = parseDimension(s, fsff);
							} else if (ATTR_WIDTH.equals(n)) {
								mKeyWidth = parseDimension(s);
							} else if (ATTR_HGAP.equals(n)) {
								mHorizontalGap = parseDimension(s);
							} else if (ATTR_VGAP.equals(n)) {
								mVerticalGap = parseDimension(s);
							} else if (ATTR_TEMPLATE.equals(n)) {
								mRowTemplate = parseDimension(s);
							} else if (ATTR_CURRENT_ROW.equals(n)) {
								// A nonzero currentRow is 1-based and overrides the running row
								// index at row end; 0 means the running index is used.
								currentRow = parseDimension(s);
							} else if (ATTR_SKIP_TEMPLATE.equals(n)) {
								// When true, the row end skips the template height so the row
								// advances by mKeyHeight.
								isTemplateNumberSet = Boolean.parseBoolean(s);
							}
						}
					}
					else if (TAG_KEYBOARD.equals(tag))
					{
						// Resetting here means a nested keyboard element restarts row counting.
						mCurRowIndex = 0;
						int cnt = parser.getAttributeCount();
						for (int i = 0; i < cnt; i++) {
							String n = parser.getAttributeName(i);
							String s = parser.getAttributeValue(i);

							if (ATTR_LABEL.equals(n)) {
								// The label attribute is a resource name resolved against
								// mPackageName.
								mLabel = res.getString(res.getIdentifier(s, null, mPackageName));
							} else if (ATTR_KEY_TEXT_SIZE.equals(n)) {
								mDefaultKeyTextSize = parseDimension(s, mFontScale);
							} else if (ATTR_POPUP_TEXT_SIZE.equals(n)) {
								mDefaultPopupTextSize =  parseDimension(s, mFontScale);
							} else if (ATTR_TOP_ICON_YOFFSET.equals(n)) {
							    mDefalultTopIconYOffset = parseDimension(s, fsff);
							} else if (ATTR_KEY_TEXT_YOFFSET.equals(n)) {
							    mDefaultKeyTextYOffset = parseDimension(s, fsff);
							} else if (ATTR_TOP_LABEL_TEXT_SIZE.equals(n)) {
							    mDefaultTopLevelTextSize = parseDimension(s, mFontScale);
							} else if (ATTR_TOP_LABEL_TEXT_YOFFSET.equals(n)){
								mDefaultTopLevelTextYOffset = parseDimension(s, fsff);
							} else if (ATTR_TOP_LABEL_TEXT_XOFFSET.equals(n)){
								mDefaultTopLevelTextXOffset = parseDimension(s);
							} else if (ATTR_PREVIEW_TOP_LEVEL.equals(n)) {
								mDefaultPreviewTopLevel = Boolean.parseBoolean(s);
							} else if (ATTR_ACCENT_PAGE.equals(n)) {
								mAccentPage = Integer.parseInt(s);
							} else if (ATTR_KEYBOARD_PADDING.equals(n)) {
								// The next row starts just below the new top padding.
								mPadding = parseRect(s);
								mCurrentY = mPadding.top;
							} else if (ATTR_KEYBOARD_PADDING_T.equals(n)) {
								// A comma list passed to KeyboardUtil with the height template and
								// landscape flag; it replaces only the top padding, and a
								// keyboardPadding attribute that comes after it replaces the whole
								// rect.
								mPadding.top = mKeyboardUtil.getRowHeight( parseCSV(s), mHeightTemplate, 0, mIsLandscape );
								mCurrentY = mPadding.top;
							} else if (ATTR_HEIGHT.equals(n)) {
								mDefaultHeight = parseDimension(s);
								mKeyHeight = mDefaultHeight;
							} else if (ATTR_WIDTH.equals(n)) {
								mDefaultWidth = parseDimension(s);
								mKeyWidth = mDefaultWidth;
							} else if (ATTR_HEIGHT_TEMPLATE.equals(n)) {
								// Read as a dimension; it must come before keyboardPaddingTop
								// among the attributes for that attribute to use it.
								mHeightTemplate = parseDimension(s);
							} else if (ATTR_HGAP.equals(n)) {
								mHorizontalGap = parseDimension(s);
							} else if (ATTR_VGAP.equals(n)) {
								mVerticalGap = parseDimension(s);
							} else if (ATTR_TOP_LABEL_TEXT_TYPE.equals(n)) {
								mTopLevelTextType = Integer.parseInt(s);
							} else if (ATTR_TOTAL_PAGES.equals(n)) {
								mTotalPage = Integer.parseInt(s);
							} else if (ATTR_DISABLE_PREVIEW.equals(n)) {
								mDisablePreview = Boolean.parseBoolean(s);
							} else if (ATTR_SIP_HEIGHT.equals(n)) {
								mSIPHeight = parseDimension(s);
							} else if (ATTR_LANDSCAPE.equals(n)) {
								mIsLandscape = Boolean.parseBoolean(s);
							}
						}
						// Allocated once, so a keyboard element in an included layout reuses the
						// same array.
						if( mCountPerRow == null)
							mCountPerRow = new int[MAX_ROW];//the max row 6

						// Landscape layouts take the longer display side as their width and
						// portrait layouts the shorter one.
						if (mIsLandscape)
							mDisplayWidth = Math.max(HTCIMMData.mDisplayWidth, HTCIMMData.mDisplayHeight);
						else
							mDisplayWidth = Math.min(HTCIMMData.mDisplayWidth, HTCIMMData.mDisplayHeight);

					} else if( TAG_INCLUDE.equals(tag)){
						// Each attribute value names another layout resource, which is parsed
						// fully at this point; attribute names are ignored.
						int n = parser.getAttributeCount();
						for (int i = 0; i < n; i++) {
							String value = parser.getAttributeValue(i);

							// The recursion shares this keyboard's fields, so included keys
							// continue the current y, counts and row list.
							loadKeyboardXml( context, res.getXml( res.getIdentifier(
								value, null, mPackageName )));
						}
					} else if( TAG_CUSTOMIZE.equals(tag) ) {
						int n = parser.getAttributeCount();
						for (int i = 0; i < n; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							// If the cust_dpad value disagrees with whether mQwertyType is 1, the
							// block is skipped. Example: mQwertyType 1 with cust_dpad false skips
							// it. If they agree, the block is loaded and the height so far is
							// recorded.
							if(name.equals(ATTR_DPAD)) {
								if ( Boolean.parseBoolean(value) != (mQwertyType == 1) ) {
									bSkipLoadCustomize = true;
								} else {
									// Same formula as the final height in loadKeyboard, taken
									// where the block starts.
									mWithoutDPADHeight = mCurrentY - mVerticalGap + mPadding.bottom;
								}
							}
						}
					}
				} else if (event == XmlResourceParser.END_TAG) {
						// x becomes the right edge of the closed key, because that key's x already
						// includes its gap. Example: x 0, gap 5 and width 40 give key x 5 and next
						// x 45.
						if ( TAG_KEY.equals(tag) ) {
							x += key.hgap + key.width;
							if (x > mTotalWidth) {
								mTotalWidth = x;
							}
							mTotalKeyCount++;
						} else if (TAG_ROW.equals(tag)) {
							// The gap is added before the row height; loadKeyboard later subtracts
							// the one surplus gap.
							mCurrentY += mVerticalGap;
							// Running total of keys at this row's end; rows of 10, 9 and 7 keys
							// give 10, 19 and 26.
							mCountPerRow[mCurRowIndex] = mTotalKeyCount;
							int rowHeight = 0;
							if (!isTemplateNumberSet) {
								// KeyboardUtil may set the heights of this row's keys from the
								// template. Its row index is currentRow-1 when the row names one,
								// otherwise the running index, and it receives the fixed SIP
								// height minus padding, or 0 when none is set.
								rowHeight = mKeyboardUtil.setCurrentRowHeight( mCurRowKey, mHeightTemplate, currentRow == 0 ? mCurRowIndex : currentRow - 1,
									mIsLandscape, mCurrentY, mSIPHeight == 0 ? 0 : mSIPHeight - mPadding.top - mPadding.bottom, mLengthScale );
							}

							// A zero result falls back to the row's key height.
							if (rowHeight != 0) {
								mCurrentY += rowHeight;
							} else {
								mCurrentY += mKeyHeight;
							}
							// Row overrides of key width and height end here.
							mKeyWidth = mDefaultWidth;
							mKeyHeight = mDefaultHeight;

							mCurRowIndex++;
							// Width adjustment runs after the height step and may report a row
							// wider than the x tracking found.
							int rowWidth = mKeyboardUtil.adjustCurrentRowWidth(mCurRowKey, mRowTemplate, mIsLandscape, mDisplayWidth, mPadding, mLengthScale);
							if (rowWidth > mTotalWidth) {
								mTotalWidth = rowWidth;
							}

						} else if (TAG_KEYBOARD.equals(tag)) {
							// The row list still holds the last row, so its keys get the bottom
							// edge flag.
							for(int i = 0; i < mCurRowKey.size(); i++) {
								Key k = mCurRowKey.get(i);
								k.edgeFlags |= EDGE_BOTTOM;
							}
						} else if (TAG_CUSTOMIZE.equals(tag)) {
							// Any closing customize tag clears the skip, whether it was set or
							// not.
							bSkipLoadCustomize = false;
						}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Parse error:", e);
		}
	}

	/**
	 * Show the grouped key based on type, code and page.
	 * return if the key show is success -> key exist and changed
	 **/
	public boolean showGroupedKey(int group, int code, int keyPage){
		// Finds the first visible key of the group whose code at index keyPage differs from code,
		// then writes into that slot every group member with that code that is unsplit or in the
		// current split set, so the last such member wins. Returns false when no visible key
		// differs or no member fits.
		int keyPos = -1;
		boolean result = false;
		// Find the corresponding place of the key defined by 'group'.
		for(int i = 0; i < mKeys.size(); i++){
			Key key = mKeys.get(i);
			// keyPage is a 0-based index into codes, unlike the 1-based mPage.
			if(key.mGrouped == group
				&& (keyPage < key.codes.length && key.codes[keyPage] != code)){
				keyPos = i;
				break;
			}
		}

		// Exist corresponding group key, and fill it.
		if( keyPos >= 0 ){
			for(int i = 0; i < mGroupKeys.size(); i++){
				GroupedKey gkey = mGroupKeys.get(i);
				if( gkey.group != group)
					continue;

				// Search the corresponding code
				for(int j = 0; j < gkey.mKeys.size(); j++){
					Key nkey = gkey.mKeys.get(j);

					if(keyPage < nkey.codes.length && nkey.codes[keyPage] == code){
						if(nkey.splitSet == 0 || mSplitSetType == nkey.splitSet) {
							mKeys.set(keyPos, nkey);
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reset the regional correction sizes of each key.
	 */
	public void calcReginoalCorrect(){
		// Only keys in mKeys are updated. Example: a 90x120 key gets common width 30, common
		// height 40 and fast width 45, with integer division rounding down.
		for( Key key : mKeys ){
			key.rc_common_w = key.width / 3;
			key.rc_common_h = key.height / 3;
			key.rc_fast_w = key.width / 2;
		}
	}

	public boolean isLandscapeSIP() {
		return mIsLandscape;
	}

	/**
	 * Counts commas to size the array, then decodes each token with Integer.decode, so decimal and
	 * 0x hex both work; for example, 97,0x41 gives {97, 65}. StringTokenizer skips empty tokens,
	 * so 1,,2 gives {1, 2, 0}, and an empty string gives an empty array.
	 */
	final int[] parseCSV(String value)
	{
		int count = 0;
		int lastIndex = 0;
		if (value.length() > 0)
		{
			count++;
			while ((lastIndex = value.indexOf(",", lastIndex + 1)) > 0)
			{
				count++;
			}
		}
		int[] values = new int[count];
		count = 0;
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens())
		{
			try
			{
				// count is incremented before decode runs, so a bad token is logged and leaves 0
				// in its own slot without shifting later values.
				values[count++] = Integer.decode(st.nextToken()).intValue();
			}
			catch (NumberFormatException nfe)
			{
				Log.e(TAG, "Error parsing keycodes " + value);
			}
		}
		return values;
	}

	public int getLetterKeyMinWidth() {
		return mLetterKeyMinWidth;
	}

	public int getLetterKeMaxWidth() {
		return mLetterKeyMaxWidthWOPadding;
	}

	public int getLetterKeMaxHeight() {
		return mLetterKeyMaxHeightWOPadding;
	}

	/**
	 * Returns the internal rect itself, so changes by a caller affect this keyboard.
	 */
	public Rect getLetterKeMaxPadding() {
		return mLetterKeyMaxPadding;
	}

	protected int getKeyCodeByPage(Key k) {
		final int kc1 = k.codes[0];
		// Example: codes {97, 65} give 65 on page 2, but 97 on page 1 or page 3.
		return ( k.codes.length >= mPage && mPage > 1 ) ? k.codes[mPage-1] : kc1;
	}

	/**
	 * Holds every key that shares one group number; as an inner class, each instance is bound to
	 * its keyboard.
	 */
	class GroupedKey {
		static final String TAG = "GroupedKey";

		int group;
		List<Key> mKeys;

		public GroupedKey(int ngroup ) {
			group = ngroup;
			mKeys = new ArrayList<Key>();
		}

		/**
		 * Logs the group number and the first code of each member.
		 */
		public void DEBUG(){
			IMELog.i(false, TAG, "group - " + group);
			for(int j = 0; j < mKeys.size(); j++){
				IMELog.i(TAG, "mKeys.get(i).codes[0]" + mKeys.get(j).codes[0]);
			}
		}
	}

	/**
	 * Class for describing the position and characteristics of a single key in the keyboard.
	 */
	public static class Key {

		/**
		 * All the key codes (unicode or custom code) that this key could generate, zero'th being the most important.
		 */
		public int[] codes;

		/**
		 * Label to display
		 */
		public CharSequence label;

		public CharSequence popupCharacters;

		public CharSequence description;

		/**
		 * -1 means the key set no size of its own; the same holds for the top-label and popup
		 * sizes.
		 */
		public int textSize = -1;

		public CharSequence top_label;

		/**
		 * When set, getMultiLineLabel shows these for the matching shift state instead of building
		 * a label from top_label; the parser does not assign them.
		 */
		public CharSequence multiLineLabelUpper;

		public CharSequence multiLineLabelLower;

		public int topLabelTextSize = -1;

		public int popupTextSize = -1;

		/**
		 * The popupDelay attribute sets both values together.
		 */
		protected int popupDelay_L = 450; // Delay popup of more option
		protected int popupDelay_S = 450;

		public int accentType = 0;

		public int alignIndex = 0;

		/**
		 * Icon to display
		 */
		public Drawable icon;

		public Drawable topIcon;

		public Drawable bottomIcon;

		public Drawable iconPreview;

		public float iconScale = 1;

		public Drawable longpressPreview;

		/**
		 * The horizontal gap before this key
		 */
		public int hgap;

		/**
		 * Width of the key, not including the gap
		 */
		public int width;
		/**
		 * Height of the key, not including the gap
		 */
		public int height;

		/**
		 * The vertical gap above this key
		 */
		public int vgap;

		/**
		 * Whether this key is sticky, i.e., a toggle key
		 */
		public boolean sticky;

		/**
		 * X coordinate of the key in the keyboard layout
		 */
		public int x;

		/**
		 * Y coordinate of the key in the keyboard layout
		 */
		public int y;

		public int c_x;

		public int c_y;

		/**
		 * Flags that specify the anchoring to edges of the keyboard
		 */
		public int edgeFlags;

		/**
		 * The current pressed state of this key
		 */
		public boolean pressed;

		/***
		 * On/off state of toggle key
		 */
		public boolean on;

		/**
		 * Values for multiState; getCurrentIcon and getCurrentIconPreview map them to drawable
		 * state sets.
		 */
		public static final int SHIFT_OFF = 1;
		public static final int SHIFT_ON = 2;
		public static final int SHIFT_LOCK = 3;

		/**
		 * Shift off has no states, shift on is checkable, and shift lock and toggled-on are
		 * checkable and checked, giving a state-list drawable distinct looks.
		 */
		private static final int[] KEY_STATE_SHIFT_OFF = {};
		private static final int[] KEY_STATE_SHIFT_ON = {android.R.attr.state_checkable};
		private static final int[] KEY_STATE_SHIFT_LOCK = {android.R.attr.state_checkable, android.R.attr.state_checked};

		private static final int[] KEY_STATE_NORMAL_ON = {android.R.attr.state_checkable,
									android.R.attr.state_checked};

		private static final int[] KEY_STATE_NORMAL_OFF = {android.R.attr.state_checkable};

		private static final int[] KEY_STATE_NORMAL = {
		};

		/** Multi-state for abcjk sip board */
		public int multiState = -1;

		/**
		 * Filled from comma lists of decimal integers by parseIndex.
		 */
		public int[] index;
		public int[] yindex;

		public int mXT9IdxMap = -999;

		public boolean showPreview;

		public boolean enable;

		/**
		 * Whether this key repeats itself when held down
		 */
		public boolean repeatable;
		/**
		 * Function keys keep their label when the page changes.
		 */
		public boolean function;

		/**
		 * Separate redraw flags for shifted and unshifted drawing; isValidate picks one by the
		 * keyboard's shift state.
		 */
		boolean validateUpper;
		boolean validateLower;

		public Rect pos;

	    /** Padding */
	    public Rect padding = new Rect(0, 0, 0, 0);
	    /**
	     * setAttribute fills only these two ints; the padding rect, which loadKeyboard reads for
	     * letter metrics, is not set by it.
	     */
	    public int paddingLeft = 0;
	    public int paddingRight = 0;

	    /**
	     * Vertical offsets are scaled by the length scale when parsed; horizontal offsets are not
	     * scaled.
	     */
	    public int labelShiftY = 0, labelShiftX = 0;
	    public int iconShiftY = 0, topIconShiftY = 0, bottomIconShiftY =0;
	    public int toplabelShiftX = 0, toplabelShiftY = 0;
		public int mTopLevelTextType = 1;

		/**
		 * Zero means the key is in no group.
		 */
		public int mGrouped = 0;
		public int previewWidthType = 0;
		/**
		 * Relative size applied to the label at load time; 1 leaves the label unchanged.
		 */
		public float textScale;
		public boolean bIgnoreDAM;
		public boolean multiLine;

		/**
		 * Zero means the key is not a split key.
		 */
		public int splitSet;
		public int template;

		/* default value for labelShiftY*/
		int labelShiftYBase =0;

		// this variable control if ignore custom offset of y value.
		public boolean bIgnoreDefaultOffsetY;
		public boolean bIgnoreDefaultToplabelOffsetY;

		// for Bias Correction
		public int rc_common_w; // control Correct move when x
								// minus/plus
		public int rc_common_h; // control Correct move when y
								// bigger/smaller
		public int rc_fast_w; // control Fast Correct Y

		public int hit_radius;

		/**
		 * Back reference used for shift state, scale factors and parsing helpers.
		 */
		protected Keyboard keyboard;

		/**
		 * x is the running row x; the gap is added to it here, so the key's left edge is x plus
		 * gap. Defaults: enabled, preview shown, unscaled text and icon, no split set and no
		 * per-key text sizes.
		 */
		public Key(Keyboard kb, int x, int y, int width, int height, int gap, int template) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.hgap = gap;
			this.keyboard = kb;
			// setAttribute's hgap branch subtracts this gap and adds the new one when a key sets
			// its own.
			this.x += this.hgap;

			// initial some basic parameters
			validateUpper = false;
			validateLower = false;
			multiLine = false;
			showPreview = true;
			splitSet = 0;
			textScale = 1;
			iconScale = 1;
			enable = true;
			bIgnoreDAM = false;
			bIgnoreDefaultOffsetY = false;
			bIgnoreDefaultToplabelOffsetY = false;
			textSize = -1;
			topLabelTextSize = -1;
			popupTextSize = -1;
			this.template = template;
		}


		/**
		 * Informs the key that it has been pressed, in case it needs to change its appearance or state.
		 *
		 * @see #onReleased()
		 */
		public void onPressed() {
			pressed = true;
		}

		/**
		 * Changes the pressed state of the key.
		 *
		 * @see #onPressed()
		 */
		public void onReleased() {
			pressed = false;
		}

		/**
		 * Default simple method for setting toggle state of a sticky key.
		 *
		 * @param v The new toggled state of the key.
		 */
		public void setToggle(boolean v){
			// on changes only for sticky keys, but the validate flags are cleared for every key so
			// it is redrawn.
			if (sticky) {
				on = v;
			}
			validateUpper = false;
			validateLower = false;
		}

		/**
		 * Default simple method for setting status state of sticky key.
		 *
		 * @param status The new status state of the key{SHIFT_OFF, SHIFT_ON, SHIFT_LOCK}.
		 */
		public void setStatus( int status )
		{
			if (sticky) {
			// multiState changes only for sticky keys; the validate flags are always cleared.
			multiState = status;
			}
			validateUpper = false;
			validateLower = false;
		}

		public void setEnable(boolean ena)
		{
			enable = ena;

			validateUpper = false;
			validateLower = false;
		}

		/**
		 * Returns whether the key is validated for the current shift state.
		 */
		public boolean isValidate()
		{
			// Answers for the current shift state only, so a key drawn unshifted still counts as
			// invalid once shift is turned on.
			return keyboard.mShifted ?
					validateUpper : validateLower;
		}


		public void setValidate(boolean validate)
		{
			if( validate )
			{
				// Setting true marks only the current shift state as drawn; setting false
				// invalidates both states, as after a label change.
				if (keyboard.mShifted)
					validateUpper = validate;
				else
					validateLower = validate;

			}
			else
			{
				validateUpper = validate;
				validateLower = validate;
			}
		}



		/**
		 * Applies one attribute of the layout xml to this key.
		 */
		public void setAttribute(Context ctx, String name, String value) {
			// Stores one attribute's parsed value and ignores unknown names. Heights and vertical
			// offsets use the length scale, text sizes the font scale, and resource names are
			// resolved against the keyboard's package.
			Resources res = ctx.getResources();
			float scale = keyboard.mLengthScale, F = keyboard.mFontScale;
			if (Keyboard.ATTR_CODES.equals(name)) {
				// parseCSV never returns null, so any key with a codes attribute has at least an
				// empty array.
				codes = keyboard.parseCSV(value);
			} else if (Keyboard.ATTR_INDEX.equals(name)) {
				index = parseIndex(value);
			} else if (Keyboard.ATTR_INDEX_Y.equals(name)) {
				yindex = parseIndex(value);

			} else if (Keyboard.ATTR_SHOW_PREVIEW.equals(name)) {
				showPreview = Boolean.parseBoolean(value);

			} else if (Keyboard.ATTR_STICKY.equals(name)) {
				sticky = Boolean.parseBoolean(value);

			} else if (Keyboard.ATTR_FUNCTION.equals(name)) {
				function = Boolean.parseBoolean(value);
			} else if (Keyboard.ATTR_LEFT_EDGE.equals(name)) {
				// Edge attributes can only add flags; a false value leaves existing flags in
				// place.
				edgeFlags |= Boolean.parseBoolean(value) ? Keyboard.EDGE_LEFT : 0;
			} else if (Keyboard.ATTR_RIGHT_EDGE.equals(name)) {
				edgeFlags |= Boolean.parseBoolean(value) ? Keyboard.EDGE_RIGHT : 0;
			} else if (Keyboard.ATTR_TOP_EDGE.equals(name)) {
				edgeFlags |= Boolean.parseBoolean(value) ? Keyboard.EDGE_TOP : 0;
			} else if (Keyboard.ATTR_BOTTOM_EDGE.equals(name)) {
				edgeFlags |= Boolean.parseBoolean(value) ? Keyboard.EDGE_BOTTOM : 0;
			}

			else if (Keyboard.ATTR_REPEATABLE.equals(name)) {
				repeatable = Boolean.parseBoolean(value);

			} else if (Keyboard.ATTR_ENABLE.equals(name)) {
				enable = Boolean.parseBoolean(value);

			} else if (Keyboard.ATTR_IGNOREDAM.equals(name)) {
				bIgnoreDAM = Boolean.parseBoolean(value);
			}
			// allow each key to ignoreDefaultOffsetY
			else if (Keyboard.ATTR_IGNORE_DEFAULT_OFFSET_Y.equals(name)) {
				bIgnoreDefaultOffsetY = Boolean.parseBoolean(value);
			}else if (Keyboard.ATTR_IGNORE_DEFAULT_TOPLABEL_OFFSET_Y.equals(name)) {
				bIgnoreDefaultToplabelOffsetY = Boolean.parseBoolean(value);
			}
			else if (Keyboard.ATTR_DESCIRPTION.equals(name)) {
				this.description = value;

			} else if (Keyboard.ATTR_LABEL.equals(name)) {
				this.label = value;
			} else if (Keyboard.ATTR_TOP_LABEL.equals(name)) {
				this.top_label = value;
				// Any top label turns on multi-line rendering in getMultiLineLabel.
				multiLine = true;
			}  else if (Keyboard.ATTR_POPUP_CHARS.equals(name)) {
				this.popupCharacters = value.startsWith("@string/") ?
						res.getString(res.getIdentifier(value, null, Keyboard.mPackageName))
								: value;
			} else if (Keyboard.ATTR_WIDTH.equals(name)) {
				width = keyboard.parseDimension(value);
			} else if (Keyboard.ATTR_HEIGHT.equals(name)) {
				height = keyboard.parseDimension(value, scale);
			} else if (Keyboard.ATTR_PADDING_LEFT.equals(name)) {
					paddingLeft = keyboard.parseDimension(value);
			} else if (Keyboard.ATTR_PADDING_RIGHT.equals(name)) {
					paddingRight = keyboard.parseDimension(value);
			} else if (Keyboard.ATTR_HGAP.equals(name)) {
				// Example: x 105 made with gap 5 and hgap 8 becomes 100 plus 8, that is 108.
				x -= hgap;
				hgap = keyboard.parseDimension(value);
				x += hgap;
			} else if (Keyboard.ATTR_VGAP.equals(name)) {
				vgap = keyboard.parseDimension(value);
				// Moves only this key down; the row's y and later keys are unchanged.
				y += vgap;
			} else if (Keyboard.ATTR_KEY_LABLE_OFFSETX.equals(name)) {
				labelShiftX = keyboard.parseDimension(value);
			} else if (Keyboard.ATTR_KEY_LABLE_OFFSETY.equals(name)) {
				labelShiftY = keyboard.parseDimension(value, scale);
				// A copy is kept so setPage can restore the offset after resetting it to zero on
				// other pages.
				labelShiftYBase = labelShiftY;
			} else if (Keyboard.ATTR_KEY_ICON_OFFSETY.equals(name)) {
				iconShiftY = keyboard.parseDimension(value, scale);
			} else if (Keyboard.ATTR_KEY_TOP_ICON_OFFSETY.equals(name)) {
				topIconShiftY = keyboard.parseDimension(value, scale);
			} else if (Keyboard.ATTR_KEY_BOTTOM_ICON_OFFSETY.equals(name)) {
				bottomIconShiftY = keyboard.parseDimension(value, scale);
			} else if (Keyboard.ATTR_KEY_TOP_LABLE_OFFSETX.equals(name)) {
				toplabelShiftX = keyboard.parseDimension(value);
			} else if (Keyboard.ATTR_KEY_TOP_LABLE_OFFSETY.equals(name)) {
				toplabelShiftY = keyboard.parseDimension(value, scale);
			} else if (Keyboard.ATTR_TOP_LABEL_TEXT_TYPE.equals(name)) {
				mTopLevelTextType = Integer.parseInt(value);
			} else if (Keyboard.ATTR_ICON.equals(name)) {
				icon = res.getDrawable(res.getIdentifier(value, null, Keyboard.mPackageName));
			} else if (Keyboard.ATTR_TOP_ICON.equals(name)) {
				topIcon = res.getDrawable(res.getIdentifier(value, null, Keyboard.mPackageName));
			} else if (Keyboard.ATTR_BOTTOM_ICON.equals(name)) {
				bottomIcon = res.getDrawable(res.getIdentifier(value, null, Keyboard.mPackageName));
			} else if (Keyboard.ATTR_LABELSOURCE.equals(name)) {
				// When a feature flag is set and the current locale language is en, two named
				// symbol strings get fixed labels; every other value is looked up as a string
				// resource.
				if(HTCIMMData.sFeature_CMCC_Request && HTCIMMData.mLocaleLanguageNow.equals("en")) {
					// CMCC request with English locale.
					if(value.equals("@string/alternates_for_cp_12key_sym_punctuation")) {
						label = "符号";
					} else if(value.equals("@string/alternates_for_cp_12key_sym_math")) {
						label = "数字";
					} else {
						label = res.getString(res.getIdentifier(value, null, Keyboard.mPackageName));
					}
				} else {
					label = res.getString(res.getIdentifier(value, null, Keyboard.mPackageName));
				}
			} else if (Keyboard.ATTR_ICONSOURCE.equals(name)) {
				// The named string resource holds a drawable name, which is prefixed with
				// @drawable/ and resolved again.
				String strDrawableString = "@drawable/" + res.getString(res.getIdentifier(value, null, Keyboard.mPackageName));
				icon = res.getDrawable(res.getIdentifier(strDrawableString, null, Keyboard.mPackageName));

			} else if (Keyboard.ATTR_ICON_PREVIEW.equals(name)) {
				iconPreview = res.getDrawable(res.getIdentifier(value, null, Keyboard.mPackageName));

			} else if (Keyboard.ATTR_LONGPRESS_PREVIEW.equals(name)) {
				longpressPreview = res.getDrawable(res.getIdentifier(value, null, Keyboard.mPackageName));

			} else if (Keyboard.ATTR_ICON_SCALE.equals(name)) {
				// Only values ending in %p are read. Example: 75%p gives 0.75; other forms leave
				// the scale at 1.
				if (value.endsWith("%p"))
					iconScale = Integer.parseInt( value.substring(0,
						value.length() - 2) ) / 100.0f;

			} else if (Keyboard.ATTR_TEXT_SCALE.equals(name)) {
				if (value.endsWith("%p"))
					textScale = Integer.parseInt( value.substring(0,
						value.length() - 2) ) / 100.0f;

			} else if (Keyboard.ATTR_SPLIT_SET.equals(name)) {
				splitSet  = Integer.parseInt(value);
			} else if(Keyboard.ATTR_POPUP_DELAY.equals(name)) {
				popupDelay_L = popupDelay_S = Integer.parseInt(value);
			}else if(Keyboard.ATTR_POPUP_ACCENTTYPE.equals(name)) {
					accentType = Integer.parseInt(value);
			}else if(Keyboard.ATTR_POPUP_ALIGNINDEX.equals(name)) {
					alignIndex = Integer.parseInt(value);
			} else if (Keyboard.ATTR_GROUP_SET.equals(name)) {
				mGrouped = Integer.parseInt(value);

			} else if (Keyboard.ATTR_XT9_IDX_MAP.equals(name)) {
				// Resource references must begin with @integer/; anything else must be a plain
				// decimal number.
				if(value.startsWith("@integer/"))
				{
					mXT9IdxMap = res.getInteger(res.getIdentifier(value, null, Keyboard.mPackageName));
				}
				else
				{
					mXT9IdxMap  = Integer.parseInt(value);
				}

			}
			else if (Keyboard.ATTR_PREVIEW_WIDTH_TYPE.equals(name))
				previewWidthType  = Integer.parseInt(value);
			else if (Keyboard.ATTR_TEMPLATE.equals(name))
				template  = Integer.parseInt(value);
			else if (Keyboard.ATTR_TEXT_SIZE.equals(name))
				textSize = keyboard.parseDimension(value, F);
			else if (Keyboard.ATTR_TOP_LABEL_TEXT_SIZE.equals(name))
				topLabelTextSize = keyboard.parseDimension(value, F);
			else if (Keyboard.ATTR_POPUP_TEXT_SIZE.equals(name))
				popupTextSize = keyboard.parseDimension(value, F);
		}

		/**
		 * Same counting and tokenising as parseCSV, but with Integer.parseInt, so only decimal
		 * values are accepted; a bad token is logged and leaves 0 in its slot.
		 */
		private int[] parseIndex(String value)
		{
			int count = 0;
			int lastIndex = 0;
			if (value.length() > 0)
			{
				count++;
				while ((lastIndex = value.indexOf(",", lastIndex + 1)) > 0)
				{
					count++;
				}
			}
			int[] values = new int[count];
			count = 0;
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens())
			{
				try
				{
					values[count++] = Integer.parseInt(st.nextToken());
				}
				catch (NumberFormatException nfe)
				{
					Log.e(Keyboard.TAG, "Error parsing key index " + value);
				}
			}
			return values;
		}

		/**
		 * Detects if a point falls inside this key.
		 *
		 * @param x the x-coordinate of the point
		 * @param y the y-coordinate of the point
		 * @return whether or not the point falls inside the key.
		 */
		public boolean inside(int x, int y)
		{
			// Half-open box test: the left and top edges are inside, the right and bottom edges
			// are not; x 10 with width 40 covers 10 to 49. For the page key, a hit also sets on to
			// true in the upper half (y up to y plus half the height) and false below it.
			boolean rc = true;
			if (x >= this.x && x < this.x + width && y >= this.y && y < this.y + height)
			{
				// Control the Page Up/Down key for turning page
				if (codes[0] == Keyboard.KEYCODE_PAGE)
				{
					if (( y) <= this.y+(height/2))
					{
						on = true;
					}
					else
						on = false;
				}
			}
			else
				rc = false;
			return rc;
		}

		// Overloading of method inside
		public boolean inside(int x, int y, boolean meta)
		{
			// The meta flag is ignored.
			boolean rc = inside(x, y);
			return rc;
		}

		/**
		 * Uses the same half-open vertical range as inside.
		 */
		public boolean insideY(int y)
		{
			boolean rc = true;
			if (y < this.y || y >= this.y + height)
			{
				rc = false;
			}
			return rc;
		}

		public int distFrom(int x, int y)
		{
			// Returns the squared distance to the key centre, cut to an int. Example: a 40x20 key
			// at the origin has centre (20, 10), and point (23, 14) gives 9 plus 16, that is 25.
			float center_x = ((float) (this.x + this.x + width)) / 2;
			float center_y = ((float) (this.y + this.y + height)) / 2;
			float dx = Math.abs(center_x - x);
			float dy = Math.abs(center_y - y);
			int dist = (int) (dx * dx + dy * dy);
			return dist;
		}

		/**
		 * Returns the label to display fro the copmonent
		 *
		 * @return the label to be displayed in text or null if there's no label
		 */
		public CharSequence getSingleLineLabel()
		{
			// Upper-cases the label only when the keyboard is shifted and codes[0] is a letter,
			// then fixes cases where plain upper-casing differs from what the key should show,
			// chosen by entries of the codes array.
			if (label == null)
				return null;

			// Only the first code decides whether shift upper-cases the label.
			boolean isLetter = keyboard.mShifted && Character.isLetter(codes[0]);
			CharSequence temp = label;
			String label = null;

			label = temp.toString();

			if(isLetter) {
				// Keys that uppercase to more than one character.
				if (!label.equals("\u0587")) {
						Locale lang = Locale.getDefault();
						if( lang.getLanguage().compareTo("tr") == 0 )
							lang = new Locale("en");
						// Drop the dotless i for language 15 before upper-casing.
						if (HTCIMMData.mLanguage == 15) {
							label = label.replace("ı","");
						}
						label = label.toUpperCase(lang);
				}
			}

			// Keys that has multiple string length but more than one kind of toUpperCase
			if( codes.length >= 2 && codes[1] == 223 ) {
				// German letter SS
				label = label.replace("SS", "\u00DF");
			} else if( codes.length >= 3 && codes[2] == 305 ) {
				// lower case of Turkish dotless i
				label = label.replace("UII", "UI\u0130");
			}

			// Special Case Sigma - last character varies and needs to be corrected
			if ( 1 == codes.length && 962 == codes[0] )
			{ // uppercase of the sigma
				if (isLetter)
					label = label.replace("\u03A3", "\u0385");
			} else if( 4 == codes.length && 962 == codes[3] ) {
				// Keep only the first 3 characters when shifted
				if( isLetter )
					label = label.substring(0,3);
			}

			return label;
		}

		/**
		 * Starts from the single-line label. For multi-line keys, a state-specific multi-line
		 * label wins; otherwise top_label, a newline and the main label are joined, with the
		 * shared colour and 0.58 size spans covering the top part.
		 */
		public CharSequence getMultiLineLabel() {
			if (label == null)
				return null;

			// First, get single label.
			CharSequence singleLabel = getSingleLineLabel();

			boolean isLetter = keyboard.mShifted && Character.isLetter(codes[0]);
			CharSequence multiLabel = singleLabel;

			if (multiLine) {
				// Second, get multi line string
				CharSequence topLabel = isLetter ? multiLineLabelUpper
							: multiLineLabelLower ;

				// If no define of multiline, we treat it as normal key with a "\n" seperator.
				if( topLabel == null && top_label != null) {
					// Spans are set before the main label is appended, so they cover only the top
					// label and newline; SPAN_EXCLUSIVE_EXCLUSIVE keeps them from spreading over
					// text appended at their end.
					SpannableStringBuilder sb = new SpannableStringBuilder();
					sb.append(top_label);
					sb.append("\n");
					// Make the top label letter smaller.
					sb.setSpan(mPopupTopLebelColor, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(popupTopLebelSize, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.append(multiLabel);

					multiLabel = sb;
				}
				else
				{
					multiLabel = topLabel;

				}

			}

			return multiLabel;
		}

		/**
		 * Only sticky keys get a state: a multiState value picks one of the shift sets, and
		 * anything else leaves the normal empty state. Non-sticky keys return the drawable as it
		 * is.
		 */
		public Drawable getCurrentIconPreview() {
			if (iconPreview == null)
				return null;

			int[] state = KEY_STATE_NORMAL;
			if (sticky) {
				if (multiState != -1) { //just for shift key
					switch (multiState) {
					case SHIFT_OFF:
						state = KEY_STATE_SHIFT_OFF;
						break;
					case SHIFT_ON:
						state = KEY_STATE_SHIFT_ON;
						break;
					case SHIFT_LOCK:
						state = KEY_STATE_SHIFT_LOCK;
						break;
					}
				}
				iconPreview.setState(state);
			}
			return iconPreview;
		}

		public Drawable getCurrentLongpressPreview() {
			if (longpressPreview == null)
				return null;

			int[] state = KEY_STATE_NORMAL;
			if (sticky) {
				// Sticky keys show checked or unchecked by their on flag; other keys keep the
				// drawable's current state.
				state = (on ? KEY_STATE_NORMAL_ON : KEY_STATE_NORMAL_OFF);
				longpressPreview.setState(state);
			}
			return longpressPreview;
		}

		/**
		 * Returns the icon of the key, tinted and set to the drawable state for the current state of the key.
		 *
		 * @return the icon of the key.
		 * @see android.graphics.drawable.StateListDrawable#setState(int[])
		 */
		public Drawable getCurrentIcon() {
			return (icon == null) ? null : getCurrentIcon(icon);
		}

		/**
		 * mutate lets this drawable take its own tint instead of changing every drawable that
		 * shares its constant state. The base tint is black at the configured alpha, or the theme
		 * top-label colour at its opacity; sticky keys that are shifted, locked or on switch to
		 * the multiply or highlight colour and get the matching drawable state.
		 */
		public Drawable getCurrentIcon(Drawable mIcon)
		{
			if (mIcon == null)
				return null;
			int[] state;

			mIcon.mutate();
			if( HtcThemeUtilForService.sUseDefaultColor){
				mIcon.setColorFilter(0xFF000000, Mode.SRC_ATOP);
				mIcon.setAlpha(Keyboard.mIconAlpha);
			} else {
				// 0xFF000000 forces a full-alpha filter colour, so the opacity comes only from
				// setAlpha.
				mIcon.setColorFilter(0xFF000000 | HtcThemeUtilForService.sIMEColorTopLabel, Mode.SRC_ATOP);
				mIcon.setAlpha(SIPUtils.getOpacity(HtcThemeUtilForService.sIMEColorTopLabel));
			}

			state = KEY_STATE_NORMAL;
			if (sticky) {
				if (multiState != -1) {//just for shift key,make the obj in drawable reset state
					switch (multiState) {
					case SHIFT_OFF:
						state = KEY_STATE_SHIFT_OFF;
						break;
					case SHIFT_ON:
						state = KEY_STATE_SHIFT_ON;
						if(HtcThemeUtilForService.sUseDefaultColor){
							mIcon.setColorFilter(HtcThemeUtilForService.sMultiplyColor, Mode.SRC_ATOP);
							mIcon.setAlpha(255);
						} else {
							mIcon.setColorFilter(HtcThemeUtilForService.sIMEColorHighlight, Mode.SRC_ATOP);
							mIcon.setAlpha(SIPUtils.getOpacity(HtcThemeUtilForService.sIMEColorHighlight));
						}
						break;
					case SHIFT_LOCK:
						state = KEY_STATE_SHIFT_LOCK;
						if(HtcThemeUtilForService.sUseDefaultColor){
							mIcon.setColorFilter(HtcThemeUtilForService.sMultiplyColor, Mode.SRC_ATOP);
							mIcon.setAlpha(255);
						} else {
							mIcon.setColorFilter(HtcThemeUtilForService.sIMEColorHighlight, Mode.SRC_ATOP);
							mIcon.setAlpha(SIPUtils.getOpacity(HtcThemeUtilForService.sIMEColorHighlight));
						}
						break;
					}
				} else if (on){
					state = KEY_STATE_NORMAL_ON;
					if(HtcThemeUtilForService.sUseDefaultColor){
						mIcon.setColorFilter(HtcThemeUtilForService.sMultiplyColor, Mode.SRC_ATOP);
						mIcon.setAlpha(255);
					} else {
						mIcon.setColorFilter(HtcThemeUtilForService.sIMEColorHighlight, Mode.SRC_ATOP);
						mIcon.setAlpha(SIPUtils.getOpacity(HtcThemeUtilForService.sIMEColorHighlight));
					}
				} else
					state = KEY_STATE_NORMAL_OFF;

				mIcon.setState(state);

			}
			return mIcon;
		}

		public boolean isArrowKey() {
			return ((codes[0] == Keyboard.KEYCODE_ARROW_DOWN)
				|| (codes[0] == Keyboard.KEYCODE_ARROW_LEFT)
				|| (codes[0] == Keyboard.KEYCODE_ARROW_RIGHT)
				|| (codes[0] == Keyboard.KEYCODE_ARROW_UP));
		}

	}

}
