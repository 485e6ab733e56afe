/*
 * Stores and reads articles as Gson JSON in two tables through the inherited system database
 * context. baike_acticle groups rows by a channel column, and favorite_baike_acticle puts an open
 * id in that column. Each row keeps the article id, update time, title and the full JSON. Readers
 * decode the JSON and set the stored article id back on the object. Lists come newest row first by
 * the table's own id, paged with offset and limit.
 */
package com.tormevex.baike;

import com.tormevex.base.ETMan;
import com.tormevex.ebase.data.BaikeActicle;

import java.util.ArrayList;
import java.util.List;

public class BaikeHSQLDataMan extends DbSupport {


	private static BaikeHSQLDataMan dbDataManager = null;
	private BaikeHSQLDataMan() {
	}
	public static BaikeHSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new BaikeHSQLDataMan();
		}
		return dbDataManager;
	}

	/**
	 * Inserts from last to first, so the first item gets the highest row id and comes first in
	 * listActicle's id-descending order. [A,B,C] is inserted as C,B,A and read back as A,B,C.
	 */
	public void saveActicles(List<BaikeActicle> acticles,String channel){
		if(acticles==null||acticles.size()==0){
			return;
		}
		for( int i = acticles.size() -1 ;i>=0;i--){
			BaikeActicle ba  = acticles.get(i);
			saveActicle(ba, channel);
		}
	}



	/**
	 * Inserts only when no baike_acticle row of any channel has this article id.
	 */
	public void saveUniqueActicle(BaikeActicle acticle,String channel) {
		// This checks the acticleId column.
		if(!isExistActicle(acticle.getId())){
			String insertSQL = "insert into baike_acticle(acticleId,time ,title,content,channel) values(?,?,?,?,?)";
			String[] datas = new String[5];
			String content = ETMan.getMananger().getGson().toJson(acticle);
			datas[0] = String.valueOf(acticle.getId());
			datas[1] = String.valueOf(acticle.getUpdateTime());
			datas[2] = acticle.getTitle();
			datas[3] = content;
			datas[4] = channel;
			getSystemDbContext().executeSQL(insertSQL, datas);
		}

	}

	/**
	 * Inserts without checking, so saving the same article again adds another row.
	 */
	public void saveActicle(BaikeActicle acticle,String channel) {
		String insertSQL = "insert into baike_acticle(acticleId,time ,title,content,channel) values(?,?,?,?,?)";
		String[] datas = new String[5];
		String content = ETMan.getMananger().getGson().toJson(acticle);
		datas[0] = String.valueOf(acticle.getId());
		datas[1] = String.valueOf(acticle.getUpdateTime());
		datas[2] = acticle.getTitle();
		datas[3] = content;
		datas[4] = channel;
		getSystemDbContext().executeSQL(insertSQL, datas);

	}

	/**
	 * from and size form LIMIT offset,count, so from 20 and size 20 reads the channel's rows 21 to
	 * 40. Rows whose JSON throws on parsing are skipped, so a page can hold fewer than size items.
	 */
	public List<BaikeActicle> listActicle(String type,int from, int size){
		List<String[]> datas = getSystemDbContext().queryList("select id,acticleId,content from baike_acticle where channel = ? order by id desc limit "+from+","+size, new String[]{type});
		List<BaikeActicle> acticles = new ArrayList<BaikeActicle>();
		for (String[] data : datas) {
			try{
				acticles.add(getBaikeActicle(data));
			}catch (Exception r){
			}
		}
		return acticles;
	}

	/**
	 * Expects [row id, article id, JSON]; the article id column replaces any id inside the JSON.
	 */
	public BaikeActicle getBaikeActicle(String[] data) {
		String content = data[2];
		BaikeActicle ns = ETMan.getMananger().getGson().fromJson(content, BaikeActicle.class);
		if(ns!=null){
			ns.setId(Long.parseLong(data[1]));
		}
		return ns;
	}

	public boolean isExistActicle(Long id){
		String sql = "select id,time from baike_acticle where acticleId = ?";
		List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{String.valueOf(id)});
		return datas!=null&&datas.size()>0;
	}


	public List<BaikeActicle> listFavoriteActicle(String openId, int from, int size) {
		List<String[]> datas = getSystemDbContext().queryList("select id,acticleId,content from favorite_baike_acticle where channel = ? order by id desc limit "+from+","+size, new String[]{openId});
		List<BaikeActicle> acticles = new ArrayList<BaikeActicle>();
		for (String[] data : datas) {
			try{
				acticles.add(getBaikeActicle(data));
			}catch (Exception r){
			}
		}
		return acticles;
	}


	/**
	 * Returns the newest row for this article id whose JSON parses, or null if none does.
	 */
	public BaikeActicle listBaikeActicle(Long aId) {
		List<String[]> datas = getSystemDbContext().queryList("select id,acticleId,content from  baike_acticle where acticleId = ? order by id desc",new String[]{String.valueOf(aId)});
        for (String[] data : datas) {
            try{
               return getBaikeActicle(data);
            }catch (Exception r){
            }
        }
        return null;
	}


	/**
	 * The duplicate check matches the article id across every open id.
	 */
	public void saveFavoriteActicle(BaikeActicle acticle, String openId) {
		if (!isExistFavoriteActicle(acticle.getId())) {
			String insertSQL = "insert into favorite_baike_acticle(acticleId,time ,title,content,channel) values(?,?,?,?,?)";
			String[] datas = new String[5];
			String content = ETMan.getMananger().getGson().toJson(acticle);
			datas[0] = String.valueOf(acticle.getId());
			datas[1] = String.valueOf(acticle.getUpdateTime());
			datas[2] = acticle.getTitle();
			datas[3] = content;
			datas[4] = openId;
			getSystemDbContext().executeSQL(insertSQL, datas);
		}
	}

	/**
	 * Returns the row count, or 0 when no row comes back or the value is not a number.
	 */
	public int listFavorBaikeSize(){
		List<String[]> datas = getSystemDbContext().queryList("select count(*) from favorite_baike_acticle ", new String[]{});
		int r = 0;
		if(datas!=null&&datas.size()>0){
			try{
				r = Integer.parseInt(datas.get(0)[0]);
			}catch (NumberFormatException t){

			}
		}
		return r;
	}


	/**
	 * Returns false whether or not a row was deleted.
	 */
	public boolean deleteFavoriteActicle(Long acticleId) {
		String sql = "delete from favorite_baike_acticle where acticleId = ?";
		getSystemDbContext().executeSQL(sql, new String[]{String.valueOf(acticleId)});
		return false;
	}

	public boolean isExistFavoriteActicle(Long acticleId){
		String sql = "select id,time from favorite_baike_acticle where acticleId = ?";
		List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{String.valueOf(acticleId)});
		return datas!=null&&datas.size()>0;
	}
	
	
}
