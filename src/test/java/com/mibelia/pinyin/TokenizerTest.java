/*
 * Checks that PinyinTokenizer and PyTokenizer agree on how to split run-together pinyin, and where
 * their cleaning of other characters differs. It also covers TestController.pinyinTest, which
 * rejoins a split with apostrophes, and the PinyinTree and PyTree tries that the tokenizers check
 * syllables against. Both tries must accept only whole, lowercase words that were inserted.
 */
package com.mibelia.pinyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mibelia.pinyin.py.PinyinTokenizer;
import com.mibelia.pinyin.py.PinyinTree;
import com.mibelia.service.PyTokenizer;
import com.mibelia.service.PyTree;
import com.mibelia.service.TestController;

import org.junit.Test;

public class TokenizerTest {
	private static String[] a(String... s) {
		return s;
	}

	private static void assertBoth(String input, String... expected) {
		// The input string is the assertion message, so a failure shows which string split
		// differently.
		assertArrayEquals(input, expected, new PinyinTokenizer().tokenize(input));
		assertArrayEquals(input, expected, new PyTokenizer().tokenize(input));
	}

	@Test
	public void bothTokenizersKeepTheSplitWithFewerTokens() {
		assertBoth("jiangeng", "jian", "geng"); // backward has fewer
		assertBoth("tiananmen", "tian", "an", "men"); // forward has fewer
		assertBoth("hengaoxing", "heng", "ao", "xing"); // a tie keeps forward
		assertBoth("wozhg", "wo", "zh", "g"); // bare initials
	}

	@Test
	public void pinyinTokenizerDropsEverythingButLowercaseLetters() {
		PinyinTokenizer py = new PinyinTokenizer();
		// The digit, space and "!" are dropped before splitting, which leaves "nihao".
		assertArrayEquals(a("ni", "hao"), py.tokenize("ni 3hao!"));
		// An apostrophe does not separate: "xi'an" is read as one syllable.
		assertArrayEquals(a("xian"), py.tokenize("xi'an"));
		// Capitals are dropped as well, so all-uppercase input gives an empty array, not an error.
		assertArrayEquals(new String[0], py.tokenize("XI"));
	}

	@Test
	public void pyTokenizerSplitsOnPunctuationAndSpaces() {
		PyTokenizer service = new PyTokenizer();
		// Unlike PinyinTokenizer, the apostrophe here ends a syllable.
		assertArrayEquals(a("xi", "an"), service.tokenize("xi'an"));
		assertArrayEquals(a("ni", "hao", "ma"), service.tokenize("ni hao,ma"));
		// A character outside a-z matches no syllable and is skipped.
		assertArrayEquals(a("ni", "hao"), service.tokenize("ni3hao"));
	}

	@Test
	public void pinyinTestJoinsSyllablesWithApostrophes() {
		TestController controller = new TestController();
		// The three syllables are joined with apostrophes.
		assertEquals("xian'zai'shi", controller.pinyinTest("xianzaishi"));
		// Typed apostrophes are dropped first, so the string is split again.
		assertEquals("xian", controller.pinyinTest("xi'an"));
	}

	@Test
	public void treesMatchOnlyWholeWords() {
		PinyinTree tree = new PinyinTree();
		PyTree pyTree = new PyTree();
		tree.insert("zhong");
		pyTree.insert("zhong");
		// Both tries hold only "zhong": its prefix "zho" is not a full match, and matching is
		// case-sensitive.
		assertTrue(tree.fullMatch("zhong"));
		assertTrue(pyTree.fullMatch("zhong"));
		assertFalse(tree.fullMatch("zho"));
		assertFalse(pyTree.fullMatch("zho"));
		// The empty string is not a match, even though the root of the trie exists.
		assertFalse(pyTree.fullMatch(""));
		assertFalse(tree.fullMatch("Zhong"));
		assertFalse(pyTree.fullMatch("Zhong"));
	}
}
