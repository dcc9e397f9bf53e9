/*
 * Abstract bridge from input events to a vendor engine set with setVendorEngine. The events are
 * SIP and system key presses, input start and finish, commits, and reselection. Subclasses reach
 * the editor and the WCL only through the operators in mOperatorInfo, and each operator stays null
 * until its setter runs. onIdxWCLActivedChange is the only event hook with a body here.
 */
package com.htc.sense.ime.latinim;

import com.htc.sense.ime.latinim.Intf.ILatinVendorEngine;

public abstract class EngineAdapter
{
    /**
     * Created during field initialization with this, so it exists before any subclass constructor
     * body runs; the setters only replace its fields.
     */
    protected EngineAdapter$OperatorInfo mOperatorInfo = new EngineAdapter$OperatorInfo( this );

    abstract public void setVendorEngine( ILatinVendorEngine latinEngine );

    abstract public boolean onSIPKeyDown();

    abstract public boolean onSystemKeyDown( final int keyCode );

    abstract public boolean onSIPKeyUp();

    abstract public boolean onSIPKeyUpTier2();

    abstract public boolean onInterrupt();

    abstract public boolean onFinishInput();

    /**
     * The default accepts any index and returns true; subclasses override it to react.
     */
    public boolean onIdxWCLActivedChange( int idxWCLActived )
    {
        return true;
    }

    abstract public boolean onStartInput();

    abstract public boolean resetPrediction();

    abstract public boolean onWCLCommit( int idx );

    abstract public boolean onSystemKeyUp( final int keyCode );

    abstract public boolean featureStartReselectionMode( int selectionType );

    abstract public boolean featureStartReselectionMode_2( int selectionType );

    abstract public boolean featureRefreshReselection( int includeTier2Selection );

    abstract public boolean featureStopReselectionMode();

    /**
     * Replaces any earlier operator; passing null clears it.
     */
    public void setEditorOperator( EngineAdapter$EditorOperator editorOperator )
    {
        mOperatorInfo.mEditorOperator = editorOperator;
    }

    public void setWCLOperator( EngineAdapter$WCLOperator wclOperator )
    {
        mOperatorInfo.mWCLOperator = wclOperator;
    }

    public void setOldEngineOperator( EngineAdapter$OldEngineOperator oldEngineOperator )
    {
        mOperatorInfo.mOldEngineOperator = oldEngineOperator;
    }
}
