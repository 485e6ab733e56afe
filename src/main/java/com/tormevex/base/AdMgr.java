/*
 * Keeps slot position lists for named screens, cached as JSON in preferences and refreshed from a
 * server through the inherited handle call. Each getter looks up its slot by key from the cache
 * and returns that slot's positions. A missing slot gives an empty list. The class is a lazily
 * built, synchronized singleton.
 */
package com.tormevex.base;

import android.text.TextUtils;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdMgr extends SuperDataMan {
    public static final String TATA_INDEX_POSITION_KEY = "tataindex";
    public static final String YINGWEN_INDEX_POSITION_KEY = "yingwenindex";
    public static final String RADIO_INDEX_POSITION_KEY = "radioindex";
    public static final String RADIO_LIST_POSITION_KEY = "radiolist";
    public static final String SHUANGYU_INDEX_POSITION_KEY = "shuangyuindex";
    public static final String DUOTING_INDEX_POSITION_KEY = "duotingindex";
    public static final String LISTEN_FILE_POSITION_KEY="listenfile";
    public static final String TATA_FAMILY_POSITION_KEY="tatafamily";
    public static final String TATA_DISCOVERY_POSITION_KEY = "discovery";
	
	private static AdMgr adMgr;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AdMgr getAdMgr() {
		if (adMgr == null)
			adMgr = new AdMgr();

		return adMgr;
	}
	
	public List<Integer> getDiscovery() {
		Slot slot = loadCacheSlot(TATA_DISCOVERY_POSITION_KEY);
		// Every getter returns a fresh empty list when no slot matches, never null.
		return (slot == null) ? new ArrayList<Integer>() : slot.toPos();
	}
	public List<Integer> getTataFamily() {
		Slot slot = loadCacheSlot(TATA_FAMILY_POSITION_KEY);
		return (slot == null) ? new ArrayList<Integer>() : slot.toPos();
	}
	public List<Integer> getListenFile() {
		Slot slot = loadCacheSlot(LISTEN_FILE_POSITION_KEY);
		return (slot == null) ? new ArrayList<Integer>() : slot.toPos();
	}

	public List<Integer> getRadioListPos() {
		Slot slot = loadCacheSlot(RADIO_LIST_POSITION_KEY);
		return (slot == null) ? new ArrayList<Integer>() : slot.toPos();
	}
	public List<Integer> getDuotingIndexPos() {
		Slot slot = loadCacheSlot(DUOTING_INDEX_POSITION_KEY);
		return (slot == null) ? new ArrayList<Integer>() : slot.toPos();
	}

	public List<Integer> getRadioIndexPos() {
		Slot slot = loadCacheSlot(RADIO_INDEX_POSITION_KEY);
		return (slot == null) ? new ArrayList<Integer>() : slot.toPos();
	}
	public List<Integer> getTataIndexPos() {
		Slot slot = loadCacheSlot(TATA_INDEX_POSITION_KEY);
		return (slot == null) ? new ArrayList<Integer>() : slot.toPos();
	}
	public List<Integer> getYingWenIndexPos() {
		Slot slot = loadCacheSlot(YINGWEN_INDEX_POSITION_KEY);
		return (slot == null) ? new ArrayList<Integer>() : slot.toPos();
	}
	
	public List<Integer> getShuangyuIndexPos() {
		Slot slot = loadCacheSlot(SHUANGYU_INDEX_POSITION_KEY);
		return (slot == null) ? new ArrayList<Integer>() : slot.toPos();
	}
	/**
	 * Qualifies the key with product and version code, so a cache from another build matches
	 * nothing. For example, discovery with product X and version code 12 becomes discovery-X-12.
	 */
	private String getRealSlotId(String slotId) {
		return slotId + "-" + UserConfig.product + "-" + UserConfig.verCode;
	}

	/**
	 * Re-reads and parses the preference on every call; there is no in-memory copy. The name match
	 * ignores case.
	 */
	public Slot loadCacheSlot(String slotId){
		List<Slot> slots=loadCacheAdConfigs();
		for(Slot slot:slots){
			String name=slot.getName();
			if(name.equalsIgnoreCase(getRealSlotId(slotId)))
				return slot;
		}
		return null;
	}
	private List<Slot> loadCacheAdConfigs() {
		String json = getPref("tata_ad_configs", ""); 
		// An empty or absent preference yields an empty list, so the lookup returns null and the
		// getters fall back to empty.
		if(TextUtils.isEmpty(json)) return new ArrayList<Slot>();
		
		List data = ETMan.getMananger().getGson().fromJson(json, List.class);
		Map<String, Object> datas = new HashMap<String, Object>();
		// The cache holds a bare JSON array (see saveAdConfigs), but fillMapByReflect takes a map,
		// so the array is wrapped under the key datas.
		datas.put("datas", data);
		
		return ReflectionUtil.fillMapByReflect(Slot.class, datas); 
	}
	/**
	 * Overwrites the whole cached list under the same preference key that loadCacheAdConfigs
	 * reads.
	 */
	public void saveAdConfigs(List<Slot>  las) {
		String data = ETMan.getMananger().getGson().toJson(las);
		savePref("tata_ad_configs", data);
	}

	public void loadAdConfigsFromServer(final HttpModuleHandleListener listener){
		// When offline it returns at once and never calls the listener.
		if(!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) return;
		
		String url="http://server.example/tataeraapi/api.s?h=QuerySlotConfigHandler";
		handle(url, new Object(), listener, new IHttpJsonConvert() {
			public Object convert(String result) {
				List<Slot>  las =new ArrayList<Slot>();
				try {
					Class dataClazz = Slot.class;
					Map temp = ETMan.getMananger().getGson().fromJson(result, HashMap.class);
					
					// The whole response map goes to fillMapByReflect; the cache is overwritten
					// only when a non-null list comes back.
					las = ReflectionUtil.fillMapByReflect(dataClazz, temp);
					if (las != null) saveAdConfigs(las);
				} catch (Exception e) {
				}
				
				return las;
			} 
		});
	}
}
