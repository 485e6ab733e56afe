/*
 * Keeps a browsing history of content items in the history_tata_acticle table of the app's
 * wordbook.db. Source objects are wrapped into TataActicle, serialized to JSON with Gson and
 * inserted on a background thread. Reads parse the JSON back and take createTime from the row's
 * time column. Each row's uuId is "<id>#<type>", used both to skip repeat saves and for lookups in
 * listTataActicles. The shared instance checks or creates the table when first requested, and the
 * data methods synchronize on it.
 */
package com.tormevex.ebase.history;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.data.TataActicle;

import java.util.ArrayList;
import java.util.List;

public class TTSQLDataMan extends DbSupport {
	private static TTSQLDataMan dbDataManager;

	private TTSQLDataMan() {
	}

	/**
	 * Lazily creates the shared instance and runs checkTTSQL once, so the table exists before
	 * other methods use it.
	 */
	public static TTSQLDataMan getDbDataManager() {
		if (dbDataManager == null) {
			dbDataManager = new TTSQLDataMan();
			dbDataManager.checkTTSQL();
		}
		return dbDataManager;
	}

	/**
	 * Probes the table with a one-row query, and any exception is taken to mean the table is
	 * missing, so it is created. id is an integer primary key, so SQLite assigns it on insert and
	 * it grows with insert order.
	 */
	public void checkTTSQL() {
		try {
			getSystemDbContext().queryList(
					"select id from history_tata_acticle limit 1");
		} catch (Exception e) {
			String wordbook_SQL = "create table history_tata_acticle(id integer,uuId varchar(50),time bigint(20),content text, primary key(id));";
			getSystemDbContext().execSQL(wordbook_SQL);
		}
	}

	public void saveSync(final ReadActicle la) {
		TataActicle ta = new TataActicle();
		ta.setTitle(la.getTitle());
		ta.setId(la.getId());
		ta.setImgUrl(la.getImgUrl());
		ta.setTarget(la);
		ta.setType(TataActicle.TYPE_READ);
		saveSync(ta);
	}

	public void saveSync(final BaikeActicle la) {
		TataActicle ta = new TataActicle();
		ta.setTitle(la.getTitle());
		ta.setId(la.getId());
		ta.setImgUrl(la.getImgUrl());
		ta.setTarget(la);
		ta.setSubtitle("百科");
		ta.setType(TataActicle.TYPE_BAIKE);
		saveSync(ta);
	}

	public void saveSync(final ListenActicle la) {
		saveSync(la.toTataActicle());
	}

	public void saveSync(final Radio la) {
		TataActicle ta = new TataActicle();
		ta.setTitle(la.getName());
		ta.setId(la.getId());
		ta.setImgUrl(la.getImgUrl());
		ta.setTarget(la);
		ta.setSubtitle(la.getRemark());
		ta.setType(TataActicle.TYPE_RADIO);
		saveSync(ta);
	}

	/**
	 * Returns at once while save runs later on a ThreadHelper background thread, so the row may
	 * not be visible to an immediate read.
	 */
	public void saveSync(final TataActicle tataActicle) {
		ThreadHelper.run(new ThreadHelper.BackThreadListener() {

			@Override
			public void background() {
				save(tataActicle);
			}

		});
	}

	/**
	 * 根据uuId集合，查询对应的历史记录
	 * 
	 * @param ids
	 *            记录uuId集合
	 * @return 对应的历史记录
	 */
	public synchronized List<TataActicle> listTataActicles(List<String> ids) {
		List<TataActicle> words = null;
		// An empty list yields an empty result without querying; ids must not be null.
		if (ids.size() >= 1) {
			// uuId 作为参数绑定，不直接拼接进 SQL
			String[] args = new String[ids.size()];
			args[0] = String.valueOf(ids.get(0));
			// Builds one placeholder per id, e.g. three ids give "?,?,?", with args in the same
			// order.
			StringBuilder sb = new StringBuilder("?");
			for (int i = 1; i < ids.size(); i++) {
				sb.append(",?");
				args[i] = String.valueOf(ids.get(i));
			}
			List<String[]> datas = getSystemDbContext()
					.queryList(
							"select id,time,uuId,content  from history_tata_acticle where  uuId in ("
									+ sb + ")", args);
			words = new ArrayList<TataActicle>();
			for (String[] data : datas) {
				// Rows whose content fails to parse are dropped rather than failing the whole
				// call.
				try {
					words.add(getTataActicle(data));
				} catch (Exception e) {

				}
			}
		} else {
			words = new ArrayList<TataActicle>();
		}
		return words;
	}

	public synchronized void save(TataActicle tataActicle) {
		// Only the newest row is compared, ignoring case, so saving A, B, A stores three rows
		// while A, A stores one.
		TataActicle ta = getLastTataActicle();
		// 如果最后保存的和现在要保存的一样，则不进行保存
		if (ta != null) {
			String id = ta.getId() + "#" + ta.getType();
			String taId = tataActicle.getId() + "#" + (tataActicle.getType());
			if (id.equalsIgnoreCase(taId)) {
				return;
			}
		}
		String insertSQL = "insert into history_tata_acticle(uuId,time ,content) values(?,?,?)";

		String content = ETMan.getMananger().getGson().toJson(tataActicle);
		// Columns are the uuId key, the current time in milliseconds and the JSON body;
		// getTataActicle later reads the time back as createTime.
		String[] datas = new String[] {
				tataActicle.getId() + "#" + tataActicle.getType(),
				String.valueOf(System.currentTimeMillis()), content };
		getSystemDbContext().executeSQL(insertSQL, datas);
	}

	/**
	 * Newest first by id; from is the row offset and size the row count, as in LIMIT from,size.
	 */
	public synchronized List<TataActicle> listHistory(int from, int size) {
		List<String[]> datas = getSystemDbContext()
				.queryList(
						"select id,time,uuId,content  from history_tata_acticle order by id desc limit "
								+ from + "," + size);
		List<TataActicle> words = new ArrayList<TataActicle>();
		for (String[] data : datas) {
			try {
				words.add(getTataActicle(data));
			} catch (Exception e) {

			}
		}
		return words;
	}

	public synchronized List<TataActicle> listTataActicleByDay(int from,
			int size) {
		List<String[]> datas = getSystemDbContext()
				.queryList(
						"select id,time,uuId,content  from history_tata_acticle order by id desc limit "
								+ from + "," + size);
		List<TataActicle> words = new ArrayList<TataActicle>();

		String lastDay = "";

		// Rows come newest first, so a header item with id -2 and the date as title goes before
		// each run of same-day rows. For example, dates D1, D1, D2 give header D1, row, row,
		// header D2, row. lastDay starts empty, so each page begins with a header.
		for (String[] data : datas) {
			try {
				TataActicle wordBook = getTataActicle(data);
				String day = TimeUtil.getDate(wordBook.getCreateTime());
				if (!lastDay.equalsIgnoreCase(day)) {
					TataActicle wb = new TataActicle();
					wb.setTitle(day);
					wb.setId(-2);
					lastDay = day;
					words.add(wb);
				}
				words.add(wordBook);
			} catch (Exception e) {

			}
		}
		return words;
	}

	public synchronized TataActicle getTataActicle(String[] data) {
		// data follows the select order id,time,uuId,content, so index 3 is the JSON and index 1
		// the time. An unparsable time leaves createTime as stored in the JSON.
		String content = data[3];
		TataActicle ns = ETMan.getMananger().getGson()
				.fromJson(content, TataActicle.class);

		try {
			long time = Long.parseLong(data[1]);
			ns.setCreateTime(time);
		} catch (NumberFormatException e) {

		}
		return ns;
	}

	public synchronized TataActicle getLastTataActicle() {
		// Returns the newest row, or null when the table is empty.
		List<TataActicle> tas = listHistory(0, 1);
		return tas.size() > 0 ? tas.get(0) : null;
	}

	public synchronized void deleteHistoryAll() {
		String deleteSQL = "delete from history_tata_acticle";
		getSystemDbContext().executeSQL(deleteSQL);
	}

	public synchronized void deleteHistoryByTime(String time) {
		// time must be the exact millisecond string that save stored.
		String deleteSQL = "delete from history_tata_acticle where time = ?";
		getSystemDbContext().executeSQL(deleteSQL, new String[] { time });
	}


}
