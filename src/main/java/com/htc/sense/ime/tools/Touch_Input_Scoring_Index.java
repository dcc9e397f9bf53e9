/*
 * Shows and mails touch-input scoring statistics that are kept as text files in the scoring data
 * directory. onCreate reads every Scoring_*.txt file through getScoringData, which sums counters
 * into fields, fills the shared ScoringUtil lists and builds fourteen summary rows; tapping a row
 * opens a statistics activity for that row's key. The DHA error list round-trips through
 * DHA_Error_List.txt: prepareDHAErrorList reads it once the DHA counts exist, and onDestroy writes
 * ScoringUtil.mError_DHA_List back. sendReport zips the log files newer than the name stored in
 * Last_Send_File_Name.txt and hands the zip to a mail compose activity, and onActivityResult then
 * records the newest file that was sent.
 */
package com.htc.sense.ime.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.tools.Touch_Input_Scoring_Adapter.Touch_Input_Scoring_Data;
import com.htc.sense.ime.util.FileUtil;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.ScoringUtil;
import com.htc.sense.ime.util.ULogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class Touch_Input_Scoring_Index extends Activity 
{

	/**
	 * Holds the logging interval as typed; the reset button reads it, and only a value that parses
	 * as an int is stored.
	 */
	EditText mLogTimeEditText = null;
	Button mResetBtn = null;

	private CheckBox mCheckBoxMode = null;
	private ListView mListView;
    private Button mButton = null;
    private Touch_Input_Scoring_Adapter mAdapter;
    /**
     * Level passed to IMELog.isLoggable, which gates every diagnostic log line in this activity.
     */
    private final static int DEBUG = 2; //For debug
    private final static String TAG = "Scoring";
    /**
     * Name of the marker file in the data directory that holds the newest log file name already
     * mailed.
     */
    private final static String Last_Send_File_Name = "Last_Send_File_Name.txt";

    /**
     * Rows shown in the list, appended by setScoringData in key order 1 to 14, so the row at
     * position p carries item_key p + 1.
     */
    private ArrayList<Touch_Input_Scoring_Data> list = new ArrayList<Touch_Input_Scoring_Data>();
    
    /**
     * Running totals summed over all Scoring_ files by getScoringData and used as numerators and
     * denominators in setScoringData.
     */
    private int totalKey = 0;
    private int totalWord = 0;
    private int BSKey = 0;
    private int BSWord = 0;
    private int totalCorrectedWord = 0;
    private int regCorrectedWord = 0;
    private int wordOnWCL = 0;
    /**
     * Sum of the typing intervals read from the logs, kept as a long because it adds many per-file
     * sums.
     */
    private long sumDtoD = 0;
    private int numDtoD = 0;
    /**
     * Count of DHA entries across all files, with duplicates counted once per occurrence; it is
     * the denominator of the DHA success rate.
     */
    private int numDHA = 0;
    
    /**
     * Newest file name put in the last mail; it stays empty until sendReport starts a send, and
     * onActivityResult persists it only when it is set.
     */
    private String last_send_file_name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.art_test);
        
        final ContentResolver res = getContentResolver();
		mLogTimeEditText = (EditText)findViewById(R.id.config_log_timing_text);
		// The stored setting wins over ULogUtil.mScoringTimming, which is only the default when
		// the key is absent.
		mLogTimeEditText.setText(String.valueOf(Settings.System.getInt(res, "scoring_timing", ULogUtil.mScoringTimming)));
		
		mResetBtn = (Button)findViewById(R.id.config_log_timing_submit_reset);
		mResetBtn.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v) 
			{
				if(v == mResetBtn)
				{
					int logTiming;
					try
					{
						// Text that is not an int makes parseInt throw; the catch shows a toast
						// and returns, so the setting and the static value stay unchanged.
						logTiming = Integer.parseInt(mLogTimeEditText.getText().toString());
					}
					catch(Exception er)
					{
						Toast.makeText(getBaseContext(), "Reset Logging Timing Fail" ,
                                Toast.LENGTH_LONG).show();
                                return;
					}
					// Both the static value and the system setting are updated, so the change
					// takes effect now and survives the next onCreate read.
					ULogUtil.mScoringTimming = logTiming;
					Settings.System.putInt(res, "scoring_timing", ULogUtil.mScoringTimming);
					Toast.makeText(getBaseContext(), "Reset Logging Timing to " + ULogUtil.mScoringTimming,
                            Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The system setting stores the mode as 1 or 0; when it is absent, HTCIMMData.mScoring
		// supplies the default.
		int mode = Settings.System.getInt(res, "scoring_idx_mode", (HTCIMMData.mScoring?1:0));
		mCheckBoxMode = (CheckBox) findViewById(R.id.scoringModeFlag);
		mCheckBoxMode.setChecked(mode == 1);
		mCheckBoxMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) 
			{
				Settings.System.putInt(res, "scoring_idx_mode", arg1?1:0);
			}
		});

		mListView = (ListView)findViewById(R.id.listTouchScoring);
		if ( mListView != null )
		{
		    // The shared lists are cleared before getScoringData appends to them, so the per-file
		    // values are not doubled when the screen is opened again.
		    ScoringUtil.resetScoringList();
			ArrayList<Touch_Input_Scoring_Data> data = getScoringData();
			if ( data != null )
			{
				mAdapter = new Touch_Input_Scoring_Adapter(this, data, false);
				mListView.setAdapter( mAdapter );
				if ( data.size() > 0 )
				{
					// The white background is applied only when at least one summary row exists.
					mListView.setBackgroundColor(Color.WHITE);
				}
			}
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent,
                        View v, int position, long id) {
                	
                    Touch_Input_Scoring_Data currentItem = (Touch_Input_Scoring_Data)parent.getItemAtPosition(position);
                    int item_key = currentItem.item_key;
                    // Rows with key 0 open nothing; the row key and its text are passed so the
                    // statistics activity knows which metric to show.
                    if (item_key != 0) 
                    {        	
                        Intent i = new Intent();
                        i.setClassName("com.htc.sense.ime", "com.htc.sense.ime.tools.Touch_Input_Scoring_Statistic_Activity");
                        i.putExtra("item_key", item_key);
                        i.putExtra("text", currentItem.text);
                        Touch_Input_Scoring_Index.this.startActivity(i);
                    }
                }
			});
		}
		mButton = (Button)findViewById(R.id.buttonSendScoring);
		mButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			    sendReport();
			}
		});
	}
	/**
	 * Parses each Scoring_*.txt file line by line as "name = value". Counters are added to the
	 * fields, and each per-file value is also appended to the matching ScoringUtil list. Any
	 * exception stops the scan and returns the rows built so far, which may be none.
	 */
	private ArrayList<Touch_Input_Scoring_Data> getScoringData()
	{
		try
		{
			File folder = ScoringUtil.getDataDir(this);
			if ( folder != null )
			{
				File[] fileList = folder.listFiles();
				// Files in one folder sort by name, so the logs are read in name order and the
				// shared lists keep that order.
				Arrays.sort(fileList);
				if ( fileList.length > 0 )
				{
					for(int i = 0 ; i < fileList.length; i++)
					{
						String fName = fileList[i].getName();

						if(fName.startsWith("Scoring_") && fName.endsWith(".txt"))
						{
							BufferedReader read = new BufferedReader(new FileReader(fileList[i]));
							if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "read f: " + fileList[i]);
							String line;
							while((line = read.readLine()) != null)
						    {
								String[] lineSplit = line.split(" = ");
								// Lines without " = " are skipped, which also keeps lineSplit[1]
								// in range for every branch below.
								if (lineSplit.length < 2) { continue; }
						        if(line.startsWith("# Total Key = ")) 
						        {
						        	totalKey += Integer.parseInt(lineSplit[1]);
						        	ScoringUtil.total_key.add(Integer.parseInt(lineSplit[1]));
						        }
						        else if(line.startsWith("# Total Word = "))
						        {
						        	totalWord += Integer.parseInt(lineSplit[1]);
						        	ScoringUtil.total_word.add(Integer.parseInt(lineSplit[1]));
						        }
						        else if(line.startsWith("# BS Key = "))
						        {
						        	BSKey += Integer.parseInt(lineSplit[1]);
						        	ScoringUtil.BS_key.add(Integer.parseInt(lineSplit[1]));
						        }
						        else if(line.startsWith("# BS Word = "))
						        {
						        	BSWord += Integer.parseInt(lineSplit[1]);
						        	ScoringUtil.BS_word.add(Integer.parseInt(lineSplit[1]));
						        }
						        else if(line.startsWith("# Total Corrected Word = "))
						        {
						        	totalCorrectedWord += Integer.parseInt(lineSplit[1]);
						        	ScoringUtil.total_corrected_word.add(Integer.parseInt(lineSplit[1]));
						        }
						        else if(line.startsWith("# Regional Corrected Word = "))
						        {
						        	regCorrectedWord += Integer.parseInt(lineSplit[1]);
						        	ScoringUtil.reg_corrected_word.add(Integer.parseInt(lineSplit[1]));
						        }
						        else if(line.startsWith("# Word Selected on WCL = "))
						        {
						        	wordOnWCL += Integer.parseInt(lineSplit[1]);
						        	ScoringUtil.word_on_wcl.add(Integer.parseInt(lineSplit[1]));
						        }
						        else if(line.startsWith("Sum of D to D time = "))
						        {
						        	// The interval sum and its count are only totalled here, not
						        	// stored per file; row 3 divides one by the other.
						        	sumDtoD += Long.parseLong(lineSplit[1]);
						        }
						        else if(line.startsWith("# Finger D to D = "))
						        {
						        	numDtoD += Integer.parseInt(lineSplit[1]);
						        }
						        else if(line.startsWith("V1"))
						        {
						        	// Rate values are stored as whole hundredths, truncated: "V1 =
						        	// 0.123" adds 12. V3 is an interval, so it is rounded to an
						        	// int instead.
						        	ScoringUtil.v1.add( (int) ( Float.parseFloat( lineSplit[1] ) * 100) );
						        }
						        else if(line.startsWith("V2"))
						        {
						        	ScoringUtil.v2.add( (int) ( Float.parseFloat( lineSplit[1] ) * 100) );
						        }
						        else if(line.startsWith("V3"))
						        {
						        	ScoringUtil.v3.add( Math.round( Float.parseFloat( lineSplit[1] ) ) );
						        }
						        else if(line.startsWith("V4"))
						        {
						        	ScoringUtil.v4.add( (int) ( Float.parseFloat( lineSplit[1] ) * 100 ) );
						        }
						        else if(line.startsWith("V5"))
						        {
						        	ScoringUtil.v5.add( (int) ( Float.parseFloat( lineSplit[1] ) * 100 ) );
						        }
						        else if(line.startsWith("V6"))
						        {
						        	ScoringUtil.v6.add( (int) ( Float.parseFloat( lineSplit[1] ) * 100 ) );
						        }
						        else if(line.startsWith("DHA List") && !lineSplit[1].equals(""))
						        {
						        	// An entry like "a|@|@b|@|@a" gives three words, adding 3 to
						        	// numDHA and leaving the map at a=2 and b=1; the separator
						        	// goes through ScoringUtil.addRegExpSymbol before String.split
						        	// uses it as a pattern.
						        	String[] dha_list = lineSplit[1].split(ScoringUtil.addRegExpSymbol("|@|@"));
						        	numDHA += dha_list.length;
						        	for (int j=0 ; j < dha_list.length ; j++)
						        	{
						        		String temp = dha_list[j];
						        		int value = 0;
						        		if ( ScoringUtil.mDHA_List.containsKey(temp) )
						        		{
						        			value = ScoringUtil.mDHA_List.get(temp);
						        		}
						        		ScoringUtil.mDHA_List.put(temp, ++value);
						        	}
						        }
						    }
							read.close();
						}
					}
					// This must run after every file is read, because error words are weighted by
					// their counts in ScoringUtil.mDHA_List.
					prepareDHAErrorList();
					// Keys 1 to 14 produce the rows in order, so the adapter positions are fixed
					// and onResume can rely on them.
					for (int i=1 ; i < 15 ; i++)
					{
						setScoringData(i);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Read Scoring log file failed, skip it.", e);
		}
		return list;
	}
	public void onResume()
	{
		super.onResume();
		// Position 6 holds key 7, the DHA success row; its text is rebuilt from the current shared
		// error count so any change since onCreate shows up.
		Touch_Input_Scoring_Data item = (Touch_Input_Scoring_Data)mAdapter.getItem(6);
		if ( item != null )
		{
		    String string = "DHA List, Success Rate = "+convertFloatToPercentage( (float) (numDHA - ScoringUtil.numErrorDHA)/numDHA );
		    item.text = string;
		    mAdapter.notifyDataSetChanged();
		}
	}
	public void onDestroy()
	{
		// The error list is saved before the activity goes away, so the next prepareDHAErrorList
		// can read it.
		saveSelectedDHAData();
		super.onDestroy();
	}
	/**
	 * Writes every word in ScoringUtil.mError_DHA_List on one line, each followed by "|@|@",
	 * replacing the file's earlier contents. This is the single line that prepareDHAErrorList
	 * later reads.
	 */
	private void saveSelectedDHAData() 
	{
        try {
            File folder = ScoringUtil.getDataDir(this);

            if (folder != null) {
                // The file is created if it does not exist yet, and then written.
                File f = new File(folder.getPath() + File.separator + "DHA_Error_List.txt");
                if (!f.exists() && !f.createNewFile()) {
                        Toast.makeText(this, "Unable to create file: " + f.getPath(), Toast.LENGTH_LONG).show();
                }
                else {
                    BufferedWriter write = new BufferedWriter(new FileWriter(f));

                    Iterator<String> it = ScoringUtil.mError_DHA_List.iterator();
                    int size = ScoringUtil.mError_DHA_List.size();
                    // The loop bound is taken from size(), so the iterator is advanced exactly
                    // once for each element.
                    for (int i = 0; i < size; i++) {
                        String word = it.next();
                        write.write(word + "|@|@");
                        if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "write error DHA to file: " + word);
                    }
                    write.close();
                }
            }
        }
        catch (Exception e) 
        {
            Log.e(TAG, "Writing Scoring log file failed, skip it.", e);
        }
	}
	
	private void prepareDHAErrorList() 
	{
	    BufferedReader read = null;
	    try {
		// Both shared values are reset first, so a missing or unreadable file leaves zero errors
		// rather than stale ones.
		ScoringUtil.mError_DHA_List.clear();
		ScoringUtil.numErrorDHA = 0;
            
		File folder = ScoringUtil.getDataDir(this);

		if ( folder != null ) 
		{
		    File f = new File(folder.getPath() + File.separator + "DHA_Error_List.txt");
		        
		    if (f.exists())
		    {
                read = new BufferedReader(new FileReader(f));

                    // only the last non-empty line holds the error list
		    String error_word = "";
                    while (true) 
                    {
                        String line = read.readLine();
                        if (line == null) {
                            break;
                        }
                        if (!line.equals("")) {
                            error_word = line;
                        }
                    }
                    if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "error_word: " + error_word);
                    // String.split drops the trailing empty piece left by the final separator, so
                    // only real words are looked up.
                    if (!error_word.equals("")) {
                        String[] error_words = error_word.split(ScoringUtil.addRegExpSymbol("|@|@"));
                        for (int i = 0; i < error_words.length; i++) {
                            String temp = error_words[i];
                            if (ScoringUtil.mDHA_List.containsKey(temp)) {
                                ScoringUtil.numErrorDHA += ScoringUtil.mDHA_List.get(temp);
                                ScoringUtil.mError_DHA_List.add(error_words[i]);
                            }
                        }
                    }
		    }
                    if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "num DHA: " + numDHA + "   numErrorDHA: " + ScoringUtil.numErrorDHA);
                }
            } catch (Exception e) {
                Log.w(TAG, "Read Scoring log file failed, skip it.", e);
            } finally {
                try {
                    if (read != null) {
                        read.close();
                    }
                } catch (Exception er) {
                    Log.w(TAG, "File close Exception in prepareDHAErrorList()", er);
                }
            }
        }

	/**
	 * Mails every Scoring_ log whose name sorts after the last sent name, or every Scoring_ log
	 * when none has been sent. Nothing is sent when the last sent name equals today's file name.
	 * Old zip files are deleted first, and the new zip is named with today's date and the product
	 * name.
	 */
	final void sendReport()
	{
	    String last_f_name = getLastSendFileName();
		String today_f_name = "Scoring_"+ScoringUtil.DateFormatter.format(new Date())+".txt";
		if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "last_f_name: "+last_f_name+"   today_f_name: "+today_f_name);
	    // Today's log name uses the same "Scoring_" + date + ".txt" pattern as the files in the
	    // folder, so equality means the newest log has already gone out.
	    if ( last_f_name.equals(today_f_name) )
		{
			Toast.makeText(this, "Already send the latest scoring data." ,
                    Toast.LENGTH_LONG).show();
		}
		else
		{
			ArrayList<File> fileList = new ArrayList<File>();
			File folder = ScoringUtil.getDataDir(this);
			if ( folder != null )
			{
				File[] dir_files = folder.listFiles();
				Arrays.sort(dir_files);

				for ( int i=0; i<dir_files.length; i++ )
				{
					File f1 = dir_files[i];
					String file_name = f1.getName();
					if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "f_name: "+file_name);
					// Zips from earlier sends, this activity's own output included, are removed on
					// each pass and are never added to a new zip.
					if(file_name.endsWith(".zip"))
					{
						f1.delete();
						if (IMELog.isLoggable(DEBUG)) IMELog.i(false, TAG, "delete file: "+f1);
					}
					else if ( (file_name.compareTo(last_f_name) > 0 || last_f_name.equals("")) && file_name.startsWith("Scoring_") )
					{
						fileList.add(f1);
					}
				}
				if ( fileList.size() > 0 )
				{
					String model = com.htc.sense.ime.NonAndroidSDK.AILSystemProperties.get("ro.product.name", "Unknown");
					// The zip name ends in .zip, so the next sendReport deletes it before it
					// builds a new one.
					File zipFile = FileUtil.prepareZip( new File( folder.getPath() + File.separator + "Scoring_" + ScoringUtil.DateFormatter.format(new Date()) + "_" + model+".zip" ), fileList );
					if( zipFile != null && zipFile.exists())
					{
						Resources res = getResources();
						// send file to developer as email with zip file
						Intent i = new Intent();
				        i.setClassName("com.htc.android.mail", "com.htc.android.mail.ComposeActivity");
						i.putExtra(Intent.EXTRA_EMAIL, res.getStringArray(R.array.scoring_send_to_address));
						i.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.scoring_send_subject)+model);
						i.putExtra(Intent.EXTRA_TEXT,	 res.getString(R.string.scoring_send_mail_body));
						i.setAction(Intent.ACTION_SEND);
						i.setType("application/zip");
						i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+zipFile.getPath()));
						startActivityForResult(i, 0);
						// The list is sorted, so its last element is the newest name sent; it is
						// stored only after the compose activity starts.
						last_send_file_name = fileList.get(fileList.size()-1).getName();
					}
					else
					{
						Toast.makeText(this, "Unable to find zip file.", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, "Already send the latest scoring data.", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, "Cannot get scoring data from SD card.", Toast.LENGTH_LONG).show();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// The marker advances only when the compose activity returns a result Intent; otherwise
		// the same files are offered again next time.
		if ( data != null && !last_send_file_name.equals("") )
		{
			updateLastSendFileName(last_send_file_name);
		}
	 }
	 /**
	  * Returns the last non-empty line of the marker file, or "" when the file is missing, newly
	  * created, empty or unreadable. An empty result makes sendReport treat every log as unsent.
	  */
	 private String getLastSendFileName() 
	 {
		 String file_name = "";
		 BufferedReader read = null;
		 try
		 {
			 File folder = ScoringUtil.getDataDir(this);

			 if ( folder != null )
			 {
				 File f = new File(folder.getPath() + File.separator + Last_Send_File_Name);
				 if (!f.exists()) 
				 {
					 if (!f.createNewFile()) 
					 {
						 Toast.makeText(this, "Unable to create file: " + f.getPath(), Toast.LENGTH_LONG).show();
						 return "";
					 }
				 }
				 else 
				 {
					 read = new BufferedReader(new FileReader(f)); 
					 String line = "";
					 while((line = read.readLine()) != null)
					 {
						if(line.equals("")) continue;
						file_name = line;
					 }
				 }
			 }
		 }
		 catch (Exception e)
		 {
			 Log.w(TAG, "Sending Scoring log file failed, skip it.", e);
		 }
		 finally 
		 {
			try 
			{
				 if (read != null)
				 {
					 read.close();
				 }
			}
			catch (Exception er)
			{
				Log.w(TAG, "File close Exception in getLastSendFileName()", er);
			}
		}

		 return file_name;
	 }
	 /**
	  * Overwrites the marker file with the single given name followed by a newline, so
	  * getLastSendFileName reads it back as the last non-empty line.
	  */
	 private void updateLastSendFileName(String file_name)
	 {
		 try
		 {
			 File folder = ScoringUtil.getDataDir(this);
			 if ( folder != null )
			 {
				 File f = new File(folder.getPath() + File.separator + Last_Send_File_Name);
				 if (!f.exists()) 
				 {
					 if (!f.createNewFile()) 
					 {
						 Toast.makeText(this, "Unable to create file: " + f.getPath(), Toast.LENGTH_LONG).show();
					 }
				 }
				 else 
				 {
					 BufferedWriter write = new BufferedWriter(new FileWriter(f)); 
					 write.write(file_name);
					 write.newLine();
					 write.close();
				 }
			 }
		 }
		 catch (Exception e)
		 {
			 Log.w(TAG, "Sending Scoring log file failed, skip it.", e);
		 }
	}
	 
	/**
	 * Builds one summary row for the given key from the totals; keys 1 to 7 are ratios formatted
	 * as percentages, key 3 is an average in milliseconds, and keys 8 to 14 are raw totals. With a
	 * zero denominator the float division gives NaN or infinity instead of throwing.
	 */
	private void setScoringData(int item_key)
	{
		Touch_Input_Scoring_Data data = new Touch_Input_Scoring_Data();
		String listString = "";

		switch(item_key)
		{
			case 0:
				break;
			case 1:
				listString = "V1 (BS Key Rate) = " + convertFloatToPercentage( (float) BSKey/totalKey );
				break;
			case 2:
				listString = "V2 (BS Word Rate) = " + convertFloatToPercentage( (float) BSWord/totalWord ); 
				break;
			case 3:
				// A sum of 5000 over 25 intervals gives 200, shown as "200 ms".
				listString = "V3 (Ave. Typing Interval) = " + Math.round( (float) sumDtoD/numDtoD ) + " ms";
				break;
			case 4:
				listString = "V4 (Total Correction Rate) = " + convertFloatToPercentage( (float) totalCorrectedWord/totalWord );
				break;
			case 5:
				listString = "V5 (Regional Correction Rate) = " + convertFloatToPercentage( (float) regCorrectedWord/totalCorrectedWord );
				break;
			case 6:
				listString = "V6 (WCL Selection Rate) = " + convertFloatToPercentage( (float) wordOnWCL/totalWord );
				break;
			case 7:
				// The same formula is used again in onResume, which refreshes this row's text.
				listString = "DHA List, Success Rate = "+convertFloatToPercentage( (float) (numDHA - ScoringUtil.numErrorDHA)/numDHA );
				break;
			case 8:
			        listString = "# Total Key = " + totalKey;
				break;
			case 9:
			        listString = "# Total Word = " + totalWord;
				break;
			case 10:
			        listString = "# BS Key = " + BSKey;
				break;
			case 11:
			        listString = "# BS Word = " + BSWord;
				break;
			case 12:
			        listString = "# Total Corrected Word = " + totalCorrectedWord;
				break;
			case 13:
			        listString = "# Regional Corrected Word = " + regCorrectedWord;
				break;
			case 14:
			        listString = "# Word Selected on WCL = " + wordOnWCL;
				break;
		}

		data.text = listString;
		data.item_key = item_key;
		if (data.text != null ) 
		{
		    list.add( data );
		}
	}
	 /**
	  * Rounds to two decimals with ScoringUtil.round, then scales by 100 and truncates to an int:
	  * 0.25 becomes "25%".
	  */
	 private String convertFloatToPercentage(float result)
	    {	
	    	result = ScoringUtil.round(result, 2);
	    	String result_str = String.valueOf( (int) (result*100) ) + "%";
			return result_str;
	    }
	    
}
