/*
 * Wraps a native dictionary engine built from one to three groups of image descriptors. Each
 * descriptor is locked so that it is not shared, and close unlocks it again. Each search (by key
 * codes, spell filters or curve points) first turns the Java lists into primitive arrays. It then
 * releases the single active Result, builds a fresh one and hands it to a native search. Committed
 * words and learned text go to native calls, and a five-entry history, newest first, is kept in
 * Java with a native update after each change. Option bits are checked against an allowed mask
 * before they are passed on.
 */
package com.daltedex.smartinput.engine5;

import java.util.LinkedList;
import java.util.List;

/**
 * A dictionary languages.
 * 
 * Query dictionary with inputCode. Different type languages uses different inputCode.
 */
public class Dictionary
{
	static
	{
		System.loadLibrary("daltedex_pte_oem");
	}
	
	public static final int MAX_POINTS_SIZE = 1000;
	/**
	 * Upper bound on key codes per search: every key-code search throws IllegalArgumentException
	 * when the list is longer, so 63 codes pass and 64 fail.
	 */
	public static final int MAX_INPUTCODE_SIZE = 63;
	public static final String InitialCharacter = "\uFEFF";
	
	public static final int CHARSET_GBK = 1;
	public static final int CHARSET_BIG5 = 2;
	public static final int CHARSET_GBK_HKSCS = 3;
	public static final int CHARSET_BIG5_HKSCS = 4;
	public static final int CHARSET_ALL = 5;
	
	/**
	 * The constructor needs between one and this many image groups.
	 */
	public static final int MAX_DICTIONARY_SIZE = 3;
	
	public static final int DICT_TYPE_WESTERN = 0;
	public static final int DICT_TYPE_CHS_PINYIN = 1;
	public static final int DICT_TYPE_CHS_STROKE = 2;
	public static final int DICT_TYPE_CHT_BOPOMOFO = 3;
	public static final int DICT_TYPE_JPN = 4;
	public static final int DICT_TYPE_CHT_ASPECT = 5;
	public static final int DICT_TYPE_HINDI_TRADITIONAL = 6;
	public static final int DICT_TYPE_HINDI_TRANSLITERATION = 7;

	public static final int INPUTCODE_STROKE_NA = 0x31CF;
	public static final int INPUTCODE_STROKE_SHU = 0x31D1; //'丨'
	public static final int INPUTCODE_STROKE_PIE = 0x31D3; //'丿'
	public static final int INPUTCODE_STROKE_ZHE = 0x31D5;
	public static final int INPUTCODE_STROKE_HENG = 0x31D0;
	public static final int INPUTCODE_STROKE_SEPARATOR = 0x60;
	public static final int INPUTCODE_STROKE_WILDCARD = 0x2A;// *
	
    public static final int INPUTCODE_BOPOMOFO_LETTER_B = 0x3105;
    public static final int INPUTCODE_BOPOMOFO_LETTER_P = 0x3106;
    public static final int INPUTCODE_BOPOMOFO_LETTER_M = 0x3107;
    public static final int INPUTCODE_BOPOMOFO_LETTER_F = 0x3108;
    
    public static final int INPUTCODE_BOPOMOFO_LETTER_D = 0x3109;
    public static final int INPUTCODE_BOPOMOFO_LETTER_T = 0x310A;
    public static final int INPUTCODE_BOPOMOFO_LETTER_N = 0x310B;
    public static final int INPUTCODE_BOPOMOFO_LETTER_L = 0x310C;
    
    public static final int INPUTCODE_BOPOMOFO_LETTER_G = 0x310D;
    public static final int INPUTCODE_BOPOMOFO_LETTER_K = 0x310E;
    public static final int INPUTCODE_BOPOMOFO_LETTER_H = 0x310F;
    
    public static final int INPUTCODE_BOPOMOFO_LETTER_J = 0x3110;
    public static final int INPUTCODE_BOPOMOFO_LETTER_Q = 0x3111;
    public static final int INPUTCODE_BOPOMOFO_LETTER_X = 0x3112;
    
    public static final int INPUTCODE_BOPOMOFO_LETTER_ZH = 0x3113;
    public static final int INPUTCODE_BOPOMOFO_LETTER_CH = 0x3114;
    public static final int INPUTCODE_BOPOMOFO_LETTER_SH = 0x3115;
    public static final int INPUTCODE_BOPOMOFO_LETTER_R = 0x3116;
    
    public static final int INPUTCODE_BOPOMOFO_LETTER_Z = 0x3117;
    public static final int INPUTCODE_BOPOMOFO_LETTER_C = 0x3118;
    public static final int INPUTCODE_BOPOMOFO_LETTER_S = 0x3119;
    
    /**
     * The vowel codes are offsets from the ZH code. For example, A is 0x3113 + 7 = 0x311A,
     * continuing one code per letter up to IU at 0x3113 + 22 = 0x3129.
     */
    public static final int INPUTCODE_BOPOMOFO_LETTER_A = 0x3113 + 7;
    public static final int INPUTCODE_BOPOMOFO_LETTER_O = 0x3113 + 8;
    public static final int INPUTCODE_BOPOMOFO_LETTER_E = 0x3113 + 9;
    public static final int INPUTCODE_BOPOMOFO_LETTER_EH = 0x3113 + 10;
    public static final int INPUTCODE_BOPOMOFO_LETTER_AI = 0x3113 + 11;
    public static final int INPUTCODE_BOPOMOFO_LETTER_EI = 0x3113 + 12;
    public static final int INPUTCODE_BOPOMOFO_LETTER_AU = 0x3113 + 13;
    public static final int INPUTCODE_BOPOMOFO_LETTER_OU = 0x3113 + 14;
    public static final int INPUTCODE_BOPOMOFO_LETTER_AN = 0x3113 + 15;
    public static final int INPUTCODE_BOPOMOFO_LETTER_EN = 0x3113 + 16;
    public static final int INPUTCODE_BOPOMOFO_LETTER_ANG = 0x3113 + 17;
    public static final int INPUTCODE_BOPOMOFO_LETTER_ENG = 0x3113 + 18;
    public static final int INPUTCODE_BOPOMOFO_LETTER_ER = 0x3113 + 19;
    public static final int INPUTCODE_BOPOMOFO_LETTER_I = 0x3113 + 20;
    public static final int INPUTCODE_BOPOMOFO_LETTER_U = 0x3113 + 21;
    public static final int INPUTCODE_BOPOMOFO_LETTER_IU = 0x3113 + 22;
    
    public static final int INPUTCODE_BOPOMOFO_FIRST_TONE = 0x2c9;
    public static final int INPUTCODE_BOPOMOFO_SECOND_TONE = 0x2ca;
    public static final int INPUTCODE_BOPOMOFO_THIRD_TONE = 0x2c7;
    public static final int INPUTCODE_BOPOMOFO_FOURTH_TONE = 0x2cb;
    public static final int INPUTCODE_BOPOMOFO_FIFTH_TONE = 0x2d9;
    
	public static final int SUBDICTIONARY_ID_MAIN = -1;
	public static final int SUBDICTIONARY_ID_USER = -2;	
	public static final int SUBDICTIONARY_ID_CONTACT = -3;
    public static final int SUBDICTIONARY_ID_MIXED_LANGUAGE = -4;
    
    public static final int LNKWRD_INDEX_LEFT = 1;
    public static final int LNKWRD_INDEX_RIGHT = 2;
    public static final int LNKWRD_INDEX_TOP = 3;
    public static final int LNKWRD_INDEX_OTHER = 4;

    public static final int LTHINT_NAME = 64;
	
	/**
	 * learnText keeps only the last this many characters of longer text.
	 */
	public static final int LEARN_TEXT_MAX_LENGTH = 1024;

	public static final int LTHINT_NORMAL = 0;
	public static final int LTHINT_OPTION_ADD_WORD = 0x1000;
	
	public static final int SimpTradMode_Default = 0;
	public static final int SimpTradMode_Simple = 1;
	public static final int SimpTradMode_Traditional = 2;

    /**
     * Cap on mHistory; adding a sixth entry drops the oldest.
     */
    private static final int MAX_HISTORY_SIZE = 5;

	/**
	 * close treats a nonzero value as an open native dictionary and does nothing while it is zero.
	 */
	private int mJniHandle = 0;
	/**
	 * Handle passed to native code by setSubdictionaryPriority.
	 */
	private int mJniDict = 0;

	/**
	 * The one Result this dictionary hands out. Every search and retrieveNextWord call releases
	 * the previous one and builds a new one, so a caller must not keep using an older Result.
	 */
	private Result mActiveResult = null;

    /**
     * Recently committed words, newest first, with at most MAX_HISTORY_SIZE entries.
     */
    private LinkedList<CharSequence> mHistory = new LinkedList<CharSequence>();
	
	private Dictionary mPrimaryDict = null;
    private LinkedList<Dictionary> mSecondaryDict = new LinkedList<Dictionary>();
    /**
     * Image groups given to the constructor, kept so that close can unlock every descriptor; set
     * to null by close.
     */
    private IImageDescriptor[][] mOpenedImages = null;
	
	public static final int OPT_SPELLCHECK											= 0x00002000;		//允许拼写检查	(对应TAG_SPELL_CHECK )	
	public static final int OPT_DISABLE_COMPLETION									= 0x00008000;		//禁止补全功能
	public static final int OPT_DISABLE_ENV_WORD 									= 0x00004000;
	public static final int OPT_WUBI_BIG_CHARSET									= 0x00010000;		//启用五笔大字符集功能
	public static final int OPT_BIHUA_BIG_CHARSET									= 0x00020000;		//启用笔画大字符集功能
	public static final int OPT_SENTENCE_AUTO_SPACING								= 0x00040000;		//启用连续单字时的自动空格功能
	public static final int OPT_SENTENCE_AUTO_MERGING 								= 0x00080000;		//允许连打词句融合
	public static final int OPT_DISABLE_JIANPIN										= 0x00200000;		//禁止检索简拼功能
    public static final int OPT_ADVANCE_LEVEL1	                                    = 0x00100000;		//启用一级高级功能
    public static final int OPT_ENABLE_EMOJI                                        = 0x02000000;       //输出Emoji.
    
    public static final int OPT_DISABLE_SENTENCE_PREDICTION							= 0x08000000;	//禁止句库预测功能
    public static final int OPT_AMBIGUOUSPINYIN_C_CH                                = 1 << 0;			//模糊音c  ch	(对应TAG_FUZZY_PINYIN_C_CH)
    public static final int OPT_AMBIGUOUSPINYIN_S_SH								= 1 << 1;			//模糊音s  sh	(对应TAG_FUZZY_PINYIN_S_SH)
    public static final int OPT_AMBIGUOUSPINYIN_Z_ZH								= 1 << 2;			//模糊音z  zh	(对应TAG_FUZZY_PINYIN_Z_ZH)
    public static final int OPT_AMBIGUOUSPINYIN_F_H									= 1 << 3;			//模糊音f  h	(对应TAG_FUZZY_PINYIN_F_H)
    public static final int OPT_AMBIGUOUSPINYIN_L_N									= 1 << 4;			//模糊音l  n	(对应TAG_FUZZY_PINYIN_L_N)
    public static final int OPT_AMBIGUOUSPINYIN_L_R									= 1 << 5;			//模糊音l  r	(对应TAG_FUZZY_PINYIN_L_R)
    public static final int OPT_AMBIGUOUSPINYIN_N_R									= 1 << 6;			//模糊音n  r	(对应TAG_FUZZY_PINYIN_N_R)
    public static final int OPT_AMBIGUOUSPINYIN_AN_ANG								= 1 << 7;			//模糊音an ang	(对应TAG_FUZZY_PINYIN_AN_ANG)
    public static final int OPT_AMBIGUOUSPINYIN_EN_ENG								= 1 << 8;			//模糊音en eng	(对应TAG_FUZZY_PINYIN_EN_ENG)
    public static final int OPT_AMBIGUOUSPINYIN_IN_ING								= 1 << 9;			//模糊音in ing	(对应TAG_FUZZY_PINYIN_IN_ING)
    public static final int OPT_AMBIGUOUSPINYIN_IAN_IANG							= 1 << 10;			//模糊音ian iang(对应TAG_FUZZY_PINYIN_IAN_IANG)
    public static final int OPT_AMBIGUOUSPINYIN_UAN_UANG							= 1 << 11;			//模糊音uan uang(对应TAG_FUZZY_PINYIN_UAN_UANG)
    
    public static final int OPT_PY_ENABLE_WESTERN                                   = 1 << 28;
    
    /**
     * Union of every bit setOption accepts; a bit outside this mask makes it throw.
     */
    public static final int OPT_ALLOWED = OPT_SPELLCHECK | OPT_DISABLE_COMPLETION | OPT_DISABLE_JIANPIN
            | OPT_WUBI_BIG_CHARSET | OPT_BIHUA_BIG_CHARSET | OPT_SENTENCE_AUTO_SPACING
            | OPT_SENTENCE_AUTO_MERGING | OPT_DISABLE_SENTENCE_PREDICTION | OPT_PY_ENABLE_WESTERN
            | OPT_DISABLE_ENV_WORD | OPT_ENABLE_EMOJI | OPT_ADVANCE_LEVEL1
            | OPT_AMBIGUOUSPINYIN_C_CH | OPT_AMBIGUOUSPINYIN_S_SH | OPT_AMBIGUOUSPINYIN_Z_ZH
            | OPT_AMBIGUOUSPINYIN_F_H | OPT_AMBIGUOUSPINYIN_L_N | OPT_AMBIGUOUSPINYIN_L_R
            | OPT_AMBIGUOUSPINYIN_N_R | OPT_AMBIGUOUSPINYIN_AN_ANG | OPT_AMBIGUOUSPINYIN_EN_ENG
            | OPT_AMBIGUOUSPINYIN_IN_ING | OPT_AMBIGUOUSPINYIN_IAN_IANG | OPT_AMBIGUOUSPINYIN_UAN_UANG;
	
	public static final int TAG_NIL = 0;										//普通字符 （例如拼音、五笔字根码等输入，示例：还        还        ni          4），无对应TAG
	public static final int TAG_COMPOSE = 1;								//组词		（对应TAG_WORD_INCOMPLETE）
	public static final int TAG_DEFAULT = 2;								//词库逐字匹配	（对应TAG_WORD）
	public static final int TAG_USER = 3;									//用户词	（对应TAG_USER_WORD）
	public static final int TAG_CONTACT = 4;								//联系人	（对应TAG_CONTACT_WORD）
	public static final int TAG_ASSOCIATION = 5;							//基于上一个字符的联想词	（对应TAG_ASSIOCIATED_WORD）
	public static final int TAG_ADS = 6;									//广告	（对应TAG_USER_DEFINED）
	public static final int TAG_HOT = 7;									//热词	（对应TAG_HOT_WORD）
	public static final int TAG_EMOTION = 8;								//表情	（对应TAG_EMOTION）
	public static final int TAG_CELL = 9;									//细胞词库词	（对应TAG_CELL_WORD）	
	public static final int TAG_SPELL_CHECK = 0x4000;                       //包含拼写错误	(对应TAG_SPELL_CHECK )
		
	public static final int UITAG_APOSTROPHE = 1;										//显示「'」
	
    public native boolean promotePriority(CharSequence Word);

    public native boolean demotePriority(CharSequence Word);
    
    public native boolean isUserWord(CharSequence Word);

    public native void addUserWord( CharSequence Word, CharSequence Evidence, int Option )
            throws WordExistException, InternalException;

    public native void removeUserWord( CharSequence Word, int Option );

    public native boolean doesWordExist( CharSequence Word );
	
	public native CharSequence[] tradToSimp(String trad);
	public native CharSequence[] simpToTrad(String simp);

    public static native String getSupportImageVersion( int dictType );
    /**
     * The descriptor's native handle is read first, so a null descriptor throws
     * NullPointerException and a closed BytesImageDescriptor throws AccessClosedObjectException
     * before any native call.
     */
    public static boolean checkImageMatch( int dictType, IImageDescriptor descriptor )
    {
        return jniCheckImageMatch( dictType, descriptor.getNativeDescriptor() );
    }
    
    private native static boolean jniCheckImageMatch( int dictType, int nativeDescriptor );
    
    /**
     * Same handle lookup as checkImageMatch, with the same exceptions on a null or closed
     * descriptor.
     */
    public static String getImageVersion( int dictType, IImageDescriptor descriptor )
    {
        return jniGetImageVersion( dictType, descriptor.getNativeDescriptor() );
    }
    
    private native static String jniGetImageVersion( int dictType, int nativeDescriptor );

	/**
	 * Takes one image group per language, up to MAX_DICTIONARY_SIZE groups; each group may hold
	 * several descriptors.
	 */
	public Dictionary(int dictType, IImageDescriptor[] ... images)
	{
	    // close later walks this array to unlock the descriptors.
	    mOpenedImages = images;
	    
	    if ( images.length < 1 )
        {
	        throw new IllegalArgumentException( "Need at least 1 language" );
        }
	    else if ( images.length > MAX_DICTIONARY_SIZE )
        {
	        throw new IllegalArgumentException( "Recommand not exceed 3 mixed languages" );
        }
	        
	    // Native handles are copied into a jagged int array of the same shape; for example, groups
	    // of sizes 2 and 1 give int[2][] with rows of length 2 and 1.
	    int nativeDescs[][] = new int[images.length][];
	    
	    for ( int index = 0; index < images.length; ++index )
        {
            if ( null == images[index] )
            {
                throw new IllegalArgumentException( "NULL images input" );
            }

            nativeDescs[index] = new int[images[index].length];
            
            for ( int i = 0; i < images[index].length; ++i )
            {
                // The handle is read before locking, so a closed descriptor throws before it is
                // locked.
                nativeDescs[index][i] = images[index][i].getNativeDescriptor();
                // Locking gives this Dictionary sole use, and a descriptor already locked by
                // another instance is rejected. BytesImageDescriptor never reports itself locked,
                // so it always passes this check.
                if( !images[index][i].doesImageDescriptorLocked() )
                    images[index][i].lockImageDescriptor();
                else
                    throw new IllegalArgumentException(
                            "ImageDescriptor has been used by other Dictionary instance" );
            }
        }
	    	    
	    // Native creation runs only after every descriptor has been read and locked.
	    jniCreateDictionary( dictType, nativeDescs );
	}
	
	/**
	 * Key-code search with no spell filter and no cached input; same as searchChinese with two
	 * null arguments.
	 */
	public Result search(List<Integer> inputCode)
	{
	    return searchChinese(inputCode, null, null);
		
	}
	
	public Result searchChinese(List<Integer> inputCode, CharSequence spellQuery, List<Integer> cachedInput)
    {
        // The old Result is released before the length check, so even an overlong input that
        // throws has already replaced mActiveResult.
        createResult();
        if ( inputCode.size() > MAX_INPUTCODE_SIZE )
            throw new IllegalArgumentException( "Input Codes Is Too Long" );
        int[] inputCodeArray = new int[inputCode.size()];
        for ( int index = 0; index < inputCodeArray.length; ++index )
        {
            // Unboxing throws NullPointerException on a null code.
            inputCodeArray[index] = inputCode.get( index );
        }
        CharSequence[] spellQueryArr = null;
        // A single spell query is wrapped in a one-element array, and null stays null.
        if ( null != spellQuery )
        {
            spellQueryArr = new CharSequence[]
            { spellQuery };
        }

        int[] cachedInputCoded = null;
        // An empty cached list is passed as null, the same as having no cached input.
        if ( null != cachedInput && cachedInput.size() > 0 )
        {
            cachedInputCoded = new int[cachedInput.size()];
            for ( int index = 0; index < cachedInput.size(); ++index )
            {
                cachedInputCoded[index] = cachedInput.get( index );
            }
        }

        jniSearch( inputCodeArray, spellQueryArr, cachedInputCoded, mActiveResult );
        return mActiveResult;
    }
	
    /**
     * Same as the three-argument form, except that the new Result is built with the given tag.
     */
    public Result searchChinese( List<Integer> inputCode, CharSequence spellQuery,
            List<Integer> cachedInput, int tag )
    {
        createResult( tag );
        if ( inputCode.size() > MAX_INPUTCODE_SIZE )
            throw new IllegalArgumentException( "Input Codes Is Too Long" );
        int[] inputCodeArray = new int[inputCode.size()];
        for ( int index = 0; index < inputCodeArray.length; ++index )
        {
            inputCodeArray[index] = inputCode.get( index );
        }
        CharSequence[] spellQueryArr = null;
        if ( null != spellQuery )
        {
            spellQueryArr = new CharSequence[]
            { spellQuery };
        }

        int[] cachedInputCoded = null;
        if ( null != cachedInput && cachedInput.size() > 0 )
        {
            cachedInputCoded = new int[cachedInput.size()];
            for ( int index = 0; index < cachedInput.size(); ++index )
            {
                cachedInputCoded[index] = cachedInput.get( index );
            }
        }

        jniSearch( inputCodeArray, spellQueryArr, cachedInputCoded, mActiveResult );
        return mActiveResult;
    }
    
    public Result searchChinese( List<Integer> inputCode, CharSequence spellQuery,
            List<Integer> cachedInput, int tag, int option )
    {
        // Same conversion again, with both tag and option given to the new Result.
        createResult( tag, option );
        if ( inputCode.size() > MAX_INPUTCODE_SIZE )
            throw new IllegalArgumentException( "Input Codes Is Too Long" );
        int[] inputCodeArray = new int[inputCode.size()];
        for ( int index = 0; index < inputCodeArray.length; ++index )
        {
            inputCodeArray[index] = inputCode.get( index );
        }
        CharSequence[] spellQueryArr = null;
        if ( null != spellQuery )
        {
            spellQueryArr = new CharSequence[]
            { spellQuery };
        }

        int[] cachedInputCoded = null;
        if ( null != cachedInput && cachedInput.size() > 0 )
        {
            cachedInputCoded = new int[cachedInput.size()];
            for ( int index = 0; index < cachedInput.size(); ++index )
            {
                cachedInputCoded[index] = cachedInput.get( index );
            }
        }

        jniSearch( inputCodeArray, spellQueryArr, cachedInputCoded, mActiveResult );
        return mActiveResult;
    }
    
    /**
     * Like the five-argument searchChinese, but passes every spell query. A null list gives null,
     * while an empty list gives a zero-length array, unlike cachedInput, where an empty list
     * becomes null.
     */
    public Result searchChineseMultiFilter( List<Integer> inputCode,
            List<CharSequence> spellQueries, List<Integer> cachedInput, int tag, int option )
    {
        createResult( tag, option );
        if ( inputCode.size() > MAX_INPUTCODE_SIZE )
            throw new IllegalArgumentException( "Input Codes Is Too Long" );
        int[] inputCodeArray = new int[inputCode.size()];
        for ( int index = 0; index < inputCodeArray.length; ++index )
        {
            inputCodeArray[index] = inputCode.get( index );
        }
        CharSequence[] spellQueryArr = null;
        if ( null != spellQueries )
        {
            spellQueryArr = new CharSequence[spellQueries.size()];
            for ( int index = 0; index < spellQueries.size(); ++index )
                spellQueryArr[index] = spellQueries.get( index );
        }

        int[] cachedInputCoded = null;
        if ( null != cachedInput && cachedInput.size() > 0 )
        {
            cachedInputCoded = new int[cachedInput.size()];
            for ( int index = 0; index < cachedInput.size(); ++index )
            {
                cachedInputCoded[index] = cachedInput.get( index );
            }
        }

        jniSearch( inputCodeArray, spellQueryArr, cachedInputCoded, mActiveResult );
        return mActiveResult;
    }

	/**
	 * Curve search with no spell filters and no cached input, using tag 5 and option 0.
	 */
	public Result curveSearch(List<CurvePoint> Points, boolean tail)
	{
		return curveSearchChinese(Points, tail, null, null, 5, 0);
	}
	
    /**
     * Splits the points into parallel x and y arrays for the native curve search; a null list
     * sends two null arrays.
     */
    public Result curveSearchChinese(List<CurvePoint> Points, boolean tail,
            List<CharSequence> spellQueries, List<Integer> cachedInput, int tag, int option)
    {
        createResult( tag, option );
        short xs[] = null;
        short ys[] = null;
        if ( Points != null )
        {
            int sz = Points.size();
            xs = new short[sz];
            ys = new short[sz];
            for ( int i = 0; i < sz; ++i )
            {
                // Index i in xs and ys belongs to the same point; for example, points (3,4) and
                // (5,6) give xs {3,5} and ys {4,6}.
                xs[i] = Points.get( i ).x;
                ys[i] = Points.get( i ).y;
            }
        }
        CharSequence[] spellQueryArr = null;
        if ( null != spellQueries )
        {
            spellQueryArr = new CharSequence[spellQueries.size()];
            for ( int index = 0; index < spellQueries.size(); ++index )
                spellQueryArr[index] = spellQueries.get( index );
        }

        int[] cachedInputCoded = null;
        if ( null != cachedInput && cachedInput.size() > 0 )
        {
            cachedInputCoded = new int[cachedInput.size()];
            for ( int index = 0; index < cachedInput.size(); ++index )
            {
                cachedInputCoded[index] = cachedInput.get( index );
            }
        }

        jniCurveSearch( xs, ys, tail, spellQueryArr, cachedInputCoded, mActiveResult );
        return mActiveResult;
    }
	
	/**
	 * Runs jniRetriveNextWord into a fresh Result, releasing the previous one first.
	 */
	public Result retrieveNextWord()
	{
		createResult();
		jniRetriveNextWord(mActiveResult);
		return mActiveResult;
	}
	
	public Result retrieveNextWord(int tag)
	{
		createResult( tag );
		jniRetriveNextWord(mActiveResult);
		return mActiveResult;
	}
	
    public Result retrieveNextWord(int tag, int starIndex)
    {
        // starIndex becomes the option argument of the new Result.
        createResult( tag, starIndex );
        jniRetriveNextWord(mActiveResult);
        return mActiveResult;
    }
	public int setSubdictionaryPriority(int id, int priority)
	{
		// Returns the native status value unchanged.
		return jniSetSubdictionaryPriority(mJniDict, id, priority);
	}
				
	private native int jniSetSubdictionaryPriority(int dict, int id, int priority);
	private native void jniRetriveNextWord(Result result);
	private native void jniLearnText(String text, int option);
	private native void jniSetOption(int option, boolean enable);
	private native void jniSetWordCommitted(CharSequence word, CharSequence keyStrokes);
	private native void jniUpdateHistory();
    private native void jniClose();

	public int importUserDictionary(IImageDescriptor image)
	{
		// Null is rejected before any handle is read; the native int result is returned as is.
		if(null == image)
			throw new IllegalArgumentException("Pass in null reference");
		return jniImportUserDictionary(image.getNativeDescriptor());
	}
	
	public int exportUserDictionary(IImageDescriptor image)
	{
		if(null == image)
			throw new IllegalArgumentException("Pass in null reference");
		return jniExportUserDictionary(image.getNativeDescriptor());
	}
	
	private native int jniImportUserDictionary(int nativeDescriptor);
	private native int jniExportUserDictionary(int nativeDescriptor);
	
	public CharSequence[] queryChinesePronunciation(String word)
	{
		// Null or empty text throws instead of reaching native code.
		if(null == word || 0 == word.length())
			throw new IllegalArgumentException("Invalide input words");
		return jniQueryChinesePronunciation(word);
	}
	
	private native CharSequence[] jniQueryChinesePronunciation(String word);
	
	public native int getDictionaryVersion();
	
	public native CharSequence getLinkedWordsByIndex(CharSequence word, int index);
	
	public native CharSequence[] getAllLinkedWords(CharSequence word);
	
	public native boolean hasLinkedWords(CharSequence word);
	
	public boolean learnText(String text, int option)
	{				
		// Returns false for null or empty text with no native call; otherwise it learns the text
		// and returns true.
		if(null == text || 0 == text.length())
			return false;
		
		if(text.length() > LEARN_TEXT_MAX_LENGTH) {
			// Longer text keeps only its tail; for example, 1500 characters become substring(476),
			// the last 1024.
			text = text.substring(text.length() - LEARN_TEXT_MAX_LENGTH);
		}
		
		jniLearnText(text, option);
		return true;
	}
	
	/**
	 * Adds the word to history, builds a key-stroke string from a DictionaryItem's evidence, then
	 * passes the word and the keys to native code.
	 */
	public void setWordCommitted(CharSequence word)
	{
		// Stays null for a plain CharSequence or for an item with no evidence.
		String keyCode = null;
		if(word instanceof DictionaryItem)
		{
			DictionaryItem item = (DictionaryItem)word;
			// History receives the DictionaryItem object itself, before word is replaced by its
			// string form.
			addHistory(item);
			
			CharSequence[] evidence = item.getDisplayEvidence();
			
			if(null != evidence)
			{
				// An evidence array with no usable entries yields an empty string, not null.
				keyCode = "";
				
				for(CharSequence c : evidence)
				{
					// Null and empty pieces are skipped and add no separator.
					if(null == c || 0 >= c.length())
						continue;
					
					// lower-case ASCII letters only
					String s = "";
					for(int i = 0; i < c.length(); ++i) 
					{ 
						int c2 = c.charAt(i); 
						if(c2>='A' && c2<='Z') 
						{ 
							c2 += 'a' - 'A'; 
						}
						// Characters other than A to Z pass through unchanged.
						s = s + (char)c2;
					}
					
					// Pieces are joined by a backtick, so evidence Ni and HAO gives ni`hao.
					if(0 < keyCode.length()) 
						keyCode = keyCode + "`"; 
					keyCode = keyCode + s;
				}
			}
			// Native code receives the item's plain string.
			word = item.toString();
		}
		else
			addHistory(word);
		
		jniSetWordCommitted(word, keyCode);
	}

    public void clearHistory()
    {
        // Empties the Java history, then notifies the native side.
        mHistory.clear();
        jniUpdateHistory();
    }
	
	public void addHistory(CharSequence history)
	{
        // With five entries already present, the oldest (last) is dropped before the new entry
        // goes first, holding the list at five.
        if ( mHistory.size() >= MAX_HISTORY_SIZE )
        {
            mHistory.removeLast();
        }
       mHistory.addFirst( history );
	   jniUpdateHistory();
	}

	/**
	 * Does nothing.
	 */
	@Deprecated
	public void attachSecondaryDictionary(Dictionary secondary)
	{
		return;
	}

	/**
	 * Does nothing.
	 */
	@Deprecated
	public void detachSecondaryDictionary(Dictionary secondary)
	{
		return;	
	}

    public void setOption( int option, boolean enable )
    {
        // XOR with all ones is the bitwise complement, so any bit outside OPT_ALLOWED throws. For
        // example, OPT_SPELLCHECK passes, but 0x1000 (LTHINT_OPTION_ADD_WORD) throws because that
        // bit is not in the mask. Several allowed bits can be set or cleared in one call.
        if ( ( option & ( OPT_ALLOWED ^ 0xFFFFFFFF ) ) != 0 )
            throw new IllegalArgumentException( "This option is not allowed" );

        jniSetOption( option, enable );
    }

	/**
	 * A curve sample in short coordinates; the no-argument constructor leaves both coordinates at
	 * zero.
	 */
	public static class CurvePoint
	{
		short x;
		short y;
		
		public CurvePoint()
		{
		}

		public CurvePoint(short x, short y)
		{
			super();
			this.x = x;
			this.y = y;
		} 	
	}
	
	/**
	 * Overridable expansion hooks for one input code; the base versions return null, except the
	 * correction hook.
	 */
	protected char[] onPreciseExpandInputCode(int c)
	{
		return null;
	}

    protected char[] onCorrectionExpandInputCode( int c )
    {
        // Maps a code to itself; for example, 0x61 gives {'a'}. The cast keeps only the low 16
        // bits.
        return new char[]
        { (char)c };
    }

	protected char[] onVerticalCorrectionExpandInputCode(int c)
	{
		return null;
	}

	protected char[] onSymbolExpandInputCode(int c)
	{
		return null;
	}

	/** @deprecated */
	@Deprecated
	public boolean isSourceDictionary(DictionaryItem object)
	{
		// Always returns true, whatever item is passed.
		return true;
	}
	
	@Override
	protected void finalize()
	{
		// Calls close on collection, so a dictionary left open unlocks its images when it is
		// finalized.
		close();
	}
	
	public void close()
	{
		// Acts only while mJniHandle is nonzero. It unlocks each descriptor of each non-null
		// group, closes the native side and drops the image array.
		if ( mJniHandle != 0 )
		{
		    for ( int index = 0; index < mOpenedImages.length; ++index )
            {
		        if ( null != mOpenedImages[index] )
		        {
		            for ( int i = 0; i < mOpenedImages[index].length; ++i )
                    {
		                // Unlocking lets another Dictionary take these descriptors.
		                mOpenedImages[index][i].unlockImageDescriptor();
                    }
		        }
            }

			jniClose();
			mOpenedImages = null;
		}
	   
	}

    private void createResult()
    {
        if ( mActiveResult != null )
        {
            // Each createResult variant releases the current Result before replacing it.
            mActiveResult.release();
        }

        mActiveResult = new Result();
    }

    private void createResult( int mode )
    {
        if ( mActiveResult != null )
        {
            mActiveResult.release();
        }
        
        mActiveResult = new Result( mode );
    }
    
    private void createResult( int mode, int option )
    {
        if ( mActiveResult != null )
        {
            mActiveResult.release();
        }
        
        mActiveResult = new Result( mode, option );
    }
    
    private native void jniSearch( int[] inputCodes, CharSequence[] spellQuery,
            int[] cachedInput, Result result );

    private native void jniCurveSearch( short[] xs, short[] ys, boolean tail,
            CharSequence[] spellQuery, int[] cachedInput, Result result );

    /**
     * Receives the dictionary type and the per-group descriptor handles built in the constructor.
     */
    private native void jniCreateDictionary(int dictType, int[][] imageDescs);
    
}
