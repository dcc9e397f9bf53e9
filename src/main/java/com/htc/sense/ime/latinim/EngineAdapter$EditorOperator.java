/*
 * Editor actions an EngineAdapter reaches through its OperatorInfo: insert text, delete around the
 * cursor, finish composing, and replace text. Each action reports a boolean result.
 */
package com.htc.sense.ime.latinim;

public interface EngineAdapter$EditorOperator
{
    abstract public boolean insertText( String text, boolean moveCursor );

    abstract public boolean deleteSurroundingText( int beforeLength, int afterLength );

    abstract public boolean onFinishComposing();

    abstract public boolean replaceText( String text, int oldTextLength, int newCaretPos, boolean newIsComposingText );
}
