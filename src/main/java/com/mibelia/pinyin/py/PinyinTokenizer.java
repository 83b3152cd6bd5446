/*
 * Splits a run of lowercase pinyin letters into syllables by dictionary lookup in a trie that the
 * constructor fills with pinyin entries. tokenize keeps only a–z and then segments the letters
 * twice, greedily from the left and greedily from the right. Both passes try the longest candidate
 * of up to eight letters first. It returns the segmentation with fewer pieces, or the
 * left-to-right one on a tie. A letter that starts or ends no entry at its position is skipped
 * rather than reported.
 */
package com.mibelia.pinyin.py;

import java.util.ArrayList;
import java.util.List;

public class PinyinTokenizer {
	/**
	 * Each instance builds and owns its own trie; every fullMatch call in both matching passes
	 * queries it.
	 */
	PinyinTree tree = new PinyinTree();
	public PinyinTokenizer(){
		init();
	}
	public String[] tokenize(String msg){
		char[] chars = msg.toCharArray();
		List<String> letterList = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for(char c : chars){
			// Uppercase letters, digits, spaces and apostrophes are all dropped here, so the
			// surviving letters form one continuous run. Empty or letter-free input ends up as an
			// empty array.
			if(c >= 'a' && c <= 'z'){
				letterList.add(String.valueOf(c));
				sb.append(c);
			}
		}
		// letters always holds exactly one element, so the loop below runs once over the whole
		// run.
		String[] letters = new String[] { sb.toString() };
		//最大正向匹配
		List<String> maxMatchingList = new ArrayList<String>();
		//逆向最大匹配
		List<String> oppositeMaxMatchingList = new ArrayList<String>();
		
		for(String letter : letters){
			List<String> maxMatchingResult = getPathMax(letter, tree);
			List<String> oppositeMaxMatchingResult = getPathopposite(letter, tree);
			maxMatchingList.addAll(maxMatchingResult);
			oppositeMaxMatchingList.addAll(oppositeMaxMatchingResult);
		}
		//取词更少的结果
		if(maxMatchingList.size() > oppositeMaxMatchingList.size()){
			return oppositeMaxMatchingList.toArray(new String[0]);
		}
		return maxMatchingList.toArray(new String[0]);
	}
	
	/**
	 * Forward maximum matching takes the longest trie entry starting at each position, then
	 * resumes right after it. For "woshi", the windows "woshi", "wosh" and "wos" fail, "wo"
	 * matches, and scanning resumes at index 2, where "shi" matches, giving [wo, shi].
	 */
	private List<String> getPathMax(String word,PinyinTree tree){
		List<String> paths = new ArrayList<String>();
		for(int start = 0; start < word.length(); start++){
			// The window is eight letters or whatever remains of the word, whichever is shorter,
			// and it shrinks one letter per failed lookup.
			int length = 8;	
			if(word.length() - start < 8){
				length = word.length() - start;
			}
			// If no window matches at this start, as for a lone u or v, nothing is added and the
			// outer loop moves on one letter, dropping it.
			for(int now = length; now > 0; now--){
				int end = start + now;
				String query = word.substring(start, end);
				if(tree.fullMatch(query)){
					paths.add(query);
					// It is set to end - 1 because the for-loop increment then lands start exactly
					// on end, the first letter after the match.
					start = end - 1;
					break;
				}	
			}
		}
		return paths;
	}
	
	/**
	 * Backward maximum matching takes the longest trie entry ending at each position, working
	 * right to left. For "woshi", "shi" is matched first over indices 2–4, then "wo" over 0–1, and
	 * the collected [shi, wo] is reversed to [wo, shi].
	 */
	private List<String> getPathopposite(String word,PinyinTree tree){
		List<String> paths = new ArrayList<String>();
		List<String> results = new ArrayList<String>();
		for(int start = word.length(); start > 0; start--){
			int length = 8;	//可能存在的最长词
			if(start < 8){
				length = start;
			}
			for(int now = length; now > 0; now--){
				// m is the left edge of the candidate, so the window is word[m, start) and never
				// reaches past index 0.
				int m = start - now;
				int n = start;
				String query = word.substring(m, n);
				if(tree.fullMatch(query)){
					paths.add(query);
					// It is set to m + 1 so that the outer decrement resumes with start at m,
					// making the next window end where this match began.
					start = m + 1;
					break;
				}
			}
		}
		// Matches are collected right to left, so they are reversed here to read in input order.
		for(int i = paths.size() - 1; i >= 0; i--){
			results.add(paths.get(i));
		}
		return results;
	}
	
	/**
	 * 将拼音有限库全部加入树中
	 */
	private void init(){
		// Besides whole syllables, the table holds every single letter except u and v, plus the
		// two-letter entries ch, sh and zh. An unfinished syllable such as "zh" or a lone "b" can
		// therefore still be a token, while a stray u or v matches nothing.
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
		// The two-letter "ch" is its own entry, so input ending in "ch" yields a token instead of
		// splitting into "c" and "h".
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
		// The entry "hng" has no vowel letter; forward matching will take it whole rather than "h"
		// followed by "ng", and no entry starts with "ng".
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
		// The entries lv and lve, like nv and nve later, are the only entries containing v; v
		// never stands alone.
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
		// The last entry; nothing starting with a letter after z exists, and the trie's 26 letter
		// slots cover exactly a–z.
		tree.insert("zuo");
	}
}
