/*
 * Strips apostrophes and outer spaces, tokenizes with a new PyTokenizer on each call, and rejoins
 * the pieces with apostrophes, so "fangan" becomes "fang'an".
 */
package com.mibelia.service;

public class TestController {
	public String pinyinTest(String pinyin){
		PyTokenizer pyTokenizer = new PyTokenizer();

		pinyin = pinyin.replaceAll("\\'","");
		pinyin = pinyin.trim();
		String[] ret = pyTokenizer.tokenize(pinyin);
		StringBuilder sb = new StringBuilder();
		if(ret.length > 0){
			for(String temp : ret){
				sb.append(temp).append("'");
			}
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString().trim();
	}
}
