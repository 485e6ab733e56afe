/*
 * Exercises the word lookup popup and the translate screen under Robolectric, with the StubServer
 * started once for the class and its stores used to check what was saved. Each test begins with an
 * empty local translate history, no saved "climate" word and 500 ms media, and ends by closing
 * every screen Screens opened. lookup() shows the popup for a word in LINE. The helpers
 * translate(), send(), history() and longPress() drive the translate screen and read its list back
 * as one "|"-joined string, so history checks compare whole conversations in order.
 */
package com.tormevex.rtranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;
import static testsupport.Screens.next;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.texts;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.publish.view.PublishAudioRecorder;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import server.Data;
import server.StubServer;
import testsupport.Screens;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    /**
     * Every lookup uses this sentence, and the line-lookup check expects it as the second-to-last
     * history row.
     */
    private static final String LINE = "We must adapt to the new climate.";
    /**
     * A per-test instance; screens it creates through host() and start() are the ones close()
     * ends.
     */
    private final Screens screens = new Screens();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void emptyHistory() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Clearing both the history and the saved word means no test sees rows or a favourite left
        // by another, whatever order the tests run in.
        TranslateDataMan.getDataMan().deleteAllTranslate();
        WordBookSQLDataMan.getDbDataManager().deleteWordBook("climate");
    }

    @After
    public void close() {
        screens.closeAll();
    }

    // --- helpers -------------------------------------------------------------------------------

    /** The lookup popup for word in sentence, shown as the readers show it. */
    private View lookup(String word) {
        WordQuery wq = new WordQuery();
        wq.setWord(word);
        wq.setSentence(LINE);
        Activity host = screens.host();
        // showShare attaches the popup to the host's decor view, so Robolectric reports it as the
        // application's latest popup window.
        new WordLookupDialog(host, wq).showShare(host.getWindow().getDecorView(), 0, 0, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Settling runs pending work so the lookup's results are already in the popup before any
        // field is read.
        Screens.settle();
        return popup;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private TranslateActivity translate(Intent intent) {
        return screens.start(TranslateActivity.class, intent);
    }

    /** Types text in the box, presses 发表 and waits for a new row or a toast. */
    private static void send(TranslateActivity screen, String text) {
        ListView list = screen.findViewById(R.id.commentList);
        // The row count taken before sending, together with the cleared toast record, gives the
        // wait two ways to end: a new row for a translation, or any toast for a refusal.
        int rows = list.getAdapter().getCount();
        ShadowToast.reset();
        ((TextView) screen.findViewById(com.tormevex.publish.R.id.tv_comment_fake)).setText(text);
        screen.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        Wait.until(() -> list.getAdapter().getCount() > rows || ShadowToast.getLatestToast() != null);
    }

    private static String history(TranslateActivity screen) {
        Screens.layout(screen);
        // Every "刚刚" time label is removed along with the separator after it, so "刚刚|hello|..."
        // becomes "hello|..." and the result does not depend on when rows were added.
        return String.join("|", texts(screen.findViewById(R.id.commentList))).replace("刚刚|", "");
    }

    private static void longPress(ListView list, String text, String item) {
        // Laying out first gives the list real row views for find() to search.
        Screens.layout(list.getRootView());
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        // The found text view is climbed to the list's direct child, because the long-click
        // listener needs the row and its position; the menu item is then clicked by its text in
        // the latest dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
    }

    // --- tests ---------------------------------------------------------------------------------

    @Test
    public void aTappedWordIsLookedUpSavedOpenedAndItsSentenceTranslated() {
        // A word of the offline dictionary shows at once, from it.
        View hello = lookup("hello");
        assertEquals("美/həˈloʊ/", text(hello, R.id.wordSpell));
        assertEquals("int. 你好；喂;\n", text(hello, R.id.wordMeans));

        // Others come from the online dictionary.
        View popup = lookup("climate");
        assertEquals("climate", text(popup, R.id.word));
        assertEquals("英[ˈklaɪmət]", text(popup, R.id.wordSpell));
        assertEquals("n. 气候；风气;\n", text(popup, R.id.wordMeans));
        // waitLabel being GONE shows that the online answer has been applied to the popup.
        assertEquals(View.GONE, popup.findViewById(R.id.waitLabel).getVisibility());

        popup.findViewById(R.id.favorWordBtn).performClick();
        // Favouriting saves the word to the local word book, which emptyHistory clears again for
        // the next test.
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("climate"));
        popup.findViewById(R.id.readBtn).performClick();
        assertEquals("正在发音", ShadowToast.getTextOfLatestToast());

        Activity host = (Activity) popup.getContext();
        popup.findViewById(R.id.moreBtn).performClick();
        Screens.settle();
        // moreBtn starts WordBookDetailActivity, with the looked-up WordBook, meaning included, in
        // the "wordBook" extra.
        Intent detail = next(host);
        assertEquals(WordBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        WordBook wb = (WordBook) detail.getSerializableExtra("wordBook");
        assertEquals("climate", wb.getWord());
        assertEquals("n. 气候；风气;\n", wb.getMeans());

        popup.findViewById(R.id.lineLookupBtn).performClick();
        // Line lookup starts TranslateActivity for the whole sentence, and its translation is
        // appended as the last row; the assert shows the full history if it fails.
        TranslateActivity screen = translate(next(host));
        assertTrue(history(screen), history(screen).endsWith(LINE + "|我们必须适应新的气候。"));
    }

    @Test
    public void aWordNoDictionaryHasShowsNone() {
        View popup = lookup("zzyzx");
        assertEquals("zzyzx", text(popup, R.id.word));
        assertEquals("暂无", text(popup, R.id.wordMeans));
        // A word neither dictionary knows keeps its text, shows the placeholder meaning and hides
        // the spelling row.
        assertEquals(View.GONE, popup.findViewById(R.id.wordSpell).getVisibility());
    }

    @Test
    public void typedSentencesAreTranslatedKeptCopiedDeletedAndCleared() {
        Activity host = screens.host();
        TranslateForwardHelper.toTranslateActivity(host);
        TranslateActivity screen = translate(next(host));
        // The first use shows a sample.
        assertEquals("hello|int. 你好；喂;\n", history(screen));

        // A Chinese sentence is translated into English and an English one into Chinese, and each
        // question and its answer add two rows after the sample.
        send(screen, "今天天气很好。");
        send(screen, "I love my family");
        assertEquals("hello|int. 你好；喂;\n|今天天气很好。|The weather is nice today.|I love my family|I 爱我的家庭", history(screen));
        // The input box is cleared after every successful send.
        assertEquals("", ((TextView) screen.findViewById(com.tormevex.publish.R.id.tv_comment_fake)).getText().toString());
        // Advancing the main looper lets delayed saving run; the store is iterated through a copy
        // each pass so it is not read while the server may be adding to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Wait.until(() -> {
            for (Map<String, Object> rec : new ArrayList<>(Data.store("translates"))) {
                if ("I love my family".equals(rec.get("content")) && "I 爱我的家庭".equals(rec.get("result"))) return true;
            }
            return false;
        });

        ListView list = screen.findViewById(R.id.commentList);
        // One menu item copies only the answer, and the other copies question and answer joined by
        // a newline.
        longPress(list, "今天天气很好。", "复制翻译结果");
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("The weather is nice today.", clipboard.getText().toString());
        longPress(list, "I love my family", "复制所有");
        assertEquals("I love my family\nI 爱我的家庭", clipboard.getText().toString());

        longPress(list, "今天天气很好。", "删除");
        // Deleting removes both rows of that exchange and leaves the others in order.
        assertEquals("hello|int. 你好；喂;\n|I love my family|I 爱我的家庭", history(screen));

        // A single English word opens its details.
        tapRow(list, "hello");
        Screens.settle();
        assertEquals("hello", ((WordBook) next(screen).getSerializableExtra("wordBook")).getWord());

        // After confirmation, deletetranslate empties both the screen and TranslateDataMan's
        // records.
        screen.findViewById(R.id.deletetranslate).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("", history(screen));
        assertTrue(TranslateDataMan.getDataMan().listTranslate().isEmpty());
    }

    @Test
    public void anEmptyOrUnrecognisedOrUnknownSentenceIsNotTranslated() {
        Activity host = screens.host();
        TranslateForwardHelper.toTranslateActivity(host);
        TranslateActivity screen = translate(next(host));
        String before = history(screen);

        send(screen, "");
        // An empty box with no recording is refused before any request.
        assertEquals("你暂未输入任何文字或语音", ShadowToast.getTextOfLatestToast());

        // Spoken: the recording is kept, but the speech service here recognises nothing in it.
        screen.findViewById(com.tormevex.publish.R.id.im_record_voice).performClick();
        PublishAudioRecorder recorder = screen.findViewById(com.tormevex.publish.R.id.lv_record);
        View hold = recorder.findViewById(com.tormevex.publish.R.id.im_record);
        long t = SystemClock.uptimeMillis();
        // A touch down, then a wait until at least 1000 ms has been recorded, then a touch up
        // stamped a second later together act as holding the record button.
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Wait.until(() -> recorder.getRecordLengthInMillis() >= 1000);
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling 300 ms lets the recorder finish and hand its file to the screen before the send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With an empty box the send now uses the recording, and the empty recognition result
        // gives a different toast from the first empty send.
        send(screen, "");
        assertEquals("好像没有听清楚你说的话", ShadowToast.getTextOfLatestToast());

        send(screen, "zzyzx qwerty");
        // Words no translator knows fail with a toast; none of the three refused sends adds rows
        // or starts another screen.
        assertEquals("无法翻译，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(before, history(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
