/*
 * Drives the exam screens under Robolectric against a stub server started once for the class. Each
 * test opens screens the way the app does: a forward helper on a plain host activity starts an
 * Intent, which is read back and built into that screen. Every controller built goes into opened,
 * so cleanUp can pause, stop and destroy them newest first after settle has drained AsyncTask work
 * and the main looper. Cache files a test writes are found by comparing the cache directory with a
 * snapshot taken before the test, and directories the class created are removed at the end.
 */
package com.tormevex.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;
import testsupport.Views;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class TikuTest {
    /**
     * Id of the server paper most tests open; the answer database is also queried by this exam id.
     */
    private static final int PAPER = 1001;
    /**
     * The server's title for PAPER; rows and headers are found by this exact text.
     */
    private static final String TITLE = "大学英语四级模拟试卷（一）";
    /**
     * The app's cache directory; its file names are snapshotted and compared around each test, and
     * putCacheExam writes exam_<id>.txt into it.
     */
    private static final File CACHE = new File(TiKuDataMan.TiKU_PATH);
    /** The cache directory and its parents, deepest first, that did not exist before this class ran. */
    private static final List<File> newDirs = new ArrayList<>();

    /**
     * Controllers built during the current test, in build order, so cleanUp can tear them down in
     * reverse.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * File names in CACHE before the test ran; any other name found afterwards was written by the
     * test.
     */
    private Set<String> cachedBefore;

    @BeforeClass
    public static void server() {
        StubServer.start();
        // Walks up from CACHE, recording each missing directory and stopping at the first one that
        // exists; the list is therefore deepest first, which lets each parent become empty before
        // its own delete.
        for (File d = CACHE; d != null && !d.exists(); d = d.getParentFile()) newDirs.add(d);
    }

    @AfterClass
    public static void removeCreatedDirs() {
        for (File d : newDirs) d.delete(); // only removes directories left empty
    }

    @Before
    public void snapshotCache() {
        cachedBefore = new HashSet<>(Arrays.asList(names(CACHE)));
    }

    @After
    public void cleanUp() {
        // Settling first keeps background requests from posting into activities being destroyed;
        // reverse order destroys screens before the hosts that started them; the second settle
        // finishes any work started during teardown before the directory is listed.
        settle();
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        settle();
        // Only names missing from the snapshot are deleted; files present before the test are kept
        // even if the test rewrote them.
        for (String name : names(CACHE)) {
            if (!cachedBefore.contains(name)) new File(CACHE, name).delete();
        }
    }

    // --- helpers -------------------------------------------------------------------------------

    private static String[] names(File dir) {
        // File.list returns null when the directory does not exist or cannot be read; an empty
        // array lets callers loop without a check.
        String[] names = dir.list();
        return names == null ? new String[0] : names;
    }

    /** Waits until the app's background work (requests, cache writes) and what it posts back are done. */
    private static void settle() {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so the cast exposes its active
        // count and queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Wait.until(() -> {
            // Each poll first runs posted main-thread tasks so results from background work are
            // handled; done means no running or queued pool task and an idle looper, since one
            // handled callback can start another task.
            shadowOf(Looper.getMainLooper()).idle();
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // Confirms the app's intent names cls before the screen is built from it.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible; recording the controller lets
        // cleanUp destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        // Gives the window a real size so adapter-backed lists create the row views that text
        // lookups search.
        layout(controller.get());
        return controller;
    }

    private static Intent next(Activity from) {
        // getNextStartedActivity consumes the intent, so successive calls return launches in
        // order; none left fails the test with the message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    private Activity host() {
        // A bare Activity used only as the context that forward helpers start screens from.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 480 by 1600 pixel specs make the layout independent of the window's default size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TextView find(Activity activity, int rootId, String text) {
        // Fails with the missing text named instead of a null pointer later.
        TextView view = Views.withText(activity.findViewById(rootId), text);
        assertNotNull("not shown: " + text, view);
        return view;
    }

    /** The answer sheet of paper, opened as the app opens it, after its first load shows a sheet. */
    private ActivityController<ExamDetailActivity> sheet(Exam paper) {
        Activity host = host();
        TiKuForwardHelper.toExamDetailActivity(paper, host);
        return start(ExamDetailActivity.class, next(host));
    }

    private ActivityController<ExamDetailActivity> serverSheet() {
        // Only id and title are set; the sheet loads the parts itself, which is why the helper
        // waits for answerInfo.
        Exam paper = new Exam();
        paper.setId(PAPER);
        paper.setTitle(TITLE);
        ActivityController<ExamDetailActivity> sheet = sheet(paper);
        // answerInfo stays empty until parts arrive (the failed case in
        // paperTheServerLacksShowsNoSheetUnlessItIsCached keeps it empty), so any text marks the
        // first load as done.
        Wait.until(() -> text(sheet.get(), R.id.answerInfo).length() > 0);
        return sheet;
    }

    /** Taps a question number on the sheet and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> tap(ExamDetailActivity sheet, String number, Class<T> cls) {
        find(sheet, R.id.questionContainer, number).performClick();
        return start(cls, next(sheet));
    }

    /** The option row showing desc on the screen's option pager. */
    private static View option(Activity activity, String desc) {
        // The description TextView sits inside the option row; its parent is the clickable row
        // that also holds optionText and optionDescText, which the marking checks read.
        return (View) find(activity, R.id.selectOptionView, desc).getParent();
    }

    /** A one-part paper made here, for what the server's data has not (no audio, only cached). */
    private static Exam localPaper(int id, String type, String partName) {
        Question question = new Question();
        // Ids derive from id: article id is id and question id is id*10+1, so 99001 gives question
        // 990011.
        question.setId(id * 10 + 1);
        question.setOrderId(1);
        question.setTopic("Where will the speakers meet?");
        question.setAnswer("A");
        question.setOptions(Arrays.asList(new Option("A", "At the station."), new Option("B", "At the library.")));
        Acticle acticle = new Acticle();
        acticle.setId(id);
        acticle.setType(type);
        acticle.setLabel("Section A");
        // Each level holds exactly one child, so the sheet built from this paper shows one part
        // and one question, giving 完成：0/1.
        acticle.setQuestions(new ArrayList<>(Collections.singletonList(question)));
        Part part = new Part();
        part.setId(1);
        part.setName(partName);
        part.setActicles(new ArrayList<>(Collections.singletonList(acticle)));
        Exam paper = new Exam();
        paper.setId(id);
        paper.setTitle("本地试卷 " + id);
        paper.setParts(new ArrayList<>(Collections.singletonList(part)));
        return paper;
    }

    private static int backgroundRes(View view) {
        // Reads which drawable resource the background came from, so marks (plain, filled, error)
        // compare by resource id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    // --- tests ---------------------------------------------------------------------------------

    @Test
    public void papersOfATypeAreListedRefreshedAndOpened() {
        Activity host = host();
        TiKuForwardHelper.toCetExamListActivity(host);
        CetExamListActivity screen = start(CetExamListActivity.class, next(host)).get();
        ListView list = screen.findViewById(R.id.topicList);
        // Waits for the server's four papers; laying out again afterwards creates the rows for the
        // filled adapter.
        Wait.until(() -> list.getAdapter().getCount() == 4);
        layout(screen);
        find(screen, R.id.topicList, TITLE);
        find(screen, R.id.topicList, "2024年 · 满分710 · 125分钟");

        // A pull shows the stored list at once, then the server's list when it arrives.
        Exam stale = new Exam();
        stale.setId(1);
        stale.setTitle("旧的试卷");
        // Stores one stale paper under cet4; onRefresh shows it at once, before the request
        // returns, which the next find checks.
        TiKuDataMan.getDataMan().saveExamByCategory("cet4", Collections.singletonList(stale));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        // Imitates the pull gesture; the screen turns refreshing off when the server answers, so
        // the wait below waits for that answer.
        swipe.setRefreshing(true);
        screen.onRefresh();
        layout(screen);
        find(screen, R.id.topicList, "旧的试卷");
        Wait.until(() -> !swipe.isRefreshing());
        layout(screen);
        // The stale row gone means the server list replaced the stored one instead of being added
        // to it.
        assertNull(Views.withText(list, "旧的试卷"));

        View row = find(screen, R.id.topicList, TITLE);
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent detail = next(screen);
        assertEquals(ExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The paper travels as a Serializable extra named exam; its id proves the tapped row was
        // PAPER.
        assertEquals(Integer.valueOf(PAPER), ((Exam) detail.getSerializableExtra("exam")).getId());
    }

    @Test
    public void answerSheetShowsEveryPartAndRoutesEachQuestionKind() {
        ExamDetailActivity sheet = serverSheet().get();
        assertEquals(TITLE, text(sheet, R.id.titleText));
        // Ten questions across five parts, none answered yet.
        assertEquals("完成：0/10", text(sheet, R.id.answerInfo));
        for (String part : new String[]{"Part I Writing", "Part II Listening Comprehension", "Part III Reading Comprehension",
                "Part IV Vocabulary and Structure", "Part V Translation"}) {
            find(sheet, R.id.questionContainer, part);
        }
        for (int i = 1; i <= 10; i++) find(sheet, R.id.questionContainer, String.valueOf(i));

        // One question number per part, mapped to the screen it must open; each launch's question
        // extra must carry the tapped number as orderId.
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("1", WritingActivity.class);
        routes.put("2", ListeningActivity.class);
        routes.put("4", ReadingActivity.class);
        routes.put("7", ChoiceActivity.class);
        routes.put("10", TranslationActivity.class);
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            find(sheet, R.id.questionContainer, route.getKey()).performClick();
            // next consumes each intent, so every iteration sees only its own tap's launch.
            Intent in = next(sheet);
            assertEquals(route.getValue().getName(), in.getComponent().getClassName());
            assertEquals(route.getKey(), String.valueOf(((Question) in.getSerializableExtra("question")).getOrderId()));
        }

        // The header joins the part type and question number in full-width parentheses.
        assertEquals("Writing（1）", text(tap(sheet, "1", WritingActivity.class).get(), R.id.typeText));
        assertEquals("Translation（10）", text(tap(sheet, "10", TranslationActivity.class).get(), R.id.typeText));
    }

    @Test
    public void choiceAnswersAreStoredCountedMarkedAndReset() {
        ActivityController<ExamDetailActivity> sheetScreen = serverSheet();
        ExamDetailActivity sheet = sheetScreen.get();
        // Pausing here and resuming later imitates leaving the sheet and returning; the 完成 count
        // is checked after that resume.
        sheetScreen.pause();
        ChoiceActivity choice = tap(sheet, "7", ChoiceActivity.class).get();
        assertEquals("7/9", text(choice, R.id.pageText));

        option(choice, "when").performClick();
        // Picking an option moves the pager on to the next question, 7/9 to 8/9.
        assertEquals("8/9", text(choice, R.id.pageText));
        // The answer is saved in the background, so the database is polled before the stored value
        // is read.
        Wait.until(() -> TikuSQLDataMan.getDbDataManager().listQuestionAnswer(PAPER, 10401) != null);
        assertEquals("A", TikuSQLDataMan.getDbDataManager().listQuestionAnswer(PAPER, 10401).getAnswer());

        // With 自动判对错 ticked, a wrong pick is marked at once.
        choice.findViewById(R.id.autoRightWrong).performClick();
        // Relaid out so rows of the page now shown can be found.
        layout(choice);
        View wrong = option(choice, "was finished");
        wrong.performClick();
        assertEquals("sorry,答错了", ShadowToast.getTextOfLatestToast());
        // A wrong pick turns the description red and gives the letter the error drawable, besides
        // the toast.
        assertEquals(Color.RED, ((TextView) wrong.findViewById(R.id.optionDescText)).getCurrentTextColor());
        assertEquals(R.drawable.tiku_exam_question_btn_error, backgroundRes(wrong.findViewById(R.id.optionText)));
        Wait.until(() -> TikuSQLDataMan.getDbDataManager().listQuestionAnswer(PAPER, 10402) != null);

        // Screens opened later start with the saved setting; a choice screen marks at once.
        Wait.until(() -> TiKuDataMan.getDataMan().isAutoRightWrong());
        assertTrue(((CheckBox) tap(sheet, "2", ListeningActivity.class).get().findViewById(R.id.autoRightWrong)).isChecked());
        assertTrue(((CheckBox) tap(sheet, "4", ReadingActivity.class).get().findViewById(R.id.autoRightWrong)).isChecked());
        ChoiceActivity again = tap(sheet, "9", ChoiceActivity.class).get();
        assertTrue(((CheckBox) again.findViewById(R.id.autoRightWrong)).isChecked());
        layout(again);
        View refused = option(again, "refuse");
        refused.performClick();
        assertEquals(Color.RED, ((TextView) refused.findViewById(R.id.optionDescText)).getCurrentTextColor());
        Wait.until(() -> TikuSQLDataMan.getDbDataManager().listQuestionAnswer(PAPER, 10403) != null);

        // Back on the sheet both answers count; 显示对错 paints the wrong one red.
        sheetScreen.resume();
        // Waits for the resumed sheet to recount and show the three stored answers.
        Wait.until(() -> "完成：3/10".equals(text(sheet, R.id.answerInfo)));
        sheet.findViewById(R.id.autoRightWrong).performClick();
        // Question 7 was answered right and keeps the filled drawable; 8 was answered wrong and
        // gets the error drawable.
        assertEquals(R.drawable.tiku_exam_question_btn_filled, backgroundRes(find(sheet, R.id.questionContainer, "7")));
        assertEquals(R.drawable.tiku_exam_question_btn_error, backgroundRes(find(sheet, R.id.questionContainer, "8")));

        sheet.findViewById(R.id.resetBtn).performClick();
        // Reset asks for confirmation first; tapping 确定 in the latest dialog clears the count, the
        // marks and every stored answer of the paper.
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("完成：0/10", text(sheet, R.id.answerInfo));
        assertEquals(R.drawable.tiku_exam_question_btn, backgroundRes(find(sheet, R.id.questionContainer, "8")));
        assertTrue(TikuSQLDataMan.getDbDataManager().listQuestionAnswerByExamId(PAPER).isEmpty());
    }

    @Test
    public void listeningPlaysTheQuestionsAudioOrSaysThereIsNone() {
        String mp3 = "http://files.example/tiku/1001/news1.mp3";
        // Registers 60000 ms of audio with no preparation delay for the question's file, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListeningActivity listening = tap(serverSheet().get(), "2", ListeningActivity.class).get();
        assertEquals("2/3", text(listening, R.id.pageText));
        find(listening, R.id.selectOptionView, "Tools for the home and garden.");
        assertEquals("00:00", text(listening, R.id.playTime));

        // The counter shows the player's position (looper clock), refreshed by a 1 s wall-clock Timer.
        listening.findViewById(R.id.playBtn).performClick();
        // idleFor moves the looper clock 3 s, putting the shadow player at 3000 ms; the Timer
        // writes 00:03 only on its next wall-clock tick, hence the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ExamListenMgr.isPlaying());
        Wait.until(() -> "00:03".equals(text(listening, R.id.playTime)));

        // This local paper's question has no audio, so play only toasts and the player stays
        // stopped.
        Exam silent = localPaper(99002, "听力", "Part A Listening");
        Acticle acticle = silent.getParts().get(0).getActicles().get(0);
        Activity host = host();
        TiKuForwardHelper.toListeningActivity(silent, acticle, acticle.getQuestions().get(0), host);
        ListeningActivity noAudio = start(ListeningActivity.class, next(host)).get();
        noAudio.findViewById(R.id.playBtn).performClick();
        assertEquals("听力内容为空", ShadowToast.getTextOfLatestToast());
        assertFalse(ExamListenMgr.isPlaying());
    }

    @Test
    public void answerButtonShowsTheCurrentQuestionsAnswerAndExplanation() {
        ChoiceActivity choice = tap(serverSheet().get(), "7", ChoiceActivity.class).get();
        ((ViewPager) choice.findViewById(R.id.viewpager)).setCurrentItem(1);
        find(choice, R.id.selectOptionView, "查看答案").performClick();
        QuestionAnswerActivity answer = start(QuestionAnswerActivity.class, next(choice)).get();

        // The two trailing spaces belong to the expected header text.
        assertEquals("词汇与语法（8）  ", text(answer, R.id.typeText));
        assertEquals("-  " + TITLE, text(answer, R.id.examTitle));
        // Answer and explanation are HTML loaded with loadDataWithBaseURL; the shadow keeps the
        // last data string for inspection.
        String page = shadowOf((WebView) answer.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<p>答案：</p><p>C. be finished</p>"));
        assertTrue(page, page.contains("答案解析") && page.contains("insist 表示“坚决要求”时"));
    }

    @Test
    public void browserPagesThroughThePaperWithARunningTimer() {
        // Both callbacks fill the reference, so the wait ends on success or failure; the browser
        // needs the full paper with its parts.
        AtomicReference<Object> fetched = new AtomicReference<>();
        TiKuDataMan.getDataMan().queryExamById(PAPER, new com.tormevex.base.http.HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                fetched.set(datas);
            }

            public void onFail(Object input, String msg) {
                fetched.set(msg);
            }
        });
        Wait.until(() -> fetched.get() != null);
        Activity host = host();
        // 3 is a zero-based start position, so progress reads 4 / 10.
        TiKuForwardHelper.toExamBrowserActivity((Exam) fetched.get(), 3, host);
        ExamBrowserActivity browser = start(ExamBrowserActivity.class, next(host)).get();

        assertEquals("4 / 10", text(browser, R.id.progressText));
        assertEquals("Part III Reading Comprehension", text(browser, R.id.topicText));
        ViewPager pager = browser.findViewById(R.id.viewpager);
        // One page on gives 5 / 10; two more leave the progress text empty while the topic turns
        // to Part IV.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("5 / 10", text(browser, R.id.progressText));
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        assertEquals("", text(browser, R.id.progressText));
        assertEquals("Part IV Vocabulary and Structure", text(browser, R.id.topicText));

        // The timer measures System.currentTimeMillis() on a java.util.Timer, so it follows the wall
        // clock, not ShadowLooper.idleFor: Wait.until runs the looper while a real second passes.
        assertEquals("00:00", text(browser, R.id.timerText));
        Wait.until(() -> !"00:00".equals(text(browser, R.id.timerText)));
    }

    @Test
    public void paperTheServerLacksShowsNoSheetUnlessItIsCached() {
        // 99001 is an id the server has no paper for; asked carries only its id and title.
        Exam missing = localPaper(99001, "选择", "Part A Cached");
        Exam asked = new Exam();
        asked.setId(missing.getId());
        asked.setTitle(missing.getTitle());

        // With no server data and no cache, the sheet shows only the passed title: no count and no
        // question views.
        ExamDetailActivity failed = sheet(asked).get();
        settle();
        assertEquals(missing.getTitle(), text(failed, R.id.titleText));
        assertEquals("", text(failed, R.id.answerInfo));
        assertEquals(0, ((ViewGroup) failed.findViewById(R.id.questionContainer)).getChildCount());

        // The cache file exists right after the call, so the write has finished; cleanUp deletes
        // it since the snapshot lacks it.
        TiKuDataMan.getDataMan().putCacheExam(missing);
        assertTrue(new File(CACHE, "exam_99001.txt").exists());
        // The same request now falls back to the cached paper, with its one part and one question.
        ExamDetailActivity cached = sheet(asked).get();
        settle();
        assertEquals("完成：0/1", text(cached, R.id.answerInfo));
        find(cached, R.id.questionContainer, "Part A Cached");
        find(cached, R.id.questionContainer, "1").performClick();
        assertEquals(ChoiceActivity.class.getName(), next(cached).getComponent().getClassName());
    }
}
