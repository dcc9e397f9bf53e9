/*
 * Runs handwriting recognition for the input method through one shared native engine wrapper. init
 * picks an engine from one of two singleton sources, initializes it with the stored Context and
 * pushes the recognition type flags to it. recognizeCandidate then flattens the captured points
 * into an int array and runs either multiple or overlap recognition, chosen by the global
 * continuous-input mode, storing the result codes in a list that getMultipleResultcode reads back.
 * recognizePhrase splits engine codes into a fixed array of phrase strings, and recognizeSymbol
 * fills the candidate code array from a fixed table. Each engine call is skipped while no engine
 * is held, so calls before init or after finish do nothing or return false.
 */
package com.htc.sense.ime.PPIME;

import android.content.Context;
import android.graphics.PointF;

import com.htc.sense.ime.ezsip.handwriting.HandwriteBaseSIP;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;

public class PPRecognize {
	/**
	 * Sizes the candidate code and string arrays; getCandidateUnicode returns 0 for any index at
	 * or above it.
	 */
	public static final int MAX_CANDIDATE_NUM = 10;
	/**
	 * Sizes the phrase arrays and caps the phrase code scan; Pphwr.findPhrase also allocates 20
	 * entries.
	 */
	public static final int MAX_PHRASE_NUM = 20;

	// defines
	public static final int SIMPLIFIED_ONLY 		= 0x1000;
	/**
	 * Phrase region bits are kept in m_nPhraseType, a separate field from the recognition flags,
	 * so sharing values such as 0x0001 with LOWER_ALPHA_TYPE does not mix the two.
	 */
	public static final int TAIWAN_PHRASE           = 0x0001;
	public static final int HONGKONG_PHRASE         = 0x0002;
	public static final int MAINLAND_PHRASE         = 0x0004;
	public static final int TRADITIONAL_ONLY        = 0x2000;
	
	/**
	 * These bits are distinct from the recognition flags except that 0x0200 and 0x0400 equal
	 * CHINESE_1_TYPE and CHINESE_2_TYPE; 0x0800 is part of the Chinese candidate set below.
	 */
	public static final int IN_5401_TYPE            = 0x0200;
	public static final int IN_13052_TYPE           = 0x0400;
	public static final int IN_HK_TYPE              = 0x0800;
	
	// recognition type flags
	public static final int LOWER_ALPHA_TYPE        = 0x0001;
	/**
	 * Each flag is one bit, so sets are built with bitwise OR and can be tested with AND.
	 */
	public static final int UPPER_ALPHA_TYPE        = 0x0002;
	public static final int NUMA_TYPE               = 0x0004;
	public static final int GENERAL_PUNCT_TYPE      = 0x0008;
	public static final int EXTEND_PUNCT_TYPE       = 0x0010;
	public static final int GENERAL_SYMBOL_TYPE     = 0x0020;
	public static final int EXTEND_SYMBOL_TYPE      = 0x0040;
	public static final int KATA_TYPE               = 0X8000;
    public static final int HIRA_TYPE               = 0X4000;

	/**
	 * These equal combinations of the bits above: 4 is NUMA_TYPE, 3 is 0x1 | 0x2 (lower plus upper
	 * alpha), and 256, 512 and 1024 are 0x100, 0x200 and 0x400.
	 */
	public static final int NUMERIC_TYPE            = 4;
	public static final int ALPHA_TYPE				= 3;
	public static final int RADICAL_TYPE            = 256;
	public static final int CHINESE_1_TYPE          = 512;
	public static final int CHINESE_2_TYPE          = 1024;

	// combination recognition type flags
	public static final int GESTURE_TYPE            = 0x0080; // gesture type flag
	/**
	 * Evaluates to 0x08 | 0x10 | 0x20 | 0x40 = 0x78.
	 */
	public static final int SYMBOL_TYPE             = (GENERAL_SYMBOL_TYPE | EXTEND_SYMBOL_TYPE | GENERAL_PUNCT_TYPE | EXTEND_PUNCT_TYPE); // symbol type
	/**
	 * Evaluates to 0x1 | 0x2 | 0x4 | 0x78 = 0x7F.
	 */
	public static final int CURSIVE_TYPE            = (LOWER_ALPHA_TYPE | UPPER_ALPHA_TYPE | NUMERIC_TYPE | SYMBOL_TYPE); // alpha + num + symbol type flag
	public static final int ALL_TYPE                = ALPHA_TYPE | LOWER_ALPHA_TYPE | UPPER_ALPHA_TYPE | CHINESE_1_TYPE | CHINESE_2_TYPE | RADICAL_TYPE | NUMA_TYPE | GESTURE_TYPE | EXTEND_SYMBOL_TYPE | EXTEND_PUNCT_TYPE | GENERAL_SYMBOL_TYPE | GENERAL_PUNCT_TYPE;    // All type
	/**
	 * Evaluates to 0x7FF, the same value as ALL_TYPE; the constructor uses it as the default
	 * recognition type.
	 */
	public static final int VALID_TYPE              = (LOWER_ALPHA_TYPE | UPPER_ALPHA_TYPE | NUMERIC_TYPE | SYMBOL_TYPE | ALPHA_TYPE | CHINESE_1_TYPE | CHINESE_2_TYPE | GESTURE_TYPE | RADICAL_TYPE);  // All valid type
	
	//HTC define candidate type
	public static final int HTC_DEFINED_ENGLISH = (LOWER_ALPHA_TYPE | UPPER_ALPHA_TYPE | NUMA_TYPE | SYMBOL_TYPE);   //English
	/**
	 * Evaluates to 0x4 | 0x100 | 0x200 | 0x400 | 0x800 = 0xF04; the English set above is 0x7F, so
	 * their union below is 0xF7F.
	 */
	public static final int HTC_DEFINED_CHINESE = (NUMA_TYPE | RADICAL_TYPE | CHINESE_1_TYPE | CHINESE_2_TYPE | IN_HK_TYPE);//Chinese
	public static final int HTC_DEFINED_ALL = HTC_DEFINED_ENGLISH | HTC_DEFINED_CHINESE; //all type
	/**
	 * 0x8000 | 0x4000 = 0xC000, bits used by no other set here.
	 */
	public static final int HTC_DEFINED_JAPANESE = KATA_TYPE | HIRA_TYPE; //Japanese
	
	/**
	 * Values handed to the engine through setFirstCandidateType.
	 */
	public static final int FIRST_CANDIDATE_TYPE_NONE = 1;                     // defines of the first candidate type
	public static final int FIRST_CANDIDATE_TYPE_CHINESE = 2;
	public static final int FIRST_CANDIDATE_TYPE_ENGLISH = 3;
	
	public final static String SEPARATOR = "\t";

	private static final String LOG_TITLE = "PPLOG";
	private static final String LOG_CLASS = "[PPRecognize] ";
	private static final String TAG = "PPRecognize";

    /**
     * Default flags are 0x200 | 0x400 | 0x78 = 0x678: both Chinese sets plus symbols.
     */
    public boolean init( boolean bReHTC)
    {
        return init( CHINESE_1_TYPE | CHINESE_2_TYPE | SYMBOL_TYPE, bReHTC ); 
    }
	
	public boolean init(int type)
	{
		return init( type, false);
	}
	/**
	 * bReHTC selects the engine from PphwrForProvider instead of the Pphwr singleton;
	 * Pphwr.getInstance returns null when its native library failed to load, making this return
	 * false. Pphwr counts every init call, so each one needs a matching finish before the engine
	 * shuts down.
	 */
	public boolean init(int type, boolean bReHTC)
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"init(int)");

		boolean bRet = false;
		if( bReHTC)
        {
           mManager = PphwrForProvider.getInstance();
        }else
        {
           mManager = Pphwr.getInstance();
        }
		if( mManager != null )
		{
			// Must run before setRecognizeType, because Pphwr.setLocale ignores calls until init
			// has raised its count.
			mManager.init( mContext );
			setRecognizeType(type);
			bRet = true;
		}
		else
			IMELog.w(false, LOG_TITLE, LOG_CLASS+"init() -> fail to get manager instance");	
		return bRet;
	}

	/**
	 * Reports the engine's shared count, so it can be true because another holder of the same
	 * singleton initialized it.
	 */
	public boolean isInit()
	{
		boolean bRet = false;
		if( mManager != null )
			bRet = mManager.isInit();
		
		return bRet;
	}
	
	/**
	 * Drops the engine reference so later calls here become no-ops; a second finish returns false
	 * without touching the engine.
	 */
	public boolean finish()
	{
		boolean bRet = false;
		if( mManager != null )
		{
			mManager.finish();
			mManager = null;
			bRet = true;
		}		
		
		
		return bRet;
	}

	/**
	 * The value is stored even with no engine and is reported by getRecognizeType; init later
	 * pushes its own type argument, not this stored one.
	 */
	public void setRecognizeType(int type)
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"setRecognizeType() - ntype = "+type);
		m_nRecognizeType = type;
		if( mManager != null )
			mManager.setLocale(m_nRecognizeType);
	}

	public int getRecognizeType()
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"getRecognizeType()");
		return m_nRecognizeType;
	}

	/**
	 * Only stored and returned; nothing in this class passes it to the engine.
	 */
	public void setPhraseType(int type)
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"setPhraseType()");
		m_nPhraseType = type;
	}

	public int getPhraseType()
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"getPhraseType()");
		return m_nPhraseType;
	}

	public void clearCandidateArray()
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"clearCandidateArray()");
		m_arrayMultipleResult.clear();
		for (int i=0; i<MAX_CANDIDATE_NUM; i++)
		{
			m_arrayCandidateCode[i] = 0;
			m_arrayCandidateString[i] = "" ;
		}
	}

	public void clearPhraseArray()
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"clearPhraseArray()");
		for (int i = 0; i < MAX_PHRASE_NUM; i++)
		{
			m_arrayPhraseCode[i] = 0;
			m_arrayPhraseString[i] = "";
		}
	}

	
	
	/**
	 * Requires at least MIN_STROKE_POINTS_FOR_RECOGNIZE points, with a point at (-1,-1) marking a
	 * stroke boundary. Returns true whenever recognition was attempted, even with zero candidates,
	 * and false when skipped; candidates are read afterwards through getMultipleResultcode.
	 */
	public boolean recognizeCandidate(ArrayList<PointF> arrayWord, boolean bRuntimeRecognize)
	{
		int strokesCount = arrayWord.size();
		// Two ints per point plus one extra pair for the end-of-input marker; coordinates are
		// truncated to int.
		int stroke_array[] = new int[strokesCount*2+2];
		int nResultNumber = 0 ;
		int[] candidate = null;
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"recognizeCandidate()");
		
		// Cleared first so a skipped or empty recognition leaves no candidates from the previous
		// call.
		clearCandidateArray();
		boolean bRet = false;

		if( mManager != null && strokesCount >= MIN_STROKE_POINTS_FOR_RECOGNIZE)
		{
			int nStrokeCnt = 0;
			for (int i = 0; i < strokesCount; i++) {
				PointF currentPointf = arrayWord.get(i);
				// Example: points for three strokes, each ending with (-1,-1), give nStrokeCnt =
				// 3.
				if(currentPointf.x == -1 && currentPointf.y == -1)
					nStrokeCnt++;

				stroke_array[i * 2] = (int) currentPointf.x;
				stroke_array[i * 2 + 1] = (int) currentPointf.y;
				if( IMELog.isLoggable(DUMP_LOG) ) IMELog.i("PenPower Panel", "Stroke Point " + i + ": " + stroke_array[i * 2] + "," +  stroke_array[i * 2 + 1]);
			}
						
			// Without continuous mode the whole input is recognized at once and closed with a
			// (-2,-2) pair; in continuous mode the trailing pair stays at its allocated 0,0.
			if(1 != HandwriteBaseSIP.mContinuousInputMode)
			{
				stroke_array[strokesCount*2  ] = -2;
                stroke_array[strokesCount*2+1] = -2; // end-of-input marker
                nResultNumber = mManager.Multiplerecognize( stroke_array);
                candidate = mManager.GetMultiplerecognizeResult(nResultNumber);
			}
			else
			{
				// With no boundary markers the overlap engine is not called and nResultNumber
				// stays 0; otherwise it receives the boundary count minus one, e.g. 2 for three
				// markers.
				if (nStrokeCnt > 0)
					nResultNumber = mManager.overlapRecognize( stroke_array, (nStrokeCnt-1), bRuntimeRecognize);
				if (nResultNumber > 0)
					candidate = mManager.GetOverlapRecognizeResult(nResultNumber);
				else 
					IMELog.w(false, LOG_TITLE, "Recognize result empty");
			}
			
			// Copies exactly nResultNumber codes from the returned array in engine order.
			if (candidate != null)
			for( int nCandidateIndex = 0; nCandidateIndex < nResultNumber; nCandidateIndex++ )
			{
				m_arrayMultipleResult.add(candidate[nCandidateIndex]);
			}
			
			bRet = true;
    	}else
    	{
    		IMELog.w(LOG_TITLE,"Skip recoginze: "+strokesCount);
    	}
		
		return bRet;
	}

	public void clearOverlapCache() {
	    if(mManager != null) {
	    	mManager.clearOverlapCache();
	    }
	}
	
	/**
	 * Unlike recognizeCandidate the array has no end marker pair; returns true only when the
	 * engine returns 0 and false when the engine is missing or fewer than
	 * MIN_STROKE_POINTS_FOR_RECOGNIZE points are given.
	 */
	public boolean buildAIrecord(ArrayList<PointF> arrayWord, int code)
	{
		int strokesCount = arrayWord.size();
		int stroke_array[] = new int[strokesCount*2];
		int nResultNumber = 0;
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"buildAIrecord()");

		boolean bRet = false;
		if( mManager != null && strokesCount >= MIN_STROKE_POINTS_FOR_RECOGNIZE)
		{
			for (int i = 0; i < strokesCount; i++) {
				PointF currentPointf = arrayWord.get(i);
				stroke_array[i * 2] = (int) currentPointf.x;
				stroke_array[i * 2 + 1] = (int) currentPointf.y;
				if( IMELog.isLoggable(DUMP_LOG) ) IMELog.i("AI pattern", "Stroke Point " + i + ": " + stroke_array[i * 2] + "," +  stroke_array[i * 2 + 1]);
			}			
			nResultNumber = mManager.BuildAIRecord( stroke_array, code);
			if( nResultNumber == 0)
				bRet = true;
			else if (IMELog.isLoggable(4) )
				IMELog.i(false, TAG, "buildAIrecord, bRet = " + bRet);
    	}
		
		return bRet;
	}

	/**
	 * Returns true only when the engine reports 0 for removing the record under this code.
	 */
	public boolean removeAIrecord(int code)
	{
		boolean bRet = false;
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"removeAIrecord()");

		if( mManager != null )
		{	
			int nResultNumber = mManager.RemoveAIRecord(code);			
            if( nResultNumber == 0)
				bRet = true;
			else if (IMELog.isLoggable(4) )
				IMELog.i(false, TAG, "removeAIrecord, bRet = " + bRet);
    	}
		
		return bRet;
	}
	
	/**
	 * Example: engine codes A, B, space, C, space, 0 give the phrase strings "AB" and "C";
	 * characters after the last space are not stored, and the scan stops at the first 0 or after
	 * MAX_PHRASE_NUM codes.
	 */
	public boolean recognizePhrase(int unicode)
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(LOG_TITLE, LOG_CLASS + "recognizePhrase() unicode = " + unicode);

		clearPhraseArray();
		boolean bRet = false;
		if( mManager != null )
		{
			// Replaces the phrase code array with the engine's array instead of copying into it.
			m_arrayPhraseCode = mManager.findPhrase( unicode);
			if( m_arrayCandidateCode == null )
			{} 
			else 
			{
			    StringBuilder stringbuilder = new StringBuilder();
			    char ai[] = new char[1];
			    for( int i = 0, j = 0; i < MAX_PHRASE_NUM && m_arrayPhraseCode[i] != 0; i++ )
			    {
			        if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(LOG_TITLE, LOG_CLASS + "recognize unicode - " + m_arrayPhraseCode[i] );
			        ai[0] = (char) m_arrayPhraseCode[i];
			        if( ai[0] != ' ' ) 
			        {
			            stringbuilder.append(ai);
			        } 
			        else 
			        {
			            // A space ends the current phrase; j counts stored phrases independently
			            // of i.
			            m_arrayPhraseString[j++] = stringbuilder.toString();
			            stringbuilder = new StringBuilder();						
			            if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(LOG_TITLE, LOG_CLASS + "recognizedPhrase(), i=" + (j) +", str=" + m_arrayPhraseString[j]);
			        }
			    }
			}       	
			
			bRet = true;
    	}
		
		return bRet;
	}

	public static final int[] SYMBOL_LIST_HALF = new int[]{0x002e,0x00b7,0x002c,0x0027,0x0060,0x00b4,0x00b0};		// .·,'`´°
	public static final int[] SYMBOL_LIST_FULL = new int[]{0xff0e,0xff0c,0xff07,0xff40,0x3002};							// ．，＇｀。

	/**
	 * Writes the half-width table (7 codes) or the full-width table (5 codes) into the candidate
	 * codes; it does not touch the multiple-result list that recognizeCandidate fills.
	 */
	public void recognizeSymbol(boolean isFullWidth)
	{
		final int[] symbolTable = isFullWidth ? SYMBOL_LIST_FULL : SYMBOL_LIST_HALF;
		final int symbolCount = symbolTable.length;
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"recognizeSymbol(): nLength = " + symbolCount);
		
		for(int i = 0; i < symbolCount; i++) {
			m_arrayCandidateCode[i] = symbolTable[i];
		}
		
		// Cleanup others to prevent dirty data
		for(int i = symbolCount; i < MAX_CANDIDATE_NUM; i++) {
			m_arrayCandidateCode[i] = 0;
		}
	}
	
	/**
	 * Returns 0 for an index outside 0 to MAX_CANDIDATE_NUM - 1.
	 */
	public int getCandidateUnicode(int index)
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"getCandidateUnicode()");

		int nRet = 0;
		if( index < 0 ||  index >= MAX_CANDIDATE_NUM || m_arrayCandidateCode == null)
		{}
		else
			nRet = m_arrayCandidateCode[index];

		return nRet;
	}
	
	/**
	 * Returns 0 for an index outside the current result list.
	 */
	public int getMultipleResultcode(int index)
	{
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"getMultipleResultcode()");

		int code = 0;
		if(m_arrayMultipleResult == null || index < 0 || index >= m_arrayMultipleResult.size() )
		{}
		else
			code = m_arrayMultipleResult.get(index);

		return code;
	}
	
	public int getMultipleResultSize()
	{
		return m_arrayMultipleResult.size();
	}
		
	/**
	 * Gives "" for slots left empty by clearPhraseArray and null for an out-of-range index or a
	 * slot never written since construction.
	 */
	public String getPhraseString(int index)
	{
		String sRet = null;		
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"getPhraseString(), index = " + index);
		
		if( index < 0 || index >= MAX_PHRASE_NUM || m_arrayPhraseString[index] == null)
		{}
		else
		{
			sRet = m_arrayPhraseString[index];
		}
		
		return sRet;
	}

	public void setFirstCandidateType(int fcType) {
		if( mManager != null )
			mManager.setFirstCandidateType(fcType);
	}
	
	public void setEnhanceRecord(int nIndex) {
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"setEnhanceRecord(), index = " + nIndex);
		if( mManager != null )
			mManager.enhanceRecord(nIndex);
	}
	
	public void setResolution(int nWidth, int nHeight)
	{
		if( mManager != null )
			mManager.setResolution(nWidth, nHeight);
	}	

	/*
	 * Constants
	 * 
	 */
	// Minimum number of input points needed before recognition is issued
	public static final int MIN_STROKE_POINTS_FOR_RECOGNIZE 	= 5; 
	// Minimum stroke count for recognition
	public static final int MIN_STROKE_COUNT_FOR_RECOGNIZE 		= 1;

	// instance variables
	private Pphwr mManager = null;
	/**
	 * Recognition flags, defaulting to VALID_TYPE in the constructor.
	 */
	private int m_nRecognizeType = 0 ;
	private int m_nPhraseType = 0 ;

	/**
	 * Filled in this class only by recognizeSymbol and cleared by clearCandidateArray.
	 */
	private int[] m_arrayCandidateCode;
	private int[] m_arrayPhraseCode;

	private String[] m_arrayCandidateString;
	private String[] m_arrayPhraseString;
	/**
	 * Codes from the last recognizeCandidate call, kept in engine order.
	 */
	private ArrayList<Integer> m_arrayMultipleResult;

	private final boolean COMBINEPHRASE = false;

	// Context instance
	private Context mContext =  null;

	// log level for debug output
	private static final int DUMP_LOG = 2;


	// Constructor
	public PPRecognize(Context context)
	{
		// String arrays hold null until a clear method writes "" into them.
		if (IMELog.isLoggable(DUMP_LOG)) IMELog.i(false, LOG_TITLE, LOG_CLASS+"Constructor()");
		m_nRecognizeType = VALID_TYPE;
		m_nPhraseType = TAIWAN_PHRASE | HONGKONG_PHRASE | MAINLAND_PHRASE;
		
		m_arrayCandidateCode = new int[MAX_CANDIDATE_NUM] ;
		m_arrayPhraseCode = new int[MAX_PHRASE_NUM] ;
		m_arrayCandidateString = new String[MAX_CANDIDATE_NUM] ;
		m_arrayPhraseString = new String[MAX_PHRASE_NUM];
		m_arrayMultipleResult = new ArrayList<Integer>();
		
		mContext = context;
	}
	 
}
