/*
 * Appends text to a file under the DAM folder on its own thread. It creates the file if needed and
 * reads it through to its final line. It then rewrites the file as that line followed by the new
 * text and a newline. Any exception is logged and dropped.
 */
package com.htc.sense.ime.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

final class CorrectionWordWriter extends Thread {
	final String fileName;
	final String appendText;
	
	CorrectionWordWriter(final String fileName, final String appendText) {
		this.fileName = fileName;
		this.appendText = appendText;
	}
	
	@Override
	public void run() {
		try {
			StringBuffer strb = new StringBuffer();
			
			File file = FileUtil.createFileIfNotExist(HtcDAM
					.getDAMPath()
					+ fileName);

			if (file != null) {
				String line = "";
				BufferedReader buffreader = new BufferedReader(
						new FileReader(file));

				// Only the last line of the file is kept
				while ((line = buffreader.readLine()) != null) {
					strb = new StringBuffer(line);
				}

				buffreader.close();

				// FileWriter without the append flag truncates the file, so all earlier lines are
				// gone; an empty file ends up holding just the appended text.
				BufferedWriter buffwriter = new BufferedWriter(
						new FileWriter(file));

				buffwriter.write(strb.append(appendText).toString());
				buffwriter.newLine();
				buffwriter.flush();
				buffwriter.close();
			}
		} catch (Exception e) {
			Log.w("DAM", "Writing DAM list log file failed, skip it.", e);
		}
	}
}
