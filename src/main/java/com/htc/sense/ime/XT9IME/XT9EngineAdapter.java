/*
 * Drives the XT9 text-reselection mode. When the editor reports an active word, it loads that word
 * into the feature data, asks the engine to reselect it, and shows the engine's candidates in the
 * WCL. While the predict mode is RESELECTION, key events edit text through the editor operator,
 * then either refresh the reselection at a new cursor position or leave the mode. Committing a
 * candidate replaces the word and notifies the engine. Every exit goes through
 * featureStopReselectionModeInner, which also cancels any refresh queued on the shared
 * ReselectionHandler. In NORMAL and OFF modes the key and commit handlers do nothing.
 */
package com.htc.sense.ime.XT9IME;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCIMData;
import com.htc.sense.ime.latinim.EngineAdapter;
import com.htc.sense.ime.latinim.FeatureTextReselection;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.util.IMELog;

public class XT9EngineAdapter extends EngineAdapter {
    final static String TAG = XT9EngineAdapter.class.getSimpleName();
    private HTCIMEService mHTCIMM = null;
    private LatinIMInfo mIMInfo = null;
    /**
     * Null until setXT9Engine runs. featureStopReselectionModeInner dereferences it, so the engine
     * must be set before onStartInput, onFinishInput or resetPrediction is called.
     */
    private XT9Engine mEngine = null;
    /**
     * Created by the field initializer with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that constructs the adapter, and delayed refreshes run there.
     */
    private ReselectionHandler mH = new ReselectionHandler(this);

    public XT9EngineAdapter(HTCIMEService im, LatinIMInfo info, HTCIMData locator) {
        mHTCIMM = im;
        mIMInfo = info;
    }

    /* HTCIMM */
    @Override
    public boolean onStartInput() {
        // Starting input drops any reselection left over from the previous field and returns true.
        return featureStopReselectionModeInner();
    }

    @Override
    public boolean onInterrupt() {
        // Does nothing and reports true.
        return true;
    }

    @Override
    public boolean onFinishInput() {
        /* clear all features(or modes). */
        return featureStopReselectionModeInner();
    }

    @Override
    public boolean resetPrediction() {
        /* clear all features(or modes). */
        return featureStopReselectionModeInner();
    }

    @Override
    public void setXT9Engine(XT9Engine engine) {
        mEngine = engine;
    }

    /* SIP */
    @Override
    public boolean onSIPKeyDown() {
        // Dispatches on the current key type; any type outside the five handled ones returns
        // false.
        boolean result = false;
        switch (mIMInfo.getKeyType()) {
            case CHAR:
                result = onCharKeyDown();
                break;
            case DELE:
                result = onDeleKeyDown();
                break;
            case SPCE:
                result = onSpceKeyDown();
                break;
            case ENTR:
                result = onEntrKeyDown();
                break;
            case SYMBFUNC:
                result = onSymbFuncKeyDown();
                break;
            default:
                break;
        }
        return result;
    }

    /* Tier 1 */
    private boolean onCharKeyDown() {
        // Only RESELECTION does anything; every other mode falls to the end and still returns
        // true, as in the other tier-1 handlers.
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION: {
                char charc = 0;

                // ShiftMode.shift is the lower-case mode, so it lowers the key code; the first
                // capital and caps lock raise it.
                if (mIMInfo.getShiftMode() == LatinIMInfo.ShiftMode.shift) {
                    charc = Character.toLowerCase((char) mIMInfo.getKeyUnicode());
                } else {
                    charc = Character.toUpperCase((char) mIMInfo.getKeyUnicode());
                }

                // The new character lands after the stored cursor position, so the refresh targets
                // cursorPos + 1: with cursorPos 4 it refreshes at 5. The refresh runs at once
                // rather than through the handler delay.
                mOperatorInfo.mEditorOperator.insertText(charc + "", false);
                this.featureRefreshTextReselectionInner(mIMInfo.featureTextReselection
                        .getData().getEditableInfo().getcursorPos() + 1);
                break;
            }

            case NORMAL:
                /* pass */
                /* go through */
            case OFF:
                /* pass */
                /* go through */
            default:
                /* pass */
                /* go through */
        }
        return true;
    }

    private boolean onDeleKeyDown() {
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION: {
                // Removes the single character before the cursor, then leaves reselection instead
                // of refreshing.
                mOperatorInfo.mEditorOperator.deleteSurroundingText(1, 0);
                this.featureStopReselectionModeInner();
                break;
            }

            case NORMAL:
                /* pass */
                /* go through */
            case OFF:
                /* pass */
                /* go through */
            default:
                /* pass */
                /* go through */
        }
        return true;
    }

    private boolean onSpceKeyDown() {
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION: {
                // A space ends reselection once it is inserted.
                mOperatorInfo.mEditorOperator.insertText(" ", false);
                this.featureStopReselectionModeInner();
                break;
            }

            case NORMAL:
                /* pass */
                /* go through */
            case OFF:
                /* pass */
                /* go through */
            default:
                /* pass */
                /* go through */
        }
        return true;
    }

    private boolean onEntrKeyDown() {
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION:
                // Enter goes to the IME service as a key character rather than through the editor
                // operator, then reselection ends.
                mHTCIMM.sendKeyChar('\n');
                this.featureStopReselectionModeInner();
                break;
            case NORMAL:
                /* pass */
                /* go through */
            case OFF:
                /* pass */
                /* go through */
            default:
                /* pass */
                /* go through */
        }
        return true;
    }

    private boolean onSymbFuncKeyDown() {
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION: {
                // The key code is inserted as-is, without the shift-based case change that
                // character keys get.
                mOperatorInfo.mEditorOperator.insertText(
                        "" + (char) mIMInfo.getKeyUnicode(), false);
                this.featureStopReselectionModeInner();
                break;
            }

            case NORMAL:
                /* pass */
                /* go through */
            case OFF:
                /* pass */
                /* go through */
            default:
                /* pass */
                /* go through */
        }
        return true;
    }

    /* Tier 2 */
    @Override
    public boolean onSIPKeyUpTier2() {
        // Only CHAR keys have a tier-2 action; every other key type returns false.
        boolean result = false;
        switch (mIMInfo.getKeyType()) {
            case CHAR:
                result = onCharKeyUpTier2();
                break;

            case DELE:
                /* pass */
                /* go through */
            case SPCE:
                /* pass */
                /* go through */
            case ENTR:
                /* pass */
                /* go through */
            case SYMBFUNC:
                /* pass */
                /* go through */
            default:
                break;
        }
        return result;
    }

    private boolean onCharKeyUpTier2() {
        // The key code packs an attribute above bit 23 and the character in the low 23 bits:
        // 0x800061 gives nAttr 1 and nChar 0x61.
        int nAttr = mIMInfo.getKeyUnicode() >> 23;
        int nChar = mIMInfo.getKeyUnicode() & 0x7fffff;
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION: {
                char charc = 0;
                int pos = 0;

                if (mIMInfo.getShiftMode() == LatinIMInfo.ShiftMode.shift) {
                    charc = Character.toLowerCase((char) nChar);
                } else {
                    charc = Character.toUpperCase((char) nChar);
                }

                if (nAttr == 1) { // replace the character before the cursor
                    mOperatorInfo.mEditorOperator.replaceText(charc + "",
                            HTCIMMData.getCursorPos() - 1,
                            HTCIMMData.getCursorPos(), false);
                    // A replacement keeps the text length, so the refresh stays at the stored
                    // cursor position, while an insert adds one. With cursorPos 4, a replace
                    // refreshes at 4 and an insert at 5.
                    pos = 0 + mIMInfo.featureTextReselection.getData()
                            .getEditableInfo().getcursorPos();
                } else {
                    mOperatorInfo.mEditorOperator.insertText(charc + "", false);
                    pos = 1 + mIMInfo.featureTextReselection.getData()
                            .getEditableInfo().getcursorPos();
                }

                this.featureRefreshTextReselectionInner(pos);
                break;
            }

            case NORMAL:
                /* pass */
                /* go through */
            case OFF:
                /* pass */
                /* go through */
            default:
                /* pass */
                /* go through */
        }
        return true;
    }

    @Override
    public boolean onSIPKeyUp() {
        // Only CHAR keys act on key-up; the others return false.
        boolean result = false;
        switch (mIMInfo.getKeyType()) {
            case CHAR:
                result = onCharKeyUp();
                break;

            case DELE:
                /* pass */
                /* go through */
            case SPCE:
                /* pass */
                /* go through */
            case ENTR:
                /* pass */
                /* go through */
            case SYMBFUNC:
                /* pass */
                //go through
            default:
                break;
        }

        return result;
    }

    private boolean onCharKeyUp() {
        // Unlike the key-down handlers, this reports true only when it acted in RESELECTION.
        boolean result = false;
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION: {
                char charc = 0;

                if (mIMInfo.getShiftMode() == LatinIMInfo.ShiftMode.shift) {
                    charc = Character.toLowerCase((char) mIMInfo.getKeyUnicode());
                } else {
                    charc = Character.toUpperCase((char) mIMInfo.getKeyUnicode());
                }

                // Overwrites the character before the cursor with the case-adjusted key, so the
                // refresh uses the stored cursor position unchanged.
                mOperatorInfo.mEditorOperator.replaceText(charc + "",
                        HTCIMMData.getCursorPos() - 1,
                        HTCIMMData.getCursorPos(), false);
                this.featureRefreshTextReselectionInner(0 + mIMInfo.featureTextReselection
                        .getData().getEditableInfo().getcursorPos());
                result = true;
                break;
            }

            case NORMAL:
                /* pass */
                /* go through */
            case OFF:
                /* pass */
                /* go through */
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean onSystemKeyDown(int keyCode) {
        // System keys are only logged, and false is returned in every case.
        if (IMELog.isLoggable(4))
            IMELog.i(true, TAG, "[onSystemKeyDown]: keyCode=" + keyCode);
        return false;
    }

    @Override
    public boolean onSystemKeyUp(int keyCode) {
        if (IMELog.isLoggable(4))
            IMELog.i(true, TAG, "[onSystemKeyUp]: keyCode=" + keyCode);
        return false;
    }

    /* WCL */
    @Override
    public boolean onWCLCommit(int index) {
        boolean result = false;
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION: {
                // The candidate at index goes through XT9Engine.pureCandStr before being used as
                // the committed text.
                String commitWord = XT9Engine
                        .pureCandStr(mIMInfo.getCandidate(index));
                FeatureTextReselection.Data feature = mIMInfo.featureTextReselection
                        .getData();

                // Replaces the editor span between the stored word start and end with the chosen
                // candidate.
                mOperatorInfo.mEditorOperator
                        .replaceText(
                                commitWord,
                                feature.getEditableInfo().getwordPos_start(),
                                feature.getEditableInfo().getwordPos_end(),
                                false);

                // The engine receives the region text, the word's start inside that region, the
                // length of the word as it was before replacement, the new word and the candidate
                // index.
                mEngine.notifyWordCommitFirm_Reselection(
                        feature.getRegionTextInfo().getText(),
                        feature.getRegionTextInfo().getWordPos_start(),
                        feature.getword().length(), commitWord, index);

                // Committing ends reselection, which clears the candidates and dismisses the WCL.
                this.featureStopReselectionModeInner();
                result = true;
                break;
            }

            case NORMAL:
                /* pass */
                /* go through */
            case OFF:
            default:
                break;
        }
        return result;
    }

    /* Feature */
    @Override
    public boolean featureStartReselectionMode(int activeWord) {
        // Starts only when the static switch FEATURE_TEXT_RESELECTION_SWITCH equals RESELECTION
        // and the mode is NORMAL or already RESELECTION. Otherwise it returns false without
        // touching any state.
        return ((LatinIMInfo.FEATURE_TEXT_RESELECTION_SWITCH == LatinIMInfo.PredictMode.RESELECTION)
                && ((mIMInfo.getPredictMode() == LatinIMInfo.PredictMode.NORMAL) || (mIMInfo
                        .getPredictMode() == LatinIMInfo.PredictMode.RESELECTION)) ? featureStartReselectionModeInner(activeWord)
                : false);
    }

    /**
     * Always returns true, even when reselection fails, because the failure path stops the mode
     * instead.
     */
    private boolean featureStartReselectionModeInner(int activeWord) {
        boolean result = false;
        // Two steps must both succeed: the feature data must update for activeWord, and then
        // reselectWord must return 0 for the stored word.
        if (mIMInfo.featureTextReselection.update(mHTCIMM, mIMInfo, mEngine,
                activeWord)) {
            if (mEngine.reselectWord(mIMInfo.featureTextReselection.getData()
                    .getword()) == 0) {
                result = true;
                // Set before buildCandsInfo below, which only fills candidates when getPredictMode
                // reports one of the reselection modes.
                mIMInfo.setTmpPredictMode(LatinIMInfo.PredictMode.RESELECTION);
            }
        }
        if (result) {
            this.buildCandsInfo();
            this.updateWCL();
        } else
            this.featureStopReselectionModeInner();
        return true;
    }

    @Override
    public boolean featureRefreshReselection(int activeWord) {
        boolean result = false;
        // Refreshing applies only inside RESELECTION; in any other mode it returns false and
        // queues nothing.
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION:
                result = true;
                mH.featureRefreshReselectionLater(activeWord);
                break;
            case OFF:
                /* pass */
                /* go through */
            case NORMAL:
                /* pass */
                /* go through */
            default:
                break;
        }
        return result;
    }

    /**
     * Package-private so ReselectionHandler can call it after the delay. It follows the start path
     * but does not set the temporary mode again, because its callers reach it only while in
     * RESELECTION.
     */
    final boolean featureRefreshTextReselectionInner(int acitveWord) {
        boolean result = false;
        if (mIMInfo.featureTextReselection.update(mHTCIMM, mIMInfo, mEngine,
                acitveWord)) {
            if (mEngine.reselectWord(mIMInfo.featureTextReselection.getData()
                    .getword()) == 0) {
                result = true;
            }
        }
        if (result) {
            this.buildCandsInfo();
            this.updateWCL();
        } else {
            // A failed refresh ends reselection rather than leaving stale candidates on screen.
            this.featureStopReselectionModeInner();
        }
        return true;
    }

    @Override
    public boolean featureStopReselectionMode() {
        // Outside RESELECTION this returns false and changes nothing.
        return (mIMInfo.getPredictMode() != LatinIMInfo.PredictMode.RESELECTION) ? false
                : featureStopReselectionModeInner();
    }

    private boolean featureStopReselectionModeInner() {
        boolean result = true;
        /* clear all features(or modes). */
        mIMInfo.cancelTmpPredictMode();
        // Removing queued messages keeps a pending refresh from rebuilding candidates after the
        // mode has stopped.
        mH.removeMessagesReselection();
        mIMInfo.featureTextReselection.reset();
        mEngine.clearAllSymb();

        // resetCandsInfo sets the size to 0, so updateWCL then dismisses the list.
        this.resetCandsInfo();
        this.updateWCL();
        return result;
    }

    @Override
    public boolean featureStartReselectionMode_2(int activeWord) {
        // Always false; this adapter does not start the second reselection variant.
        return false;
    }

    private boolean resetCandsInfo() {
        // A size of 0 and indices of -1 mark "no candidates"; updateWCL checks only the size.
        mIMInfo.setCandidatesSize(0);
        mIMInfo.setCandidates(null);
        mIMInfo.setIdxEngAdvised(-1);
        mIMInfo.setIdxIMEAdvised(-1);
        mIMInfo.setIdxWCLActived(-1);
        mIMInfo.setIdxComposText(-1);
        mIMInfo.setComposText(null);
        return true;
    }

    private boolean buildCandsInfo() {
        boolean result = false;
        // Any mode other than the two reselection modes returns false and leaves the candidate
        // info as it was.
        switch (mIMInfo.getPredictMode()) {
            case RESELECTION:
                result = buildCandsInfoReselection();
                break;
            case RESELECTION_2:
                result = buildCandsInfoReselection_2();
                break;
            default:
                break;
        }
        return result;
    }

    private boolean buildCandsInfoReselection() {
        // All three selection indices follow the engine's active word, and in this variant the
        // composing text stays empty.
        mIMInfo.setCandidatesSize(mEngine.getCandCount());
        if (mIMInfo.getCandidatesSize() > 0) {
            mIMInfo.setCandidates(mEngine.getWCLString());
            mIMInfo.setIdxEngAdvised(mEngine.getActiveWordIndex());
            mIMInfo.setIdxIMEAdvised(mEngine.getActiveWordIndex());
            mIMInfo.setIdxWCLActived(mEngine.getActiveWordIndex());
            mIMInfo.setIdxComposText(-1);
            mIMInfo.setComposText(null);
        } else {
            // With no candidates, every index becomes -1 and updateWCL will dismiss the list.
            mIMInfo.setCandidates(null);
            mIMInfo.setIdxEngAdvised(-1);
            mIMInfo.setIdxIMEAdvised(-1);
            mIMInfo.setIdxWCLActived(-1);
            mIMInfo.setIdxComposText(-1);
            mIMInfo.setComposText(null);
        }

        if (IMELog.isLoggable(1)) {
            dumpPredictInfo();
        }
        return true;
    }

    private boolean buildCandsInfoReselection_2() {
        mIMInfo.setCandidatesSize(mEngine.getCandCount());
        if (mIMInfo.getCandidatesSize() > 0) {
            int engAdvIdx = mEngine.getActiveWordIndex();
            // Unlike buildCandsInfoReselection, this variant also uses the active candidate as
            // composing text, at the same index.
            String engCompose = mEngine.getCandString(engAdvIdx);

            mIMInfo.setCandidates(mEngine.getWCLString());
            mIMInfo.setIdxEngAdvised(engAdvIdx);
            mIMInfo.setIdxIMEAdvised(engAdvIdx);
            mIMInfo.setIdxWCLActived(engAdvIdx);
            mIMInfo.setIdxComposText(engAdvIdx);
            mIMInfo.setComposText(engCompose);
        } else {
            IMELog.e(false, TAG, "[buildCandsInfoReselection_2] Error, reselection's candidates size is 0.");
            mIMInfo.setCandidates(null);
            mIMInfo.setIdxEngAdvised(-1);
            mIMInfo.setIdxIMEAdvised(-1);
            mIMInfo.setIdxWCLActived(-1);
            mIMInfo.setIdxComposText(-1);
            mIMInfo.setComposText(null);
        }

        if (IMELog.isLoggable(1)) {
            dumpPredictInfo();
        }
        return true;
    }

    private void updateWCL() {
        // Shows the list with getIdxWCLActived highlighted when there are candidates, and hides it
        // otherwise.
        if (mIMInfo.getCandidatesSize() > 0) {
            mOperatorInfo.mWCLOperator.showWCL(mIMInfo.getCandidates(),
                    mIMInfo.getIdxWCLActived());
        } else {
            mOperatorInfo.mWCLOperator.dismissWCL();
        }
    }

    public void onFinishComposing() {
        mOperatorInfo.mEditorOperator.onFinishComposing();
    }

    /**
     * Debug dump that reads the count and WCL string straight from the engine rather than the
     * copies cached in mIMInfo.
     */
    void dumpPredictInfo() {
        IMELog.i(false, TAG, "[buildWCL_QW] candidate_count=" + mEngine.getCandCount());
        IMELog.i(false, TAG, "[buildWCL_QW] XT9 idx = " + mIMInfo.getIdxEngAdvised()
                + ", IME idx = " + mIMInfo.getIdxIMEAdvised()
                + ", Composing text idx = " + mIMInfo.getIdxComposText()
                + ", WCL idx = " + mIMInfo.getIdxWCLActived());
        IMELog.i(TAG, "[buildWCL_QW] Selection List [" + mEngine.getWCLString() + "]");
    }
}
