/*
 * Tracks whether the last action was a WCL commit, standby, or disabled; callers read the state
 * through checkLastActionState. onWCLCommit sets WCL_COMMIT together with a one-shot pass flag, so
 * the next onUpdateSelection keeps that state. A later selection update while not composing, or
 * whitespace just before the cursor, returns the state to STANDBY. onStartInput and onFinishInput
 * reset the state unless HTCIMMData.mDuringReStart is set.
 */
package com.htc.sense.ime.latinim;

import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.util.IMELog;

public class FeatureAutoSpace
{
    /**
     * Stays DISABLE until onStartInput runs.
     */
    ActionState mLastActionState = ActionState.DISABLE;
    /**
     * Set by onWCLCommit and cleared by the next onUpdateSelection or setLastActionState.
     */
    boolean mPassResetLastActionState = false;
    /**
     * composingWord from the previous onUpdateSelection call.
     */
    private boolean mIsPrevComposing = false;

    public void setLastActionState( ActionState mLastActionState )
    {
        this.mLastActionState = mLastActionState;
        mPassResetLastActionState = false;
    }

    /**
     * Codes that are not letters or digits return STANDBY without changing the stored state.
     * Letters and digits go to the other overload, which may reset it.
     */
    public ActionState checkLastActionState( HTCIMEService latinIME, int code )
    {
        if( Character.isLetterOrDigit( code ) )
        {
            return checkLastActionState( latinIME );
        }
        else
        { // Symbol cases
            return ActionState.STANDBY;
        }
    }

    public ActionState checkLastActionState( HTCIMEService latinIME )
    {
        // check the previous is Whitespace char
        CharSequence charBefore = latinIME.getTextBeforeCursor( 1 );
        // Resets only after a WCL commit when the char before the cursor is whitespace, as in
        // "word |". Null or empty text leaves the state as it is.
        if( charBefore != null && charBefore.length() > 0 && mLastActionState == ActionState.WCL_COMMIT
                && Character.isWhitespace( charBefore.charAt( 0 ) ) )
        {
            if( IMELog.isLoggable( Log.DEBUG ) )
            {
                IMELog.d( false, "FeatureAutoSpace", "[checkLastActionState] reset LastActionState" );
            }
            mLastActionState = ActionState.STANDBY;
        }
        return mLastActionState;
    }

    public void onStartInput()
    {
        if( !HTCIMMData.mDuringReStart )
        {
            setLastActionState( ActionState.STANDBY ); // Init status
        }
    }

    public void onFinishInput()
    {
        if( !HTCIMMData.mDuringReStart )
        {
            setLastActionState( ActionState.DISABLE ); // Reset status
        }
    }

    public void onWCLCommit()
    {
        mPassResetLastActionState = true;
        mLastActionState = ActionState.WCL_COMMIT;
        if( IMELog.isLoggable( Log.DEBUG ) )
        {
            IMELog.d( false, "FeatureAutoSpace", "[onWCLCommit]" );
        }
    }

    /**
     * Trace: onWCLCommit sets the pass flag. The first update keeps WCL_COMMIT and clears the
     * flag. A second update whose previous call was not composing sets STANDBY; if the previous
     * call was composing, the state stays WCL_COMMIT.
     */
    public void onUpdateSelection( boolean composingWord )
    {
        if( mLastActionState == ActionState.WCL_COMMIT && !mIsPrevComposing && !mPassResetLastActionState )
        {
            mLastActionState = ActionState.STANDBY;
            if( IMELog.isLoggable( Log.DEBUG ) )
            {
                IMELog.d( false, "FeatureAutoSpace", "[onUpdateSelection] reset LastActionState" );
            }
        }
        else
        {
            mPassResetLastActionState = false;
        }
        // Stored after the check, so each check sees the previous call's value.
        mIsPrevComposing = composingWord;
    }

    public enum ActionState
    {
        DISABLE, STANDBY, WCL_COMMIT
    }
}
