/*
 * Provides a screen where the user picks a file operation from a spinner, enters a directory path
 * and an optional number, and presses a button to run that operation over files found in the
 * directory. The button handler dispatches on mSelectedFunction, which the spinner listener sets
 * through mIndexToFunction. Each operation method reads the number field, prepares ParsingUtil or
 * an output folder, sets up a progress dialog on mHandler, and starts a HandleFileThread. The
 * thread handles each matching file in the background, reports progress through the same mHandler,
 * and ends by setting a finish message and sending message 100002.
 */
package com.htc.sense.ime.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.FileUtil;
import com.htc.sense.ime.util.IMEHandler;
import com.htc.sense.ime.util.ParsingUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileProcessor extends Activity
{
	private static final String LOG_TAG = "FileProcessor";
	
	/**
	 * Operation codes held in mIndexToFunction and mSelectedFunction and passed to
	 * HandleFileThread as its handle type; onCreate maps the spinner labels onto them.
	 */
	private static final int DECRYPT_LOG = 0;
	private static final int DECRYPT_FILE = 1;
	private static final int DECRYPT_REPORT = 2;
	private static final int DECRYPT_REPORT_FULL = 3;
	private static final int TRANSFER_XML_UNIT_TO_INDEPENDENT = 4;
	private static final int TRANSFER_XML_UNIT_TO_DEPENDENT = 5;
	
	/**
	 * Outcomes combined in HandleFileThread.run: NOT_HANDLE means no file has succeeded yet,
	 * DO_HANDLE means at least one has, and ERROR_OCCURRED sticks once any file fails.
	 */
	static int RESULT_NOT_HANDLE = 1;
	static int RESULT_DO_HANDLE = 2;
	static int RESULT_ERROR_OCCURRED = 3;
	
	/**
	 * Maps a spinner position to an operation code; it has five slots, and a position whose label
	 * matched none of the known strings keeps the default 0, which equals DECRYPT_LOG.
	 */
	int[] mIndexToFunction = new int[5];
	
	private Button mButton = null;
	EditText mPath = null;
	EditText mDensity = null;
	private TextView mInstruction = null;
	
	int mSelectedFunction;
    
	/**
	 * Shared with HandleFileThread, which calls it from the worker thread to update progress and
	 * post the finish message.
	 */
	IMEHandler mHandler = new IMEHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_process);
		
		final Resources res = getResources();
		
		mButton = (Button) findViewById(R.id.decrypt_button);
		mButton.setOnClickListener(
		new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The path is read at click time, so edits made after selection still apply; both
				// report codes go to decryptReport and both transfer codes to transferXMLunit,
				// which tell the variants apart through mSelectedFunction.
				switch (mSelectedFunction)
				{
					case DECRYPT_LOG: decryptLog(mPath.getText().toString()); break;
					case DECRYPT_FILE: decryptFile(mPath.getText().toString()); break;
					case DECRYPT_REPORT: decryptReport(mPath.getText().toString()); break;
					case DECRYPT_REPORT_FULL: decryptReport(mPath.getText().toString()); break;
					case TRANSFER_XML_UNIT_TO_DEPENDENT: transferXMLunit(mPath.getText().toString()); break;
					case TRANSFER_XML_UNIT_TO_INDEPENDENT: transferXMLunit(mPath.getText().toString()); break;
					default: 
					{
						String message = "Unsupported operation="+mSelectedFunction;
						Log.w(LOG_TAG, message);
						Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		mPath = (EditText) findViewById(R.id.directory_path);
		mPath.setText(FileUtil.getStorageIMETestDir());
		
		mDensity = (EditText) findViewById(R.id.density);
		mInstruction = (TextView) findViewById(R.id.instruction);
		mInstruction.setText(res.getString(R.string.file_processor_instruction));

		// --- create a Spinner to accept user selection
		final ArrayList<String> functions = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.file_processing_functions)));
        
        if (!IMETest.isInSecretMode())
        	functions.remove("Decrypt report (full)");
        
        // All four decrypt labels are dropped whatever the mode, so the mapping loop below only
        // assigns codes for the labels left in the list.
        functions.remove("Decrypt log");
        functions.remove("Decrypt file");
        functions.remove("Decrypt report");
        functions.remove("Decrypt report (full)");
        
        // A label must match its string here character for character, spelling included; an
        // unmatched label leaves its slot at 0.
        for (int i=0; i < functions.size(); ++i)
        {
        	if (functions.get(i).equals("Decrypt log"))
        		mIndexToFunction[i] = DECRYPT_LOG;
        	else if (functions.get(i).equals("Decrypt file"))
        		mIndexToFunction[i] = DECRYPT_FILE;
        	else if (functions.get(i).equals("Decrypt report"))
        		mIndexToFunction[i] = DECRYPT_REPORT;
        	else if (functions.get(i).equals("Decrypt report (full)"))
        		mIndexToFunction[i] = DECRYPT_REPORT_FULL;
        	else if (functions.get(i).equals("Transfer XML unit (to indepengent, px -> dp)"))
        		mIndexToFunction[i] = TRANSFER_XML_UNIT_TO_INDEPENDENT;
        	else if (functions.get(i).equals("Transfer XML unit (to depengent, dp -> px)"))
        		mIndexToFunction[i] = TRANSFER_XML_UNIT_TO_DEPENDENT;
        }
        
        // Set before any selection event, so a click that comes before the spinner reports a
        // selection still runs the first listed operation.
        mSelectedFunction = mIndexToFunction[0];
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, functions);        
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner functionSpinner = (Spinner) findViewById(R.id.function_list);
		functionSpinner.setPrompt(res.getString(R.string.function_selection_prompt));
		functionSpinner.setAdapter(spinnerArrayAdapter);
		functionSpinner.setOnItemSelectedListener(
		new AdapterView.OnItemSelectedListener() {
			 @Override
			 public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId)
			 {
				 mSelectedFunction = mIndexToFunction[selectedItemPosition];
				 
				 if(mSelectedFunction == TRANSFER_XML_UNIT_TO_INDEPENDENT
						 || mSelectedFunction == TRANSFER_XML_UNIT_TO_DEPENDENT)
				 {
				 	// Transfer modes prefill the field with the current display density as the
				 	// conversion factor.
				 	mDensity.setText(Float.toString(HTCIMMData.mDensity));
				 	mDensity.setVisibility(View.VISIBLE);
				 }
				 else if (mSelectedFunction == DECRYPT_LOG || mSelectedFunction == DECRYPT_FILE
						 || mSelectedFunction == DECRYPT_REPORT)
				{
					// Decrypt modes reuse the field for a key mode; clearing it makes
					// getCurrentKeyMode fall back to 3.
					mDensity.setText("");
					mDensity.setHint(
						"(Options [left empty to use default]:\n"+
						"\t\t0(oaep [default]: S55 and later)\n"+
						"\t\t1(pkcs: S50+JB422 later stage)\n"+
						"\t\t2(pkcs-old: S50+JB422 earlier stage)\n"+
						"\t\t-1(sym-AES: S45, S50))");
					mDensity.setVisibility(View.VISIBLE);
				}
				 else
				 {
					 // Hiding the field leaves its text in place, and getCurrentKeyMode still
					 // reads it for DECRYPT_REPORT_FULL.
					 mDensity.setVisibility(View.GONE);
				 }
				 
			 }

			 @Override
			 public void onNothingSelected(AdapterView<?> adapterView)
			 {
				 return;
			 }
		});
	}
	
	/** Get parameter from mDensity input field, or -99 when the field is empty. */
	private float getInputParameter()
	{
		final float result;
		if (0 == mDensity.length())
		{
			result = -99.0F;
		}
		else
		{
			float inputOfDensity = 0;
			try
			{
				// Unparsable text shows a toast and leaves 0, so an entry of "abc" yields 0 rather
				// than -99.
				inputOfDensity = Float.parseFloat(mDensity.getText().toString());
			}
			catch (NumberFormatException e)
			{
				Toast.makeText(this, "Please provide a number.", Toast.LENGTH_LONG).show();
			}
			result = inputOfDensity;
		}
		return result;
	}
	
	/** Return the key mode given in the input field, or 3 when the field is left empty. */
	private int getCurrentKeyMode()
	{
		// The cast truncates toward zero, so an entry of 1.7 gives key mode 1 and -0.5 gives 0.
		final int param = (int) getInputParameter();
		final int result;
		if (param == -99)
			result = 3;
		else
			result = param;

		return result;
	}
	
	// -------------------------------------------------------------------------
	
	final void decryptLog(String dirPath)
	{
		final int keyMode = getCurrentKeyMode();
		// A key mode of 0, whether typed or produced by unparsable input, returns here without
		// starting any work.
		if (keyMode == 0)
			return;
		
		// The key mode goes to ParsingUtil before the worker starts, so it is in place when files
		// are decrypted.
		ParsingUtil.useKey(keyMode);
		mHandler.setProgressDialog("FileProcessor", (ParsingUtil.isUsingPublicKey() ? "Decrypting logs (Public Key)..." : "Decrypting logs (Symmetric Key)..."), true);
		// The dialog is configured first and then message 100001 is sent; the thread later sends
		// 100002 after setting its finish text.
		mHandler.sendEmptyMessage(100001);
		new HandleFileThread(this, DECRYPT_LOG, dirPath).start();
	}
	
	final void decryptFile(String dirPath)
	{
		final int keyMode = getCurrentKeyMode();
		if (keyMode == 0)
			return;
		
		ParsingUtil.useKey(keyMode);
		mHandler.setProgressDialog("FileProcessor", "Decrypting files...", true);
		mHandler.sendEmptyMessage(100001);
		new HandleFileThread(this, DECRYPT_FILE, dirPath).start();
	}
	
	final void decryptReport(String dirPath)
	{
		final int keyMode = getCurrentKeyMode();
		if (keyMode == 0)
			return;
		
		ParsingUtil.useKey(keyMode);
		mHandler.setProgressDialog("FileProcessor", ((mSelectedFunction == DECRYPT_REPORT) ? "Decrypting reports..." : "Fully decrypting reports..."), true);
		mHandler.sendEmptyMessage(100001);
		// mSelectedFunction is passed as the handle type so the thread can tell a plain report
		// from a full one.
		new HandleFileThread(this, mSelectedFunction, dirPath).start();
	}
	
	final void transferXMLunit(String dirPath)
	{
		final float density = getInputParameter();
		
		// An empty field gives -99, and any negative density returns here; 0 is accepted.
		if ( density < 0 ) return;
		
		mHandler.setProgressDialog("FileProcessor", "Transferring XMLs...", true);
		mHandler.sendEmptyMessage(100001);
		// Output goes to a newXML folder inside the chosen directory, created before the thread
		// starts so parseXML has a place to write.
		File newXMLdir   = new File(dirPath + File.separator + "newXML");
		if( !newXMLdir.exists() ) newXMLdir.mkdirs();
		new HandleFileThread(this, mSelectedFunction, dirPath, density, newXMLdir.getPath()).start();
	}
	
	/**
	 * Keeps the activity so the background work can reach its handler; every field is fixed at
	 * construction.
	 */
	static class HandleFileThread extends Thread
	{
		final FileProcessor processor;
		private final int mHandleType;
		private final String mDirPath;
		private final float mDensity;
		private final String mNewDirPath;
		
		public HandleFileThread(FileProcessor processor, int type, String path)
		{
			// Decrypt operations use no density or output folder, so -1 and null are passed.
			this(processor, type, path, -1, null);
		}
		public HandleFileThread(FileProcessor processor, int type, String path, float density, String newPath)
		{
			this.processor = processor;
			mHandleType = type;
			mDirPath = path;
			mDensity = density;
			mNewDirPath = newPath;
		}
		
		public void run()
		{
			final File dir = new File(mDirPath);
			// A missing directory ends the thread with a finish message and no progress steps.
			if (!dir.exists())
			{
				processor.mHandler.setFinishToastMsg("Unable to find directory: "+dir.getPath());
				processor.mHandler.sendEmptyMessage(100002);
				return;
			}
			
			ArrayList<File> targets = new ArrayList<File>();
			// The third argument is "decrypted_*" for every decrypt type and null for transfers,
			// the fourth is the encrypted-file extension only for DECRYPT_FILE, and the last is -1
			// for report types and 1 for the rest.
			FileUtil.findFiles(dir, targets,
				(mHandleType == DECRYPT_LOG || mHandleType == DECRYPT_FILE ||
				mHandleType == DECRYPT_REPORT || mHandleType == DECRYPT_REPORT_FULL ) ? "decrypted_*" : null,
				(mHandleType == DECRYPT_FILE) ? ParsingUtil.getEncryptedFileNameExt() : null,
				(mHandleType == DECRYPT_REPORT || mHandleType == DECRYPT_REPORT_FULL) ? -1 : 1);
			
			// Each file gets 100 progress units, so three files give a maximum of 300.
			processor.mHandler.setProgressDialogMax(targets.size() * 100);
			
			int temp, result = FileProcessor.RESULT_NOT_HANDLE;
			int i = 0;
			for (File f : targets)
			{
				// The file's starting offset, i*100, is handed to ParsingUtil before the file is
				// processed; the bar moves to the file's end offset afterwards.
				ParsingUtil.setProgressField(processor.mHandler, i * 100);
				
				switch (mHandleType)
				{
					case DECRYPT_LOG: 
						temp = ParsingUtil.decryptLog(f) ? FileProcessor.RESULT_DO_HANDLE : FileProcessor.RESULT_ERROR_OCCURRED;	
						break;
					case DECRYPT_FILE:
						temp = ParsingUtil.decryptFile(f) ? FileProcessor.RESULT_DO_HANDLE : FileProcessor.RESULT_ERROR_OCCURRED;	
						break;
					case DECRYPT_REPORT:
					case DECRYPT_REPORT_FULL: 
						// The flag is true only for DECRYPT_REPORT_FULL.
						temp = ParsingUtil.decryptReport(f, mHandleType != DECRYPT_REPORT) ? FileProcessor.RESULT_DO_HANDLE : FileProcessor.RESULT_ERROR_OCCURRED;	
						break;
					case TRANSFER_XML_UNIT_TO_DEPENDENT:
					case TRANSFER_XML_UNIT_TO_INDEPENDENT:
						// The flag is true for TRANSFER_XML_UNIT_TO_INDEPENDENT (px to dp) and
						// false for the dependent direction.
						temp = ParsingUtil.parseXML(f, mNewDirPath, mDensity, mHandleType != TRANSFER_XML_UNIT_TO_DEPENDENT) ? FileProcessor.RESULT_DO_HANDLE : FileProcessor.RESULT_ERROR_OCCURRED;
						break;
					default:
						// An unknown type stops at the first file and skips the usual summary
						// message.
						processor.mHandler.setFinishToastMsg("Invalid type for HandleFileThread");
						processor.mHandler.sendEmptyMessage(100002);
						return;
				}
				
				// Success, error, success moves result from NOT_HANDLE to DO_HANDLE to
				// ERROR_OCCURRED and keeps it there, because once result is ERROR_OCCURRED only
				// the second branch can match.
				if (result == FileProcessor.RESULT_NOT_HANDLE && temp == FileProcessor.RESULT_DO_HANDLE)
					result = FileProcessor.RESULT_DO_HANDLE;
				else if (result == FileProcessor.RESULT_ERROR_OCCURRED || temp == FileProcessor.RESULT_ERROR_OCCURRED)
					result = FileProcessor.RESULT_ERROR_OCCURRED;
				
				++i;
				processor.mHandler.setProgressDialogProgress(i * 100);
			}
			
			// An empty target list leaves NOT_HANDLE and reports that no file was found; an error
			// then overrides the Done text.
			String msg = (result == FileProcessor.RESULT_NOT_HANDLE) ? "Can not find file." : "Done.";
			
			if (result == FileProcessor.RESULT_ERROR_OCCURRED)
				msg = "Some error happened, check log for more information.";
			
			processor.mHandler.setFinishToastMsg(msg);
			processor.mHandler.sendEmptyMessage(100002);
		}
	}
}
