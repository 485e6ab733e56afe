/*
 * Stores QuanziMsg objects in the quanzi_msg table as Gson JSON, next to a few copied fields and a
 * channel string, and rebuilds them by parsing that JSON. A single lazily created instance is
 * shared, and its read and write methods are synchronized on it. Listing returns rows of one
 * channel, newest id first.
 */
package com.tormevex.quanzi;

import com.tormevex.base.ETMan;

import java.util.ArrayList;
import java.util.List;

public class QuanziHSQLDataMan extends DbSupport {

    private static QuanziHSQLDataMan dbDataManager;

    private QuanziHSQLDataMan() {
    }

    public static QuanziHSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new QuanziHSQLDataMan();
        }
        return dbDataManager;
    }

    public synchronized void saveActicles(List<QuanziMsg> acticles, String channel) {
        if (acticles == null || acticles.size() == 0) {
            return;
        }
        // The list is inserted from its last element to its first, so the first message is
        // inserted last; if ids grow with each insert, listQuanziMsg returns it first.
        for (int i = acticles.size() - 1; i >= 0; i--) {
            QuanziMsg acticle = acticles.get(i);
            saveQuanziMsg(acticle, channel);
        }
    }

    public synchronized void saveUniqueQuanziMsg(QuanziMsg acticle, String channel) {

        // Checks by the message id stored in the saved JSON content, since the insert does not
        // write the id column.
        if (!isExistQuanziMsg(acticle.getId())) {
            String insertSQL = "insert into quanzi_msg(targetId,fromId ,type,updateTime,title,content,channel) values(?,?,?,?,?,?,?)";
            String content = ETMan.getMananger().getGson().toJson(acticle);

            getSystemDbContext().executeSQL(insertSQL, new String[]{
                    acticle.getTargetId(), acticle.getFromId(), acticle.getType(), "" + acticle.getUpdateTime(), acticle.getTitle(), content, channel});
        }
    }

    private boolean isExistQuanziMsg(Long msgId) {
        if (msgId == null) {
            return false;
        }
        // LIKE on the JSON is only a coarse filter: id 12 also matches content that holds 123.
        // Each hit is therefore parsed and its id compared exactly, and rows that fail to parse
        // are skipped.
        String sql = "select id,content from quanzi_msg where content like ?";
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{"%" + msgId + "%"});
        if (datas == null) {
            return false;
        }
        for (String[] data : datas) {
            try {
                if (msgId.equals(getQuanziMsg(data).getId())) {
                    return true;
                }
            } catch (Exception ex) {

            }
        }
        return false;
    }

    public synchronized void saveQuanziMsg(QuanziMsg acticle, String channel) {
        String insertSQL = "insert into quanzi_msg(targetId,fromId ,type,updateTime,title,content,channel) values(?,?,?,?,?,?,?)";
        String content = ETMan.getMananger().getGson().toJson(acticle);

        getSystemDbContext().executeSQL(insertSQL, new String[]{
                acticle.getTargetId(), acticle.getFromId(), acticle.getType(), "" + acticle.getUpdateTime(), acticle.getTitle(), content, channel});
    }

    public synchronized List<QuanziMsg> listQuanziMsg(String type, int state, int size) {
        // state is the row offset and size the row count, so state 20 and size 10 return the 21st
        // to 30th newest rows of the channel. Unparseable rows are dropped, so fewer than size may
        // come back.
        String sql = "select id,content from quanzi_msg where channel = ? order by id desc limit " + state + "," + size;

        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{type});
        List<QuanziMsg> acticles = new ArrayList<>();

        for (String[] data : datas) {
            try {
                acticles.add(getQuanziMsg(data));
            } catch (Exception ex) {

            }

        }
        return acticles;

    }

    /**
     * Column 0 (id) is ignored. The message is rebuilt only from the JSON in column 1, so each row
     * needs at least two columns.
     */
    public QuanziMsg getQuanziMsg(String[] data) {
        String content = data[1];
        QuanziMsg quanziMsg = ETMan.getMananger().getGson().fromJson(content, QuanziMsg.class);
        return quanziMsg;
    }

    public synchronized boolean isExistActicle(Long id) {
        String sql = "select id,time from quanzi_msg where id = ?";

        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{String.valueOf(id)});
        if (datas != null && datas.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first row whose JSON parses, or null when no row does.
     */
    public synchronized QuanziMsg listQuanziMsg(Long aId) {
        String sql = "select id,content from  quanzi_msg where id = ? order by id desc";

        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{String.valueOf(aId)});
        for (String[] data : datas) {
            try {
                return getQuanziMsg(data);
            } catch (Exception ex) {

            }
        }
        return null;

    }

}
