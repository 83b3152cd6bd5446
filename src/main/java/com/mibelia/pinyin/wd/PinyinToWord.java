/*
 * Training feeds corpus lines through readLines into addSentence, which grows bank and byName
 * together and adds counts; load instead swaps in a serialized bank. Every such change clears
 * model, so viterbi throws ObserveListException until init runs again. init builds a fresh Model
 * from the counts and publishes it through the volatile field. viterbi reads that field once, so
 * each run sees one complete model even while init replaces it. save writes only the counts; the
 * log scores are always rebuilt by init.
 */
package com.mibelia.pinyin.wd;

import com.mibelia.pinyin.wd.hmm.HmmResult;
import com.mibelia.pinyin.wd.hmm.ObserveListException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Pinyin to hanzi conversion with a hidden Markov model: the states are hanzi, the observations
 * syllables. Training counts sentence starts, hanzi-to-hanzi transitions and each hanzi's
 * syllables; {@link #init()} turns the counts into log scores, and {@link #viterbi(String[])}
 * decodes a syllable list.
 *
 * <p>A transition is scored as {@code λ·c(i,j)/c(i,·) + (1-λ)·P(j)}, so an unseen pair still gets
 * the unigram share of j; sentence starts are smoothed the same way. A bare initial such as "zh"
 * is observed as any syllable starting with it.
 *
 * <p>Training, loading and {@code init} are not thread-safe; {@code viterbi} may run on several
 * threads at once, also while {@code init} runs.
 */
public class PinyinToWord {
	/** Bare initials the tokenizer yields for an unfinished syllable. */
	private static final String[] INITIALS = { "b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h", "j", "q",
			"x", "zh", "ch", "sh", "r", "z", "c", "s", "y", "w" };
	/** Weight of the seen bigram against the unigram in a transition. */
	private static final double TRANSITION_WEIGHT = 0.9;
	/** Weight of the sentence-start count against the unigram at the first syllable. */
	private static final double START_WEIGHT = 0.9;

	/** States by id. */
	private ArrayList<State> bank = new ArrayList<State>();
	/**
	 * Maps each hanzi to its single state and is kept in step with bank, so a hanzi never gets two
	 * ids.
	 */
	private final Map<Character, State> byName = new HashMap<Character, State>();
	/** What viterbi reads; built by init, dropped by training and loading. */
	private volatile Model model;

	/** Loads a model saved by {@link #save(String)}, replacing the current one. */
	public void load(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				load(in);
			} finally {
				// Closed in finally even when loading throws; an IOException from close is also
				// wrapped as IllegalStateException.
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot load model " + path, e);
		}
	}

	/** Loads a model saved by {@link #save(String)}, replacing the current one; leaves in open. */
	@SuppressWarnings("unchecked")
	public void load(InputStream in) {
		ArrayList<State> states;
		try {
			// The whole list arrives as one object, each state carrying its counts, emissions and
			// transitions as they were saved.
			states = (ArrayList<State>) new ObjectInputStream(new BufferedInputStream(in)).readObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot load model", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("not a model", e);
		}
		bank = states;
		byName.clear();
		for (int i = 0; i < states.size(); i++) {
			State s = states.get(i);
			// init and viterbi use ids as array indices, so every id must equal its position in
			// the list.
			if (s.id != i) {
				throw new IllegalStateException("state " + s.id + " at index " + i);
			}
			byName.put(s.getName(), s);
		}
		// Clearing the model makes viterbi fail until init runs on the new counts.
		model = null;
	}

	/** Writes the trained counts, creating the folder if needed. */
	public void save(String path) {
		File file = new File(path);
		// Resolving to an absolute path first gives a bare name such as model.ser a parent, the
		// working folder, to check and create.
		File dir = file.getAbsoluteFile().getParentFile();
		try {
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try {
				ObjectOutputStream oos = new ObjectOutputStream(out);
				// Only bank is written; byName is rebuilt by load, and model by init.
				oos.writeObject(bank);
				// ObjectOutputStream buffers block data of its own, so flush pushes it into out
				// before out is closed.
				oos.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot save model " + path, e);
		}
	}

	/** Trains on a UTF-8 corpus file: one sentence a line, "hanzi TAB syllables". */
	public void train(String path) {
		readLines(path, false);
	}

	/** Trains on a UTF-8 ".idx" file: "word TAB syllables TAB count", each counted count times. */
	public void trainNgram(String path) {
		readLines(path, true);
	}

	/** Like {@link #train(String)} for a stream; leaves in open. */
	public void trainFormInputStream(InputStream in) {
		try {
			readLines(in, false);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read corpus", e);
		}
	}

	/** The states by id; {@code get(id).getName()} is the hanzi. */
	public List<State> getStateBank() {
		return Collections.unmodifiableList(bank);
	}

	private void readLines(String path, boolean counted) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				readLines(in, counted);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read corpus " + path, e);
		}
	}

	/** Lines that do not parse, or whose hanzi and syllable counts differ, are skipped. */
	private void readLines(InputStream in, boolean counted) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// Removes a byte order mark, usually at the start of the first line, so it does not
			// end up attached to the first hanzi.
			String[] parts = line.replace("\uFEFF", "").split("\t");
			// Counted lines need a third field for the repeat count; shorter lines are skipped.
			if (parts.length < (counted ? 3 : 2)) {
				continue;
			}
			int times = 1;
			if (counted) {
				try {
					// A count that is not a number skips the line; a zero or negative count is
					// rejected by the check below.
					times = Integer.parseInt(parts[2].trim());
				} catch (NumberFormatException e) {
					continue;
				}
			}
			String hanzi = parts[0].trim();
			// Lower-cased and split on runs of spaces, so "Ni  Hao" gives ni and hao.
			String[] syllables = parts[1].trim().toLowerCase(Locale.ROOT).split(" +");
			// Each hanzi needs its own syllable. A two-hanzi line whose syllable field is just
			// nihao has one syllable and is dropped.
			if (times > 0 && hanzi.length() > 0 && hanzi.length() == syllables.length) {
				addSentence(hanzi, syllables, times);
			}
		}
	}

	private void addSentence(String hanzi, String[] syllables, int times) {
		// Any new count makes the old log scores stale, so viterbi fails until init is called
		// again.
		model = null;
		State prev = null;
		for (int k = 0; k < syllables.length; k++) {
			char c = hanzi.charAt(k);
			State s = byName.get(c);
			if (s == null) {
				// The new state's id is its index in bank, which keeps the id-equals-index rule
				// that load checks.
				s = new State(bank.size(), c);
				bank.add(s);
				byName.put(c, s);
			}
			s.count += times;
			// intern makes equal syllables from different lines share one String object.
			add(s.emissions, syllables[k].intern(), times);
			// Only the first hanzi of a line counts as a start; each later one adds a transition
			// from the hanzi before it. With times 2, a three-hanzi line ABC adds 2 starts to A
			// and 2 each to A→B and B→C.
			if (prev == null) {
				s.startCount += times;
			} else {
				add(prev.transitions, s.id, times);
			}
			prev = s;
		}
	}

	/**
	 * Adds times to the count under key, or stores times when the key is absent.
	 */
	private static <K> void add(Map<K, Integer> counts, K key, int times) {
		Integer old = counts.get(key);
		counts.put(key, old == null ? times : old + times);
	}

	/** Turns the counts into the log scores viterbi uses; call after loading or training. */
	public void init() {
		int n = bank.size();
		Model m = new Model();
		m.logUnigram = new double[n];
		m.logStart = new double[n];
		m.logBackoff = new double[n];
		m.next = new int[n][];
		m.nextLog = new double[n][];
		// Summed as long, so many large int counts cannot overflow the totals.
		long total = 0;
		long starts = 0;
		for (State s : bank) {
			total += s.count;
			starts += s.startCount;
		}
		double[] unigram = new double[n];
		for (State s : bank) {
			// With two states counted 3 and 1, the unigrams are 0.75 and 0.25.
			unigram[s.id] = (double) s.count / total;
			m.logUnigram[s.id] = Math.log(unigram[s.id]);
			// A state that owns 2 of 4 starts and has unigram 0.25 scores 0.9·0.5 + 0.1·0.25 =
			// 0.475. A state never seen first still gets 0.1·unigram, so no start score is log 0.
			// With no starts at all, the unigram alone is used.
			double start = starts == 0 ? unigram[s.id]
					: START_WEIGHT * s.startCount / starts + (1 - START_WEIGHT) * unigram[s.id];
			m.logStart[s.id] = Math.log(start);
		}
		for (State s : bank) {
			// Successor ids are copied out of the map and summed for the row total. They are then
			// sorted so next and nextLog line up by index.
			int[] next = new int[s.transitions.size()];
			int k = 0;
			long out = 0;
			for (Map.Entry<Integer, Integer> e : s.transitions.entrySet()) {
				next[k++] = e.getKey();
				out += e.getValue();
			}
			Arrays.sort(next);
			double[] nextLog = new double[next.length];
			for (k = 0; k < next.length; k++) {
				// If 3 of a state's 4 outgoing transitions go to j and unigram(j) is 0.2, the
				// score is log(0.9·0.75 + 0.1·0.2) = log(0.695).
				double seen = (double) s.transitions.get(next[k]) / out;
				nextLog[k] = Math.log(TRANSITION_WEIGHT * seen + (1 - TRANSITION_WEIGHT) * unigram[next[k]]);
			}
			// Any successor not listed scores logBackoff plus logUnigram, which is
			// log(0.1·unigram(j)) here.
			m.next[s.id] = next;
			m.nextLog[s.id] = nextLog;
			// Without any successor the transition falls back to the unigram alone.
			m.logBackoff[s.id] = next.length == 0 ? 0 : Math.log(1 - TRANSITION_WEIGHT);
		}
		// Emission counts of each syllable, and of each bare initial summed over its syllables.
		Map<String, Map<Integer, Integer>> emitted = new HashMap<String, Map<Integer, Integer>>();
		for (State s : bank) {
			for (Map.Entry<String, Integer> e : s.emissions.entrySet()) {
				String syllable = e.getKey();
				addEmission(emitted, syllable, s.id, e.getValue());
				// zhang counts under zh and also under z, since both are prefixes. A syllable
				// identical to an initial is skipped here, because the line above already counted
				// it.
				for (String initial : INITIALS) {
					if (syllable.startsWith(initial) && !syllable.equals(initial)) {
						addEmission(emitted, initial, s.id, e.getValue());
					}
				}
			}
		}
		m.candidates = new HashMap<String, Candidates>();
		for (Map.Entry<String, Map<Integer, Integer>> e : emitted.entrySet()) {
			Candidates c = new Candidates();
			c.ids = new int[e.getValue().size()];
			c.logEmission = new double[c.ids.length];
			int k = 0;
			for (Map.Entry<Integer, Integer> se : e.getValue().entrySet()) {
				c.ids[k] = se.getKey();
				// The share of the hanzi's occurrences read this way: a hanzi read zhong 8 times
				// out of 10 gets log 0.8. Under an initial, the shares of all its matching
				// syllables add up.
				c.logEmission[k++] = Math.log((double) se.getValue() / bank.get(se.getKey()).count);
			}
			m.candidates.put(e.getKey(), c);
		}
		m.size = n;
		// Assigned last, after every array is filled. A concurrent viterbi therefore sees either
		// the old model or the complete new one.
		model = m;
	}

	private static void addEmission(Map<String, Map<Integer, Integer>> emitted, String syllable, int id, int times) {
		Map<Integer, Integer> counts = emitted.get(syllable);
		if (counts == null) {
			// Sorted, so that candidates come in state id order.
			counts = new TreeMap<Integer, Integer>();
			emitted.put(syllable, counts);
		}
		add(counts, id, times);
	}

	/**
	 * Decodes syllables into the lattice of best paths (see {@link HmmResult}).
	 *
	 * @throws ObserveListException if the list is empty, or a syllable has no hanzi in the model
	 *         (so also before {@link #init()})
	 */
	public HmmResult viterbi(String[] observeList) throws ObserveListException {
		if (observeList == null || observeList.length == 0) {
			throw new ObserveListException("no syllables");
		}
		// Read once into a local, so the whole run uses one model even if init replaces the field
		// meanwhile.
		Model m = model;
		int length = observeList.length;
		Candidates[] columns = new Candidates[length];
		for (int t = 0; t < length; t++) {
			columns[t] = m == null ? null : m.candidates.get(observeList[t]);
			if (columns[t] == null) {
				throw new ObserveListException("no hanzi for syllable '" + observeList[t] + "'");
			}
		}
		HmmResult r = new HmmResult();
		r.states = new int[length][];
		r.psai = new int[length][];
		r.delta = new double[length][];
		for (int t = 0; t < length; t++) {
			// Cloned, so a caller can edit the lattice without touching the model's arrays.
			r.states[t] = columns[t].ids.clone();
			r.psai[t] = new int[r.states[t].length];
			r.delta[t] = new double[r.states[t].length];
		}
		for (int j = 0; j < r.states[0].length; j++) {
			r.delta[0][j] = m.logStart[r.states[0][j]] + columns[0].logEmission[j];
			r.psai[0][j] = -1;
		}
		// position[id] is the index of state id in the current column, or -1.
		int[] position = new int[m.size];
		Arrays.fill(position, -1);
		for (int t = 1; t < length; t++) {
			int[] prev = r.states[t - 1];
			double[] prevDelta = r.delta[t - 1];
			int[] cur = r.states[t];
			double[] delta = r.delta[t];
			int[] psai = r.psai[t];
			// Every pair scores at least backoff(i) + unigram(j); the best such i is one for all j.
			int bestIndex = 0;
			double best = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < prev.length; i++) {
				double score = prevDelta[i] + m.logBackoff[prev[i]];
				// Strict >, so on equal scores the lowest index is kept.
				if (score > best) {
					best = score;
					bestIndex = i;
				}
			}
			for (int j = 0; j < cur.length; j++) {
				// Every cell starts at this floor, so each state gets a backpointer even with no
				// seen transition into it.
				delta[j] = best + m.logUnigram[cur[j]];
				psai[j] = bestIndex;
				position[cur[j]] = j;
			}
			// Seen pairs score higher than that floor; only they can beat it.
			for (int i = 0; i < prev.length; i++) {
				int[] next = m.next[prev[i]];
				double[] nextLog = m.nextLog[prev[i]];
				for (int k = 0; k < next.length; k++) {
					// Successors that are not candidates in this column map to -1 and are skipped.
					int j = position[next[k]];
					// Strict >, so on a tie the floor predecessor, or the earlier i, is kept.
					if (j >= 0 && prevDelta[i] + nextLog[k] > delta[j]) {
						delta[j] = prevDelta[i] + nextLog[k];
						psai[j] = i;
					}
				}
			}
			for (int j = 0; j < cur.length; j++) {
				// Emission depends only on j, so adding it after the max does not change which i
				// wins.
				delta[j] += columns[t].logEmission[j];
				// Clearing the marks leaves position all -1 for the next column.
				position[cur[j]] = -1;
			}
		}
		// Walking psai back from the highest delta in the last column, for example with
		// Viterbi.getStatePath, gives the best hanzi sequence.
		return r;
	}

	/** The log scores of a trained model, as init builds them. */
	private static final class Model {
		/**
		 * Number of states; viterbi sizes its position array with it.
		 */
		int size;
		/**
		 * Log of each state's share of all counted hanzi.
		 */
		double[] logUnigram;
		/**
		 * Log of the smoothed score for starting a sentence with each state.
		 */
		double[] logStart;
		/** log(1 - λ), or 0 for a state that was never followed. */
		double[] logBackoff;
		/** Successor ids of each state, sorted, and the log scores of those transitions. */
		int[][] next;
		double[][] nextLog;
		/** Syllable or bare initial -> the hanzi read so. */
		Map<String, Candidates> candidates;
	}

	/**
	 * The hanzi read as one syllable or initial: ids in ascending order, with logEmission[k]
	 * belonging to ids[k].
	 */
	private static final class Candidates {
		int[] ids;
		double[] logEmission;
	}
}
