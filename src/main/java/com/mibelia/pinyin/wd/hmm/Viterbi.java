/*
 * A static helper only; the private constructor blocks instances.
 */
package com.mibelia.pinyin.wd.hmm;

/**
 * Reads paths out of a Viterbi lattice (see {@link HmmResult}).
 */
public final class Viterbi {
	private Viterbi() {
	}

	/**
	 * Walks {@code psai} back from {@code states[end][index]} and returns the ids of the
	 * {@code length} states of that path that end at {@code end}, earliest first.
	 *
	 * @throws IllegalArgumentException if the path would start before syllable 0
	 */
	public static int[] getStatePath(int[][] states, int[][] psai, int end, int length, int index) {
		// A length of 0 returns an empty path. An end of 3 allows at most 4 states, reaching back
		// to column 0.
		if (length < 0 || length > end + 1) {
			throw new IllegalArgumentException("length " + length + " does not fit before position " + end);
		}
		int[] path = new int[length];
		int t = end;
		// Each step records the state, then follows its backpointer one column left. With the
		// longest length the last step reads -1 from column 0, and that value is never used.
		for (int k = length - 1; k >= 0; k--, t--) {
			path[k] = states[t][index];
			index = psai[t][index];
		}
		return path;
	}
}
