/*
 * Passes suggestion lists to the host's word candidate list through setWCLText, joined with a pipe
 * after every entry, and records the length of the word being edited in the owning IME's
 * input-method data. Null or empty lists clear the candidate text.
 */
package com.talvatix.BaseInputMethod;

import java.util.List;

public class CandidateViewAdapter {

	private static final String IM_LABEL = "";
	final BaseInputMethod inputMethod;

	CandidateViewAdapter(BaseInputMethod inputMethod) {
		this.inputMethod = inputMethod;
	}

	public void clear() {
	}

	public void setSuggestions(List<CharSequence> suggestions, boolean additionalWordCompletions, boolean typedWordValid, boolean haveMinimalSuggestion) {
		if(suggestions != null && suggestions.size()>0){
			if(!inputMethod.currentKeyboardHasPrediction()){
				inputMethod.mTalvatixIME.getInputMethodData().imEditWordLen = suggestions.get(0).length();
			}
			else{
				// The word candidate list takes the suggestions as '|'-separated text
				StringBuilder sb = new StringBuilder();
				for(CharSequence str : suggestions){
					sb.append(str).append("|");
				}
				// When the typed word is invalid but a correction is allowed, the second entry is
				// measured and 1 is passed instead of 0; the list then has to hold at least two
				// entries.
				if(!typedWordValid && haveMinimalSuggestion){
					inputMethod.mTalvatixIME.getInputMethodData().imEditWordLen = suggestions.get(1).length();
					inputMethod.mHTCIMM.setWCLText(sb.toString(), 1, 0);
				}
				else{
					inputMethod.mTalvatixIME.getInputMethodData().imEditWordLen = suggestions.get(0).length();
					inputMethod.mHTCIMM.setWCLText(sb.toString(), 0, 0);
				}
			}
		}
		else{
		    inputMethod.mHTCIMM.setWCLText("", 0, 0);
		}
	}

	public void showAddToDictionaryHint(CharSequence word) {
	}
}
