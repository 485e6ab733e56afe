/*
 * Fetches listening content from a remote API and keeps local copies through getPref and savePref.
 * The copies cover category article lists, a favourites list and follow-read exercises. Each fetch
 * method builds a URL and passes it to the inherited handle with a converter. The converter turns
 * the JSON into typed lists through ReflectionUtil and also stores the result, sometimes on a
 * background thread. Favourites are held in memory as an ordered list of ids, loaded when the
 * instance is first created and rewritten on each change; each favourite's article is stored under
 * its own key. Answers typed into follow-read blanks are kept only in memory.
 */
package com.galriro.xnodu;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.readfollow.FollowReadDataMan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LazyListenDataMan extends SuperDataMan {

	private static LazyListenDataMan dataMan;

	private LazyListenDataMan() {
	}

	/**
	 * Creates the single instance lazily under the class lock and loads saved favourites before
	 * any caller can read them.
	 */
	public synchronized static LazyListenDataMan getDataMan() {
		if (dataMan == null) {
			dataMan = new LazyListenDataMan();
			dataMan.loadRadioQueue();
		}

		return dataMan;
	}

	public void listLazyListenCategoryByCode(final String code,
			HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/listenapi/"
				+ "api.s?h=QueryLazyListenCategoryHandler&code=" + code;

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			public Object convert(String json) {
				// Takes the articles of the first menu only; an empty or null parse, or any
				// exception, yields an empty list instead.
				List<TataActicle> acticles = null;
				try {
					Class clz = TataActicleMenu.class;

					List<TataActicleMenu> acticles1 = ReflectionUtil
							.fillMapByReflect(
									clz,
									ETMan.getMananger()
											.getGson()
											.fromJson(json, HashMap.class));
					if (acticles1 == null || acticles1.size() <= 0) {
						acticles = new ArrayList<TataActicle>();
					} else {
						acticles = acticles1.get(0).getActicles();
						final List<TataActicle> tas = acticles;
						// Saving runs off the calling thread under this code's key, where
						// loadTataMenuByCategory reads it later.
						ThreadHelper.run(new ThreadHelper.BackThreadListener() {
							public void background() {
								saveTataMenuByCategory(code, tas);
							}
						});
					}

				} catch (Exception e) {
					acticles = new ArrayList<TataActicle>();
				}
				return acticles;
			}
		});

	}

	public void listLazyListenIndex(
			HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/listenapi/"
				+ "api.s?h=QueryLazyListenIndexHandler";

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			public Object convert(String json) {
				List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
				try {
					Class clz = TataActicleMenu.class;
					acticles = ReflectionUtil.fillMapByReflect(clz, ETMan
							.getMananger().getGson()
							.fromJson(json, HashMap.class));
					// If parsing throws, nothing is cached and the empty list is returned.
					TataDataMan.getDataMan().saveNewDailyCache("lazyindex",
							acticles);
				} catch (Exception e) {
				}
				return acticles;
			}
		});

	}

	public void queryTataMenuByKeywords(String keyword, int page,
			HttpModuleHandleListener httpModuleHandleListener) {
		String pullUrl = "http://api.example/listenapi/"
				+ "api.s?h=QueryTataMenuByKeywordHandler";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			nameValuePairs.add(new BasicNameValuePair("k", URLEncoder.encode(
					keyword, "utf-8")));
			nameValuePairs.add(new BasicNameValuePair("page", String
					.valueOf(page)));
		} catch (UnsupportedEncodingException e) {
		}

		handle(pullUrl, nameValuePairs, httpModuleHandleListener,
				new IHttpJsonConvert() {
					public Object convert(String json) {
						List<TataActicle> acticles = new ArrayList<TataActicle>();
						try {
							Class clz = TataActicle.class;
							acticles = ReflectionUtil.fillMapByReflect(clz,
									ETMan.getMananger().getGson()
											.fromJson(json, HashMap.class));
						} catch (Exception e) {
						}

						return acticles;
					}
				});
	}

	/**
	 * Ids in the order added, oldest first; addFavor moves an existing id to the end, so the last
	 * element is the newest.
	 */
	private List<String> favors = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	public void loadRadioQueue() {
		String json = getPref("tingshu_article_favor", "");
		if (!TextUtils.isEmpty(json)) {

			// Gson yields a raw List here, built from the JSON that addFavor and removeFavor wrote
			// from this list.
			favors = ETMan.getMananger().getGson().fromJson(json, List.class);
		}
	}

	public boolean isFavor(String id) {

		return favors.contains(id);
	}

	public void removeFavor(String id) {
		favors.remove(id);
		String data = ETMan.getMananger().getGson().toJson(favors);
		savePref("tingshu_article_favor", data);
	}

	public List<TataActicle> listFavors() {
		List<TataActicle> results = new ArrayList<TataActicle>();
		// Walks backwards so the newest favourite comes first; ids with no saved article are
		// skipped, so the result can be shorter than listFavorRadioSize.
		for (int i = favors.size() - 1; i >= 0; i--) {
			String radioStr = getPref("tingshu_article_" + favors.get(i), "");
			if (!TextUtils.isEmpty(radioStr)) {
				TataActicle radio = ETMan.getMananger().getGson()
						.fromJson(radioStr, TataActicle.class);

				results.add(radio);
			}
		}

		return results;
	}

	public int listFavorRadioSize() {

		return favors.size();
	}

	public void clearFavorRadio() {
		savePref("tingshu_article_favor", "");
		favors.clear();
	}

	public void addFavor(String code) {

		// Removing first keeps each id once, so adding "b" to [a, b, c] gives [a, c, b].
		if (favors.contains(code)) {
			favors.remove(code);
		}

		favors.add(code);
		String data = ETMan.getMananger().getGson().toJson(favors);
		savePref("tingshu_article_favor", data);
	}

	public void saveTingshuMenu(TataActicle la, String code) {
		String data = ETMan.getMananger().getGson().toJson(la);
		// Uses the same key that listFavors reads for each favourite id, so the code here must
		// match the id passed to addFavor.
		savePref("tingshu_article_" + code, data);
	}

	public void listTataActicleByTypes(final String code,
			HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/listenapi/"
				+ "api.s?h=QueryTingShuActicleByTypeHandler&code=" + code;
		
		Map<String, String> params = new HashMap<String, String>();

		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class clz = TataActicle.class;
					acticles = ReflectionUtil.fillMapByReflect(clz, ETMan
							.getMananger().getGson()
							.fromJson(json, HashMap.class));

					// Copied to a final local for the background task; on a parse error no task
					// starts and an empty list is returned.
					final List<TataActicle> forSaveActicles = acticles;
					ThreadHelper.run(new ThreadHelper.BackThreadListener() {
						public void background() {
							saveTataMenuByCategory(code, forSaveActicles);
						}
					});

				} catch (Exception e) {
					Log.w("tingshudataman", e);
				}
				return acticles;
			}
		});
	}

	public void saveTataMenuByCategory(String code, List<TataActicle> las) {
		String data = ETMan.getMananger().getGson().toJson(las);
		savePref("tatamenu_types_" + code, data);
	}

	@SuppressWarnings("unchecked")
	public List<TataActicle> loadTataMenuByCategory(String code) {
		List<TataActicle> las;
		String json = getPref("tatamenu_types_" + code, "");
		if (TextUtils.isEmpty(json)) {
			las = new ArrayList<TataActicle>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			// Wraps the stored list under a "datas" key so it goes through the same
			// fillMapByReflect call used on server responses.
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);

			las = ReflectionUtil.fillMapByReflect(TataActicle.class, datas);
		}
		return las;
	}

	/**
	 * Keyed by follow-read id, then by blank position; each array holds the user's input at 0 and
	 * the expected answer at 1, and nothing here saves it.
	 */
	private Map<String, Map<Integer, String[]>> answerMap = new HashMap<String, Map<Integer, String[]>>();

	/**
	 * Returns the stored input, not the answer; an unknown id or position gives an empty string.
	 */
	public String getAnswer(String followId, int position) {
		String result = "";
		Map<Integer, String[]> data = answerMap.get(followId);

		if (data == null) {
			result = "";
		} else {
			String[] strs = data.get(position);
			if (strs == null) {
				result = "";
			} else {
				result = strs[0];
			}

		}

		return result;
	}

	public void putAnwser(String followId, int position, String input,
			String answer) {
		Map<Integer, String[]> data = answerMap.get(followId);

		if (data == null) {
			data = new HashMap<Integer, String[]>();

			answerMap.put(followId, data);
		}

		// Reuses an existing array for the position, so the latest input and answer overwrite
		// earlier ones.
		String[] strs = data.get(position);
		if (strs == null) {
			strs = new String[] { input, answer };
			data.put(position, strs);
		}

		strs[0] = input;
		strs[1] = answer;

	}

	public void listFollowReads(final String id, final String source,
			HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/listenapi/"
				+ "api.s?h=QueryFollowReadWithBlankHandler&id=" + id + "&source="
				+ source;

		List<FollowRead> frs = FollowReadDataMan.getDataMan()
				.loadFollowReads(id, source);
		// With a non-empty cache the caller gets it synchronously before the request starts; with
		// an empty cache the caller waits for the network result.
		if (frs.size() > 0) {
			httpModuleHandleListener.onComplete(url, frs);
			// cached data already delivered; the network result is only used to refresh the cache
			httpModuleHandleListener = new HttpModuleHandleListener() {
				public void onFail(Object input, String str) {
				}

				@Override
				public void onComplete(Object input, Object datas) {
				}
			};
		}

		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			public Object convert(String json) {
				List<FollowRead> acticles = new ArrayList<FollowRead>();
				try {
					Class clz = FollowRead.class;

					Map<String, String> result = ETMan
							.getMananger().getGson()
							.fromJson(json, HashMap.class);

					acticles = ReflectionUtil.fillMapByReflect(clz, result);

					if (acticles != null) {
						for (FollowRead li : acticles) {
							String content = li.getContent();
							if (!TextUtils.isEmpty(content)) {
								// Content arrives Base64-encoded and encrypted and is replaced in
								// place, so both the caller and the saved cache get plain text.
								content = EncryptUtil.decrypt(EncryptUtil
										.decodeBase64(content));
								li.setContent(content);
							}

						}
					}

					// Reached only if parsing and decryption succeed; on any exception nothing is
					// saved and the list built so far is returned.
					FollowReadDataMan.getDataMan().saveFollowReads(acticles, id, source);
				} catch (Exception e) {
				}

				return acticles;
			}
		});
	}

}
