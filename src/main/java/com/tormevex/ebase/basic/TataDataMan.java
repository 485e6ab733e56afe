/*
 * Fetches content lists from one remote API and keeps the last results in preference-backed caches
 * so screens can show them again without a request. Each list method builds a URL from a handler
 * name, and sometimes a code, and passes it to the inherited handle together with an
 * IHttpJsonConvert. That converter parses the response with Gson into a raw map, turns it into
 * TataActicle, TataActicleMenu or TataTip objects through ReflectionUtil.fillMapByReflect, and
 * then writes a cache. The matching load methods read the same preference keys, wrap the stored
 * list under "datas", run the same reflective filler, and return an empty list when nothing is
 * stored. A load sees data only after a list call's converter has saved it, and flags for one-time
 * coin tips sit in the same preference store.
 */
package com.tormevex.ebase.basic;

import android.text.TextUtils;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.ebase.data.TataTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Single shared instance, reached only through getDataMan because the constructor is private; it
 * holds no fields of its own, so all cached data lives in the preferences reached through getPref
 * and savePref.
 */
public class TataDataMan extends SuperDataMan {
	/**
	 * Created lazily on the first getDataMan call and kept for the life of the process.
	 */
	private static TataDataMan listenDataMan;

	private TataDataMan() {

	}

	/**
	 * Synchronized so two threads calling at once cannot both see null and create two instances;
	 * after the first call every caller gets the same object.
	 */
	public static synchronized TataDataMan getDataMan() {
		if (listenDataMan == null) {
			listenDataMan = new TataDataMan();
		}
		return listenDataMan;
	}

	/**
	 * The request carries no parameters: params stays empty and everything the server needs is in
	 * the query string. The result is returned only through the converter; nothing is cached.
	 */
	public void listETingNovelDailyIndex(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryETingNovelDailyIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		// handle receives the listener and this converter; the converter turns the raw response
		// text into the object this method produces.
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				// Starts as an empty list, so when Gson or the reflective filler throws, the
				// caught exception leaves an empty list to return rather than null.
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					// The response is read as an untyped HashMap, so nested objects come back as
					// maps and arrays as lists; fillMapByReflect then maps these onto fields of
					// the given class.
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					// If this assignment succeeds and a later step throws, the filled list is
					// still returned, because the assignment has already taken effect.
					acticles = ReflectionUtil.fillMapByReflect(c, result);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Same request and parse shape as listETingNovelDailyIndex, with a different handler name and
	 * no cache write.
	 */
	public void listDuokanMeiwen(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryDuokanMeiwenListHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Parses the tip list into TataActicle objects, not TataTip; this is separate from listTataTip
	 * and its discovery-tips cache.
	 */
	public void listDuokanMeiwenTip(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryDuokanMeiwenTipListHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * code is final because the anonymous converter captures it for the cache key. For example,
	 * code "abc" requests ...&code=abc and, once parsed, stores the list under
	 * "etata_article_daily_abc".
	 */
	public void listKouyuIndexByCategory(final String code, HttpModuleHandleListener httpModuleHandleListener) {

		// code is appended to the query string exactly as passed, with no encoding.
		String url = "http://api.example/tataeraapi/api.s?h=QueryKouyuByCategoryHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					// Runs only after parsing succeeds, so a failed parse leaves the previously
					// cached list for this category untouched; loadDailyCacheByCategory(code)
					// reads it back.
					saveDailyCacheByCategory(code, acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Follows listKouyuIndexByCategory exactly except for the handler name, and shares the same
	 * "etata_article_daily_" + code key space. Equal codes from the two methods therefore
	 * overwrite each other's cache.
	 */
	public void listXgnyyIndexByCategory(final String code, HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryXgnyyByCategoryHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveDailyCacheByCategory(code, acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * code affects only the URL: the result goes to the single "etata_article_daily" key, so the
	 * last category fetched by any method that calls saveDailyCache is what loadDailyCache
	 * returns.
	 */
	public void listDailyActicleByCategory(String code, HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryTataNewHistoryCategoryIndexHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					// saveDailyCache runs synchronously on whatever thread calls convert, unlike
					// saveNewDailyCache, which posts its write through ThreadHelper.
					saveDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Parses into TataActicle like the other category lists but writes no cache, so no load method
	 * can return this data later.
	 */
	public void listVideoActicleByCategory(String code, HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryVideoHistoryCategoryIndexHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Reads the raw server response that listTataTip stored and parses it the same way the
	 * converter did. Nothing here catches exceptions, so a parse error in stored text reaches the
	 * caller instead of producing an empty list.
	 */
	public List<TataTip> loadTataTipCache() {
		List<TataTip> list = null;
		// The default "" means "never saved", and that empty value selects the empty-list branch
		// below.
		String json = SuperDataMan.getPref("tata_discovery_tips", "");
		if (!TextUtils.isEmpty(json)) {
			Class c = TataTip.class;
			Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
			// Works directly on the stored text because listTataTip saves the full response JSON,
			// not a re-serialized list; no "datas" wrapping is needed here.
			list = ReflectionUtil.fillMapByReflect(c, result);
		} else {

			list = new ArrayList<TataTip>();
		}

		return list;
	}

	/**
	 * The only list call that caches the whole response text rather than the parsed objects, which
	 * is why loadTataTipCache parses the cache exactly like a fresh response.
	 */
	public void listTataTip(HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryTataTipHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataTip> acticles = new ArrayList<TataTip>();
				try {
					Class c = TataTip.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					// Placed after the parse, so a response that fails to parse never replaces a
					// good cached copy.
					SuperDataMan.savePref("tata_discovery_tips", json);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Saves under "etata_article_daily_" + code, the same key family as the Kouyu and Xgnyy
	 * category lists, so one code value maps to one shared cache slot.
	 */
	public void listCommentDailyLine(final String code, HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryCommentDailyLineHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveDailyCacheByCategory(code, acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Like listDailyActicleByCategory, the code shapes only the request; the parsed list replaces
	 * the single "etata_article_daily" cache.
	 */
	public void listTingShuByCategory(String code, HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryTingShuByCategoryIndexHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Writes the same "etata_article_daily" key as listDailyActicle and the category variants, so
	 * whichever of these converters runs last decides what loadDailyCache returns.
	 */
	public void listTingShuIndex(HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryTingShuIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Rebuilds the two-part map that listTopListen produces ("hots" and "tops", each a TataActicle
	 * list) from the raw JSON saved by saveListenTopCache. An empty or unparsable cache yields an
	 * empty map, and Gson or reflection errors are swallowed here.
	 */
	public Map<String, Object> loadListenTopCache() {
		Map<String, Object> results = null;
		String json = getPref("etata_article_listentop", "");
		if (TextUtils.isEmpty(json))
			results = new HashMap<String, Object>();
		else {
			results = new HashMap<String, Object>();
			try {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				Class c = TataActicle.class;
				Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
				// The hots list must be built before "datas" is replaced below, because the next
				// step overwrites that key in the same map.
				acticles = ReflectionUtil.fillMapByReflect(c, result);

				// parse the "tops" list by putting it under the "datas" key
				Object ot = result.get("tops");
				result.put("datas", ot);
				ReflectionUtil.fillMapByReflect(TataActicle.class, result);
				// For example, a response {"datas":[A,B],"tops":[C]} gives hots [A,B] from the
				// first fill and tops [C] from this one, after "datas" has been set to the "tops"
				// value.
				List<TataActicle> atls = ReflectionUtil.fillMapByReflect(TataActicle.class, result);
				// Both entries are put only after both parses succeed, so the returned map holds
				// both keys or neither.
				results.put("hots", acticles);
				results.put("tops", atls);
			} catch (Exception e) {
			}
		}

		return results;
	}

	/**
	 * Stores the raw response text, not parsed objects, on a background thread through
	 * ThreadHelper, so the caller does not wait for the preference write.
	 */
	public void saveListenTopCache(final String json) {
		ThreadHelper.run(new ThreadHelper.BackThreadListener() {
			@Override
			public void background() {
				savePref("etata_article_listentop", json);
			}
		});
	}

	/**
	 * Returns a map rather than a list: "hots" holds items parsed from the response as given and
	 * "tops" holds the items under its "tops" key. The raw text is cached for loadListenTopCache.
	 */
	public void listTopListen(HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryTopListenHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				Map<String, Object> results = new HashMap<String, Object>();
				try {
					List<TataActicle> acticles = new ArrayList<TataActicle>();
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);

					Object ot = result.get("tops");
					result.put("datas", ot);
					ReflectionUtil.fillMapByReflect(TataActicle.class, result);
					List<TataActicle> atls = ReflectionUtil.fillMapByReflect(TataActicle.class, result);
					results.put("hots", acticles);
					results.put("tops", atls);
					// Reached only when both parses succeed, so a broken response never replaces
					// the last good cache.
					saveListenTopCache(json);
				} catch (Exception e) {
				}
				return results;
			}
		});
	}

	/**
	 * Parses the same two-part shape as listTopListen and saves through saveListenTopCache to the
	 * same "etata_article_listentop" key, so loadListenTopCache returns whichever of the two
	 * responses was parsed last.
	 */
	public void listXiaoxueTop(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryXiaoxueTopHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				Map<String, Object> results = new HashMap<String, Object>();
				try {
					List<TataActicle> acticles = new ArrayList<TataActicle>();
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);

					Object ot = result.get("tops");
					result.put("datas", ot);
					ReflectionUtil.fillMapByReflect(TataActicle.class, result);
					List<TataActicle> atls = ReflectionUtil.fillMapByReflect(TataActicle.class, result);
					results.put("hots", acticles);
					results.put("tops", atls);
					saveListenTopCache(json);
				} catch (Exception e) {
				}
				return results;
			}
		});
	}

	/**
	 * Unfiltered daily list; its result is what loadDailyCache returns until one of the other
	 * saveDailyCache callers runs.
	 */
	public void listDailyActicle(HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryTataDailyActicleHandler";
		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Sends a report for an item and type and discards the reply: the listener callbacks do
	 * nothing and the converter returns an empty map whatever the response holds.
	 */
	public void transferStat(String id, String type) {
		// When there is no connection the method returns without sending anything, so the report
		// for that call is not sent at all.
		if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Uses the handle overload that takes a NameValuePair list; the list is empty, so type
			// and id travel only in the query string.
			handle("http://api.example/tataeraapi/api.s?h=StatHandler&type=" + type + "&id=" + id, nameValuePairs, new HttpModuleHandleListener() {
				@Override
				public void onComplete(Object input, Object datas) {
					
				}
				
				@Override
				public void onFail(Object input, String msg) {
					
				}
			}, new IHttpJsonConvert() {
				// Ignores the response text; any reply maps to a new empty HashMap.
				@Override
				public Object convert(String json) {
					Map<String, Object> results = new HashMap<String, Object>();
					return results;
				}
			});
		}
	}

	/**
	 * Caches the parsed list per menu code under "tata_article_menu_" + code, which
	 * loadCacheByMenu reads back.
	 */
	public void listTataActicleByMenuCode(String code, HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryTataActicleByCategoryHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveCacheByMenu(code, acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * The id is reused as the menu cache key, so an id equal to some menu code shares that code's
	 * "tata_article_menu_" slot.
	 */
	public void listTataActicleById(String id, HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryTataMenuByIdHandler&id=" + id;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					// Saved synchronously like saveCacheByMenu, within the converter after the
					// parse.
					saveCacheByMenu(id, acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Gson writes the list as a plain JSON array, without the "datas" wrapper the server responses
	 * use.
	 */
	public void saveCacheByMenu(String code, List<TataActicle> las) {
		String data = ETMan.getMananger().getGson().toJson(las);
		savePref("tata_article_menu_" + code, data);
	}

	/**
	 * Returns an empty list, not null, when nothing has been saved for this code.
	 */
	public List<TataActicle> loadCacheByMenu(String code) {

		List<TataActicle> list = null;
		String json = getPref("tata_article_menu_" + code, "");

		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<TataActicle>();
		} else {
			// Gson with List.class yields a list of untyped maps, one per saved object, rather
			// than TataActicle instances.
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			// Wraps the bare array under "datas" so the reflective filler sees the same shape as a
			// server response and converts it the same way.
			datas.put("datas", data);
			list = ReflectionUtil.fillMapByReflect(TataActicle.class, datas);
		}
		return list;
	}

	/**
	 * Parses into TataActicleMenu and caches through saveNewDailyCache without a code, sharing the
	 * "etata_article_newdaily" key with several other index calls.
	 */
	public void listNewTodayActicle(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryTataNewIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Same menu parsing and shared "etata_article_newdaily" key as listNewTodayActicle; only the
	 * handler name differs.
	 */
	public void listXgnyyIndex(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryXgnyyIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Also writes "etata_article_newdaily", so loadNewDailyCache() shows whichever of these index
	 * calls parsed last.
	 */
	public void listJingxuanIndex(HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryVideoJingXuanIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Fixes the tab code to "topindex", so its cache goes to "etata_article_newdaily_topindex" and
	 * loadNewDailyCache("topindex") reads it back.
	 */
	public void listTingshuNewIndex(HttpModuleHandleListener httpModuleHandleListener) {
		listTingshuIndexByTab("topindex", httpModuleHandleListener);
	}

	/**
	 * tabCode is final because the converter captures it for the per-tab key
	 * "etata_article_newdaily_" + tabCode.
	 */
	public void listTingshuIndexByTab(final String tabCode, HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryTingShuNewIndexHandler&code=" + tabCode;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					// Uses the two-argument saveNewDailyCache, which keeps each tab separate,
					// unlike the one-argument form used by the other index calls.
					saveNewDailyCache(tabCode, acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Course index menus get their own key, "etata_article_kouyu_course_index", read back by
	 * loadKouyuCourseIndex.
	 */
	public void listKouyuCourseIndex(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryKouyuCourseIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveKouyuCourseIndexCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Mirrors listKouyuCourseIndex with its own key, "etata_article_xgnyy_course_index", read by
	 * loadXgnyyCourseIndex.
	 */
	public void listXgnyyCourseIndex(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryXgnyyCourseIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveXgnyyCourseIndexCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Another writer of the shared "etata_article_newdaily" key.
	 */
	public void listNewDailyActicle(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryTataIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * The exam type is fixed in the URL as cet4; the result still goes to the shared
	 * "etata_article_newdaily" key rather than a per-type key.
	 */
	public void listCetDailyIndex(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryCetIndexHandler&type=cet4";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * The type is fixed as gaokao in the URL; the result is cached in the same shared
	 * "etata_article_newdaily" slot as the CET index.
	 */
	public void listGaokaoDailyIndex(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryGaokaoIndexHandler&type=gaokao";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * The code shapes only the request; the result replaces the single "etata_article_daily"
	 * cache.
	 */
	public void listDuShuActicleByCategory(String code, HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryDuShuHistoryCategoryIndexHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Also replaces "etata_article_daily" whatever code is passed.
	 */
	public void listDuotingDailyActicleByCategory(String code, HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryDuotingNewHistoryCategoryIndexHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Saves to the daily-lines key, so getDailyLines returns these items if this call parsed after
	 * listDailyLines.
	 */
	public void listPeiyinActicles(HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryPeiyinListHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveDailyLines(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Shares "etata_article_dailyline" with listPeiyinActicles; the later successful parse wins.
	 */
	public void listDailyLines(HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryDailyLineHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class c = TataActicle.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveDailyLines(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Another writer of the shared "etata_article_newdaily" key.
	 */
	public void listDuotingDailyActicle(HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/tataeraapi/api.s?h=QueryDuotingNewIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Another writer of the shared "etata_article_newdaily" key; the cache holds only the last
	 * successful parse among these index calls.
	 */
	public void listDuShuDailyActicle(HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/tataeraapi/api.s?h=QueryDuShuIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class c = TataActicleMenu.class;
					Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					saveNewDailyCache(acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});
	}

	/**
	 * Synchronous write of the re-serialized list, stored as a bare array.
	 */
	public void saveDailyLines(List<TataActicle> las) {
		String data = ETMan.getMananger().getGson().toJson(las);
		savePref("etata_article_dailyline", data);
	}

	/**
	 * Returns an empty list when nothing is stored; otherwise it re-wraps the stored array under
	 * "datas" for the reflective filler.
	 */
	public List<TataActicle> getDailyLines() {

		List<TataActicle> list = null;
		String json = getPref("etata_article_dailyline", "");

		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<TataActicle>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = ReflectionUtil.fillMapByReflect(TataActicle.class, datas);
		}

		return list;
	}

	/**
	 * Stored as a bare JSON array; the matching loader adds the "datas" wrapper back.
	 */
	public void saveXgnyyCourseIndexCache(List<TataActicleMenu> las) {
		String data = ETMan.getMananger().getGson().toJson(las);
		savePref("etata_article_xgnyy_course_index", data);
	}

	/**
	 * An empty preference gives an empty list, never null.
	 */
	public List<TataActicleMenu> loadXgnyyCourseIndex() {

		List<TataActicleMenu> list = null;
		String json = getPref("etata_article_xgnyy_course_index", "");

		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<TataActicleMenu>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, datas);
		}
		return list;
	}

	/**
	 * Stored as a bare JSON array, synchronously, within the converter that calls it.
	 */
	public void saveKouyuCourseIndexCache(List<TataActicleMenu> las) {
		String data = ETMan.getMananger().getGson().toJson(las);
		savePref("etata_article_kouyu_course_index", data);
	}

	/**
	 * Reads what listKouyuCourseIndex last saved, or returns an empty list if it has never saved
	 * anything.
	 */
	public List<TataActicleMenu> loadKouyuCourseIndex() {

		List<TataActicleMenu> list = null;
		String json = getPref("etata_article_kouyu_course_index", "");

		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<TataActicleMenu>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, datas);
		}

		return list;
	}

	/**
	 * Per-tab counterpart of loadNewDailyCache(); only the two-argument saveNewDailyCache writes
	 * these keys.
	 */
	public List<TataActicleMenu> loadNewDailyCache(String code) {

		List<TataActicleMenu> list = null;
		String json = getPref("etata_article_newdaily_" + code, "");

		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<TataActicleMenu>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, datas);
		}

		return list;
	}

	/**
	 * Both arguments are final because the background task captures them; the list is serialized
	 * when the task runs, not when this method is called.
	 */
	public void saveNewDailyCache(final String code, final List<TataActicleMenu> las) {
		ThreadHelper.run(new ThreadHelper.BackThreadListener() {
			@Override
			public void background() {
				String data = ETMan.getMananger().getGson().toJson(las);
				savePref("etata_article_newdaily_" + code, data);
			}
		});
	}

	/**
	 * Returns the last list saved by any of the one-argument saveNewDailyCache calls, or an empty
	 * list.
	 */
	public List<TataActicleMenu> loadNewDailyCache() {

		List<TataActicleMenu> list = null;
		String json = getPref("etata_article_newdaily", "");

		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<TataActicleMenu>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, datas);
		}

		return list;
	}

	/**
	 * Posted through ThreadHelper, so a load made right after a list call may still see the
	 * earlier cache until this task has run.
	 */
	public void saveNewDailyCache(final List<TataActicleMenu> las) {
		ThreadHelper.run(new ThreadHelper.BackThreadListener() {
			@Override
			public void background() {
				String data = ETMan.getMananger().getGson().toJson(las);
				savePref("etata_article_newdaily", data);
			}
		});
	}

	/**
	 * Empty preference gives an empty list; otherwise the saved array is wrapped under "datas" and
	 * filled into TataActicle objects.
	 */
	public List<TataActicle> loadDailyCache() {

		List<TataActicle> list = null;
		String json = getPref("etata_article_daily", "");

		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<TataActicle>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = ReflectionUtil.fillMapByReflect(TataActicle.class, datas);
		}

		return list;
	}

	/**
	 * Writes on the calling thread, unlike saveNewDailyCache.
	 */
	public void saveDailyCache(List<TataActicle> las) {
		String data = ETMan.getMananger().getGson().toJson(las);
		savePref("etata_article_daily", data);
	}

	/**
	 * The key is "etata_article_daily_" + code, so a null code becomes "etata_article_daily_null"
	 * through string concatenation.
	 */
	public void saveDailyCacheByCategory(String code, List<TataActicle> las) {
		String data = ETMan.getMananger().getGson().toJson(las);
		savePref("etata_article_daily_" + code, data);
	}

	/**
	 * Reads the per-category slot written by saveDailyCacheByCategory; a code never saved gives an
	 * empty list.
	 */
	public List<TataActicle> loadDailyCacheByCategory(String code) {

		List<TataActicle> list = null;
		String json = getPref("etata_article_daily_" + code, "");

		if (TextUtils.isEmpty(json)) {
			list = new ArrayList<TataActicle>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			list = ReflectionUtil.fillMapByReflect(TataActicle.class, datas);
		}

		return list;
	}
	
	
	/**
	 * The default "true" means the tip shows until saveGoldTips has stored "false"; any stored
	 * value other than "true" counts as false.
	 */
	public boolean isGoldTip(){
		return "true".equals(getPref("config_goldcoinstip_v1.3.4", "true"));
	}
	
	
	/**
	 * Writes "false" once, so isGoldTip returns false from then on; nothing here sets the flag
	 * back.
	 */
	public void saveGoldTips(){
		savePref("config_goldcoinstip_v1.3.4", "false");
	}
	
	
	/**
	 * Same pattern as isGoldTip with its own key, so the two tips are dismissed independently.
	 */
	public boolean isSilverTip(){
		return "true".equals(getPref("config_silvercoinstip_v1.3.4", "true"));
	}
	
	
	/**
	 * Stores "false" so isSilverTip returns false on every later call.
	 */
	public void saveSilverTips(){
		savePref("config_silvercoinstip_v1.3.4", "false");
	}
}
