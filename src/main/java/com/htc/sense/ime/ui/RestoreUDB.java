/*
 * An activity that asks for confirmation each time it resumes. On OK it reads the whole text
 * content at the launching intent's data URI and inserts it as one word value into the IME
 * provider's alphabet_udb_words table. Both OK and Cancel finish the activity. The outcome of the
 * insert is shown in a toast, while read errors are only logged.
 */
package com.htc.sense.ime.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.UserDictionary;
import android.util.Log;
import android.widget.Toast;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.provider.HTCIMEProvider;
import com.htc.sense.ime.util.IMEBaseActivity;
import com.htc.sense.ime.util.IMELog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class RestoreUDB extends IMEBaseActivity {
	private final String TAG = "RestoreUDB";
	/**
	 * Size of each read chunk and the starting capacity of the builder, which grows past it for
	 * larger files.
	 */
	private static final int READ_BUFF_SIZE = 1024;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IMELog.isLoggable(4)) {
			IMELog.i(false, TAG, "RestoreUDB onCreate ");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is built on every onResume, so returning to the activity before a choice
		// shows it again.
		new NonAndroidSDK.HtcAlertDialogBuilderWrapper(this)
				.setTitle(R.string.settings_restore_confirmation_title)
				.setMessage(R.string.settings_restore_confirmation_message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = getIntent();
						if (i != null) {
							if (IMELog.isLoggable(4)) {
								IMELog.i(TAG, "datastring: "+i.getDataString());
								IMELog.i(TAG, "i: "+i.toString());
							}
						} else {
							if (IMELog.isLoggable(4)) {
								IMELog.i(false, TAG, "null intent" );
							}
						}
						// Runs even when the intent is null; restore then returns without reading
						// anything.
						restore(i);
						finish();
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	/**
	 * Returns early when there is no intent or no data URI. Otherwise it opens the URI in read
	 * mode, appends chunks until read returns 0 or -1, and hands the full text on unsplit. An
	 * IOException stops the restore with only a log entry.
	 */
	final void restore(Intent intent) {
		Uri data = intent != null ? intent.getData() : null;
		if (data == null) {
			Log.w(TAG, "[restore] No data to restore");
			return;
		}

		ParcelFileDescriptor input = null;
		StringBuilder builder = new StringBuilder(READ_BUFF_SIZE);
		char[] buf = new char[READ_BUFF_SIZE];
		
		try {
			input = getContentResolver().openFileDescriptor(data, "r");
			BufferedReader reader = new BufferedReader(
					new FileReader(input.getFileDescriptor()));
			int read = -1;
			while (true) {
				read = reader.read(buf, 0, buf.length);
				// A return of 0 ends the loop just as end of stream does.
				if (read > 0)
					builder.append(buf, 0, read);
				else
					break;
			}
			reader.close();
		}catch (IOException e) {
			Log.w(TAG, "Exception occurred in restore():" + e, e);
			return;
		}
		// An empty file still reaches the insert, as an empty string.
		if (insertAlphabetUserDictionary (builder)) {
			Toast.makeText(this, R.string.backup_settings_complete, Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, "[restore] Unable to restore user dictionary!", Toast.LENGTH_SHORT).show();
			Log.w(TAG, "[restore] Unable to restore user dictionary!");
		}

		return;
	}
	
	/**
	 * Puts the entire text into the WORD column as one value. It succeeds only when the provider
	 * returns a non-null URI, and any parsing is up to the provider.
	 */
	private boolean insertAlphabetUserDictionary (StringBuilder s) {
		ContentValues values = new ContentValues(1);
		values.put(UserDictionary.Words.WORD, s.toString());
        Uri url = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI, "alphabet_udb_words");
        
        ContentResolver resolver = getContentResolver();

        Uri ret = resolver.insert(url, values);
        
        if (ret != null) {
        	return true;
        }
        
        return false;
	}
}
