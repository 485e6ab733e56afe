/*
 * Stores the user's saved words in a "wordbook" table through the database context inherited from
 * DbSupport, with one row per lowercased word holding its save time and the whole WordBook as
 * JSON. The first call to getDbDataManager creates the shared instance and makes sure the table
 * exists before any other method runs. Saving checks for an existing row first, so each word is
 * stored once. Listing reads pages in descending id order and rebuilds each WordBook from its
 * JSON, then overwrites its time with the stored column.
 */
package com.tormevex.rwordbook;

import com.tormevex.base.ETMan;
import com.tormevex.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class WordBookSQLDataMan extends DbSupport {

    /**
     * Shared instance, created lazily by getDbDataManager.
     */
    private static WordBookSQLDataMan dbDataManager = null;

    private WordBookSQLDataMan() {
    }

    public static WordBookSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new WordBookSQLDataMan();
            dbDataManager.checkWordBook();
        }
        return dbDataManager;
    }

    public void checkWordBook() {
        // Any exception from the probe query is taken to mean the table is missing, and the table
        // is then created; when the query succeeds nothing changes.
        try {
            getSystemDbContext().queryList("select id from wordbook limit 1", new String[0]);
        } catch (Exception e) {
            String wordbook_SQL = "create table wordbook(id integer,word varchar(200),time bigint(20),content text, primary key(id));";
            getSystemDbContext().execSQL(wordbook_SQL);
        }
    }

    public void saveWordbook(WordBook word) {
        // Lowercases the caller's object in place, so the stored JSON, the word column and later
        // lookups all use the same case.
        word.setWord(word.getWord().toLowerCase());
        boolean existWordBook = isExistWordBook(word.getWord());
        if (!existWordBook) {
            WordBookDataMan.getWordBookDataMan().transferWords();
            // The id column is left out of the insert so the database supplies it; the list
            // queries order by that id.
            String insertSQL = "insert into wordbook(word,time ,content) values(?,?,?)";
            String content = ETMan.getMananger().getGson().toJson(word);
            String[] datas = new String[]{word.getWord(), String.valueOf(System.currentTimeMillis()), content};
            getSystemDbContext().executeSQL(insertSQL, datas);
        }
    }

    public List<WordBook> listWord(int from, int size) {
        // LIMIT takes offset then count: from=20, size=10 returns the 21st to 30th rows counting
        // down from the highest id. Rows whose JSON fails to parse are dropped, so a page can come
        // back shorter than size.
        List<String[]> datas = getSystemDbContext().queryList("select id,time,word,content from wordbook order by id desc limit " + from + "," + size, new String[0]);
        List<WordBook> words = new ArrayList<>();
        for (String[] data : datas) {
            try {
                words.add(getWordBook(data));
            } catch (Exception e) {

            }
        }
        return words;
    }

    public List<WordBook> listWordByDay(int from, int size) {
        List<String[]> datas = getSystemDbContext().queryList("select id,time,word,content from wordbook order by id desc limit " + from + "," + size, new String[0]);
        List<WordBook> words = new ArrayList<>();
        String lastDay = "";
        for (String[] data : datas) {

            try {
                WordBook wordBook = getWordBook(data);

                String day = TimeUtil.getDate(wordBook.getTime());
                // A special entry holding the date text as its word is inserted before the first
                // word of each new day. lastDay starts empty on every call, so the first word read
                // in each call gets a header unless its date text is empty.
                if (!lastDay.equalsIgnoreCase(day)) {
                    WordBook wb = new WordBook();
                    wb.setWord(day);
                    wb.setSpecial(true);
                    lastDay = day;
                    words.add(wb);
                }
                words.add(wordBook);
            } catch (Exception e) {

            }
        }
        return words;
    }

    /**
     * Expects columns in the order id, time, word, content, as the list queries select them; a
     * non-numeric time keeps whatever time the JSON carried.
     */
    public WordBook getWordBook(String[] data) {
        String content = data[3];
        WordBook wordBook = ETMan.getMananger().getGson().fromJson(content, WordBook.class);
        try {
            long time = Long.parseLong(data[1]);
            wordBook.setTime(time);
        } catch (NumberFormatException e) {

        }
        return wordBook;
    }

    public boolean isExistWordBook(String word) {
        word = word.toLowerCase();
        String sql = "select id,content from wordbook where word = ?";
        List<String[]> datas = getSystemDbContext().queryList(sql,
                new String[]{word});
        return datas != null && datas.size() > 0;
    }

    public void deleteWordBook(String word) {
        word = word.toLowerCase();
        String deleteSQL = "delete from wordbook  where word = ?";
        getSystemDbContext().executeSQL(deleteSQL, new String[]{word});
    }

    /**
     * Returns 0 when the count query yields no rows or a value that is not a number.
     */
    public int listWordSize() {
        List<String[]> datas = getSystemDbContext().queryList(
                "select count(*) from wordbook ", new String[0]);
        int r = 0;
        if (datas != null && datas.size() > 0) {
            try {
                r = Integer.parseInt(datas.get(0)[0]);
            } catch (NumberFormatException e) {

            }
        }
        return r;
    }

}
