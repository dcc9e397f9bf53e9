/*
 * Holds the handwriting input settings as an array of 32 signed bytes indexed by the PROPERTY_
 * constants, plus static tables for pen colors, pen types and a grouped settings list. A new
 * instance marks every slot unknown (-1). loadProperties fills the array from a private binary
 * file, and loadPropertiesEx fills it from shared preferences and global IME state instead; both
 * end by calling propertiesValidate, which puts a default in any slot still at -1. saveProperties
 * writes the same array back to the file, so byte i of the file is always property i. The group
 * and child accessors read only the static title and type tables.
 */
package com.htc.sense.ime.PPIME;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PPConfigProperty {
  private static final String LOG_TITLE = "PPLOG";
  private static final String LOG_CLASS = "[PPConfigProperty] ";
  /**
   * Log level passed to IMELog.isLoggable; every trace call in this class is gated on it.
   */
  private static final int DUMP_LOG = 2;

  /**
   * Item kinds stored in children_type; ITEM_TYPE_UNKNOWN is what getChildType returns for an
   * out-of-range position.
   */
  public static final int ITEM_TYPE_UNKNOWN = 0;
  public static final int ITEM_TYPE_1       = 1;
  public static final int ITEM_TYPE_2       = 2;
  public static final int ITEM_TYPE_3       = 3;

  //pen color
  public static final int COLORFUL_PEN       = 0;

  /**
   * Name of the binary settings file inside the app-private directory that both loadProperties and
   * saveProperties open.
   */
  private static final String PROPERTY_FILE  = "ppconfig";
  private static final String PROPERTY_FILE_PATH  = "config";

  /**
   * Size of mProperties and of the saved file; every PROPERTY_ index must stay below it, and
   * getProperty and setProperty both reject larger indices.
   */
  public static final int TOTAL_PROPERTY_COUNT = 32;

  /**
   * Each constant is a slot index into mProperties and also a byte offset in the saved file, so
   * renumbering one makes existing files load into the wrong settings; slots 8 and 9 have no
   * constant, and 30 and 31 are declared out of order below.
   */
  public static final int PROPERTY_ENABLE_CHINESE_TYPE   = 0;
  public static final int PROPERTY_ENABLE_SYMBOL         = 1;
  public static final int PROPERTY_ENABLE_JAPANESE       = 2;
  public static final int PROPERTY_ENABLE_HONGKONG       = 3;
  public static final int PROPERTY_ENABLE_ENGLISH_WORD_COMPLETE      = 4;
  public static final int PROPERTY_ENABLE_FULL_WIDTH     = 5;
  public static final int PROPERTY_PEN_COLOR             = 6;
  public static final int PROPERTY_ENABLE_RECOGNIZE_TYPE = 7;
  public static final int PROPERTY_PEN_WIDTH = 10;
  public static final int PROPERTY_PEN_SPEED = 11;
  public static final int PROPERTY_PEN_TYPE  = 12;
  public static final int PROPERTY_ENABLE_ANIMATION      = 13;
  public static final int PROPERTY_ENABLE_GSENSOR        = 14;

  public static final int PROPERTY_CONTENT_TYPE_NONE        = 15;
  public static final int PROPERTY_CONTENT_TYPE_NORMAL_TEXT = 16;
  public static final int PROPERTY_CONTENT_TYPE_SHORT_MESSAGE  = 17;
  public static final int PROPERTY_CONTENT_TYPE_WEB_URL        = 18;
  public static final int PROPERTY_CONTENT_TYPE_WEB_SEARCH_QUERY          = 19;
  public static final int PROPERTY_CONTENT_TYPE_WEB_EDIT_TEXT       = 20;
  public static final int PROPERTY_CONTENT_TYPE_EMAIL_ADDRESS       = 21;
  public static final int PROPERTY_CONTENT_TYPE_EMAIL_SUBJECT       = 22;
  public static final int PROPERTY_CONTENT_TYPE_EMAIL_CONTENT       = 23;
  public static final int PROPERTY_CONTENT_TYPE_PEOPLE_NAME       = 24;
  public static final int PROPERTY_CONTENT_TYPE_POSTAL_ADDRESS       = 25;
  public static final int PROPERTY_CONTENT_TYPE_PHONE_NUMBER       = 26;
  public static final int PROPERTY_CONTENT_TYPE_PASSWORD     = 27;
  public static final int PROPERTY_CONTENT_TYPE_HTC_USERID     = 28;
  public static final int PROPERTY_CONTENT_TYPE_HTC_FILENAME     = 29;
  public static final int PROPERTY_AUTOSUBMISSION     = 31;

  public static final int PROPERTY_ENABLE_DYNAMIC_PEN_SPEED     = 30;

  /**
   * LANGUAGE_CHINESE is the default that propertiesValidate puts in the Chinese type slot.
   */
  public static final int LANGUAGE_CHINESE = 0x00;    // language
  public static final int LANGUAGE_ENGLISH = 0x01;
  public static final int LANGUAGE_ALL     = 0x02;

  public static final int DIC_TBL_ZHA_TW = 0x01;      // dictionary id
  public static final int DIC_TBL_ZHA_CN = 0x02;
  public static final int DIC_TBL_ZHA_HK = 0x03;

  public static final int SUBLANG_ZH       = 0x01;
  public static final int SUBLANG_ZH_TW    = 0x02;    // traditional (zh-TW)
  public static final int SUBLANG_ZH_HK    = 0x03;    // traditional (zh-HK)
  public static final int SUBLANG_ZH_ALL   = 0x04;

  /**
   * Indices into pen_type_string; PEN_TYPE_NORMAL is the default for the pen type slot.
   */
  public static final int PEN_TYPE_NORMAL = 0x00;     // pen type index
  public static final int PEN_TYPE_BRUSH  = 0x01;
  public static final int PEN_TYPE_MARK   = 0x02;

  public static final int MIN_PEN_WIDTH = 1;
  public static final int MAX_PEN_WIDTH = 5;

  public static final int MIN_PEN_SPEED = 1;
  public static final int MAX_PEN_SPEED = 9;

  /**
   * Values that loadPropertiesEx stores in the PROPERTY_AUTOSUBMISSION slot.
   */
  public static final int SUBMISSION_MODE_MANUAL = 0;
  public static final int SUBMISSION_MODE_AUTO = 1;

  /**
   * Marker for a slot that holds no value yet; propertiesValidate treats only this exact value as
   * missing, so a stored 0 is kept.
   */
  public static final int PROPERTY_UNKNOWN_VALUE = -1;

  /**
   * Ordinals line up by position with pen_color_string and pen_color, which each have one entry
   * per constant (18), so RED, ordinal 10, selects "Red" and pen_color[10].
   */
  public enum PENCOLOR {
	  COLORFUL,
	  BLACK,
	  BROWN,
	  GREEN,
	  OLIVE,
	  DARKBLUE,
	  PURPLE,
	  GREENBLUE,
	  GRAY,
	  LIGHTGRAY,
	  RED,
	  BLUEGRASS,
	  YELLOW ,
	  BLUE,
	  PINK,
	  LIGHTBLUE,	  
	  WHITE,
	  DARKGRAY;
  }

  /**
   * Five groups; each row of children_title and children_type belongs to the group at the same
   * index, and the last group has no children.
   */
  public static final String[] groups_title = {"Input DB Settings","English Setting","Writing Setting","Others","Help"};	// group title
  public static final String[][] children_title = {
	  { "Simplied Chinese", "Symbol", "Japanese", "Hong Kong" },  // item title
	  { "Word Completion", "Full Width" },
	  { "Pen Color","Pen Width","Writing Speed","Pen Type"},
	  { "Animation", "G-Sensor" },
	  new String[]{}	
	};
	
  /**
   * Must keep the same shape as children_title, because getChildType checks bounds against
   * children_title only.
   */
  public static final int[][] children_type = {
    { ITEM_TYPE_2 ,ITEM_TYPE_2 ,ITEM_TYPE_2 ,ITEM_TYPE_2 },  // item type
	{ ITEM_TYPE_2 ,ITEM_TYPE_2 },
	{ ITEM_TYPE_1,ITEM_TYPE_3,ITEM_TYPE_3,ITEM_TYPE_1},
	{ ITEM_TYPE_2 ,ITEM_TYPE_2 },
	new int[]{}	
	};

  public static final String[] pen_color_string = {
	  "Colorful",
	  "Black",
	  "Brown",
	  "Green",
	  "Olive",
	  "Dark Blue",
	  "Purple",
	  "Green-blue",
	  "Gray",
	  "Light Gray",
	  "Red",
	  "Blue Grass",
	  "Yellow",
	  "Blue",
	  "Pink",
	  "Light Blue",
	  "White",
	  "Dark Gray"
  };
  

  
  /**
   * Color values indexed by PENCOLOR ordinal, in the same order as pen_color_string.
   */
  public static final int[] pen_color = {
	  0,
	  -16777216,
	  -5952982,
	  -9517056,
	  -8355840,
	  -16753950,
	  -5806081,
	  -11206753,
	  -12303280,
	  -5658199,
	  -65536,
	  -11767708,
	  -1496,
	  -16753950,
	  -37766,
	  -16727317,	  
	  -1,
	  -12303280,
  };

  // Maps the pen color position stored in the settings to a PENCOLOR ordinal
  public static final int[] pen_color_used_in_setting = {
  	PENCOLOR.COLORFUL.ordinal(),
  	PENCOLOR.YELLOW.ordinal(),
  	PENCOLOR.LIGHTGRAY.ordinal(),
  	PENCOLOR.GREEN.ordinal(),
  	PENCOLOR.LIGHTBLUE.ordinal(),
  	PENCOLOR.DARKBLUE.ordinal(),
  	PENCOLOR.PURPLE.ordinal(),
  	PENCOLOR.PINK.ordinal(),
  	PENCOLOR.DARKGRAY.ordinal() };
  
  /**
   * Display names indexed by the PEN_TYPE_ constants: 0 Normal, 1 Brush, 2 Marker.
   */
  public static final String[] pen_type_string = {
	  "Normal",
	  "Brush",
	  "Marker"
  };
	
  /**
   * One byte per property, so each value is held as a signed byte in the range -128 to 127.
   */
  private byte[] mProperties = null;

  public static int cur_db = 0x0678;
	
  public PPConfigProperty() {
	  if (IMELog.isLoggable(DUMP_LOG)) {
        IMELog.i(false, LOG_TITLE, LOG_CLASS + "PPConfigProperty()");
	  }
      mProperties = new byte[TOTAL_PROPERTY_COUNT];

      // Every slot starts at -1 so propertiesValidate can tell which ones no source filled.
      for (int i = 0 ; i < TOTAL_PROPERTY_COUNT; i++) {
        mProperties[i] = PROPERTY_UNKNOWN_VALUE;  // sign to unknown
      }
  }



  public int getProperty(int property) {
	  if (IMELog.isLoggable(DUMP_LOG)) {
		  IMELog.i(false, LOG_TITLE, LOG_CLASS + "getProperty()");
	  }
      // The byte is widened with its sign, so a stored -1 comes back as PROPERTY_UNKNOWN_VALUE and
      // a value set as 200 comes back as -56.
      return (mProperties != null && property < TOTAL_PROPERTY_COUNT)? (int)mProperties[property]: PROPERTY_UNKNOWN_VALUE;
  }

  public boolean setProperty(int property, int value) {
	  if (IMELog.isLoggable(DUMP_LOG)) {
        IMELog.i(false, LOG_TITLE, LOG_CLASS + "setProperty()");
	  }
      if ((mProperties != null) && (property < TOTAL_PROPERTY_COUNT)) {
        // The cast keeps only the low 8 bits, so 200 is stored as -56; the change stays in memory
        // until saveProperties writes it.
        mProperties[property] = (byte)value;
        return true;
      }
      return false;
  }

  public void loadProperties(Context context) {
	  if (IMELog.isLoggable(DUMP_LOG)) {
		  IMELog.i(false, LOG_TITLE, LOG_CLASS + "loadProperties()");
	  }
      try {
        // getDir creates the private config directory if needed and returns it.
        File path = context.getDir("config", context.MODE_PRIVATE);

        FileInputStream fis = new FileInputStream(path.getPath() + "/" + PROPERTY_FILE);

        if (IMELog.isLoggable(DUMP_LOG)) {
          IMELog.i(LOG_TITLE, LOG_CLASS + "Path - " + path.getPath() + ", absPath - " + path.getAbsolutePath());
        }

        try {
          // A single read fills mProperties from the start; if the file is shorter than 32 bytes
          // the remaining slots keep their previous values, normally -1 from the constructor, and
          // propertiesValidate later gives them defaults.
          fis.read(mProperties);

        } finally {
          if (fis != null) {
            fis.close();
          }
        }

      }
      catch (IOException e) {
        // A missing file surfaces here as FileNotFoundException, a subclass of IOException, so a
        // first run with no saved file just logs and falls through to the defaults below.
        Log.e(LOG_TITLE, LOG_CLASS + "loadProperties() -> IOException = " + e.getMessage());
      }

      // These run after the read, so they override whatever the file held in these four slots.
      mProperties[PROPERTY_ENABLE_SYMBOL]   = 1;  // for some properties do not provide user to change actually, so set it to the default
      mProperties[PROPERTY_ENABLE_JAPANESE] = 0;
      mProperties[PROPERTY_ENABLE_HONGKONG] = 0;
      mProperties[PROPERTY_ENABLE_ENGLISH_WORD_COMPLETE] = 0;

      // Runs last so that defaults fill only slots still at -1 after the file and the forced
      // values.
      propertiesValidate();
  }


  public void loadPropertiesEx(Context context) {
	  if (IMELog.isLoggable(DUMP_LOG)) {
		  IMELog.i(false, LOG_TITLE, LOG_CLASS + "loadPropertiesEx()");
	  }
      // Unlike loadProperties this reads no file; slots not set here (pen type, animation,
      // G-sensor and the content-type slots) keep their current values and get a default only if
      // still -1.
      SharedPreferences handWritingSP = SIPUtils.getDefaultSharedPreferences(
                        context);      
      
      // A global output mode of 2 defers to the handwriting-specific mode; any other global value
      // is used directly, so global 0 stores 0 whatever the handwriting mode is.
      mProperties[PROPERTY_ENABLE_CHINESE_TYPE] = HTCIMMData.chinese_output_mode_global == 2?
    		  (byte)(HTCIMMData.chinese_output_mode_hw):(byte)HTCIMMData.chinese_output_mode_global;
  	  if (IMELog.isLoggable(DUMP_LOG)) {
  		  IMELog.i(false, LOG_TITLE, LOG_CLASS + "loadPropertiesEx(): mProperties[PROPERTY_ENABLE_CHINESE_TYPE]="+mProperties[PROPERTY_ENABLE_CHINESE_TYPE]);
  	  }
      mProperties[PROPERTY_ENABLE_SYMBOL]   = 1;  // for some properties do not provide user to change actually, so set it to the default
      mProperties[PROPERTY_ENABLE_JAPANESE] = 0;
      mProperties[PROPERTY_ENABLE_HONGKONG] = 0;
      mProperties[PROPERTY_ENABLE_ENGLISH_WORD_COMPLETE] = 0;
      boolean useFullWidth = handWritingSP.getBoolean("handwriting_settings_writing_width", false);
      mProperties[PROPERTY_ENABLE_FULL_WIDTH]     = useFullWidth?(byte)1:0;
	  if (IMELog.isLoggable(DUMP_LOG)) {
	      IMELog.i(false, LOG_TITLE, LOG_CLASS + "loadPropertiesEx(): mProperties[PROPERTY_ENABLE_FULL_WIDTH]="+mProperties[PROPERTY_ENABLE_FULL_WIDTH]);
	  }

      String prefAutosubmitKey = context.getResources().getString(R.string.handwriting_pref_asm_key);
      String defaultPrefValue = context.getResources().getString(R.string.handwriting_auto_submission_default);
      String valueString = handWritingSP.getString(prefAutosubmitKey, defaultPrefValue);
      // Auto submission is on only when the stored string equals the default string, ignoring
      // case; a missing key returns the default and so also gives auto, and any other string gives
      // manual.
      mProperties[PROPERTY_AUTOSUBMISSION]     = valueString.equalsIgnoreCase(defaultPrefValue)?(byte)SUBMISSION_MODE_AUTO:(byte)SUBMISSION_MODE_MANUAL;
      // The preference is stored as a string with default 2; Byte.parseByte throws
      // NumberFormatException for non-numeric text or a value outside -128 to 127, and nothing
      // here catches it.
      mProperties[PROPERTY_ENABLE_RECOGNIZE_TYPE]     = Byte.parseByte(handWritingSP.getString("handwriting_recognize_mode", "2"));
 	  if (IMELog.isLoggable(DUMP_LOG)) {
 	      IMELog.i(false, LOG_TITLE, LOG_CLASS + "loadPropertiesEx(): mProperties[PROPERTY_ENABLE_RECOGNIZE_TYPE]="+mProperties[PROPERTY_ENABLE_RECOGNIZE_TYPE]);
 	  }
      
      String pen_color_int = (String) SPUtils.spGet(
              handWritingSP, context.getResources(), R.string.handwriting_pref_key_color,
              context.getResources().getString(R.string.handwriting_pref_def_color));
      // pos is a position in pen_color_used_in_setting, not a PENCOLOR ordinal; valid values are 0
      // to 8, e.g. pos 1 maps to YELLOW, ordinal 12, and anything outside that range throws
      // ArrayIndexOutOfBoundsException.
      int pos = Integer.parseInt(pen_color_int);
      mProperties[PROPERTY_PEN_COLOR]             = (byte)pen_color_used_in_setting[pos];
      // The stored stroke width is offset by MIN_PEN_WIDTH, so the default 3 becomes 4 and a
      // stored 0 becomes 1; multiplying by 1 leaves the value unchanged.
      mProperties[PROPERTY_PEN_WIDTH]             = (byte)(handWritingSP.getInt("handwriting_settings_writing_stroke_width", 3) * 1 + MIN_PEN_WIDTH);
 	  if (IMELog.isLoggable(DUMP_LOG)) {
 	      IMELog.i(false, LOG_TITLE, LOG_CLASS + "loadPropertiesEx(): mProperties[PROPERTY_PEN_WIDTH]="+mProperties[PROPERTY_PEN_WIDTH]);
 	  }
      // Stored as read, default 5, narrowed from int to byte.
      mProperties[PROPERTY_PEN_SPEED]             = (byte)handWritingSP.getInt("handwriting_settings_writing_stroke_speed", 5);
 	  if (IMELog.isLoggable(DUMP_LOG)) {
 	      IMELog.i(false, LOG_TITLE, LOG_CLASS + "loadPropertiesEx(): mProperties[PROPERTY_PEN_SPEED]="+mProperties[PROPERTY_PEN_SPEED]);
 	  }
      

      // The preference defaults to enabled when absent, while propertiesValidate would give 0; the
      // preference default wins because this slot is always set before validation.
      boolean enableWritingSpeed = handWritingSP.getBoolean("handwriting_settings_dynamic_writing_stroke_speed", true);
      mProperties[PROPERTY_ENABLE_DYNAMIC_PEN_SPEED]    = enableWritingSpeed?(byte)1:0;
      
      propertiesValidate();
  }
  
  /**
   * Fills each slot still at -1 with its default; a slot holding any other value is left alone,
   * whether or not that value is in range.
   */
  protected void propertiesValidate()
  {
      if (mProperties[PROPERTY_ENABLE_CHINESE_TYPE] == PROPERTY_UNKNOWN_VALUE) mProperties[PROPERTY_ENABLE_CHINESE_TYPE] = LANGUAGE_CHINESE;
      if (mProperties[PROPERTY_ENABLE_SYMBOL] == PROPERTY_UNKNOWN_VALUE)       mProperties[PROPERTY_ENABLE_SYMBOL] = 1;
      if (mProperties[PROPERTY_ENABLE_JAPANESE] == PROPERTY_UNKNOWN_VALUE)     mProperties[PROPERTY_ENABLE_JAPANESE] = 0;
      if (mProperties[PROPERTY_ENABLE_HONGKONG] == PROPERTY_UNKNOWN_VALUE)     mProperties[PROPERTY_ENABLE_HONGKONG] = 0;
      if (mProperties[PROPERTY_ENABLE_ENGLISH_WORD_COMPLETE] == PROPERTY_UNKNOWN_VALUE)  mProperties[PROPERTY_ENABLE_ENGLISH_WORD_COMPLETE] = 0;
      if (mProperties[PROPERTY_ENABLE_FULL_WIDTH] == PROPERTY_UNKNOWN_VALUE)   mProperties[PROPERTY_ENABLE_FULL_WIDTH] = 0;
      // Default pen color is YELLOW, ordinal 12, the same color that setting position 1 maps to.
      if (mProperties[PROPERTY_PEN_COLOR] == PROPERTY_UNKNOWN_VALUE)           mProperties[PROPERTY_PEN_COLOR] = (byte)PENCOLOR.YELLOW.ordinal();
      if (mProperties[PROPERTY_PEN_WIDTH] == PROPERTY_UNKNOWN_VALUE)           mProperties[PROPERTY_PEN_WIDTH] = 6;
      if (mProperties[PROPERTY_PEN_SPEED] == PROPERTY_UNKNOWN_VALUE)           mProperties[PROPERTY_PEN_SPEED] = 5;
      if (mProperties[PROPERTY_PEN_TYPE] == PROPERTY_UNKNOWN_VALUE)            mProperties[PROPERTY_PEN_TYPE]  = 0;
      if (mProperties[PROPERTY_ENABLE_ANIMATION] == PROPERTY_UNKNOWN_VALUE)    mProperties[PROPERTY_ENABLE_ANIMATION]  = 0;
      if (mProperties[PROPERTY_ENABLE_GSENSOR] == PROPERTY_UNKNOWN_VALUE)      mProperties[PROPERTY_ENABLE_GSENSOR]  = 0;

      // Content-type slots default to 1 for web URL, web search, email address, phone number,
      // password, user ID and file name, and to 0 for the rest.
      if (mProperties[PROPERTY_CONTENT_TYPE_NONE] == PROPERTY_UNKNOWN_VALUE)            mProperties[PROPERTY_CONTENT_TYPE_NONE]  = 0;
      if (mProperties[PROPERTY_CONTENT_TYPE_NORMAL_TEXT] == PROPERTY_UNKNOWN_VALUE)     mProperties[PROPERTY_CONTENT_TYPE_NORMAL_TEXT]  = 0;
      if (mProperties[PROPERTY_CONTENT_TYPE_SHORT_MESSAGE] == PROPERTY_UNKNOWN_VALUE)    mProperties[PROPERTY_CONTENT_TYPE_SHORT_MESSAGE]  = 0;
      if (mProperties[PROPERTY_CONTENT_TYPE_WEB_URL] == PROPERTY_UNKNOWN_VALUE)         mProperties[PROPERTY_CONTENT_TYPE_WEB_URL]  = 1;
      if (mProperties[PROPERTY_CONTENT_TYPE_WEB_SEARCH_QUERY] == PROPERTY_UNKNOWN_VALUE)   mProperties[PROPERTY_CONTENT_TYPE_WEB_SEARCH_QUERY]  = 1;
      if (mProperties[PROPERTY_CONTENT_TYPE_WEB_EDIT_TEXT] == PROPERTY_UNKNOWN_VALUE)     mProperties[PROPERTY_CONTENT_TYPE_WEB_EDIT_TEXT]  = 0;
      if (mProperties[PROPERTY_CONTENT_TYPE_EMAIL_ADDRESS] == PROPERTY_UNKNOWN_VALUE)    mProperties[PROPERTY_CONTENT_TYPE_EMAIL_ADDRESS]  = 1;
      if (mProperties[PROPERTY_CONTENT_TYPE_EMAIL_SUBJECT] == PROPERTY_UNKNOWN_VALUE)    mProperties[PROPERTY_CONTENT_TYPE_EMAIL_SUBJECT]  = 0;
      if (mProperties[PROPERTY_CONTENT_TYPE_EMAIL_CONTENT] == PROPERTY_UNKNOWN_VALUE)    mProperties[PROPERTY_CONTENT_TYPE_EMAIL_CONTENT]  = 0;
      if (mProperties[PROPERTY_CONTENT_TYPE_PEOPLE_NAME] == PROPERTY_UNKNOWN_VALUE)     mProperties[PROPERTY_CONTENT_TYPE_PEOPLE_NAME]  = 0;
      if (mProperties[PROPERTY_CONTENT_TYPE_POSTAL_ADDRESS] == PROPERTY_UNKNOWN_VALUE)    mProperties[PROPERTY_CONTENT_TYPE_POSTAL_ADDRESS]  = 0;
      if (mProperties[PROPERTY_CONTENT_TYPE_PHONE_NUMBER] == PROPERTY_UNKNOWN_VALUE)    mProperties[PROPERTY_CONTENT_TYPE_PHONE_NUMBER]  = 1;
      if (mProperties[PROPERTY_CONTENT_TYPE_PASSWORD] == PROPERTY_UNKNOWN_VALUE)   mProperties[PROPERTY_CONTENT_TYPE_PASSWORD]  = 1;
      if (mProperties[PROPERTY_CONTENT_TYPE_HTC_USERID] == PROPERTY_UNKNOWN_VALUE)   mProperties[PROPERTY_CONTENT_TYPE_HTC_USERID]  = 1;
      if (mProperties[PROPERTY_CONTENT_TYPE_HTC_FILENAME] == PROPERTY_UNKNOWN_VALUE)   mProperties[PROPERTY_CONTENT_TYPE_HTC_FILENAME]  = 1;
      
      if (mProperties[PROPERTY_ENABLE_RECOGNIZE_TYPE] == PROPERTY_UNKNOWN_VALUE)   mProperties[PROPERTY_ENABLE_RECOGNIZE_TYPE]  = 2;

      if (mProperties[PROPERTY_ENABLE_DYNAMIC_PEN_SPEED] == PROPERTY_UNKNOWN_VALUE)   mProperties[PROPERTY_ENABLE_DYNAMIC_PEN_SPEED]  = 0;
  }

  /**
   * Writes all 32 bytes and replaces the file's previous contents; values are written as they
   * stand, without calling propertiesValidate.
   */
  public void saveProperties(Context context) {
	  if (IMELog.isLoggable(DUMP_LOG)) {
		  IMELog.i(false, LOG_TITLE, LOG_CLASS + "saveProperties()");
	  }
      try {
        File path = context.getDir("config", context.MODE_PRIVATE);

        FileOutputStream fos = new FileOutputStream(path.getPath() + "/" + PROPERTY_FILE);

        if (IMELog.isLoggable(DUMP_LOG)) {
          IMELog.i(LOG_TITLE, LOG_CLASS + "Path - " + path.getPath() + ", absPath - " + path.getAbsolutePath());
        }

        try {
          fos.write(mProperties);

        } finally {
          if (fos != null) {
            fos.close();
          }
        }
      }
      catch (IOException e) {
        // Failures are only logged; the caller gets no signal that the save did not happen.
        Log.e(LOG_TITLE, LOG_CLASS + "saveProperties() -> IOException = " + e.getMessage());
      }
  }



  /**
   * Counts come from the static tables, so they are the same for every instance.
   */
  public int getGroupCount() {
    return groups_title.length;
  }

  public int getChildrenCount(int groupPosition) {
    // Out-of-range groups count as having no children, which is how getChildTitle and getChildType
    // reject a bad group through this call.
    return (groupPosition >= 0 && groupPosition < getGroupCount())? children_title[groupPosition].length: 0;
  }

  public String getGroupTitle(int groupPosition) {
    return (groupPosition >= 0 && groupPosition < getGroupCount())? groups_title[groupPosition]: "";
  }

  public String getChildTitle(int groupPosition, int childPosition) {
    // A bad group yields a child count of 0, so no childPosition can pass and an empty string is
    // returned.
    return (childPosition >= 0 && childPosition < getChildrenCount(groupPosition))? children_title[groupPosition][childPosition]: "";
  }

  public int getChildType(int groupPosition, int childPosition) {
    // Same bounds rule as getChildTitle, falling back to ITEM_TYPE_UNKNOWN.
    return (childPosition >= 0 && childPosition < getChildrenCount(groupPosition))? children_type[groupPosition][childPosition]: ITEM_TYPE_UNKNOWN;
  }
}
