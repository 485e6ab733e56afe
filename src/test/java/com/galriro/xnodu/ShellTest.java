package com.galriro.xnodu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.texts;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.WebBrowserActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.rtranslate.TranslateDataMan;
import com.tormevex.rwordbook.WordBookMenu;
import com.tormevex.rwordbook.WordBookMenuDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;
import com.tormevex.tiku.Exam;
import com.tormevex.tiku.ExamDetailActivity;
import com.tormevex.tiku.TiKuDataMan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Wait;

public class ShellTest extends ScreenTest {
    private final List<ActivityController<?>> hosts = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        TranslateDataMan.getDataMan().deleteAllWordBooks();
        WordBookSQLDataMan.getDbDataManager().deleteWordBook("climate");
    }

    @After
    public void closeHosts() {
        for (ActivityController<?> c : hosts) c.pause().stop().destroy();
    }

    // --- helpers -------------------------------------------------------------------------------

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What a request of the app hands its listener. */
    private static Object answer(java.util.function.Consumer<HttpModuleHandleListener> request) {
        AtomicReference<Object> got = new AtomicReference<>();
        request.accept(new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                got.set(datas);
            }

            public void onFail(Object input, String msg) {
                got.set(msg);
            }
        });
        Wait.until(() -> got.get() != null);
        return got.get();
    }

    /** The papers list of one exam-type tab, in an activity as the home screen's pager shows it. */
    private ListView examTab(String type) {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        hosts.add(c);
        c.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CetExamListFragment(type)).commitNow();
        Screens.settle();
        Screens.layout(c.get());
        return c.get().findViewById(R.id.topicList);
    }

    // --- tests ---------------------------------------------------------------------------------

    @Test
    public void theLevelsPapersOfAnExamTypeAreListedFromTheStartsMenusAndOpened() {
        // The splash loads the exam menus; the tabs read them from there.
        answer(TiKuDataMan.getDataMan()::listExamMenuList);
        ListView real = examTab("真题");
        assertEquals("2023年6月大学英语四级真题|2023年 · 满分710 · 125分钟|2022年12月大学英语四级真题|2022年 · 满分710 · 125分钟",
                String.join("|", texts(real)));
        tapRow(real, "2022年12月大学英语四级真题");
        Intent paper = Screens.next((Activity) real.getContext());
        assertEquals(ExamDetailActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals(Integer.valueOf(1005), ((Exam) paper.getSerializableExtra("exam")).getId());

        // One type name serves every level: the tab shows the papers of the saved level only.
        assertTrue(texts(examTab("模拟题")).contains("大学英语四级模拟试卷（二）"));
        CetDataMan.getDataMan().setCet6Level();
        List<String> cet6 = texts(examTab("模拟题"));
        assertTrue(cet6.contains("大学英语六级模拟试卷（二）"));
        assertTrue(!cet6.contains("大学英语四级模拟试卷（二）"));
        assertEquals(0, examTab("真题").getAdapter().getCount());
    }

    @Test
    public void gaokaoCategoriesComeInGroupsAndACategorysArticlesShowByKind() {
        @SuppressWarnings("unchecked")
        List<GaokaoCategoryItem> categories = (List<GaokaoCategoryItem>) answer(GaokaoDataMan.getDataMan()::listCategoryIndex);
        StringBuilder shown = new StringBuilder();
        for (GaokaoCategoryItem c : categories) shown.append(c.getCategory()).append(':').append(c.getTitle()).append(' ');
        assertEquals("听力:高考听力真题 听力:口语跟读 阅读:阅读理解 阅读:英美文化 ", shown.toString());

        String code = categories.get(3).getCode();
        @SuppressWarnings("unchecked")
        List<TataActicle> articles = (List<TataActicle>) answer(l -> GaokaoDataMan.getDataMan().listActicleByCategory(code, l));
        assertEquals(3, GaokaoDataMan.getDataMan().loadCacheByCategory(code).size());

        // A video article gets the picture row, a reading article its subtitle and readers.
        SimpleCategoryActicleAdapter rows = new SimpleCategoryActicleAdapter(host(), articles);
        assertEquals(1, rows.getItemViewType(1));
        View video = rows.getView(1, null, null);
        assertTrue(video.findViewById(R.id.mainimage) != null);
        assertEquals("The Power of Believing You Can Improve|760次阅读", String.join("|", texts(video)));
        View reading = rows.getView(2, null, null);
        assertEquals("Cities on Bicycles|阅读理解D篇|1205次阅读", String.join("|", texts(reading)));
    }

    @Test
    public void theWordListsOfTheLevelOpenOnceDownloaded() {
        WordBookMenuActivity screen = start(WordBookMenuActivity.class, new Intent(host(), WordBookMenuActivity.class));
        ListView lists = screen.findViewById(R.id.topicList);
        Wait.until(() -> ScreenTest.rows(lists) == 2);
        Screens.layout(screen);
        tapRow(lists, "四级核心词汇（二）");
        assertEquals("请先下载单词库", ShadowToast.getTextOfLatestToast());

        ((View) find(lists, "四级核心词汇（二）").getParent()).findViewById(com.tormevex.rtranslate.R.id.downloadBtn).performClick();
        Screens.settle();
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        tapRow(lists, "四级核心词汇（二）");
        Intent detail = Screens.next(screen);
        assertEquals(WordBookMenuDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("cet4-core-2", ((WordBookMenu) detail.getSerializableExtra("menu")).getCode());
    }

    @Test
    public void wordSearchSuggestsLooksUpSavesAndRemembersWords() {
        TranslateActivity screen = start(TranslateActivity.class, new Intent(host(), TranslateActivity.class));
        ListView list = screen.findViewById(R.id.historyQueryList);
        screen.findViewById(R.id.queryBtn).performClick();
        assertEquals("请输入单词", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.queryEdit, "wo");
        Screens.layout(screen);
        assertEquals("智能推荐|woman    n. 女人；妇女|word    n. 单词；话语；消息|work    v. 工作；运转; n. 工作；作品|world    n. 世界；领域",
                String.join("|", texts(list)));

        type(screen, R.id.queryEdit, "climate");
        screen.findViewById(R.id.queryBtn).performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contentContainer).getVisibility());
        assertEquals("climate", text(screen, R.id.word));
        assertEquals("n. 气候；风气;", text(screen, R.id.wordMeans));
        assertEquals("英[ˈklaɪmət]", text(screen, R.id.wordSpell));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.demoPanel).getVisibility());

        screen.findViewById(R.id.favorBtn).performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("climate"));
        screen.findViewById(R.id.moreBtn).performClick();
        Intent page = Screens.next(screen);
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.youdao.com/dict?le=eng&q=climate", page.getStringExtra("url"));

        // Emptying the box shows the words searched before; a tap searches again.
        screen.findViewById(R.id.deleteBtn).performClick();
        Screens.layout(screen);
        assertEquals("历史搜索|清空|climate    n. 气候；风气;\n", String.join("|", texts(list)));
        tapRow(list, "climate    n. 气候；风气;\n");
        assertEquals("climate", text(screen, R.id.queryEdit));
        find(list, "清空").performClick();
        assertNull(testsupport.Views.withText(list, "climate"));
    }
}
