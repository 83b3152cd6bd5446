/*
 * A mutable holder for a conversion result. The setters store the given string and list as they
 * are, with no copying or checks.
 */
package com.mibelia.pinyin;

import java.util.List;

/**
 * The hanzi conversion of one input: the best sentence and every candidate, best first.
 */
public class HanziResult {
	private String word;
	private List<String> words;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setWords(List<String> words) {
		this.words = words;
	}
}
