package com.htc.sense.ime.TPIME;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.MatrixCursor;
import android.util.Log;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.InternalException;
import com.daltedex.smartinput.engine5.PathImageDescriptor;
import com.daltedex.smartinput.engine5.Result;
import com.daltedex.smartinput.engine5.WordExistException;
import com.htc.sense.ime.Intf.ICIMEProvider;
import com.htc.sense.ime.util.SIPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CPTPForProvider implements ICIMEProvider{

	private static final int LANG_TC = 1;
	private static final int LANG_SC = 2;
	private static final int LANG_TC_BPMF = 1;
	private static final int LANG_TC_PINYIN = 2;
	private static final int LANG_SC_PINYIN = 3;
	private static final int LANG_MULTISPELLING_TYPE = 256;
	private static final String TAG = CPTPForProvider.class.getSimpleName();
	private static final char CP_CHAR_START = '\u3100';
	private static final char CP_CHAR_SEPARATE = '\u312e';
	private static final char CP_CHAR_END = '\u312f';
	private static final char EXP_INDEX_WORD = '\u0002';
	private final static String[] DEFAULT_SPELLING_COLUMNS = {"DEAULT_SPELLING","_id"};
	private final static String[] DEFAULT_NXT_PRED_COLUMNS = {"NEXT_PREDICTION","_id"};
	private final static String[] DEFAULT_TIMESTAMP_COLUMNS = {"TIMESTAMP","_id"};
	private final static String[] DEFAULT_UDBCONTENT_COLUMNS = {"UDB_CONTENT","_id"};
	private final static String[] DEFAULT_VERSION_COLUMNS = {"ENGINE_VERSION","_id"};

	String[] UDB_BAK_FILEPATH = new String[]
    {
    		"",
    		"/data/data/com.htc.sense.ime/files/cp_tc_udb_bak.dat",
    		"/data/data/com.htc.sense.ime/files/cp_sc_udb_bak.dat",
    		"/data/data/com.htc.sense.ime/files/cp_tc_hw_udb_bak.dat",
    		"/data/data/com.htc.sense.ime/files/cp_sc_hw_udb_bak.dat",
    };    
    private TouchpalEngine mTPEngine = null;
    private List<TPIMEDictInfo> m_ChiDBlist = new ArrayList<TPIMEDictInfo>();
	private Dictionary mDictionary = null;
	protected static Context sAPPContext = null;
	
	public CPTPForProvider(Context context){
		if(sAPPContext==null){
			sAPPContext = context;
			mTPEngine = new TouchpalEngine();
		}
	}

	@Override
	public MatrixCursor queryChineseSpelling(String[] strWord, int type) {
		MatrixCursor spellingMatrix = null;		
		boolean multiSpelling = false;

		if(strWord == null)
		{
		}
		else
		{
			// the multi-spelling flag separates alternative pronunciations of a character
			if(type >= LANG_MULTISPELLING_TYPE)
			{
				type -= LANG_MULTISPELLING_TYPE;
				multiSpelling = true;
			}
			if( type < LANG_TC_BPMF || type > LANG_SC_PINYIN )
			{
			}
			else if(false==initialEngine(type))
			{
			}
			else
			{
				spellingMatrix = new MatrixCursor(DEFAULT_SPELLING_COLUMNS);
				for(int i=0; i<strWord.length; i++){
					StringBuilder strb = new StringBuilder();
					String charWord;
					charWord = "";						
					if(LANG_TC_PINYIN == type)
					{
						CharSequence cs [] = mDictionary.tradToSimp(strWord[i]);
						if(cs.length > 0)
							charWord = cs[0].toString();
					}
					else
						charWord = strWord[i];						
					
					for(int k=0; k<charWord.length(); k++){
						char chr = charWord.charAt(k);
						try{
							CharSequence[] pron = mDictionary.queryChinesePronunciation(String.valueOf(chr));
							if (pron != null && pron.length != 0){
								strb.append(CP_CHAR_START);
								for (int p=0; p<pron.length; p++){
									if(multiSpelling && p>0)
										strb.append(CP_CHAR_SEPARATE);													
									if(LANG_TC_BPMF == type)
									{
										for(int q=0; q<pron[p].length(); q++) {
											char bpmf = pron[p].charAt(q);
								            switch (bpmf) {
								            case '\u02C9': // tone 1
								            case '\u02CA': // tone 2
								                break;
								            case '\u02C7': // tone 3
								            case '\u02CB': // tone 4
								                break;
								            case '\u02D9': // tone 5
								                break;
								            default:
								                strb.append(bpmf);
								                break;
								            }
								        }
									}
									else
										strb.append(pron[p]);										
								}
								strb.append(CP_CHAR_END);
							}
							else{
								strb.append(chr);									
							}
						}catch(IllegalArgumentException iae)
						{
							Log.w(TAG, "[queryChineseSpelling] IllegalArgumentException=" + iae + " for character[" + chr + "]");
							strb.append(chr);
						}
						catch(NullPointerException npe)
						{
							Log.w(TAG, "[queryChineseSpelling] NullPointerException=" + npe + " for character[" + chr + "], mDictionary=" + mDictionary);
						}
					}
					spellingMatrix.addRow(new Object[]{strb.toString(),0});						
				}	
				if(mDictionary!=null)
					mDictionary.close();
			}
		}
		return spellingMatrix;
	}

	@Override
	public MatrixCursor queryChineseNextPredition(String[] strWord, int type) {
		MatrixCursor predictionMatrix = null;
		int lang_type = 3;
		if(strWord==null)
		{
		}
		else if( (type) < (LANG_TC) || (type) > (LANG_SC) )
		{
		}
		else
		{
			if(1==type)
				lang_type = 1;
			if(false==initialEngine(lang_type))
			{
			}
			else
			{
				predictionMatrix = new MatrixCursor(DEFAULT_NXT_PRED_COLUMNS);		
				Result result;
				for(int i=0; i<strWord.length; i++){
					StringBuilder strb = new StringBuilder();
					mDictionary.clearHistory();
					mDictionary.setWordCommitted(strWord[i]);					
					result = mDictionary.retrieveNextWord();

					while(result.hasNext()){
						if (strb.length()>0)
							strb.append("|");
						strb.append(result.next().toString());
					}				
					predictionMatrix.addRow(new Object[]{strb.toString(),0});
				}
				mDictionary.close();
			}
		}
		return predictionMatrix;
	}

	@Override
	public MatrixCursor queryUDBTimestamp(int type){
		String TAG_UDB_TIMESTAMP = "";
		MatrixCursor timestampMatrix = null;
		long timestamp = 0;		
		if(type < (LANG_TC) || type > 4)
		{
		}
		else
		{
			timestampMatrix = new MatrixCursor(DEFAULT_TIMESTAMP_COLUMNS);
			switch (type) {
			case 1: 
				TAG_UDB_TIMESTAMP = "udb_normal_tc_timestamp";
				break;
			case 2:
				TAG_UDB_TIMESTAMP = "udb_normal_sc_timestamp";
				break;
			case 3:
				TAG_UDB_TIMESTAMP = "udb_normal_hwtc_timestamp";
				break;
			case 4:
				TAG_UDB_TIMESTAMP = "udb_normal_hwsc_timestamp";
				break;			
			default:			
				break;			
			}
			if (TAG_UDB_TIMESTAMP.compareTo("") != 0){
				timestamp = SIPUtils.getDefaultSharedPreferences(sAPPContext).getLong(TAG_UDB_TIMESTAMP, 0);
				timestampMatrix.addRow(new Object[]{timestamp,0});
			}
			else
				timestampMatrix.addRow(new Object[]{0,0});
		}
		return timestampMatrix;
	}

	public MatrixCursor queryUDBString(int type) {
		String exportFile = "" ;
		MatrixCursor udbMatrix = null;
		if(type < (LANG_TC) || type > 4)
		{
		}
		else
		{
			int lang_type = 3;
			if((1==type) || (3==type))
				lang_type = 1;
			if(false==initialEngine(lang_type))
			{
			}
			else
			{
				udbMatrix = new MatrixCursor(DEFAULT_UDBCONTENT_COLUMNS);				
				StringBuilder strb = new StringBuilder();
				switch (type) {
				case 1: 
					exportFile = "/data/data/com.htc.sense.ime/files/tradchi_exp.png"; 
					break;
				case 2:
					exportFile = "/data/data/com.htc.sense.ime/files/simpchi_exp.png"; 
					break;
				case 3:
					exportFile = "/data/data/com.htc.sense.ime/files/tradchi_exp.png"; 
					break;
				case 4:
					exportFile = "/data/data/com.htc.sense.ime/files/simpchi_exp.png"; 
					break;			
				default:				
					break;
				}	
				if(exportFile.length() != 0)
				{
					PathImageDescriptor exportDesc = new PathImageDescriptor(exportFile, 10);
					mDictionary.exportUserDictionary(exportDesc);
					exportDesc.close();
					
					BufferedReader in = null;
					try {
						File f = new File(exportFile);
						in = new BufferedReader(new InputStreamReader(
								new FileInputStream(f), "UTF-16LE"));

						// the word is the third space-separated field of each exported line
						String str = in.readLine();
						while (str != null) {
							if (strb.length() > 0) {
								strb.append("|");
							}
							strb.append(str.split(" ")[2]);
							str = in.readLine();
						}					
						udbMatrix.addRow(new Object[]{strb.toString(),0});
					} catch (FileNotFoundException e) {
						Log.w(TAG, "FileNotFoundException occurred in queryUDBString(): ", e);
						return null;
					} catch (IOException e) {
						Log.w(TAG, "IOException occurred in queryUDBString(): ", e);
						return null;
					}
					finally {
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) {
								Log.w(TAG, "File close Exception in queryUDBString()", e);
							}
						}
					}
				}
			}
		}
		return udbMatrix;
	}

	@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
	@Override
	public void writeUDBString(int type, String udbWord) {
		File udbBackFile;			
		if(type < (LANG_TC) || type > 4)
		{
		}
		else
		{
			if(null==udbWord || udbWord.length()==0)
			{
			}
			else
			{
				try {
					udbBackFile = new File(UDB_BAK_FILEPATH[type]);
					FileOutputStream fos = sAPPContext.openFileOutput(udbBackFile.getName(),
							Context.MODE_PRIVATE);
					fos.write(udbWord.getBytes());
					fos.close();
				} catch (FileNotFoundException e) {
					Log.w(TAG, "FileNotFoundException in writeUDBString: ", e);
				} catch (IOException e) {
					Log.w(TAG, "IOException in writeUDBString: ", e);
				}
			}
		}
	}

	@Override
	public void mergeUDBFile(int type) {
		char[] buf = new char[1024];	
		StringBuilder strb = new StringBuilder();			
		if(type < (LANG_TC) || type > 4)
		{
		}
		else
		{
			try {
				String udbFileName = UDB_BAK_FILEPATH[type];
				
				FileReader udbBackFile = new FileReader(udbFileName);								
				for (int n; -1 != (n = udbBackFile.read(buf));)
					strb.append(String.valueOf(buf, 0, n));
				udbBackFile.close();	
				if(0==strb.length())
				{
				}
				else
				{
					int lang_type = 3;
					if((1==type) || (3==type))
						lang_type = 1;
					if(false==initialEngine(lang_type))
					{
					}
					else
					{
						String[] udbs = strb.toString().split("\\|");
						for(int i=0; i<udbs.length; i++) {
							try {
								mDictionary.addUserWord(udbs[i], "", 3);
							} catch (WordExistException e) {
								Log.w(TAG, "WordExistException in writeUDBString: ", e);
							}
						}
						mDictionary.close();
					}
				}
			} catch (FileNotFoundException e) {
				Log.w(TAG, "FileNotFoundException in writeUDBString: ", e);
			} catch (IOException e) {
				Log.w(TAG, "IOException in writeUDBString: ", e);
			} catch (InternalException e){
				Log.w(TAG, "InternalException in writeUDBString: ", e);
			}
		}		
	}

	@Override
	public MatrixCursor queryEngineVersion() {
		MatrixCursor engineVersion = null;
		if ( (false==initialEngine(1)) || mDictionary == null )
		{
		}
		else
		{
			engineVersion = new MatrixCursor(DEFAULT_VERSION_COLUMNS);	
			int v = mDictionary.getDictionaryVersion();		
			engineVersion.addRow(new Object[]{v,0});
		}
        return engineVersion;
	}
	
	private boolean initialEngine(int type)
	{
		boolean engine_success = false;
		try{
			m_ChiDBlist.clear();
			if(mDictionary!=null)
				mDictionary.close();	
			switch(type)
			{
			case LANG_TC_BPMF:			
				m_ChiDBlist.add(new TPIMEDictInfo(1, LANG_TC, LANG_TC_PINYIN, "tp_dic", "zhuyin_rom.png", "ZuhYin") );			
				type = 3;
				break;
			case LANG_SC_PINYIN:
				m_ChiDBlist.add(new TPIMEDictInfo(1, LANG_TC, LANG_TC_PINYIN, "tp_dic", "pinyin_rom.png", "PinYin") );			
				type = 1;
				break;
			default:
				m_ChiDBlist.add(new TPIMEDictInfo(1, LANG_TC, LANG_TC_PINYIN, "tp_dic", "pinyin_rom.png", "PinYin") );
				m_ChiDBlist.add(new TPIMEDictInfo(1, LANG_TC, LANG_TC_PINYIN, "tp_dic", "simptrad_rom.png", "PinYin") );									
				type = 1;
				break;
			}
			mTPEngine.setContext(sAPPContext);
			if(mTPEngine.loadDictionary(type, m_ChiDBlist, null) == false)
				mDictionary = null;
			else
			{
				mDictionary = mTPEngine.getDictionary();
				engine_success = true;
			}
		}catch(IllegalArgumentException iae){
			Log.w(TAG, "[provider_initialEngine] IllegalArgumentException=", iae);
			engine_success = false;
		}
		catch(NullPointerException npe){
			Log.w(TAG, "[provider_initialEngine] NullPointerException=", npe);
			engine_success = false;
		}
		return engine_success;		
	}	
}
