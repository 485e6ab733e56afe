/*
 * Fetches the "best" article index from the server, turns the JSON into TataActicle objects and
 * caches them in preferences so they can be shown without a request. The single shared instance
 * comes from getDataMan. The network converter writes the cache on a background thread, and
 * loadCetBestCacheActicles reads the same "cetbest_index" category back.
 */
package com.galriro.xnodu;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.TataActicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CetBestDataMan extends SuperDataMan {

	private static CetBestDataMan dataMan;

	private CetBestDataMan() {

	}

	/**
	 * Lazily creates the one instance; synchronized so two threads calling it first cannot each
	 * build one.
	 */
	public synchronized static CetBestDataMan getDataMan() {
		if (dataMan == null) {
			dataMan = new CetBestDataMan();
		}
		return dataMan;
	}

	public void listCetBestIndex(final HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/api/api.s?h=QueryCetBestIndexHandler";
		Map<String, String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<TataActicle> acticles = new ArrayList<TataActicle>();
				try {
					Class clazz = TataActicle.class;
					// The parsed response map goes straight to fillMapByReflect; if parsing
					// throws, the exception is logged and the empty list created above is
					// returned.
					Map result = (Map) ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = (List<TataActicle>) ReflectionUtil.fillMapByReflect(clazz, result);
					final List<TataActicle> forSaveActicles = acticles;
					// The cache write runs off the calling thread; the list is captured in a final
					// local so the anonymous listener can use it.
					ThreadHelper.run(new ThreadHelper.BackThreadListener() {
						@Override
						public void background() {
							saveTataMenuByCategory("cetbest_index", forSaveActicles);
						}
					});
				} catch (Exception e) {
					Log.w("cetbest_index", e);
				}

				return acticles;
			}
		});
	}

	public List<TataActicle> loadCetBestCacheActicles() {
		return loadTataMenuByCategory("cetbest_index");
	}

	/**
	 * Stored as JSON under "tatamenu_types_" plus the code; loadTataMenuByCategory must build the
	 * key with the same prefix.
	 */
	public void saveTataMenuByCategory(String code, List<TataActicle> las) {
		String data = ETMan.getMananger().getGson().toJson(las);
		savePref("tatamenu_types_" + code, data);
	}

	public List<TataActicle> loadTataMenuByCategory(String code) {
		String json = getPref("tatamenu_types_" + code, "");
		if (TextUtils.isEmpty(json)) {
			return new ArrayList<TataActicle>();
		} else {
			List data = ETMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);
			List<TataActicle> tataActicles = (List<TataActicle>) ReflectionUtil.fillMapByReflect(TataActicle.class,
					datas);
			return tataActicles;
		}
	}

}
