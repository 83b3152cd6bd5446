/*
 * A checked exception, so every caller of viterbi must handle or declare a syllable list that
 * cannot be decoded.
 */
package com.mibelia.pinyin.wd.hmm;

/**
 * Thrown when a list of syllables cannot be decoded: it is empty, or a syllable has no hanzi in
 * the model.
 */
public class ObserveListException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObserveListException(String message) {
		super(message);
	}
}
