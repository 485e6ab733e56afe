/*
 * Stores FollowRead items in the follow_read table through DbSupport's system database context,
 * using one lazily created shared instance. Each row keeps the whole item as JSON in the content
 * column, its text in title, plus time, digest and openId. Digest is the key for duplicate checks
 * and deletion.
 */
package com.tormevex.readfollow;

import com.tormevex.base.ETMan;

import java.util.ArrayList;
import java.util.List;

public class FollowReadHSQLDataMan extends DbSupport {

	private static FollowReadHSQLDataMan dbDataManager;

	private FollowReadHSQLDataMan() {
	}

	public static FollowReadHSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new FollowReadHSQLDataMan();
		}
		return dbDataManager;
	}

	public void saveActicles(List<FollowRead> acticles, String openId) {
		if (acticles == null || acticles.size() == 0) {
			return;
		}
		// Items are saved from last to first, so the list's first item is inserted last; items
		// whose digest is already stored are skipped.
		for (int i = acticles.size() - 1; i >= 0; i--) {
			FollowRead ba = acticles.get(i);
			saveFollowRead(ba, ba.getDigest(), openId);
		}
	}

	/**
	 * Expects [id, json] from the query below; the row id replaces any id held in the JSON.
	 */
	public FollowRead getFollowRead(String[] data) {
		String content = data[1];
		FollowRead ns = ETMan.getMananger().getGson().fromJson(content, FollowRead.class);
		if (ns != null)
			ns.setId(Long.parseLong(data[0]));
		return ns;
	}

	public List<FollowRead> listFollowReads(String openId, int from, int size) {
		List<String[]> datas = getSystemDbContext().queryList(
				"select id,content,digest from follow_read where openId =? order by id desc limit " + from + "," + size,
				new String[] { openId });
		List<FollowRead> acticles = new ArrayList<FollowRead>();
		// Rows whose JSON or id fails to parse are skipped, and the rest of the page is still
		// returned.
		for (String[] data : datas) {
			try {
				acticles.add(getFollowRead(data));
			} catch (Exception e) {

			}
		}
		return acticles;
	}

	public void saveFollowRead(FollowRead acticle, String digest, String openId) {
		// The check is by digest across all openIds, so the same content is stored only once.
		if (!isExistFollow(digest)) {
			String insertSQL = "insert into follow_read(time ,title,content,digest,openId ) values(?,?,?,?,?)";
			String[] datas = new String[5];
			String content = ETMan.getMananger().getGson().toJson(acticle);
			datas[0] = String.valueOf(acticle.getUpdateTime());
			datas[1] = String.valueOf(acticle.getContent());
			datas[2] = content;
			datas[3] = digest;
			datas[4] = openId;
			getSystemDbContext().executeSQL(insertSQL, datas);
		}
	}

	/**
	 * Counts every row regardless of openId; returns 0 if the result is missing or cannot be
	 * parsed.
	 */
	public int listFollowRead() {
		List<String[]> datas = getSystemDbContext().queryList("select count(*) from follow_read ",
				new String[] {});
		int r = 0;
		if (datas != null && datas.size() > 0) {
			try {
				r = Integer.parseInt(datas.get(0)[0]);
			} catch (NumberFormatException e) {
			}
		}
		return r;
	}

	public boolean deleteFollowRead(String digest) {
		String sql = "delete from follow_read where digest = ?";
		getSystemDbContext().executeSQL(sql, new String[] { String.valueOf(digest) });
		return false;
	}

	public boolean isExistFollow(String digest) {
		String sql = "select title,time from follow_read where digest = ?";
		List<String[]> datas = getSystemDbContext().queryList(sql, new String[] { String.valueOf(digest) });
		return datas != null && datas.size() > 0;
	}
}
