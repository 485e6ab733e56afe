/*
 * Drives the course screens in Robolectric, from the home's second tab through a collection's
 * catalogue and description to a lesson's practice cards and dictation test. Each test starts at a
 * screen, taps rows or buttons, and follows the intent that tap leaves behind into the next
 * screen. The helpers of ScreenTest and Screens do the starting and tapping. Rows arrive from
 * requests, so the list helpers wait for a row count and lay the screen out before any row is read
 * or tapped. Playback is checked through the shadow of the player that AudioMgr holds.
 */
package com.galriro.xnodu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.texts;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.view.FlowLayout;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.tools.imageviewer.ImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Wait;

/** The courses of the home screen's second tab: collections, a course, a lesson's sentences and its dictation test. */
public class CourseTest extends ScreenTest {
    @Before
    public void setUp() {
        // Every audio source gets a 500 ms duration and no preparation delay, so the practice
        // cards can start playing without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The collections, lessons and texts asserted below are those of the CET-4 level.
        CetDataMan.getDataMan().setCet4Level();
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list of one page of a screen's pager (0 the first), once its rows have come. */
    private static ListView page(FragmentActivity screen, int page) {
        // The index into the fragment manager's list picks the page: 0 is the catalogue or
        // practice page, and 1 the description or test page that the second button shows.
        ListView list = screen.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.xListView);
        Wait.until(() -> rows(list) > 0);
        // Rows are read or tapped only after layout, so that the list's row views exist.
        Screens.layout(screen);
        return list;
    }

    /** The course collections of the home screen's second tab, once they have come. */
    private static ListView courses(Tabhome home) {
        click(home, R.id.index_tab2);
        ListView courses = home.findViewById(R.id.xListView);
        // The tab lists exactly two collections, so waiting for that count rather than for any row
        // keeps a partly filled list from being read.
        Wait.until(() -> rows(courses) == 2);
        Screens.layout(home);
        return courses;
    }

    /** A lesson's practice and test pages, as the course's catalogue opens them. */
    private CourseListenDetailActivity lesson(String code, String title) {
        Activity host = host();
        // Starts the lesson the way the catalogue does, with the lesson's code and title, from a
        // blank host activity.
        CourseListenDetailActivity.toCourseListenDetailActivity(host, code, title);
        return next(host, CourseListenDetailActivity.class);
    }

    /** The card of the pager that shows text. */
    private static View card(Activity screen, String text) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The pager's children are not kept in page order, so every card is checked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            // A masked card shows no readable sentence, so it is matched instead by the tag of its
            // content view, which holds the sentence.
            if (testsupport.Views.withText(card, text) != null || text.equals(card.findViewById(R.id.content).getTag())) return card;
        }
        throw new AssertionError("no card shows " + text);
    }

    private static boolean playing(String url) {
        // The null check comes first because the shadow lookup needs a player; the result is true
        // once the player's data source is the given URL.
        return AudioMgr.getMediaPlayer() != null && DataSource.toDataSource(url).equals(shadowOf(AudioMgr.getMediaPlayer()).getDataSource());
    }

    @Test
    public void theLevelsCourseCollectionsOpenACoursesCatalogueAndDescription() {
        // The home screen's second tab.
        Tabhome home = home();
        ListView courses = courses(home);
        // Each collection row gives three texts: its title, its kind and its course count.
        assertEquals("四级听力精讲|听力|3个课程|四级高频口语句型|口语|3个课程", String.join("|", texts(courses)));

        tapRow(courses, "四级高频口语句型");
        Intent open = Screens.next(home);
        // The collection travels as a serialized TataActicle; 702 is the id of the tapped one.
        assertEquals(Long.valueOf(702), ((TataActicle) open.getSerializableExtra("collection")).getId());
        CourseDetailActivity course = start(CourseDetailActivity.class, open);
        assertEquals("四级高频口语句型", text(course, R.id.titleText));
        assertEquals("包含课程3个", text(course, R.id.mainCatagoryText));
        assertEquals("2480次下载", text(course, R.id.downloadText));
        ListView catalogue = page(course, 0);
        assertEquals("Lesson 1 打招呼|Lesson 2 提出建议|Lesson 3 表达感谢", String.join("|", texts(catalogue)));

        course.findViewById(R.id.introBtn).performClick();
        // The description button moves the pager to its second page, index 1.
        assertEquals(1, ((ViewPager) course.findViewById(R.id.pager)).getCurrentItem());
        find(course.getWindow().getDecorView(), "日常交流中最常用的句型，逐句听写。");
        // The header picture opens the image viewer, with the collection's picture as the first
        // URL.
        course.findViewById(R.id.mainImage).performClick();
        Intent picture = Screens.next(course);
        assertEquals(ImageViewerActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("http://img.example/xnodu/702.png", picture.getStringArrayListExtra(ImageViewerActivity.EXTRA_IMAGE_URLS).get(0));

        // Goes back to the catalogue page before one of its rows is tapped.
        course.findViewById(R.id.muluBtn).performClick();
        tapRow(catalogue, "Lesson 2 提出建议");
        CourseListenDetailActivity lesson = next(course, CourseListenDetailActivity.class);
        assertEquals("Lesson 2 提出建议", text(lesson, R.id.titleText));
        // The new lesson's practice page lists its two sentences.
        assertEquals("句子1|句子2", String.join("|", texts(page(lesson, 0))));
    }

    @Test
    public void theCourseAndLessonPagesComeBackWhenTheScreenIsRebuilt() {
        Tabhome home = home();
        ListView courses = courses(home);
        tapRow(courses, "四级高频口语句型");
        // Built with a controller so that the test can recreate the screen and then destroy it
        // itself.
        ActivityController<CourseDetailActivity> course = Robolectric.buildActivity(CourseDetailActivity.class, Screens.next(home)).setup();
        page(course.get(), 0);
        // recreate rebuilds the activity and its fragments from saved state, so the catalogue and
        // the description must come back without the first instances.
        course.recreate();
        assertEquals("Lesson 1 打招呼|Lesson 2 提出建议|Lesson 3 表达感谢", String.join("|", texts(page(course.get(), 0))));
        find(course.get().getWindow().getDecorView(), "日常交流中最常用的句型，逐句听写。");
        // Torn down here so that the controller does not outlive the test.
        course.pause().stop().destroy();

        Activity host = host();
        CourseListenDetailActivity.toCourseListenDetailActivity(host, "7011", "Lesson 1 问路与交通");
        ActivityController<CourseListenDetailActivity> lesson = Robolectric.buildActivity(CourseListenDetailActivity.class, Screens.next(host)).setup();
        page(lesson.get(), 0);
        // Rebuilt from saved state, the lesson's practice page must still open a sentence's card.
        lesson.recreate();
        tapRow(page(lesson.get(), 0), "句子2");
        assertEquals(CourseListenLineDetailActivity.class.getName(), startedClass(lesson.get()));
        lesson.pause().stop().destroy();
    }

    @Test
    public void aPracticeSentencePlaysWithItsTextHiddenUntilShown() {
        CourseListenDetailActivity lesson = lesson("7011", "Lesson 1 问路与交通");
        tapRow(page(lesson, 0), "句子2");
        CourseListenLineDetailActivity card = next(lesson, CourseListenLineDetailActivity.class);
        // The card gets the tapped sentence as a serialized FollowRead record; 8002 is the second
        // sentence's id.
        assertEquals(Long.valueOf(8002), ((FollowRead) card.getIntent().getSerializableExtra("news")).getId());
        // Progress is position over count: the second of two sentences.
        assertEquals("2/2", text(card, R.id.progressText));
        Wait.until(() -> playing("http://files.example/followread/8002.mp3"));
        // The last sentence has no next button.
        assertEquals(View.GONE, card.findViewById(R.id.nextBtn).getVisibility());

        View second = card(card, "Take the number five bus and get off at the second stop.");
        TextView content = second.findViewById(R.id.content);
        // The mask is one ■ per character: the sentence's 45 letters and stop plus its 11 spaces
        // make 56.
        assertTrue(content.getText().toString().matches("■{56}"));
        // The toggle shows the sentence and relabels itself so that it can hide the text again.
        second.findViewById(R.id.toggleBtn).performClick();
        assertEquals("Take the number five bus and get off at the second stop.", content.getText().toString());
        assertEquals("隐藏文本", ((TextView) second.findViewById(R.id.toggleBtn)).getText().toString());

        card.findViewById(R.id.prevBtn).performClick();
        Screens.settle();
        assertEquals("1/2", text(card, R.id.progressText));
        Wait.until(() -> playing("http://files.example/followread/8001.mp3"));
        // On the first sentence the back button is gone and the next button shows.
        assertEquals(View.GONE, card.findViewById(R.id.prevBtn).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.nextBtn).getVisibility());
    }

    @Test
    public void theDictationTestCountsTheWrongWordsUntilAllAreRight() {
        CourseListenDetailActivity lesson = lesson("7011", "Lesson 1 问路与交通");
        // The second button shows the test page, whose list is page 1.
        lesson.findViewById(R.id.introBtn).performClick();
        tapRow(page(lesson, 1), "句子1");
        CourseListenLinePracticeDetailActivity test = next(lesson, CourseListenLinePracticeDetailActivity.class);
        assertEquals("1/2", text(test, R.id.progressText));

        // The test card is found by its first visible word; its content is a FlowLayout of word
        // views and EditText blanks.
        View card = card(test, "Excuse");
        FlowLayout words = card.findViewById(R.id.content);
        // Rebuilds the line from the card's children, writing each blank as " ___", to check where
        // the blanks fall.
        StringBuilder line = new StringBuilder();
        List<EditText> blanks = new ArrayList<>();
        for (int i = 0; i < words.getChildCount(); i++) {
            View w = words.getChildAt(i);
            if (w instanceof EditText) blanks.add((EditText) w);
            line.append(w instanceof EditText ? " ___" : ((TextView) w).getText());
        }
        assertEquals("Excuse me, how can I ___ to the ___", line.toString());

        blanks.get(0).setText("get");
        card.findViewById(R.id.toggleBtn).performClick();
        // The first blank is right and the second still empty, so one of two blanks is wrong.
        assertEquals("错误个数:1/2", text(test, R.id.scoresText));
        // The wrong blank's text turns opaque red, ARGB 0xFFFF0000.
        assertEquals(0xFFFF0000, blanks.get(1).getCurrentTextColor());

        // An answer with spaces around it is accepted.
        blanks.get(1).setText(" Station ");
        card.findViewById(R.id.toggleBtn).performClick();
        assertEquals("perfect! 通过!", text(test, R.id.scoresText));
        // The answer is kept as typed, spaces included, under the sentence id 8001 and the key 8.
        assertEquals(" Station ", LazyListenDataMan.getDataMan().getAnswer("8001", 8));
    }
}
