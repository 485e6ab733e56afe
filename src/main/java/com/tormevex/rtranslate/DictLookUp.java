/*
 * Looks up words in a local dictionary and turns the raw results into WordQuery and WordBook
 * objects. query relies on queryWord to pick the best raw entry, then formats its translations and
 * phonetics. querySuggest relies on querySuggestResults for the raw list and on getInnerText to
 * cut a short meaning out of each entry's interpretation text.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.tormevex.rwordbook.WordBook;
import com.youdao.dict.common.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.local.LocalDictParser;
import com.youdao.dict.queryserver.local.SYDDictResult;

import java.util.ArrayList;
import java.util.List;

public class DictLookUp {

	/**
	 * Returns null when queryWord finds nothing or the entry has no translations. Otherwise each
	 * translation is followed by ";\n", so ["a", "b"] becomes "a;\nb;\n". An empty phonetic leaves
	 * its spelling field unset.
	 */
	public static WordQuery query(String word) {

		YDLocalDictEntity dict = queryWord(word);
		if (dict == null || dict.translations == null) {

			return null;
		}

		WordQuery wq = new WordQuery();

		List<String> datas =  dict.translations;
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < datas.size(); i++) {

			sb.append(datas.get(i)).append(";\n");
		}

		String phoneticUS = dict.phoneticUS;
		String phoneticUK = dict.phoneticUK;
		if (!TextUtils.isEmpty(phoneticUK)) {
			String spell = "英" + "/" + phoneticUK + "/";
			wq.setSpellUK(spell);
		}
		if (!TextUtils.isEmpty(phoneticUS)) {
			String spell = "美" + "/" + phoneticUS + "/";
			wq.setSpell(spell);
		}

		wq.setWord(word);
		wq.setMean(sb.toString());
		return wq;
	}

	/**
	 * An exact match returns at once. A match that differs only in letter case is kept as a
	 * fallback, and the last such match wins. Looking up "apple" against one result "Apple" yields
	 * the "Apple" entry. Empty input, a null result list or no match all give null.
	 */
	public static YDLocalDictEntity queryWord(String word){
		if( !TextUtils.isEmpty(word)){
			YDLocalDictEntity multiCaseEntity= null;
			ArrayList<SYDDictResult> definitions = LocalDictParser.lookUpDict(word, 20);
			if(definitions != null){
				for(SYDDictResult result : definitions){
					if( word.equals(result.getStrWord()) ){
						return YDLocalDictEntity.parseFromRaw(result);
					}
					else if( word.toLowerCase().equals(result.getStrWord().toLowerCase()) ){
						multiCaseEntity = YDLocalDictEntity.parseFromRaw(result);
					}
				}
				return multiCaseEntity;
			}
		}
		return null;
	}
	
	public static List<WordBook> querySuggest(String word) {

		List<WordBook> results = new ArrayList<WordBook>();
		// Empty input yields an empty list rather than null.
		if (TextUtils.isEmpty(word)) {
			results = new ArrayList<WordBook>();

		} else {
			List<SYDDictResult> rs =querySuggestResults(word);
			for (SYDDictResult sr : rs) {
				String str = sr.getStrWord();
				String explain = sr.getStrInterp();
				
				WordBook wb=new WordBook();
				wb.setWord(str);
				wb.setMeans(getInnerText(explain));

				results.add(wb);
			}

		}
		
		return results;
	}
	
	private static String getInnerText(String explain) {
		// returns the text between the first literal "\n" and "$#@"
		String s="";
		try{
			// The literal backslash-n is two characters long, hence start + 2; for x, backslash,
			// n, foo, $#@, y the result is foo. Reversed markers make substring throw, which is
			// swallowed like a null explain, so "" comes back.
			int start = explain.indexOf("\\n");
			int end= explain.indexOf("$#@");
			if(start>=0 && end>=0){
		 s = explain.substring(start +2, end);
			}
		}catch(Exception e){
			
		}
		return s;
		
	}
	
	
	private static List<SYDDictResult> querySuggestResults(String word){
		// Never returns null, so querySuggest can iterate without a check.
		ArrayList<SYDDictResult> list ; 
		if (TextUtils.isEmpty(word)) {
			list = new ArrayList<SYDDictResult>();
		}else{
			list = LocalDictParser.lookUpDict(word, 20);
			if(list == null) list = new ArrayList<SYDDictResult>();
		}
		return list;
		
	}

}
