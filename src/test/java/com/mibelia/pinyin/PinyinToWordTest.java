/*
 * Trains PinyinToWord on a small corpus, or loads a saved or shipped model, and then decodes
 * arrays of syllables with its Viterbi search. The helper best chooses the final state with the
 * highest score, walks the back pointers with Viterbi.getStatePath, and joins the names of the
 * states along the path. The tests check that context picks among characters that sound alike,
 * that bare initials decode, that unknown input throws ObserveListException, that weighted n-gram
 * counts decide, that save and load keep the model, and that the shipped assets work. init runs
 * after every train or load and before any decoding.
 */
package com.mibelia.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mibelia.pinyin.wd.PinyinToWord;
import com.mibelia.pinyin.wd.hmm.HmmResult;
import com.mibelia.pinyin.wd.hmm.ObserveListException;
import com.mibelia.pinyin.wd.hmm.Viterbi;
import com.mibelia.pinyin.py.PinyinTokenizer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PinyinToWordTest {
	/**
	 * Each line is hanzi, a tab, then the same sentence as space-separated syllables; "shi" stands
	 * for three different characters across these lines.
	 */
	private static final String CORPUS = "我是学生\two shi xue sheng\n" + "他是老师\tta shi lao shi\n"
			+ "我们是朋友\two men shi peng you\n" + "十个人\tshi ge ren\n" + "时间\tshi jian\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static PinyinToWord trained() throws Exception {
		PinyinToWord ptw = new PinyinToWord();
		// The corpus is given as UTF-8 bytes, so the hanzi pass through unchanged.
		ptw.trainFormInputStream(new ByteArrayInputStream(CORPUS.getBytes("UTF-8")));
		ptw.init();
		return ptw;
	}

	/** Decodes as Start.word does: the path ending in the best final score. */
	private static String best(PinyinToWord ptw, String... syllables) throws ObserveListException {
		// delta[t][i] is the score of state i at syllable t, and psai holds the back pointers used
		// to rebuild the path.
		HmmResult r = ptw.viterbi(syllables);
		int end = syllables.length - 1;
		int bestIndex = 0;
		// Because the comparison is strict, a tie keeps the lower state index.
		for (int i = 1; i < r.delta[end].length; i++) {
			if (r.delta[end][i] > r.delta[end][bestIndex]) {
				bestIndex = i;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int id : Viterbi.getStatePath(r.states, r.psai, end, syllables.length, bestIndex)) {
			sb.append(ptw.getStateBank().get(id).getName());
		}
		return sb.toString();
	}

	@Test
	public void viterbiFollowsTheTrainedTransitions() throws Exception {
		PinyinToWord ptw = trained();
		// "shi" alone is 是, 十 or 时; the neighbours decide.
		assertEquals("我是老师", best(ptw, "wo", "shi", "lao", "shi"));
		// Here "shi" starts the sentence, and the following "ge ren" selects the character from
		// the corpus line that has them.
		assertEquals("十个人", best(ptw, "shi", "ge", "ren"));
		// An unseen pair still scores, through the unigram.
		assertEquals("他们是学生", best(ptw, "ta", "men", "shi", "xue", "sheng"));
	}

	@Test
	public void bareInitialStandsForItsSyllables() throws Exception {
		// Each initial, such as "sh", stands for every syllable that starts with it, and the
		// trained transitions pick the one corpus sentence that fits.
		assertEquals("我们是朋友", best(trained(), "w", "m", "sh", "p", "y"));
	}

	@Test
	public void unknownSyllableOrEmptyListThrows() throws Exception {
		PinyinToWord ptw = trained();
		// "qu" never occurs in the corpus, and the second array is empty; both must throw, and the
		// failure message reports how many syllables were decoded instead.
		for (String[] observe : new String[][] { { "wo", "qu" }, {} }) {
			try {
				ptw.viterbi(observe);
				fail("decoded " + observe.length + " syllables");
			} catch (ObserveListException expected) {
			}
		}
	}

	@Test
	public void countedNgramsWeighTheirCount() throws Exception {
		File idx = folder.newFile("words.idx");
		// Each line is word, pinyin, count; for the lone syllable "shi", the count of 5 must
		// outweigh the count of 1.
		java.nio.file.Files.write(idx.toPath(), "是\tshi\t1\n事\tshi\t5\n".getBytes("UTF-8"));
		PinyinToWord ptw = new PinyinToWord();
		ptw.trainNgram(idx.getPath());
		ptw.init();
		assertEquals("事", best(ptw, "shi"));
	}

	@Test
	public void saveThenLoadKeepsTheModel() throws Exception {
		String path = new File(folder.getRoot(), "ptw.m").getPath();
		// Saves a corpus-trained model to a file, loads it into a new instance, and expects the
		// same decoding as viterbiFollowsTheTrainedTransitions.
		trained().save(path);
		PinyinToWord loaded = new PinyinToWord();
		loaded.load(path);
		loaded.init();
		assertEquals("我是老师", best(loaded, "wo", "shi", "lao", "shi"));
	}

	/** The shipped model, loaded as MyApplication loads it. */
	private static PinyinToWord shipped() throws Exception {
		PinyinToWord ptw = new PinyinToWord();
		// The path is relative to the working directory, so the test must run from the module
		// root.
		InputStream in = new FileInputStream("src/main/assets/ptw.m");
		try {
			ptw.load(in);
		} finally {
			// Closing in finally releases the file even when load throws.
			in.close();
		}
		ptw.init();
		return ptw;
	}

	@Test
	public void shippedModelHasHanziForEverySyllableOfThePreviewTable() throws Exception {
		PinyinToWord ptw = shipped();
		Reader preview = new InputStreamReader(new FileInputStream("src/main/assets/preview"), "UTF-8");
		// The preview JSON's "strPinyin" object is keyed by syllable; keys whose value is empty
		// are skipped.
		JsonObject table = JsonParser.parseReader(preview).getAsJsonObject().getAsJsonObject("strPinyin");
		preview.close();
		for (String syllable : table.keySet()) {
			if (!table.get(syllable).getAsString().isEmpty()) {
				// No assertion is needed: viterbi throws ObserveListException for a syllable the
				// model lacks, and that fails the test.
				ptw.viterbi(new String[] { syllable });
			}
		}
	}

	@Test
	public void shippedModelConvertsCommonSentences() throws Exception {
		PinyinToWord ptw = shipped();
		PinyinTokenizer tokenizer = new PinyinTokenizer();
		// The tokenizer first splits the unbroken letters into syllables, which the shipped model
		// then decodes.
		assertEquals("我是一个中国人", best(ptw, tokenizer.tokenize("woshiyigezhongguoren")));
		assertEquals("你好", best(ptw, tokenizer.tokenize("nihao")));
	}
}
