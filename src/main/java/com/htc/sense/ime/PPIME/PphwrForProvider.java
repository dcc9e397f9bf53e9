package com.htc.sense.ime.PPIME;

/**
 * The recogniser the handwriting content provider uses (PPRecognize.init with bReHTC). It is
 * a Pphwr with its own singleton and its own init count, so the provider's init and finish
 * calls do not count against the keyboard's recogniser.
 */
public class PphwrForProvider extends Pphwr {
	/**
	 * Shared by all callers and created only once through getInstance, which is synchronized.
	 */
	private static PphwrForProvider singleton = null;

	public synchronized static Pphwr getInstance() {
		// Stays null until the keyboard's Pphwr exists, so every call before that returns null and
		// tries again.
		if(singleton==null && Pphwr.getInstance()!=null) {
			singleton = new PphwrForProvider();
		}

		return singleton;
	}
}
