/*
 * Per-hanzi counts that save serializes with the bank and load reads back. serialVersionUID is
 * fixed at 1, so saved files keep loading as long as the fields stay compatible.
 */
package com.mibelia.pinyin.wd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One hidden state of the model: a hanzi with the counts training gathered for it. Its id is its
 * index in {@link PinyinToWord#getStateBank()}.
 */
public class State implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The constructor is package-private, so states are only created inside this package, where
	 * PinyinToWord keeps each id equal to its bank index.
	 */
	final int id;
	private final char name;
	/** How often the hanzi occurs. */
	int count;
	/** How often it starts a sentence. */
	int startCount;
	/** Syllable -> how often the hanzi is read so. */
	final Map<String, Integer> emissions = new HashMap<String, Integer>();
	/** Id of the next hanzi -> how often it follows this one. */
	final Map<Integer, Integer> transitions = new HashMap<Integer, Integer>();

	State(int id, char name) {
		this.id = id;
		this.name = name;
	}

	/** The hanzi. */
	public char getName() {
		return name;
	}
}
