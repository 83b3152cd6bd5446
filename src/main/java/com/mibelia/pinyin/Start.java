/*
 * Converts a string of pinyin letters into Chinese text by segmenting it into syllables and
 * decoding them with a Viterbi search over a trained model. main runs the tokenizer-only path,
 * then the full decode, and prints the best sentence. The decode reads a serialized model from a
 * fixed directory, and corpusSerialize writes that same file from training files in that
 * directory. Each candidate path through the last observation becomes one sentence, ranked from
 * highest to lowest probability.
 */
package com.mibelia.pinyin;

import com.mibelia.pinyin.py.PinyinTokenizer;
import com.mibelia.pinyin.wd.PinyinToWord;
import com.mibelia.pinyin.wd.hmm.HmmResult;
import com.mibelia.pinyin.wd.hmm.ObserveListException;
import com.mibelia.pinyin.wd.hmm.Viterbi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Start {
	private static final String FILE_PATH_ROOT = "D:\\code\\code.example\\keyboard\\kb-engine\\kb-engine-pinyin\\data";
	private static final PinyinTokenizer TOKENIZER = new PinyinTokenizer(); 
	private static final PinyinToWord PTW = new PinyinToWord();
	public static void main(String[] args) {
		// The PinyinResult returned here is discarded; only the decoded sentence from word is
		// printed.
		pinyin("woshiyigezhongguoren");
		HanziResult hanziResult = word("woshiyigezhongguoren");
		System.out.println(hanziResult.getWord());
	}
	
	private static PinyinResult pinyin(String input){
		// Apostrophes are stripped first, and the tokenizer drops anything outside a–z anyway, so
		// "xi'an" is segmented exactly like "xian".
		String[] pinyins = TOKENIZER.tokenize(input.replaceAll("'", "").trim());
		StringBuilder pinyinBuilder = new StringBuilder();
		if(pinyins.length > 0){
			for(String py : pinyins){
				pinyinBuilder.append(py);
				pinyinBuilder.append("'");
			}
			// Removes the trailing separator, so [wo, shi] becomes "wo'shi"; the length check
			// above keeps this off an empty builder.
			pinyinBuilder.deleteCharAt(pinyinBuilder.length() - 1);
		}
		PinyinResult pinyinResult = new PinyinResult();
		pinyinResult.setPinyin(pinyinBuilder.toString());
		pinyinResult.setPinyins(Arrays.asList(pinyins));
		return pinyinResult;
	}
	
	/**
	 * Files ending in .txt go to train and .idx files go to trainNgram, and any other file is
	 * ignored; nothing is saved unless the corpus path is an existing directory.
	 */
	private static void corpusSerialize(){
		PinyinToWord ptw = new PinyinToWord();
		File file = new File(FILE_PATH_ROOT + "\\corpus");
		//将文件全部训练并输出
		if(file.isDirectory() && file.exists()){
			for(File f : file.listFiles()){
				String name = f.getName();
				if(name.endsWith(".txt")){
					ptw.train(f.getAbsolutePath());
				}else if(name.endsWith(".idx")){
					ptw.trainNgram(f.getAbsolutePath());
				}
			}
			ptw.save(FILE_PATH_ROOT + "\\serialize\\ptw.m");
		}
	}
	
	private static HanziResult word(String input){
		// Every call reloads the serialized model and runs init before decoding.
		PTW.load(FILE_PATH_ROOT + "\\serialize\\ptw.m");
		PTW.init();
		HanziResult result = new HanziResult();
		// A fresh tokenizer rebuilds its whole syllable trie on each call.
		String[] observeList = new PinyinTokenizer().tokenize(input);
		// Input that segments into fewer than two syllables returns an empty word and an empty
		// list without decoding.
		if(observeList.length < 2){
			result.setWord("");
			result.setWords(new ArrayList<String>());
			return result;
		}
		HmmResult hmmResult = null;
		try {
			hmmResult = PTW.viterbi(observeList);
		} catch (ObserveListException e) {
			e.printStackTrace();
		}
		List<String> wordsList = new ArrayList<String>();
		Map<Double, String> map = new HashMap<Double, String>();
		if(hmmResult != null && hmmResult.states != null){
			// Each index i is one state at the final observation, and backtracking from it through
			// psai yields one candidate sentence.
			for(int i = 0; i < hmmResult.states[observeList.length - 1].length; i++){
				//根据路径id生成路径
				StringBuilder token = new StringBuilder();
				int[] statePath = Viterbi.getStatePath(hmmResult.states, hmmResult.psai, observeList.length - 1, observeList.length, i);
				for(int statePathId : statePath){
					//从bank中找到对应编码的汉字 
					token.append(PTW.getStateBank().get(statePathId).getName());
				}
				//先找到所有的路径，并将几率与路径的语句保存
				map.put(hmmResult.delta[observeList.length - 1][i], token.toString());
			}
			//根据概率将KEY(由小到大)排序,并且取对应语句
			List<Double> sortedKeys = new ArrayList<Double>(map.keySet());
			Collections.sort(sortedKeys);
			Collections.reverse(sortedKeys);//反序由大到小
			for(Double key : sortedKeys){
				wordsList.add(map.get(key));
			}
		}
		result.setWords(wordsList);
		// The highest-probability sentence is first after the reverse sort; with no candidates the
		// word is empty.
		result.setWord(wordsList.size() > 0 ? wordsList.get(0) : "");
		return result;
	}
}
