/*
 * Plain arrays filled by PinyinToWord.viterbi and read by Viterbi.getStatePath. Row lengths differ
 * by column, and the public fields are neither copied nor checked.
 */
package com.mibelia.pinyin.wd.hmm;

/**
 * The lattice of one Viterbi run. For syllable t, {@code states[t]} holds the candidate state ids,
 * {@code delta[t][i]} the log score of the best path ending in {@code states[t][i]}, and
 * {@code psai[t][i]} the index into {@code states[t - 1]} that this path came from ({@code -1} at
 * t = 0).
 */
public class HmmResult {
	public int[][] states;
	public int[][] psai;
	public double[][] delta;
}
