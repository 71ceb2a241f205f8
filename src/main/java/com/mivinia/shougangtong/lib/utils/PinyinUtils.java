/*
 * Turns Chinese text into pinyin spellings and initials, and uses them to search and index
 * strings. A singleton created by init owns a table from each character to its readings, which
 * getPinyinTable loads from a bundled asset on first use. Any call that reaches the table
 * therefore needs init first. toPinyinSegments yields one list of readings per character, and
 * cartesianJoin expands such lists into every combined spelling; the search and index methods
 * build on both.
 */
package com.mivinia.shougangtong.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class PinyinUtils {

	private static PinyinUtils INSTANCE;

	private HashMap<String, ArrayList<String>> mPinyinTable;
	private Context mContext;

	private PinyinUtils(Context context) {
		this.mContext = context.getApplicationContext();
	}

	public static synchronized void init(Context context) {
		if (PinyinUtils.INSTANCE == null) {
			PinyinUtils.INSTANCE = new PinyinUtils(context);
		}
	}

	/**
	 * Uses a line only when it has exactly two space-separated fields and the second is wrapped in
	 * parentheses. Each reading drops its last character, and duplicates left after that are
	 * removed in first-seen order, so (zhong1,zhong4) becomes [zhong]. An IOException stops
	 * reading and returns the entries gathered so far.
	 */
	private HashMap<String, ArrayList<String>> loadPinyinTable() {
		HashMap<String, ArrayList<String>> tempTable = new HashMap<String, ArrayList<String>>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(this.mContext.getAssets().open("unicode_to_hanyu_pinyin.txt")));
			String line = br.readLine();
			char[] chars = new char[1];
			while (line != null) {
				String[] array = line.split(" ");
				if (array.length == 2){
					String code = array[0];
					String pinyinStr = array[1];
					if (pinyinStr.startsWith("(") && pinyinStr.endsWith(")")) {
						// 去掉头尾的小括号
						pinyinStr = pinyinStr.substring(1, pinyinStr.length() - 1);
						String[] keys = pinyinStr.split(",");
						ArrayList<String> arrayList = new ArrayList<String>();
						for (String key : keys) {
							// 去掉声调
							key = key.substring(0, key.length() - 1);
							if (!arrayList.contains(key)) {
								arrayList.add(arrayList.size(), key);
							}
						}
						chars[0] = (char) Integer.parseInt(code, 16); //将十六进制编码转换为字符
						tempTable.put(new String(chars), arrayList);
					}
				}

				line = br.readLine();
			}

			br.close();
		} catch (IOException e) {
		} finally {
			try {
				br.close();
			} catch (IOException e) {
			}
		}
		return tempTable;
	}

	/**
	 * 获取所有汉字的拼音全拼
	 * @param input
	 * @return
	 */
	public static List<String> toPinyinCombinations(String input){
		// Empty input gives an empty list. A one-character input returns the cached table's own
		// list, so changing the result would change later lookups.
		List<List<String>> table = toPinyinSegments(input);
		return cartesianJoin(table);
	}

	/**
	 * 获取所有汉字的首字母（多音字）
	 * @param input
	 * @return
	 */
	private static List<String> buildInitialCombinations(String input){
		// Keeps only the first letter of each reading, deduplicated in order, so [zhang, chang]
		// gives [z, c]. A character missing from the table stays as itself, so every combination
		// has one character per input character.
		List<List<String>> table = new ArrayList<List<String>>();
		for (int i = 0; i < input.length(); i++) {
			String word = input.substring(i, i+1);
			List<String> wordArray = getPinyinTable().get(word);
			if (wordArray != null && !wordArray.isEmpty()) {
				if (i < 4) {
					List<String> words = new ArrayList<String>();
					String firstWord = "";
					for (String pinyin : wordArray) {
						firstWord = pinyin.substring(0, 1);
						words.add(firstWord);
					}
					table.add(new ArrayList<String>(new LinkedHashSet<String>(words)));
				} else {
					String firstWord = wordArray.get(0).substring(0, 1);
					List<String> words = new ArrayList<String>();
					words.add(firstWord);
					table.add(words);
				}
			} else {
				table.add(Collections.singletonList(word));
			}
		}
		return cartesianJoin(table);
	}

	/**
	 * 获取首字母组合（多音字）
	 *
	 * @param input
	 * @return
	 */
	public static String getAbbreviations(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		}
		// Input made only of ASCII letters comes back unchanged with no separator. Otherwise each
		// combination is followed by "|", so [z, c] then [s] give "zs|cs|".
		if (input.matches("[a-zA-Z]+")) {
			return input;
		}

		StringBuilder allAbbreviations = new StringBuilder();
		List<String> names = buildInitialCombinations(input);
		for (String name : names) {
			allAbbreviations.append(name).append("|");
		}
		return allAbbreviations.toString();
	}

	private static synchronized HashMap<String, ArrayList<String>> getPinyinTable() {
		if (PinyinUtils.INSTANCE.mPinyinTable == null) {
			PinyinUtils.INSTANCE.mPinyinTable = PinyinUtils.INSTANCE.loadPinyinTable();
		}
		return PinyinUtils.INSTANCE.mPinyinTable;
	}

	/**
	 * Inclusive range in the searched word: end is the index of the last matched character.
	 */
	public static class MatchRange {

		private int start;
		private int end;

		public int getEnd() {
			return end;
		}

		public int getStart() {
			return start;
		}

		public MatchRange() {
		}

		public MatchRange(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public void setStart(int start) {
			this.start = start;
		}
	}

	/**
	 * 中文名组合算法
	 * [[a,b],[c,b]] =   [ac, ab, bc, bb]
	 * @param table
	 * @return
	 */
	private static List<String> cartesianJoin(List<List<String>> table){
		// No lists give an empty result, and a single list is returned itself, not copied. total
		// is the product of the list sizes, so any empty inner list makes the result empty.
		if(table.size() == 0)
			return new ArrayList<>();
		if(table.size() == 1){
			return table.get(0);
		}else{
			// counter works as an odometer. After each string, the last position advances and any
			// position that wraps back to 0 carries into the one before it, so the last list
			// varies fastest.
			int[] counter = new int[table.size()];
		    int total = 1;
		    for(int i = 0; i < table.size(); i++){
		        counter[i] = 0;
		        total *= table.get(i).size();
		    }
		    List<String> rs = new ArrayList<>(total);
		    for(int i = 0; i < total; i++){
		        StringBuilder sb = new StringBuilder();
		        for(int c = 0; c < table.size(); c++){
		            sb.append(table.get(c).get(counter[c]));
		        }
		        rs.add(sb.toString());
		        for(int j = table.size() - 1; j >= 0; j--){
		            if(counter[j] + 1 < table.get(j).size()){
		                counter[j]++;
		                break;
		            }else{
		                counter[j] = 0;
		            }
		        }
		    }
		    return rs;
		}
	}

	/**
	 * 获取每个汉字的全拼
	 * @param input
	 * @return
	 */
	public static List<List<String>> toPinyinSegments(String input) {
		List<List<String>> t = new ArrayList<List<String>>();
		for (int i = 0; i < input.length(); i++) {
			String word = input.substring(i, i + 1);
			List<String> pinyins = getPinyinTable().get(word);
			if (pinyins == null || pinyins.isEmpty()) {
				pinyins = Collections.singletonList(word);
			}else if (i >= 4) {
				// 仅前4个汉字保留多音字
				pinyins = pinyins.subList(0, 1);
			}
			// The added lists are the cached lists or subList views of them, not copies.
			t.add(pinyins);
		}
		return t;
	}

	/**
	 * 搜索关键字的起始位置
	 * @param word
	 * @param q
	 * @return
	 */
	public static MatchRange indexOfPinyinMatch(String word, String q) {
		if (TextUtils.isEmpty(word) || TextUtils.isEmpty(q)) {
			return null;
		}
		word = word.toLowerCase();
		q = q.toLowerCase();
		if (word.contains(q)) {
			int indexM = word.indexOf(q);
			MatchRange mr = new MatchRange(indexM, indexM + q.length() - 1);
			return mr;
		} else {
			// Each character adds exactly one letter to an initials string, so an index found
			// there is also a character index in word: with initials "zs" and q "s" the range is
			// [1, 1].
			List<String> initials = buildInitialCombinations(word);
			for (String n : initials) {
				int indexM = n.indexOf(q);
				if(indexM != -1) {
					MatchRange mr = new MatchRange(indexM, indexM + q.length() - 1);
					return mr;
				}
			}

			// Otherwise each start i is tried in turn: the suffix's full spellings are expanded
			// and the first one beginning with q is taken.
			for (int i = 0; i < word.length(); i++) {
				String w = word.substring(i);
				List<List<String>> table = toPinyinSegments(w);
				List<String> s = cartesianJoin(table);
				for (String n : s) {
					if (n.startsWith(q)) {
						MatchRange mr = new MatchRange();
						mr.setStart(i);
						// d[j] is the product of the sizes of the lists after j, the weight of
						// that position in cartesianJoin's order. Dividing the found string's
						// index by these weights recovers the reading each character used: sizes
						// [2, 1, 3] give d [3, 3, 1], and index 4 gives col [1, 0, 1].
						int[] d = new int[table.size()];
						for (int j = 0; j < d.length; j++) {
							int c = 1;
							for (int z = j + 1; z < d.length; z++) {
								c *= table.get(z).size();
							}
							d[j] = c;
						}
						int[] col = new int[table.size()];
						int pos = s.indexOf(n);
						for(int u = 0; u < col.length; u++){
				            int r = pos / d[u];
				            col[u] = r;
				            pos = pos - d[u] * r;
				        }
						String[] chars = new String[table.size()];
						for(int u = 0; u < chars.length; u++){
							chars[u] = table.get(u).get(col[u]);
						}
						// Readings are appended until q is covered, and that character's index
						// becomes the end.
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < table.size(); j++) {
							sb.append(chars[j]);
							String cur = sb.toString();
							if (cur.contains(q)) {
								mr.setEnd(i + j);
								return mr;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * For every suffix of the input, emits each of its spellings as "$spelling|" in lowercase.
	 * [zhang, chang] then [san] give "$zhangsan|$changsan|$san|".
	 */
	public static String toPinyinIndexKey(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		List<List<String>> table = toPinyinSegments(input);
		for (int i = 0; i < table.size(); i++) {
			List<String> s = cartesianJoin(table.subList(i, table.size()));
			for (String i2 : s) {
				builder.append("$").append(i2).append("|");
			}
		}
		return builder.toString().toLowerCase();
	}
}
