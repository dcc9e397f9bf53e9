/*
 * Public mutable holder for input-method state: spelling, candidate and selection counts and
 * limits, mode flags, a reusable commit-text StringBuilder and the full candidate array.
 */
package com.htc.sense.ime.Intf;

public class HTCIMData {
    public int imSpellVisibleLimit = 0;
    public int imSpellTotal = 0;
    public int firstCandidateStrokeCount = 0;
    public boolean mSubmitFirstCharacter = false;
    public StringBuilder mCommitText = new StringBuilder();
    /**
     * This starts null, and BaseIME.clearWclRef sets it back to null.
     */
    public CandContent[] refFullWclCand = null;
    public int imID = -1;
    public int imEditWordLen = 0;
    public int imActiveCandLen = 0;
    public int imSelectIdxLimit = 0;
    public int imSelectTopIdxLimit = 0;
    public boolean isExactWordANonWord = false;
    public boolean isInAddWordMode = false;
    public boolean isCompletionsMode = false;
    public int imACSelectIdxLimit = 0;
}
