/*
 * Singleton data manager that fetches JSON from the app's API, converts it into typed lists and
 * caches those lists as JSON strings in preferences inherited from SuperDataMan. Each list method
 * hands a converter to handle, most converters also save the result, and the matching loadCache
 * method reads it back, wrapping the stored array under a "datas" key for ReflectionUtil. Word
 * progress is kept per word-book code as a lowercase remembered-word list plus one global counter.
 * Two static lists record sign-in times and per-word study times; both are loaded from preferences
 * once, when getDataMan first builds the instance.
 */
package com.galriro.xnodu;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookMenu;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GaokaoDataMan extends SuperDataMan {
	/**
	 * Study history with at most one entry per word per day, holding the time that word was last
	 * marked; new entries are appended at the end and persisted under "wordbook_wordstats".
	 */
	private static List<WordStat> wordStats = new ArrayList<GaokaoDataMan.WordStat>();
	/**
	 * Sign-in times as millisecond strings, at most one per calendar date from TimeUtil.getDate,
	 * newest last, persisted under "signin_stats".
	 */
	private static List<String> signInStats = new ArrayList<String>();

	private GaokaoDataMan() {
	}

	private static GaokaoDataMan dataMan;

	/**
	 * Lazily creates the single instance under the class lock and loads both static lists only at
	 * that point; later calls return the same instance without reloading.
	 */
	public synchronized static GaokaoDataMan getDataMan() {
		if (dataMan == null) {
			dataMan = new GaokaoDataMan();

			dataMan.loadWordStats();
			dataMan.loadSignStat();
		}

		return dataMan;
	}

	public void listActicleByCategory(final String code,
			HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/app/api.s?h=QueryGaokaoActicleByCategoryHandler";
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		try {
			// The code is URL-encoded as UTF-8; if encoding throws, the parameter is left out and
			// the request still goes ahead.
			nameValuePairs.add(new BasicNameValuePair("code", URLEncoder
					.encode(String.valueOf(code), "utf-8")));
		} catch (Exception e1) {
		}
		
		this.handle(url, nameValuePairs, httpModuleHandleListener,
				new IHttpJsonConvert() {
					@Override
					public Object convert(String json) {
						List<TataActicle> acticles = new ArrayList<TataActicle>();

						try {
							Class c = TataActicle.class;
							Map result = ETMan.getMananger().getGson()
									.fromJson(json, HashMap.class);

							acticles = ReflectionUtil.fillMapByReflect(c,
									result);

							saveCacheByCategory(code,acticles);

						} catch (Exception e) {

						}
						return acticles;

					}
				});
	}

	public void saveCacheByCategory(String code,List<TataActicle> list) {

		String data = ETMan.getMananger().getGson().toJson(list);
		this.savePref("gaokao_article_category_" + code, data);

	}

	/**
	 * An empty or missing entry yields an empty list. Otherwise the stored array is wrapped under
	 * "datas" before being filled into TataActicle objects, the same pattern the other loadCache
	 * methods use.
	 */
	public List<TataActicle> loadCacheByCategory(String code) {
		String json = this.getPref("gaokao_article_category_" + code, "");
		List<TataActicle> list = null;
		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<TataActicle>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = (List<TataActicle>) ReflectionUtil
					.fillMapByReflect(TataActicle.class, datas);
		}
		return list;
	}

	/**
	 * Unlike the other list methods, this converter does not cache; the category activity saves
	 * the result itself. Any parsing failure gives an empty list.
	 */
	public void listCategoryIndex(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/app/api.s?&h=QueryGaokaoCategoryIndexHandler";
		Map<String, String> params = new HashMap<String, String>();

		this.handle(url, params, httpModuleHandleListener,
				new IHttpJsonConvert() {
					@Override
					public Object convert(String json) {
						List<GaokaoCategoryItem> itemnews = new ArrayList<GaokaoCategoryItem>();

						try {

							Class c = GaokaoCategoryItem.class;
							Map result = ETMan.getMananger().getGson()
									.fromJson(json, HashMap.class);

							itemnews = (List<GaokaoCategoryItem>) ReflectionUtil
									.fillMapByReflect(c, result);

						} catch (Exception e) {
							itemnews = new ArrayList<GaokaoCategoryItem>();
						}
						return itemnews;
					}
				});
	}

	/**
	 * Stores an empty string, which getRememberedWords reads as an empty list; the global
	 * remembered count is not reduced.
	 */
	public void clearRememberedWords(String code) {
		GaokaoDataMan.getDataMan().savePref(
				"etata_words_remembered_" + code, "");
	}

	/**
	 * A single total shared by all codes, incremented once for each newly remembered word.
	 */
	public void addRememberCount(String word) {
		GaokaoDataMan.getDataMan().savePref(
				"etata_rememberwords_count",
				Integer.valueOf(getRememberedCount() + 1));
	}

	public int getRememberedCount() {
		int count = GaokaoDataMan.getDataMan().getPref(
				"etata_rememberwords_count", Integer.valueOf(0));
		return count;
	}

	/**
	 * The word is lowercased before the duplicate check, so "Apple" after "apple" changes nothing.
	 * Only a new word raises the global count, is appended to the saved list and gets a word-stat
	 * entry.
	 */
	public void addRememberedWords(String code, String word) {
		List<String> words = GaokaoDataMan.getDataMan()
				.getRememberedWords(code);
		word = word.toLowerCase();
		if (!words.contains(word)) {
			addRememberCount(word);
			words.add(word);
			String json = ETMan.getMananger().getGson().toJson(words);
			GaokaoDataMan.getDataMan().savePref(
					"etata_words_remembered_" + code, json);
			saveWordStat(word);
		}
	}

	public int getRememberedWordsCount(String code) {
		List<String> words = GaokaoDataMan.getDataMan()
				.getRememberedWords(code);
		return words.size();
	}

	public List<String> getRememberedWords(String code) {
		String json = GaokaoDataMan.getDataMan().getPref(
				"etata_words_remembered_" + code, "");
		// An empty entry means no words; otherwise Gson reads the JSON array back as a list of
		// strings.
		List<String> words = TextUtils.isEmpty(json) ? new ArrayList<String>()
				: ETMan.getMananger().getGson().fromJson(json, List.class);
		return words;
	}

	/**
	 * Picks, in cached order, at most 15 menu words whose lowercase form is not in the remembered
	 * list. For example, with 20 cached words where the 2nd and 5th are remembered, it returns
	 * words 1, 3, 4 and 6 to 17. It reads only the cache filled by listMenuWords, so an uncached
	 * code gives an empty list.
	 */
	public List<WordBook> generateUnRememberedWords(String code) {
		List<String> rememberedWords = this.getRememberedWords(code);
		List<WordBook> wordBooks = this.loadCacheMenuWords(code);

		List<WordBook> results = new ArrayList<WordBook>();
		int i = 0;

		for (WordBook wb : wordBooks) {
			String word = wb.getWord().toLowerCase();
			if (!rememberedWords.contains(word)) {
				results.add(wb);
				i++;
			}

			if (i >= 15) {
				break;
			}
		}
		return results;
	}

	/**
	 * The level defaults to "cet4" and is sent as the type parameter by listWordMenus;
	 * saveLevelNoSense stores "all".
	 */
	public String getCetLevel() {
		return GaokaoDataMan.getDataMan().getPref("cet_level", "cet4");
	}

	public void saveLevelNoSense() {
		GaokaoDataMan.getDataMan().savePref("cet_level", "all");
	}

	public void saveCetLevel(String level) {
		GaokaoDataMan.getDataMan().savePref("cet_level", level);
	}

	public void setCet4Level() {
		saveCetLevel("cet4");
	}

	public void setCet6Level() {
		saveCetLevel("cet6");
	}

	public void listWordMenus(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/app/api.s?h=QueryWordMenusHandler&type="
				+ getCetLevel();
		Map<String, String> params = new HashMap<String, String>();

		this.handle(url, params, httpModuleHandleListener,
				new IHttpJsonConvert() {
					@Override
					public Object convert(String json) {
						List<WordBookMenu> acticles = new ArrayList<WordBookMenu>();

						try {
							Class c = WordBookMenu.class;
							Map result = ETMan.getMananger().getGson()
									.fromJson(json, HashMap.class);

							acticles = ReflectionUtil.fillMapByReflect(c,
									result);

							saveWordMenus(acticles);

						} catch (Exception e) {
						}
						return acticles;
					}
				});
	}

	public List<WordBookMenu> loadCacheWordMenus() {
		String json = this.getPref("etata_wordmenus", "");
		List<WordBookMenu> list = null;
		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<WordBookMenu>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = (List<WordBookMenu>) ReflectionUtil
					.fillMapByReflect(WordBookMenu.class, datas);
		}
		return list;
	}

	public void saveWordMenus(List<WordBookMenu> list) {
		String data = ETMan.getMananger().getGson().toJson(list);
		this.savePref("etata_wordmenus", data);
	}

	public void listMenuWords(final String code,
			HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/app/api.s?h=QueryMenuWordsHandler&code="
				+ code;
		Map<String, String> params = new HashMap<String, String>();
		this.handle(url, params, httpModuleHandleListener,
				new IHttpJsonConvert() {
					@Override
					public Object convert(String json) {
						List<WordBook> acticles = new ArrayList<WordBook>();

						try {
							Class c = WordBook.class;
							Map result = ETMan.getMananger().getGson()
									.fromJson(json, HashMap.class);
							acticles = ReflectionUtil.fillMapByReflect(c,
									result);
							if (acticles != null) {
								for (WordBook wb : acticles) {
									String word = wb.getWord();

									// words arrive base64-encoded and encrypted
									if (!TextUtils.isEmpty(word)) {
										word = EncryptUtil
												.decrypt(EncryptUtil
														.decodeBase64(word));
										wb.setWord(word);
									}
								}
							}

							// Saved after decryption, so the cache and the returned list both hold
							// plain words, which generateUnRememberedWords compares in lowercase.
							saveMenuWords(code, acticles);

						} catch (Exception e) {

						}
						return acticles;
					}
				});
	}

	public List<WordBook> loadCacheMenuWords(String code) {
		String json = this.getPref("etata_menuwords_" + code, "");
		List<WordBook> list = null;
		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<WordBook>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = (List<WordBook>) ReflectionUtil.fillMapByReflect(
					WordBook.class, datas);
		}
		return list;
	}

	/**
	 * The data is written before the flag. isCachedMenuWords reads the flag with a default of "0",
	 * so it reports true only after saveMenuWords has run for that code.
	 */
	public void saveMenuWords(String code, List<WordBook> list) {
		String data = ETMan.getMananger().getGson().toJson(list);
		this.savePref("etata_menuwords_" + code, data);
		this.savePref("etata_menuwords_" + code + "_flag", "1");
	}

	public boolean isCachedMenuWords(String code) {
		return "1".equals(this.getPref("etata_menuwords_" + code + "_flag", "0"));
	}

	public void listActicleWords(final String id, final String type,
			HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/app/api.s?h=QueryActicleWordsHandler&id=" + id
				+ "&type=" + type;
		Map<String, String> params = new HashMap<String, String>();
		this.handle(url, params, httpModuleHandleListener,
				new IHttpJsonConvert() {
					@Override
					public Object convert(String json) {
						List<WordBook> acticles = new ArrayList<WordBook>();

						try {
							Class c = WordBook.class;
							Map result = ETMan.getMananger().getGson()
									.fromJson(json, HashMap.class);

							acticles = ReflectionUtil.fillMapByReflect(c,
									result);

							saveActicleWords(id, type, acticles);

						} catch (Exception e) {
						}
						return acticles;
					}
				});
	}

	/**
	 * Keyed by both id and type; saveActicleWords builds the same "etata_actcilewords_" key, so
	 * the two must stay in step.
	 */
	public List<WordBook> loadCacheActicleWords(String id, String type) {
		String json = this.getPref("etata_actcilewords_" + id + "_" + type, "");
		List<WordBook> list = null;
		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<WordBook>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = (List<WordBook>) ReflectionUtil.fillMapByReflect(
					WordBook.class, datas);
		}
		return list;
	}

	public void saveActicleWords(String id, String type, List<WordBook> list) {
		String data = ETMan.getMananger().getGson().toJson(list);
		this.savePref("etata_actcilewords_" + id + "_" + type, data);
	}

	/**
	 * The stored JSON array of strings replaces the in-memory list; on a parse failure the list is
	 * left as it was.
	 */
	private void loadSignStat() {
		String json = this.getPref("signin_stats", "[]");

		try {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			List<String> stats = ETMan.getMananger().getGson()
							.fromJson(json, List.class);
			signInStats.clear();
			signInStats.addAll(stats);

		} catch (Exception e) {
		}
	}

	/**
	 * Compares only calendar dates from TimeUtil.getDate, using the newest entry; an empty history
	 * means not signed in.
	 */
	public boolean isTodaySignIn() {
		if (signInStats.size() < 1) {
			return false;
		} else {
			String today = TimeUtil.getDate(System.currentTimeMillis());
			long time = Long.parseLong(signInStats.get(signInStats.size() - 1));
			String date = TimeUtil.getDate(time);
			return today.equalsIgnoreCase(date);
		}
	}

	/**
	 * Each entry is a distinct sign-in date, so this is the total number of days signed in, not a
	 * consecutive streak.
	 */
	public int getSignInDay() {
		return signInStats.size();
	}

	public void signIn() {
		// 今天记录了，就不用记录了
		String today = TimeUtil.getDate(System.currentTimeMillis());

		if (signInStats.size() < 1) {
			signInStats.add(String.valueOf(System.currentTimeMillis()));
			this.saveData();
		} else {
			long time = Long.parseLong(signInStats.get(signInStats.size() - 1));
			String date = TimeUtil.getDate(time);

			if (!today.equalsIgnoreCase(date)) {
				signInStats.add(String.valueOf(System.currentTimeMillis()));
				saveData();
			}
		}

	}

	private void saveData() {
		String data = ETMan.getMananger().getGson().toJson(signInStats);
		this.savePref("signin_stats", data);
	}

	/**
	 * Looks back from the newest entry for the latest one with the same word, ignoring case. If
	 * that entry is from today, its time is moved to now instead of adding a new entry. If it is
	 * from an earlier day, or the word has no entry, a new entry with the current time is appended
	 * and the list is saved.
	 */
	public void saveWordStat(String word) {
		for (int i = wordStats.size() - 1; i >= 0; i--) {
			WordStat stat = wordStats.get(i);
			if (word.equalsIgnoreCase(stat.getWord())) {
				String nowDate = TimeUtil.getDate(System.currentTimeMillis());
				String wDate = TimeUtil.getDate(stat.getTime());

				if (nowDate.equalsIgnoreCase(wDate)) {

					String data = ETMan.getMananger().getGson()
							.toJson(wordStats);

					stat.setTime(System.currentTimeMillis());

					this.savePref("wordbook_wordstats", data);
				} else {
					wordStats.add(new WordStat(word, System
							.currentTimeMillis()));
					String data = ETMan.getMananger().getGson()
							.toJson(wordStats);

					this.savePref("wordbook_wordstats", data);
				}

				return;
			}
		}

		wordStats.add(new WordStat(word, System.currentTimeMillis()));
		String data = ETMan.getMananger().getGson().toJson(wordStats);
		this.savePref("wordbook_wordstats", data);
	}

	/**
	 * Fills WordStat objects from the stored array wrapped under "datas"; a failure leaves the
	 * in-memory list unchanged.
	 */
	private void loadWordStats() {
		String json = this.getPref("wordbook_wordstats", "[]");

		try {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			List<WordStat> stats = (List<WordStat>) ReflectionUtil
					.fillMapByReflect(WordStat.class, datas);
			wordStats.clear();
			wordStats.addAll(stats);

		} catch (Exception e) {
		}
	}

	/**
	 * Walks entries from newest to oldest, counting entries per date, and stops on reaching an
	 * eighth distinct date, so at most seven dates are counted. It then maps the last seven
	 * calendar days to keys from "6" for today down to "0" for six days ago, using 0 for days
	 * without entries. Example: 3 words today and 2 yesterday give {"6":3, "5":2}, with every
	 * other key 0.
	 */
	public Map<String, Object> listRecentWordStats() {
		Map<String, Object> results = new HashMap<String, Object>();

		Map<String, Integer> tempResults = new HashMap<String, Integer>();

		Set<String> limitDatas = new HashSet<String>();
		for (int i = wordStats.size() - 1; i >= 0; i--) {
			WordStat stat = wordStats.get(i);
			String date = TimeUtil.getDate(stat.getTime());

			if (!limitDatas.contains(date)) {
				if (limitDatas.size() >= 7) {
					break;
				} else {
					limitDatas.add(date);
				}
			}

			Integer num = tempResults.get(date);

			if (num == null) {
				num = 1;
			} else {
				num++;
			}

			tempResults.put(date, num);
		}

		long now = System.currentTimeMillis();
		for (int i = 0; i < 7; i++) {
			// 86400000 ms is one day, and the largest product, 6 × 86400000, still fits in an int
			// before it is subtracted from the long.
			String d = TimeUtil.getDate(now - (86400000 * i));

			Integer num = tempResults.get(d);

			if (num == null) {
				num = 0;
			}

			results.put(String.valueOf(6 - i), num);
		}

		return results;
	}

	class WordStat {
		@Expose
		private String word;
		@Expose
		private long time;

		public WordStat() {
		}

		public WordStat(String word, long time) {
			this.word = word;
			this.time = time;
		}

		public String getWord() {
			return word;
		}

		public void setWord(String word) {
			this.word = word;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

	}
}
