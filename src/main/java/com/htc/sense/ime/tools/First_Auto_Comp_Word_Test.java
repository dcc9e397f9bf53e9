/*
 * Test screen that starts an auto-completion run by broadcast and then scores the log it gets
 * back. The Start button broadcasts the reference word list path and the pause time. When a finish
 * broadcast arrives with the log path, the receiver runs doAnalyzeLog, which reads the reference
 * list and the log together through parse. parse writes each word whose first auto-completed word
 * differs from the reference to a tab-separated result file, and builds a summary that is shown in
 * the text box. The receiver is registered in onCreate and removed in onDestroy, so results only
 * arrive while the activity exists.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.htc.sense.ime.R;
import com.htc.sense.ime.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

public class First_Auto_Comp_Word_Test extends Activity {

    private Button mStartBtn = null;
    Button mTimeOuttBtn = null;
    EditText mTextBox = null;

    /**
     * Reference word list, one word per line; the same path is sent with the start broadcast and
     * reread during analysis, so both sides use the same file.
     */
    final String mGoogleWordLocation = FileUtil.getStorageIMETestDir() + "google8000.txt";
    /**
     * Path of the log to analyze; it is set only from the "out" extra of the finish broadcast and
     * is null until then.
     */
    String mWclLocation = null;
    private final String mResultLocation = FileUtil.getStorageIMETestDir() + "parsed_result.txt";
    
    /**
     * errorWordsCount and errorWords are reset at the start of each analysis, filled by parse,
     * then shown in the text box.
     */
    private int errorWordsCount = 0;
    private StringBuilder errorWords = null;
    
    First_Auto_Comp_Word_Test mInstance = null;
    ProgressDialog mProgress = null;
    
    /**
     * Pause between words in milliseconds, sent with the start broadcast; it starts at 500 and
     * goes back to 500 after any entry that does not parse as an int.
     */
    int mPauseTime = 500;
    
    // For Test
    public static final int CONTENT_TEXT_VARIATION_HTC_TOOL_1st_AUTO_COMP_WORD_TEST = 2496;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiverRegister();
        mInstance = this;
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // The layout is rebuilt on every resume, so the text box loses any earlier result text and
        // the pause button shows the current pause time.
        editTextSetup();
    }
    
    @Override
    public void onDestroy(){
        receiverUnRegister();
        super.onDestroy();
    }
    
    private void editTextSetup(){
        mProgress = null;
        
        setContentView(R.layout.layout_2nd_touch);

        mStartBtn = ((Button)this.findViewById(R.id.start_test_btn));
        mStartBtn.setText("Start Test");
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Start the service
            	Intent execTest = new Intent("START_1st_AUTO_COMP_TEST");
            	execTest.putExtra("src", mGoogleWordLocation);
            	execTest.putExtra("pauseTime", mPauseTime);
            	sendBroadcast(execTest);
            }
        });

        mTimeOuttBtn = ((Button)this.findViewById(R.id.pause_time_btn));
        mTimeOuttBtn.setText("Pause time: " + mPauseTime + "ms");
        mTimeOuttBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	promptForPauseTime();
            }
        });

        mTextBox = ((EditText)this.findViewById(R.id.detail_log_edittext));
        // Multi-line text box carrying the test's private input variation
        mTextBox.setInputType(EditorInfo.TYPE_CLASS_TEXT|
        		EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE|
        		CONTENT_TEXT_VARIATION_HTC_TOOL_1st_AUTO_COMP_WORD_TEST
        		);
    }
    
    final void promptForPauseTime(){
    	final EditText text = new EditText(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
    	.setTitle("Pause time between words")
    	.setMessage("Default: 500 ms")
    	.setView(text)
    	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			String value = text.getText().toString();
    			try {
    				// parseInt takes a signed number such as "-20" as it is; an empty or
    				// non-numeric entry throws and falls back to 500.
    				mPauseTime = Integer.parseInt(value);
    			} catch (Exception e) {
    				mPauseTime = 500;
    			}
    			mTimeOuttBtn.setText("Pause time: " + mPauseTime + "ms");
    		}
    	})
    	.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// do nothing
    		}
    	});

    	AlertDialog dialog = builder.show();
    	Window window = dialog.getWindow();
    	WindowManager.LayoutParams lp = window.getAttributes();
    	// The flags are ORed into the dialog's existing soft input mode so the keyboard opens for
    	// the number field while the other mode bits are kept.
    	lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    	lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
    	window.setAttributes(lp);
    }
    
    private BroadcastReceiver mTestFinishReceiver;
    private void receiverRegister(){
    	// The null check keeps the receiver from being created and registered twice.
    	if(mTestFinishReceiver == null){
    		final IntentFilter txFilter = new IntentFilter("1st_AUTO_COMP_TEST_FINISH");

    		mTestFinishReceiver = new BroadcastReceiver() {
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				if(intent.getAction().equals("1st_AUTO_COMP_TEST_FINISH")){
						// show progress dialog
						mProgress = ProgressDialog.show(mInstance, "Please Wait", "Analyzing data...", true);
						if(mTextBox != null)
							mTextBox.setText("***Analyzing Log***");
						
						// do the job
						mWclLocation = intent.getStringExtra("out");
						// The log path comes from the broadcast's "out" extra, and the analysis
						// finishes inside this callback before the progress dialog is dismissed.
						doAnalyzeLog();
						
						// close the progress dialog
						mProgress.dismiss();
    				}
    			}
    		};
    		// Only senders holding the given permission can deliver the finish broadcast to this
    		// receiver.
    		registerReceiver(mTestFinishReceiver, txFilter, "com.htc.permission.APP_PLATFORM", null);
    	}
    }
    
    private void receiverUnRegister(){
    	unregisterReceiver(mTestFinishReceiver);
    }
    
    final void doAnalyzeLog(){
    	errorWordsCount = 0;
    	errorWords = new StringBuilder();
    	 try {
    		 File wclOutFile = new File(mWclLocation);
    		 // A missing log returns before the summary at the end, so this message stays in the
    		 // text box instead of a zero count.
    		 if(!wclOutFile.exists()){
    			 if(mTextBox != null)
    				 mTextBox.setText("***Log file not exist, Log file=[" + mWclLocation + "]***");
    			 return;
    		 }
    		 
    		 // Mapping
    		 final BufferedReader reference = new BufferedReader(new FileReader(mGoogleWordLocation));
    		 final BufferedReader experimentLog = new BufferedReader(new FileReader(mWclLocation));
    		 
    		 // Do parse
    		 parse(reference, experimentLog);
    		 
    		 reference.close();
    		 experimentLog.close();
    		 
         } catch (Exception e) {
             // If a file cannot be opened or read, the trace is printed and the summary below
             // still runs, showing the count reached so far.
             e.printStackTrace();
         }
    	 
    	 // dump result
    	 if(mTextBox != null)
    		 mTextBox.setText("Error word count:[" + errorWordsCount + "]" + "\n\n" + "Log:[" + mResultLocation + "]" + "\n\n" + errorWords);
    }
    
    private void parse(BufferedReader reference, BufferedReader experimentLog){
    	BufferedWriter bw;
    	try {
			// FileWriter replaces any earlier result file; the first record written is the header
			// row of column names.
			bw = new BufferedWriter(new FileWriter(mResultLocation));
			
			String title = "Word_Want";
			String content = "Word_Typed";
			String content2 = "Auto_Comp";
	    	record(bw, title, content, content2);
			
			String reference_line;
			String exp_line;
			reference_line = reference.readLine();
			exp_line = experimentLog.readLine();
			// Both files advance one line per pass, so line N of the log is matched with line N of
			// the reference; the loop stops when either file ends, and extra lines in the other
			// are ignored.
			while(reference_line!=null && exp_line!=null ){
				reference_line = reference_line.trim();
				// If input word length < 3
				// If input has 'or -
				if( (reference_line.length() < 3)    ||
					(reference_line.indexOf("'")!=-1) || 
					(reference_line.indexOf("-")!=-1) ||
					reference_line.equals("s.o.b.")){
					// A skipped word still consumes one log line so the two files stay aligned.
					reference_line = reference.readLine();
					exp_line = experimentLog.readLine();
					continue;
				}
				
				title = reference_line;
				
				// the typed word is the first token of a "|" separated log line
				content = exp_line;
				// parse 1st auto compl. word
				content2 = null;
				// A log line without "|" is taken whole as the typed word and has no
				// auto-completed word, so it is always recorded as an error.
				if(exp_line.indexOf("|")!=-1){
					// StringTokenizer drops empty tokens, so the first non-empty field is the
					// typed word and the later fields are searched for the first one that holds
					// "<".
					StringTokenizer wclTok = new StringTokenizer(exp_line, "|");
					content = null;
					while(wclTok.hasMoreTokens()){
						String word = wclTok.nextToken();
						if(content == null){
							content = word;
							continue;
						}
						// skip words without an auto compl. marker
						if(word.indexOf("<")== -1){
							continue;
						}

						int start_pos = word.indexOf("<");
						int stop_pos  = word.indexOf(">");
						// Rejects fields where ">" is missing (index -1) or comes before "<"; a
						// field like "ab<>" passes and yields just "ab".
						if((stop_pos-start_pos)<1){
							continue;
						}
						
						// Found
						// combine two substring for location the auto_comp start location
						content2 = word.substring(0,start_pos) + word.substring(start_pos+1,stop_pos);
						break;
					}
				}
				// record the result
				
				if( (title != null) &&
					(content2 != null) && 
					title.equals(content2)){
					
					// If auto compl. word correct -> do nothing!
				} else {
					// If auto compl. word wrong -> record it.
					record(bw, reference_line, content, content2);
					errorWordsCount++;
					
					// show it
					errorWords.append("word " + errorWordsCount + ":");
					errorWords.append(reference_line);
					errorWords.append("\n");
				}
				reference_line = reference.readLine();
				exp_line = experimentLog.readLine();
			}
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void record(BufferedWriter bw, String w1, String w2, String w3){
    	try {
    		// A missing auto-completed word is written as a fixed marker so every result row keeps
    		// three tab-separated columns.
    		if(w3 == null){
    			w3 = "****NO_1st_Auto_Comp_word****";
    		}
			bw.write(w1 + "\t" + w2 + "\t" + w3);
			bw.newLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
