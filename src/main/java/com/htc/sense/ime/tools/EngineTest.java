/*
 * Runs quality checks on a keyboard engine by broadcast and scores the results. Each start button
 * broadcasts the input word-list path, plus a pause time for the two timed runs. The receiver
 * registered in onCreate handles the matching finish broadcast. For completion and correction
 * runs, it compares the input file line by line with the engine's output file (and, for
 * correction, an expected file). It writes a tab-separated report to Result.txt and shows counts
 * in the text box. A separate action filters the input list by word length and swaps it into place
 * by renaming files.
 */
package com.htc.sense.ime.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.htc.sense.ime.R;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * This class is for Quality Control on auto-complete, auto-correction and dictionary
 *
 */
public class EngineTest extends Activity {

	private final String LOG_TAG = "First_Auto_Comp_Word_Test";
	private BroadcastReceiver mTestFinishReceiver;
	private Button mStartBtn = null, mRefineWordListBtn;
	Button mTimeOuttBtn = null;
	EditText mTextBox = null;

	/**
	 * Word list, one word per line; both analyses read it line-aligned with the output, and
	 * refineWordList rewrites it.
	 */
	final String mEngineDataInputPath = FileUtil.getStorageIMETestDir() + "EngineDataInput.txt";
	// set from the "out" extra of the finish broadcast
	String mEngineDataOutputPath = null;
	/**
	 * Read only by the auto-correction analysis: line i holds the word the engine should produce
	 * for input line i.
	 */
	private final String mEngineDataOutputExpectedPath = FileUtil.getStorageIMETestDir() + "EngineDataOutputExpected.txt";
	/**
	 * Shared report file; each analysis opens it with a plain FileWriter, truncating the previous
	 * run's report.
	 */
	private final String mResultPath = FileUtil.getStorageIMETestDir() + "Result.txt";

	/**
	 * All four counters are reset by analyzeData_AutoComplete; analyzeData_AutoCorrection resets
	 * and shows only errorWordsCount.
	 */
	private int totalWordsCount = 0;
	private int correctWordsCount = 0;
	private int errorWordsCount = 0;
	private int passWordsCount = 0;
	
	/**
	 * Used as the Context for ProgressDialog inside the anonymous listener and receiver, where
	 * "this" is the inner object.
	 */
	EngineTest mInstance = null;
	
	/**
	 * Shared by the dictionary button, which opens it, and the receiver, which dismisses it when
	 * that run finishes.
	 */
	ProgressDialog mProgress = null;
	
	/**
	 * Milliseconds, sent as the "pauseTime" extra; promptForPauseTime changes it and falls back to
	 * 500 on unparsable input.
	 */
	int mPauseTime = 500;
	
	/**
	 * Inclusive bounds on trimmed word length kept by refineWordList; for example, with a minimum
	 * of 5, "cat" is dropped and "house" kept.
	 */
	private int mWordMinSize = 5;
	private int mWordMaxSize = LatinIMInfo.getMAXWORDSIZE();

	// Input content text type
	public static final int CONTENT_TEXT_VARIATION_HTC_TOOL_1st_AUTO_COMP_WORD_TEST = 0x000009C0;
	/**
	 * Written only into the report footer as "N="; the matching logic does not use it.
	 */
	public static final int VENDOR_QC_AUTO_COMPLETE_FILTER_N = 4;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so finish broadcasts are still handled
		// while the activity is paused.
		receiverRegister();
		
		mInstance = this;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilds the whole layout and its listeners on every resume.
		editTextSetup();
	}

	@Override
	public void onDestroy() {
		receiverUnRegister();

		super.onDestroy();
	}

	private void editTextSetup() {
		// The layout is rebuilt on every resume, so a closed progress dialog's reference is
		// dropped along with the old views; one still showing waits for its finish broadcast.
		if (mProgress != null && !mProgress.isShowing())
			mProgress = null;
		
		setContentView(R.layout.engine_test);

		mTimeOuttBtn = (Button) findViewById(R.id.btn_time_out);
		mTimeOuttBtn.setText("Pause time: " + mPauseTime + "ms");
		mTimeOuttBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				promptForPauseTime();
			}
		});

		// mStartBtn is reassigned for each of the three start buttons, so afterwards it refers to
		// the dictionary button.
		mStartBtn = (Button) findViewById(R.id.btn_start_vendor_auto_complete);
		mStartBtn.setText("Start Vendor Auto Complete QC");
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// No dialog is shown here; one appears only when the finish broadcast arrives and
				// analysis starts.
				Intent i = new Intent("START_VENDOR_QC_AUTO_COMPLETE");
				i.putExtra("src", mEngineDataInputPath);
				i.putExtra("pauseTime", mPauseTime);
				sendBroadcast(i);
			}
		});

		mStartBtn = (Button) findViewById(R.id.btn_start_vendor_auto_correction);
		mStartBtn.setText("Start Vendor Auto Correction QC");
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent("START_VENDOR_QC_AUTO_CORRECTION");
				i.putExtra("src", mEngineDataInputPath);
				i.putExtra("pauseTime", mPauseTime);
				sendBroadcast(i);
			}
		});
		
		mStartBtn = (Button) findViewById(R.id.btn_start_vendor_dictionary);
		mStartBtn.setText("Start Vendor Dictionary QC");
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Dismissing first means only one indeterminate dialog is tracked; it stays up
				// until FINISH_VENDOR_QC_DICTIONARY arrives.
				if(mProgress != null)
					mProgress.dismiss();
				mProgress = ProgressDialog.show(mInstance, "Please Wait", "Analyzing data...", true);
				
				// Unlike the two other runs, no pauseTime extra is sent.
				Intent i = new Intent("START_VENDOR_QC_DICTIONARY");
				i.putExtra("src", mEngineDataInputPath);
				sendBroadcast(i);
			}
		});
		
		mRefineWordListBtn = (Button) findViewById(R.id.btn_refine_word_list);
		mRefineWordListBtn.setText("REFINE WORDS LIST");
		mRefineWordListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				refineWordList();
			}
		});

		mTextBox = (EditText) findViewById(R.id.txt_result);
		// The custom variation value is OR'd into the input type, so an input method reading the
		// editor's inputType sees it on this field.
		mTextBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| CONTENT_TEXT_VARIATION_HTC_TOOL_1st_AUTO_COMP_WORD_TEST);
	}

	private void receiverRegister() {
		// The null check stops a second registration of the same receiver.
		if (mTestFinishReceiver == null) {
			IntentFilter filter = new IntentFilter("FINISH_VENDOR_QC_AUTO_COMPLETE");
			filter.addAction("FINISH_VENDOR_QC_AUTO_CORRECTION");
			filter.addAction("FINISH_VENDOR_QC_DICTIONARY");
			
			mTestFinishReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// Analysis runs synchronously inside onReceive on the main thread, so the
					// dialog is shown and dismissed within this one call.
					if (intent.getAction().equals("FINISH_VENDOR_QC_AUTO_COMPLETE")) {
						mProgress = ProgressDialog.show(mInstance, "Please Wait", "Analyzing data...", true);
						if (mTextBox != null)
							mTextBox.setText("***Analyzing Log***");						
	
						// If the extra is absent, new File(null) throws inside analyzeData's try;
						// it is logged, and the zeroed counts are shown.
						mEngineDataOutputPath = intent.getStringExtra("out");
						analyzeData_AutoComplete();
						mProgress.dismiss();
					}
					else if (intent.getAction().equals("FINISH_VENDOR_QC_AUTO_CORRECTION")) {
						mProgress = ProgressDialog.show(mInstance, "Please Wait", "Analyzing data...", true);
						if (mTextBox != null)
							mTextBox.setText("***Analyzing Log***");						

						mEngineDataOutputPath = intent.getStringExtra("out");
						analyzeData_AutoCorrection();
						mProgress.dismiss();
					}
					else if (intent.getAction().equals("FINISH_VENDOR_QC_DICTIONARY")) {
						// The dictionary run has no analysis step; its finish only closes the
						// dialog the button opened.
						mProgress.dismiss();
					}
				}

			};
			// Only senders holding the named permission can deliver these actions; with a null
			// scheduler, onReceive runs on the main thread.
			registerReceiver(mTestFinishReceiver, filter, "com.htc.permission.APP_PLATFORM", null);
		}
	}

	private void receiverUnRegister() {
		unregisterReceiver(mTestFinishReceiver);
	}

	/**
	 * Follow "auto-complete" format
	 */
	final void analyzeData_AutoComplete() {
		// Reset so the figures describe this run only.
		totalWordsCount = 0;		
		correctWordsCount = 0;
		errorWordsCount = 0;
		passWordsCount = 0;
		
		try {
			File f= new File(mEngineDataOutputPath);
		    // Returns before the summary, so the text box keeps this message instead of counts.
		    if (!f.exists()){
		    	if (mTextBox != null)
					mTextBox.setText("***Engine data output file not exist, Log file=[" + mEngineDataOutputPath + "]***");
		    	
		        return;
		    }			
		    
			// Both readers advance one line per step, pairing input line i with output line i.
			BufferedReader input1 = new BufferedReader(new FileReader(mEngineDataInputPath));
			BufferedReader input2 = new BufferedReader( new FileReader(mEngineDataOutputPath) );

			parse_AutoComplete(input1, input2);

			input1.close();
			input2.close();
		} catch(Exception e) {
			Log.w(LOG_TAG, "In analyzeData_AutoComplete()", e);
		}

		// Runs even after a caught exception, showing whatever counts were reached.
		if (mTextBox != null) {
			mTextBox.setText("Total word count:[" + totalWordsCount + "]\n");
			mTextBox.append("Correct word count:[" + correctWordsCount + "]\n");
			mTextBox.append("Pass word count:[" + passWordsCount + "]\n");
			mTextBox.append("Error word count:[" + errorWordsCount + "]" + "\n" + "\n" + "Log:[" + mResultPath + "]");
		}
	}
	
	private void parse_AutoComplete(BufferedReader input1, BufferedReader input2) {
		
		try {
			BufferedWriter output = new BufferedWriter(new FileWriter(mResultPath));
			
			record_AutoComplete(output, 0, "User_Input_Word", "Engine_Suggested_Word", "Auto_Complete");	// title
			long line = 0;
			String inputWord;
			String fstCanidate;
			
			do {
				line++;
				inputWord  = input1.readLine();
				fstCanidate = input2.readLine();
				
				// Stops when either file runs out; a leftover line in the other file is reported
				// after the loop.
				if(inputWord == null || fstCanidate == null) {
					break; // finish
				}
				
				inputWord = inputWord.trim();
				
				// keep "-" for fail case and don't need trim
				String[] canidates = fstCanidate.split("\t"); // compare against the first and second candidates
				
				for(int ii=0; ii<canidates.length; ii++) {
					canidates[ii] = canidates[ii].trim();
				}
					
				// OK needs at least two tab-separated fields with the word in the first or second;
				// for example, input "hello" and output "help\thello" split into ["help","hello"]
				// and match. A lone "hello" field falls through.
				if(canidates.length > 1 && 
							((canidates[0] != null && TextUtils.equals(inputWord, canidates[0])) ||
							 (canidates[1] != null && TextUtils.equals(inputWord, canidates[1]))) ) {
					record_AutoComplete(output, line, inputWord, fstCanidate, "OK");
					correctWordsCount++;					
				} else if(TextUtils.equals(fstCanidate, "-")) {
					record_AutoComplete(output, line, inputWord, fstCanidate, "PASS");
					passWordsCount++;
				} else {
					record_AutoComplete(output, line, inputWord, fstCanidate, "FAIL");
					errorWordsCount++;					
				}	
				// Every paired line lands in exactly one bucket, so total = correct + pass +
				// error.
				totalWordsCount++;
			} while(true);
			
			// last check
			if(inputWord != null || fstCanidate != null) {
				// Reached when one file ended first; line is the index of the failed read. For
				// example, 3 input lines and 2 output lines give "line@3" with fstCanidate=null.
				String errMsg = "\n[Error] Data size not equal. line@"+line+", inputWord="+inputWord+", fstCanidate="+fstCanidate;
				output.write(errMsg);
				output.newLine();
			}
			
			record_AutoComplete(output, 0, "N=", String.valueOf(VENDOR_QC_AUTO_COMPLETE_FILTER_N), "");	// N 		
			record_AutoComplete(output, 0, "totalWordsCount=", String.valueOf(totalWordsCount), "");	// total
			record_AutoComplete(output, 0, "correctWordsCount=", String.valueOf(correctWordsCount), "");
			record_AutoComplete(output, 0, "passWordsCount=", String.valueOf(passWordsCount), "");
			record_AutoComplete(output, 0, "errorWordsCount=", String.valueOf(errorWordsCount), "");
			
			output.close();
			
		} catch(Exception e) {
			Log.w(LOG_TAG, "In parse_AutoComplete()", e);
		}
	}
	
	/**
	 * Writes one report row; fstCanidate is the raw output line, so extra tabs in it add columns
	 * to the row.
	 */
	private void record_AutoComplete(BufferedWriter output, long line, String inputWord, String fstCanidate, String result) {		
		// format:
		// #line inputWord fstCanidate result
		
		try {		
			StringBuilder sb = new StringBuilder();
			
			if(line > 0)
				sb.append("#").append(line).append("\t");
			else
				sb.append("line").append("\t");
				
			sb.append(inputWord).append("\t").append(fstCanidate).append("\t").append(result);
			
			output.write(sb.toString());
			output.newLine();
		} catch(Exception e) {
			Log.w(LOG_TAG, "In record_AutoComplete()", e);
		}
	}
	
	/**
	 * Follow "auto-correction" format
	 */
	final void analyzeData_AutoCorrection() {
		// The other three counters keep values from any earlier completion run; they are not shown
		// here.
		errorWordsCount = 0;
		
		try {
			File f = new File(mEngineDataOutputPath);
		    if (!f.exists()){
		    	if (mTextBox != null)
					mTextBox.setText("***Engine data output file not exist, Log file=[" + mEngineDataOutputPath + "]***");
		    	
		        return;
		    }	

			BufferedReader input1 = new BufferedReader(new FileReader(mEngineDataInputPath));
			BufferedReader input2 = new BufferedReader(new FileReader(mEngineDataOutputPath) );
			// Third aligned source: the expected word for each input line.
			BufferedReader input3 = new BufferedReader(new FileReader(mEngineDataOutputExpectedPath) );

			parse_AutoCorrection(input1, input2, input3);

			input1.close();
			input2.close();
		} catch(Exception e) {
			Log.w(LOG_TAG, "In analyzeData_AutoCorrection()", e);
		}
		
		// Reports only mismatches, since this mode counts nothing else.
		if (mTextBox != null)
			mTextBox.setText("Error word count:[" + errorWordsCount + "]" + "\n" + "\n" + "Log:[" + mResultPath + "]");
	}
	
	private void parse_AutoCorrection(BufferedReader input1, BufferedReader input2, BufferedReader input3) {
	
		try {
			BufferedWriter output = new BufferedWriter(new FileWriter(mResultPath));
			
			// Header row; the third column holds the expected word instead of a result tag.
			record_AutoCorrection(output, 0, "User_Input_Word", "Engine_Suggested_Word", "Expected_Word");	// title
			long line = 0;
			String inputWord;
			String fstCanidate;
			String expectedWord;
			
			do {
				line++;
				inputWord  	   = input1.readLine();
				fstCanidate  = input2.readLine();
				expectedWord = input3.readLine();	 
				 
				// Ends when any of the three files runs out.
				if(inputWord == null || fstCanidate == null || expectedWord == null) {
					break; // finish
				}
				
				inputWord      = inputWord.trim();
				fstCanidate = fstCanidate.trim();
				expectedWord= expectedWord.trim();
				// Case-sensitive comparison after trimming; only mismatches are written, so the
				// report lists errors only.
				if(!fstCanidate.equals(expectedWord)) {
					record_AutoCorrection(output, line, inputWord, fstCanidate, expectedWord);
					errorWordsCount++;
				}
			} while(true);
			
			// last check
			if(inputWord != null || fstCanidate != null || expectedWord != null) {
				// Any non-null value means the three files had different line counts.
				String errMsg = "\n[Error] Data size not equal. line@"+line+", inputWord="+inputWord+", fstCanidate="+fstCanidate+", expectedWord="+expectedWord;
				output.write(errMsg);
				output.newLine();
			}
			
			output.close();
		} catch(Exception e) {
			Log.w(LOG_TAG, "In parse_AutoCorrection()", e);
		}
	}
	
	/**
	 * Same row layout as record_AutoComplete, with the expected word as the last column.
	 */
	private void record_AutoCorrection(BufferedWriter output, long line, String inputWord, String fstCanidate, String expectedWord) {
		// format:
		// #line inputWord fstCanidate expectedWord
		
		try {		
			StringBuilder sb = new StringBuilder();
			
			if(line > 0)
				sb.append("#").append(line).append("\t");
			else
				sb.append("line").append("\t");
				
			sb.append(inputWord).append("\t").append(fstCanidate).append("\t").append(expectedWord);
			
			output.write(sb.toString());
			output.newLine();
		} catch(Exception e) {
			Log.w(LOG_TAG, "In record_AutoCorrection()", e);
		}
	}
	
	/**
	 * Writes qualifying words to tmp.txt, renames the original to ".org", then renames tmp.txt to
	 * the input path; a failed step stops with a "Failed!" toast.
	 */
	final void refineWordList() {
		String tmpPath = FileUtil.getStorageIMETestDir() + "tmp.txt";
		
	    try {
	    	BufferedReader input = new BufferedReader(new FileReader(mEngineDataInputPath));
	    	BufferedWriter output = new BufferedWriter(new FileWriter(tmpPath));
	    	
	    	do {
	    		String inputWord = input.readLine();
	    		
	    		if(inputWord == null) {
	    			break; // finish
	    		}
	    		
	    		inputWord = inputWord.trim();
	    		// Both bounds are inclusive and apply to the trimmed word, which is what gets
	    		// written.
	    		if(inputWord.length() >= mWordMinSize && inputWord.length() <= mWordMaxSize) { // check refining content
	    			output.write(inputWord);
	    			output.newLine();	    			
	    		}
	    	} while(true);
	    	
	    	// finish
	    	input.close();
	    	output.close();
	    	
	    	// The original moves aside first, leaving its ".org" copy; if this fails, the input
	    	// file is untouched.
	    	if(!moveFile(mEngineDataInputPath, mEngineDataInputPath+".org")) {
	    		Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	
	    	// If this rename fails, the words remain in ".org" and tmp.txt, with nothing at the
	    	// input path.
	    	if(!moveFile(tmpPath, mEngineDataInputPath)) {
	    		Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	
	    	Toast.makeText(this, "Refine Done", Toast.LENGTH_SHORT).show();
	    	
	    } catch (Exception e) {
	        Log.w(LOG_TAG, "In refineWordList()", e);
	    }
	}
	
	/**
	 * File.renameTo reports failure by returning false rather than throwing, so callers check the
	 * result; both outcomes are logged.
	 */
	private boolean moveFile(String srcPath, String dstPath) {
		
		boolean bSuccess = true;
		
		File fileSrc = new File(srcPath);
		File fileDst = new File(dstPath);
	
		if(!fileSrc.renameTo(fileDst)) {
			bSuccess = false;
			Log.e(LOG_TAG, "[moveFile] Fail in move file from " + fileSrc.toString() + " to " + fileDst.toString());
		} else {
			Log.i(LOG_TAG, "[moveFile] move file from " + fileSrc.toString() + " to " + fileDst.toString());
		}
		
		return bSuccess;
	}
	
    final void promptForPauseTime() {

    	final EditText text = new EditText(this);
    	AlertDialog alert = new AlertDialog.Builder(this)
    		.setTitle("Pause time between words")
    		.setMessage("Default: 500 ms")
    		.setView(text)
    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				String value = text.getText().toString();
					try {
						// Empty or non-numeric text throws NumberFormatException, which resets the
						// pause to 500.
						mPauseTime = Integer.parseInt(value);
					} catch (Exception e) {
						mPauseTime = 500;
					}

    				// Uses the button from the latest editTextSetup, so the label matches the
    				// value the next start broadcast sends.
    				mTimeOuttBtn.setText("Pause time: " + mPauseTime + "ms");
    			}
    		})
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    			}
    		})
    		.show();
		Window window = alert.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Set after show() so the soft keyboard opens with the dialog, ready for typing the
		// number.
		lp.softInputMode |=
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
		window.setAttributes(lp);
    }	
}
