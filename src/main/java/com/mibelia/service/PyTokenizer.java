/*
 * Splits a run of pinyin letters into syllables, using a trie filled with every syllable, bare
 * initial and single vowel listed in init. The input is first cut at whitespace, punctuation and
 * '~'. Each chunk is then segmented twice, once by greedy longest match from the left and once
 * from the right. The pieces from all chunks are pooled per strategy, and the strategy with fewer
 * pieces wins, with ties going to the left-to-right result. The trie is built in the constructor,
 * and the segmenting methods only query it through fullMatch.
 */
package com.mibelia.service;

import java.util.ArrayList;
import java.util.List;

public class PyTokenizer {
	/**
	 * Trie of accepted pieces, filled by init when the object is built and read through fullMatch
	 * by both segmenting passes.
	 */
	PyTree tree;
	
	public PyTokenizer(){
		tree = new PyTree();
		// init writes into tree, so the tree must be created first; every new instance rebuilds
		// the whole table.
		this.init();
	}
	
	/**
	 * 切割长句拼音，成拼音列表
	 * 
	 * @param s
	 *        输入的长拼音
	 * @return 拼音数组
	 */
	public String[] tokenize(String s) {
		// Separators are removed entirely, so "xi an" and "xi,an" both reach the segmenters as
		// "xi" and "an". A leading separator yields an empty first chunk, and empty input yields
		// one empty chunk; either produces no pieces.
		String[] ss = s.split("[\\s\\pP~]+");
		// Raw lists collect the pieces of every chunk in order, so the choice between the two
		// strategies is made once for the whole input, not per chunk.
		List listMax = new ArrayList();
		List listOpposite = new ArrayList();
		for (String t : ss) {
			List pieceMax = getPathMax(t, tree);
			List pieceOpposite = getPathopposite(t, tree);
			listMax.addAll(pieceMax);
			listOpposite.addAll(pieceOpposite);
		}
		// 取切分数量较少的结果
		if (listMax.size() > listOpposite.size()) {
			return (String[])listOpposite.toArray(new String[]{});
		} else {
			return (String[])listMax.toArray(new String[]{});
		}
	}

	/**
	 * 通过对树的搜索求最长的字符路径
	 * 
	 * @param t 拼音字符串
	 * @param pinyin 拼音树对象
	 * @return 字符路径
	 */
	private List<String> getPathMax(String t, PyTree pinyin) {
		List<String> alist = new ArrayList<String>();
		// i is the start of the next piece; at each start, window lengths are tried from longest
		// down to 1, and the first one that is a full trie entry is taken.
		for (int i = 0; i < t.length(); i++) {
			// The window is min(remaining, 8), longer than any entry in init (six letters at
			// most), so no entry is cut off; for "zhuangzi" at i=0 the window is 8.
			int length = t.length() - i;
			if (length < 8) {
				length = t.length() - i;
			} else {
				length = 8;
			}
			for (int j = length; j > 0; j--) {
				String sTemp = t.substring(i, j + i);
				// fullMatch returns false for a character outside lowercase a–z, which is then
				// skipped like any character that matches nothing.
				if (pinyin.fullMatch(sTemp)) {
					alist.add(sTemp);
					// Moves i onto the last matched character so that the loop's i++ lands just
					// after the piece. If no length matches, nothing is added and i++ skips that
					// one character, which is then missing from the output; a 'u' or 'v' at a
					// piece start is dropped this way, since no entry begins with either letter.
					i = sTemp.length() + i - 1;
					break;
				}
			}
		}
		return alist;
	}

	/**
	 * 从尾部反向搜索树求最长的字符路径
	 * 
	 * @param t 拼音字符串
	 * @param pinyin 拼音树对象
	 * @return 字符路径
	 */
	private List<String> getPathopposite(String t, PyTree pinyin) {
		List<String> alist = new ArrayList<String>();
		List<String> alistopp = new ArrayList<String>();
		// i is the exclusive end of the next piece, moving from the end of t toward 0; the window
		// is the longest full entry ending at i, capped at 8 as in the forward pass.
		for (int i = t.length(); i > 0; i--) {
			int length = i;
			if (length < 8) {
				length = i;
			} else {
				length = 8;
			}
			for (int j = length; j > 0; j--) {
				String sTemp = t.substring(i - j, i);
				if (pinyin.fullMatch(sTemp)) {
					alist.add(sTemp);
					// Sets i one past the piece's start so that the loop's i-- makes that start
					// the next end. With "fangan", "gan" matches at i=6, which sets i to 4 and
					// then 3, where "fan" matches. An end with no match just steps back one,
					// dropping that character.
					i = i - sTemp.length() + 1;
					break;
				}
			}
		}
		// Pieces were found right to left, so they are copied in reverse to restore reading order:
		// fan, gan rather than gan, fan.
		for (int i = alist.size() - 1; i >= 0; i--) {
			alistopp.add(alist.get(i));
		}

		return alistopp;
	}

	
	/**
	 * Adds each syllable plus bare initials such as "b", "zh" and "sh" and the single vowels a, e,
	 * i and o, so unfinished trailing input still yields a last piece: "nihaozh" splits into ni,
	 * hao, zh in both passes.
	 */
	private void init(){
		tree.insert("a");
		tree.insert("ai");
		tree.insert("an");
		tree.insert("ang");
		tree.insert("ao");

		tree.insert("b");
		tree.insert("ba");
		tree.insert("bai");
		tree.insert("ban");
		tree.insert("bang");
		tree.insert("bao");
		tree.insert("bei");
		tree.insert("ben");
		tree.insert("beng");
		tree.insert("bi");
		tree.insert("bian");
		tree.insert("biao");
		tree.insert("bie");
		tree.insert("bin");
		tree.insert("bing");
		tree.insert("bo");
		tree.insert("bu");

		tree.insert("c");
		tree.insert("ca");
		tree.insert("cai");
		tree.insert("can");
		tree.insert("cang");
		tree.insert("cao");
		tree.insert("ce");
		tree.insert("cen");
		tree.insert("ceng");
		tree.insert("ch");
		tree.insert("cha");
		tree.insert("chai");
		tree.insert("chan");
		tree.insert("chang");
		tree.insert("chao");
		tree.insert("che");
		tree.insert("chen");
		tree.insert("cheng");
		tree.insert("chi");
		tree.insert("chong");
		tree.insert("chou");
		tree.insert("chu");
		tree.insert("chuai");
		tree.insert("chuan");
		tree.insert("chuang");
		tree.insert("chui");
		tree.insert("chun");
		tree.insert("chuo");
		tree.insert("ci");
		tree.insert("cong");
		tree.insert("cou");
		tree.insert("cu");
		tree.insert("cuan");
		tree.insert("cui");
		tree.insert("cun");
		tree.insert("cuo");

		tree.insert("d");
		tree.insert("da");
		tree.insert("dai");
		tree.insert("dan");
		tree.insert("dang");
		tree.insert("dao");
		tree.insert("de");
		tree.insert("dei");
		tree.insert("deng");
		tree.insert("di");
		tree.insert("dia");
		tree.insert("dian");
		tree.insert("diao");
		tree.insert("die");
		tree.insert("ding");
		tree.insert("diu");
		tree.insert("dong");
		tree.insert("dou");
		tree.insert("du");
		tree.insert("duan");
		tree.insert("dui");
		tree.insert("dun");
		tree.insert("duo");

		tree.insert("e");
		tree.insert("ei");
		tree.insert("en");
		tree.insert("er");

		tree.insert("f");
		tree.insert("fa");
		tree.insert("fan");
		tree.insert("fang");
		tree.insert("fei");
		tree.insert("fen");
		tree.insert("feng");
		tree.insert("fo");
		tree.insert("fou");
		tree.insert("fu");

		tree.insert("g");
		tree.insert("ga");
		tree.insert("gai");
		tree.insert("gan");
		tree.insert("gang");
		tree.insert("gao");
		tree.insert("ge");
		tree.insert("gei");
		tree.insert("gen");
		tree.insert("geng");
		tree.insert("gong");
		tree.insert("gou");
		tree.insert("gu");
		tree.insert("gua");
		tree.insert("guai");
		tree.insert("guan");
		tree.insert("guang");
		tree.insert("gui");
		tree.insert("gun");
		tree.insert("guo");

		tree.insert("h");
		tree.insert("ha");
		tree.insert("hai");
		tree.insert("han");
		tree.insert("hang");
		tree.insert("hao");
		tree.insert("he");
		tree.insert("hei");
		tree.insert("hen");
		tree.insert("heng");
		tree.insert("hng");
		tree.insert("hong");
		tree.insert("hou");
		tree.insert("hu");
		tree.insert("hua");
		tree.insert("huai");
		tree.insert("huan");
		tree.insert("huang");
		tree.insert("hui");
		tree.insert("hun");
		tree.insert("huo");

		// This is the only entry starting with i, so an 'i' at a piece start always becomes a
		// piece on its own.
		tree.insert("i");

		tree.insert("j");
		tree.insert("ji");
		tree.insert("jia");
		tree.insert("jian");
		tree.insert("jiang");
		tree.insert("jiao");
		tree.insert("jie");
		tree.insert("jin");
		tree.insert("jing");
		tree.insert("jiong");
		tree.insert("jiu");
		tree.insert("ju");
		tree.insert("juan");
		tree.insert("jue");
		tree.insert("jun");

		tree.insert("k");
		tree.insert("ka");
		tree.insert("kai");
		tree.insert("kan");
		tree.insert("kang");
		tree.insert("kao");
		tree.insert("ke");
		tree.insert("ken");
		tree.insert("keng");
		tree.insert("kong");
		tree.insert("kou");
		tree.insert("ku");
		tree.insert("kua");
		tree.insert("kuai");
		tree.insert("kuan");
		tree.insert("kuang");
		tree.insert("kui");
		tree.insert("kun");
		tree.insert("kuo");

		tree.insert("l");
		tree.insert("la");
		tree.insert("lai");
		tree.insert("lan");
		tree.insert("lang");
		tree.insert("lao");
		tree.insert("le");
		tree.insert("lei");
		tree.insert("leng");
		tree.insert("li");
		tree.insert("lia");
		tree.insert("lian");
		tree.insert("liang");
		tree.insert("liao");
		tree.insert("lie");
		tree.insert("lin");
		tree.insert("ling");
		tree.insert("liu");
		tree.insert("lo");
		tree.insert("long");
		tree.insert("lou");
		tree.insert("lu");
		tree.insert("luan");
		tree.insert("lun");
		tree.insert("luo");
		// As in common pinyin typing, v stands for the ü final here and in "nv" and "nve".
		tree.insert("lv");
		tree.insert("lve");

		tree.insert("m");
		tree.insert("ma");
		tree.insert("mai");
		tree.insert("man");
		tree.insert("mang");
		tree.insert("mao");
		tree.insert("me");
		tree.insert("mei");
		tree.insert("men");
		tree.insert("meng");
		tree.insert("mi");
		tree.insert("mian");
		tree.insert("miao");
		tree.insert("mie");
		tree.insert("min");
		tree.insert("ming");
		tree.insert("miu");
		tree.insert("mo");
		tree.insert("mou");
		tree.insert("mu");

		tree.insert("n");
		tree.insert("na");
		tree.insert("nai");
		tree.insert("nan");
		tree.insert("nang");
		tree.insert("nao");
		tree.insert("ne");
		tree.insert("nei");
		tree.insert("nen");
		tree.insert("neng");
		tree.insert("ni");
		tree.insert("nian");
		tree.insert("niang");
		tree.insert("niao");
		tree.insert("nie");
		tree.insert("nin");
		tree.insert("ning");
		tree.insert("niu");
		tree.insert("nong");
		tree.insert("nou");
		tree.insert("nu");
		tree.insert("nuan");
		tree.insert("nuo");
		tree.insert("nv");
		tree.insert("nve");

		tree.insert("o");
		tree.insert("ou");

		tree.insert("p");
		tree.insert("pa");
		tree.insert("pai");
		tree.insert("pan");
		tree.insert("pang");
		tree.insert("pao");
		tree.insert("pei");
		tree.insert("pen");
		tree.insert("peng");
		tree.insert("pi");
		tree.insert("pian");
		tree.insert("piao");
		tree.insert("pie");
		tree.insert("pin");
		tree.insert("ping");
		tree.insert("po");
		tree.insert("pou");
		tree.insert("pu");

		tree.insert("q");
		tree.insert("qi");
		tree.insert("qia");
		tree.insert("qian");
		tree.insert("qiang");
		tree.insert("qiao");
		tree.insert("qie");
		tree.insert("qin");
		tree.insert("qing");
		tree.insert("qiong");
		tree.insert("qiu");
		tree.insert("qu");
		tree.insert("quan");
		tree.insert("que");
		tree.insert("qun");

		tree.insert("r");
		tree.insert("ran");
		tree.insert("rang");
		tree.insert("rao");
		tree.insert("re");
		tree.insert("ren");
		tree.insert("reng");
		tree.insert("ri");
		tree.insert("rong");
		tree.insert("rou");
		tree.insert("ru");
		tree.insert("ruan");
		tree.insert("rui");
		tree.insert("run");
		tree.insert("ruo");

		tree.insert("s");
		tree.insert("sa");
		tree.insert("sai");
		tree.insert("san");
		tree.insert("sang");
		tree.insert("sao");
		tree.insert("se");
		tree.insert("sen");
		tree.insert("seng");
		tree.insert("sh");
		tree.insert("sha");
		tree.insert("shai");
		tree.insert("shan");
		tree.insert("shang");
		tree.insert("shao");
		tree.insert("she");
		tree.insert("shei");
		tree.insert("shen");
		tree.insert("sheng");
		tree.insert("shi");
		tree.insert("shou");
		tree.insert("shu");
		tree.insert("shua");
		tree.insert("shuai");
		tree.insert("shuan");
		tree.insert("shuang");
		tree.insert("shui");
		tree.insert("shun");
		tree.insert("shuo");
		tree.insert("si");
		tree.insert("song");
		tree.insert("sou");
		tree.insert("su");
		tree.insert("suan");
		tree.insert("sui");
		tree.insert("sun");
		tree.insert("suo");

		tree.insert("t");
		tree.insert("ta");
		tree.insert("tai");
		tree.insert("tan");
		tree.insert("tang");
		tree.insert("tao");
		tree.insert("te");
		tree.insert("tei");
		tree.insert("teng");
		tree.insert("ti");
		tree.insert("tian");
		tree.insert("tiao");
		tree.insert("tie");
		tree.insert("ting");
		tree.insert("tong");
		tree.insert("tou");
		tree.insert("tu");
		tree.insert("tuan");
		tree.insert("tui");
		tree.insert("tun");
		tree.insert("tuo");

		tree.insert("w");
		tree.insert("wa");
		tree.insert("wai");
		tree.insert("wan");
		tree.insert("wang");
		tree.insert("wei");
		tree.insert("wen");
		tree.insert("weng");
		tree.insert("wo");
		tree.insert("wu");

		tree.insert("x");
		tree.insert("xi");
		tree.insert("xia");
		tree.insert("xian");
		tree.insert("xiang");
		tree.insert("xiao");
		tree.insert("xie");
		tree.insert("xin");
		tree.insert("xing");
		tree.insert("xiong");
		tree.insert("xiu");
		tree.insert("xu");
		tree.insert("xuan");
		tree.insert("xue");
		tree.insert("xun");

		tree.insert("y");
		tree.insert("ya");
		tree.insert("yan");
		tree.insert("yang");
		tree.insert("yao");
		tree.insert("ye");
		tree.insert("yi");
		tree.insert("yin");
		tree.insert("ying");
		tree.insert("yo");
		tree.insert("yong");
		tree.insert("you");
		tree.insert("yu");
		tree.insert("yuan");
		tree.insert("yue");
		tree.insert("yun");

		tree.insert("z");
		tree.insert("za");
		tree.insert("zai");
		tree.insert("zan");
		tree.insert("zang");
		tree.insert("zao");
		tree.insert("ze");
		tree.insert("zei");
		tree.insert("zen");
		tree.insert("zeng");
		tree.insert("zh");
		tree.insert("zha");
		tree.insert("zhai");
		tree.insert("zhan");
		tree.insert("zhang");
		tree.insert("zhao");
		tree.insert("zhe");
		tree.insert("zhei");
		tree.insert("zhen");
		tree.insert("zheng");
		tree.insert("zhi");
		tree.insert("zhong");
		tree.insert("zhou");
		tree.insert("zhu");
		tree.insert("zhua");
		tree.insert("zhuai");
		tree.insert("zhuan");
		tree.insert("zhuang");
		tree.insert("zhui");
		tree.insert("zhun");
		tree.insert("zhuo");
		tree.insert("zi");
		tree.insert("zong");
		tree.insert("zou");
		tree.insert("zu");
		tree.insert("zuan");
		tree.insert("zui");
		tree.insert("zun");
		tree.insert("zuo");
	}
}
