/*
 * A mutable holder for a syllable split. The getters return the very string and list that were
 * set, so changing the list later also changes this result.
 */
package com.mibelia.pinyin;

import java.util.List;

/**
 * The syllables of one input, joined with apostrophes for display and as a list.
 */
public class PinyinResult {
	private String pinyin;
	private List<String> pinyins;

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public List<String> getPinyins() {
		return pinyins;
	}

	public void setPinyins(List<String> pinyins) {
		this.pinyins = pinyins;
	}
}
