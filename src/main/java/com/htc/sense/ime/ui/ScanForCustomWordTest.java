/*
 * Reuses the add-word dialog to collect free text; on submit it broadcasts that text as extra
 * "article" with action SCAN_FOR_CUSTOM_WORD instead of storing a word, ignoring sendToUserDict.
 */
package com.htc.sense.ime.ui;

import android.content.Intent;
import android.view.View;

public class ScanForCustomWordTest extends AddWordDialog
{
	protected void keyboardTypeLayoutCheck()
	{
		super.keyboardTypeLayoutCheck();
		mAWText.setInputType( 11 );

		// The shortcut field is not used here.
		mAWTextShortcut.setVisibility( View.GONE );
	}

	protected void submitWord( boolean sendToUserDict )
	{
		Intent intent = new Intent( "htc.android.intent.action.SCAN_FOR_CUSTOM_WORD" );
		intent.putExtra( "article", mAWText.getText().toString() );
		sendBroadcast( intent );
	}
}
