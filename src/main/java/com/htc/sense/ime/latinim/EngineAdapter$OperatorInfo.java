/*
 * Bundles the three operator callbacks with a back reference to their EngineAdapter. The operator
 * fields start null and are filled only by that adapter's setters.
 */
package com.htc.sense.ime.latinim;

public class EngineAdapter$OperatorInfo
{
    final EngineAdapter engineAdapter;
    public EngineAdapter$EditorOperator mEditorOperator;
    public EngineAdapter$WCLOperator mWCLOperator;
    public EngineAdapter$OldEngineOperator mOldEngineOperator;

    protected EngineAdapter$OperatorInfo( EngineAdapter engineAdapter )
    {
        this.engineAdapter = engineAdapter;
    }
}
