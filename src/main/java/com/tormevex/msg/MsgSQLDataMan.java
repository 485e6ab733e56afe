/*
 * Local storage for messages in the table msg, reached through DbSupport's getSystemDbContext.
 * Creating the singleton first makes sure the table exists. Each message is stored as Gson JSON in
 * content, beside time, status, type and openId columns. The time column (the update time) is the
 * key for duplicate checks, deletion and read marking. Saving and listing are limited to the
 * current user's openId; with no user or an empty openId, saving does nothing and listing returns
 * an empty list. Status 0 counts as unread and setMsgReaded writes 1.
 */
package com.tormevex.msg;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETMan;
import com.tormevex.ebase.history.DbSupport;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.ArrayList;
import java.util.List;

public class MsgSQLDataMan extends DbSupport {

    private static MsgSQLDataMan dbDataManager;

    private MsgSQLDataMan() {
    }

    /**
     * The first call builds the instance and checks the table. Later calls return the same
     * instance.
     */
    public static MsgSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new MsgSQLDataMan();
            dbDataManager.checkMsgs();
        }
        return dbDataManager;
    }

    public void checkMsgs() {
        // A failing probe query means the table does not exist yet
        try {
            getSystemDbContext().queryList("select * from msg limit 1", new String[0]);
        } catch (Exception e) {
            // A column declared integer primary key aliases SQLite's rowid, so inserts may omit id
            // and get increasing values. That is why listing orders by id to put the newest first.
            String sql = "create table msg(id integer,type int,content text, time bigint,status int,openId varchar(100),primary key(id));";
            getSystemDbContext().execSQL(sql);
        }
    }

    public boolean isExistMsg(Msg msg) {
        // The match is on time alone, across all users.
        String sql = "select id,time from msg where time = ?";
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{"" + msg.getUpdateTime()});
        return datas != null && datas.size() > 0;
    }

    public boolean saveMsg(Msg msg) {
        boolean saved = false;
        User user = UserDataMan.getUserDataMan().getUser();
        // A message is inserted only when a user with an openId is present and no row has the same
        // time. Otherwise the method returns false.
        if (user != null && !TextUtils.isEmpty(user.getOpenId()) && !isExistMsg(msg)) {
            String insertSQL = "insert into msg(time,status ,content,type,openId) values(?,?,?,?,?)";
            // The whole Msg is stored as JSON. Only status and time are read back from their own
            // columns elsewhere.
            String newsJson = ETMan.getMananger().getGson().toJson(msg);
            getSystemDbContext().executeSQL(insertSQL, new String[]{String.valueOf(msg.getUpdateTime()), String.valueOf(msg.getStatus()), newsJson, String.valueOf(msg.getType()), String.valueOf(user.getOpenId())});
            saved = true;
        }
        return saved;
    }

    public List<Msg> listMsg(int from, int size) {
        List<Msg> msgs = new ArrayList<Msg>();
        User user = UserDataMan.getUserDataMan().getUser();
        if (user != null && !TextUtils.isEmpty(user.getOpenId())) {
            // SQLite's "limit offset,count" form: (0, 400) returns the first 400 rows of this
            // user.
            List<String[]> datas = getSystemDbContext().queryList("select id,content ,status from msg where openId = ? order by id desc limit " + from + "," + size, new String[]{user.getOpenId()});
            for (String[] data : datas) {
                try {
                    // A row that fails to parse is logged and skipped, so one bad row does not
                    // stop the list.
                    msgs.add(getMsg(data));
                } catch (Exception e) {
                    Log.w("msg-sql", e);
                }
            }
        }
        return msgs;
    }

    /**
     * Indexes follow listMsg's column order: data[1] is content and data[2] is status.
     */
    public Msg getMsg(String[] data) {
        String content = data[1];

        Msg ns = ETMan.getMananger().getGson().fromJson(content, Msg.class);
        if (ns != null) {
            try {
                // The status column overrides the status stored in the JSON, because read marking
                // updates only the column. If parsing fails, the JSON status is kept.
                int read = Integer.parseInt(data[2]);
                ns.setStatus(read);
            } catch (NumberFormatException e) {
            }
        }


        return ns;
    }

    public void deleteMsg(Long id) {
        String deleteSQL = "delete from msg  where id = ?";
        getSystemDbContext().executeSQL(deleteSQL, new String[]{String.valueOf(id)});
    }

    public void deleteMsgByUpdateTime(Long time) {
        String deleteSQL = "delete from msg  where time = ?";
        getSystemDbContext().executeSQL(deleteSQL, new String[]{String.valueOf(time)});
    }

    public int getUnReadedMsgNum(String openId) {
        int count = 0;
        // Counts rows of the given openId with status 0, i.e. never marked read.
        String deleteSQL = "select id,status from msg where openId = ? and status = 0";
        List<String[]> results = getSystemDbContext().queryList(deleteSQL, new String[]{openId});
        if (results != null) {
            try {
                count = results.size();
            } catch (Exception e) {
            }
        }
        return count;
    }

    public void setMsgReadedByTime(Long time) {
        // Every row sharing this time is marked read.
        String sql = "update msg set status = 1  where time = ?";
        getSystemDbContext().executeSQL(sql, new String[]{String.valueOf(time)});
    }

    public void setMsgReaded(Long id) {
        String sql = "update msg set status = 1  where id = ?";
        getSystemDbContext().executeSQL(sql, new String[]{String.valueOf(id)});
    }


}
