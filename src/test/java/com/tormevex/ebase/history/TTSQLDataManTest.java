/*
 * Round-trips reading history through TTSQLDataMan's database: TataActicle records are saved,
 * listed, looked up by key and then all deleted.
 */
package com.tormevex.ebase.history;

import static org.junit.Assert.assertEquals;

import com.tormevex.ebase.data.TataActicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTSQLDataManTest {

    private static TataActicle acticle(long id, String type, String title) {
        TataActicle ta = new TataActicle();
        ta.setId(id);
        ta.setType(type);
        ta.setTitle(title);
        return ta;
    }

    @Test
    public void historyIsWrittenAndReadBack() {
        TTSQLDataMan db = TTSQLDataMan.getDbDataManager();
        db.save(acticle(7, TataActicle.TYPE_READ, "A day in London"));
        // Saving the same id and type twice keeps one entry, so three saves give two history rows.
        db.save(acticle(7, TataActicle.TYPE_READ, "A day in London"));
        db.save(acticle(9, TataActicle.TYPE_LISTEN, "Morning news"));

        List<TataActicle> history = db.listHistory(0, 10);
        assertEquals(2, history.size());
        // The lookup key joins the id and the type text with #.
        List<TataActicle> byId = db.listTataActicles(Arrays.asList("9#listen"));
        assertEquals("Morning news", byId.get(0).getTitle());

        db.deleteHistoryAll();
        assertEquals(0, db.listHistory(0, 10).size());
    }
}
