/*
 * Shows an exam article's questions as swipeable pages, one per question, each listing its options
 * as tappable rows. setActicle loads the question list and jumps to a target question. The pager
 * adapter builds each page from a per-question view cache and colours the options from the answer
 * stored in the database. Tapping an option restyles the rows, saves the choice on a background
 * thread and moves to the next page. refresh switches whether right/wrong colouring is shown and
 * rebuilds every page, while the field current follows the visible page and is what the answer
 * button opens.
 */
package com.tormevex.tiku;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SelectOptionView extends RelativeLayout {

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TextView pageText;
    private List<Question> questions=new ArrayList<Question>();
    /**
     * current is the question on the visible page; last is the final question of the list, and its
     * orderId is the denominator of the page label.
     */
    private Question current,last;
    private Exam exam ;
    private TextView answerBtn;
    private Acticle acticle;
    /**
     * Page views are cached by question id so that re-instantiating a page can reuse its view; it
     * is a weak map, so an entry may vanish and the page is then inflated again.
     */
    private Map<Integer, View> newsView=new WeakHashMap<Integer, View>();
    /**
     * When true, options are coloured by right or wrong; when false, only the chosen option is
     * highlighted.
     */
    private boolean autoRightWrong=false;
    private Question targetQuestion;

    public SelectOptionView(Context context) {
        super(context);
        init();
    }

    public SelectOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SelectOptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Expects non-null acticle and targetQuestion, since both are dereferenced. current starts at
     * the first question and is replaced by the question whose orderId equals the target's; if
     * several match, the last one wins and the pager is moved to its index. With an empty list,
     * current and last keep their previous values and only the adapter is notified.
     */
    public void setActicle(Acticle acticle,Exam exam,Question targetQuestion){
        this.targetQuestion=targetQuestion;
        this.acticle = acticle;
        this.exam = exam;
        questions = this.acticle.getQuestions();
        if (questions.size()>0){
            current=questions.get(0);
            last = questions.get(questions.size()-1);

            int i=0;
            for(Question qn :questions){
                if (qn.getOrderId()==targetQuestion.getOrderId()){
                    current = qn;
                    viewPager.setCurrentItem(i);
                }
                i++;
            }

            // For example, a target with orderId 3 in a list whose last question has orderId 20
            // shows 3/20.
            pageText.setText(current.getOrderId()+"/"+last.getOrderId());
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds all pages for the new list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by every constructor, so the pager, adapter and text views exist before setActicle or
     * refresh can run.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tiku_selectoption_view, this, true);
        answerBtn=(TextView)findViewById(R.id.answerBtn);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        pageText=(TextView)findViewById(R.id.pageText);
        answerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity, so this view must be hosted directly in an
                // Activity; it opens the answer screen for whichever question the pager is
                // currently showing.
                TiKuForwardHelper.toQuestionAnswerActivity(exam,acticle,current,(Activity)getContext());
            }
        });
    }


    /**
     * Stores the display mode and rebuilds every page, so populateOptions re-colours each option
     * from the saved answers under the new mode.
     */
    public void refresh(boolean autoRightWrong){
        this.autoRightWrong=autoRightWrong;
        adapter.notifyDataSetChanged();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {}
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int page) {
            // last is only set once setActicle has found questions, so page events that arrive
            // before any list was loaded are ignored.
            if (page<questions.size() && last!=null){
                SelectOptionView.this.current=questions.get(page);
                pageText.setText(current.getOrderId()+"/"+last.getOrderId());
            }
        }
    }

    class ViewPagerAdapter extends PagerAdapter{
        public ViewPagerAdapter(){}
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces the pager to destroy and re-instantiate all
            // pages on notifyDataSetChanged, which is what lets setActicle and refresh redraw the
            // options.
            return POSITION_NONE;
        }
        @Override
        public int getCount() {
            return questions.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // destroyItem can be called after the question list has shrunk, so the page view passed
            // in is removed first and an out-of-range position is then ignored.
            container.removeView((View) object);
            if (position>=getCount() || position<0){
                return;
            }
            Question q =questions.get(position);
            View view = newsView.get(q.getId());
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Question q =questions.get(position);
            // Reuses the cached view for this question id when one exists, and inflates and caches
            // a new one otherwise.
            View view = newsView.get(q.getId());
            if (view==null){
                LayoutInflater inflater1 = LayoutInflater.from(getContext());
                view=inflater1.inflate(R.layout.tiku_exam_question_item, viewPager,false);
                newsView.put(q.getId(),view);
            }
            TextView titleText=(TextView)view.findViewById(R.id.title);
            String data = q.getTopic();
            // An empty topic leaves whatever title a reused view already shows.
            if (!TextUtils.isEmpty(data)){
                titleText.setText(data);
            }
            populateOptions(view, q,position);
            // A cached view may still be attached from an earlier instantiate; removing it first
            // avoids adding a view that already has a parent.
            container.removeView(view);
            container.addView(view);
            return view;
        }

        private void populateOptions(View view, final Question question,final int position) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            final LinearLayout itemContainer = (LinearLayout) view.findViewById(R.id.itemContainer);
            itemContainer.removeAllViews();
            List<Option> options = question.toOptions();
            // Reads the saved answer synchronously on the calling thread; it is null when this
            // question has not been answered for this exam.
            final QuestionAnswer qa = TikuSQLDataMan.getDbDataManager().listQuestionAnswer(exam.getId(), question.getId());
            for (final Option option : options) {
                View optionLayout = inflater.inflate(R.layout.tiku_question_option_row, itemContainer, false);
                final TextView optionDescText = (TextView) optionLayout.findViewById(R.id.optionDescText);
                final TextView optionText = (TextView) optionLayout.findViewById(R.id.optionText);
                optionText.setText(option.getLabel());
                optionDescText.setText(option.getDesc());
                itemContainer.addView(optionLayout);
                final int selectedColor=getResources().getColor(R.color.main_color);

                // Every row starts in the default style and is then highlighted only if the saved
                // answer marks it as selected.
                optionDescText.setTextColor(0xff666666);
                optionText.setBackgroundResource(R.drawable.tiku_exam_question_btn);
                optionText.setTextColor(0xffA0A0A0);

                // In right/wrong mode a selected option gets the error style when the saved answer
                // is wrong; when it is right, the option is filled only if containAnswer also
                // holds for its label.
                if (autoRightWrong){
                    if (qa!=null && qa.isCurrentSelected(option.getLabel())){
                        if (!qa.rightAnswer()){
                            optionDescText.setTextColor(Color.RED);
                            optionText.setBackgroundResource(R.drawable.tiku_exam_question_btn_error);
                            optionText.setTextColor(Color.WHITE);
                        }else{
                            if (qa.containAnswer(option.getLabel())){
                                optionDescText.setTextColor(selectedColor);
                                optionText.setBackgroundResource(R.drawable.tiku_exam_question_btn_filled);
                                optionText.setTextColor(Color.WHITE);
                            }
                        }
                    }
                }else{
                    if (qa!=null && qa.isCurrentSelected(option.getLabel())){
                        optionDescText.setTextColor(selectedColor);
                        optionText.setBackgroundResource(R.drawable.tiku_exam_question_btn_filled);
                        optionText.setTextColor(Color.WHITE);
                    }
                }

                optionLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a fresh answer holding only the tapped label and the question's
                        // correct answer, which replaces any earlier choice once saved.
                        final QuestionAnswer answer = new QuestionAnswer();
                        answer.setAnswer(option.getLabel());
                        answer.setQuestionId(question.getId());
                        answer.setExamId(exam.getId());
                        answer.setRightAnswer(question.getAnswer());

                        // Resets every row on the page first, so only the tapped row ends up
                        // highlighted; children lacking either text view are skipped.
                        int count=itemContainer.getChildCount();

                        for(int i=0;i<count;i++){
                            View view=itemContainer.getChildAt(i);
                            TextView optionText=(TextView)view.findViewById(R.id.optionText);
                            TextView optionDescText=(TextView)view.findViewById(R.id.optionDescText);
                            if (optionText!=null && optionDescText!=null){
                                optionDescText.setTextColor(0xff666666);
                                optionText.setBackgroundResource(R.drawable.tiku_exam_question_btn);
                                optionText.setTextColor(0xffA0A0A0);
                            }
                        }

                        // Uses the same colouring as the saved-answer pass, but judged from the
                        // new answer; a wrong choice also shows a toast.
                        if (autoRightWrong){
                            if (answer.isCurrentSelected(option.getLabel())){
                                if (!answer.rightAnswer()){
                                    optionDescText.setTextColor(Color.RED);
                                    optionText.setBackgroundResource(R.drawable.tiku_exam_question_btn_error);
                                    optionText.setTextColor(Color.WHITE);
                                    ToastUtils.show("sorry,答错了");
                                }else{
                                    optionDescText.setTextColor(selectedColor);
                                    optionText.setBackgroundResource(R.drawable.tiku_exam_question_btn_filled);
                                    optionText.setTextColor(Color.WHITE);
                                }
                            }
                        }else{

                            if (answer.isCurrentSelected(option.getLabel())){
                                optionDescText.setTextColor(selectedColor);
                                optionText.setBackgroundResource(R.drawable.tiku_exam_question_btn_filled);
                                optionText.setTextColor(Color.WHITE);
                            }
                        }

                        // Saves off the UI thread; saveQuestionAnswer replaces any stored answer
                        // for the same question and exam.
                        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                            @Override
                            public void background() {
                                TikuSQLDataMan.getDbDataManager().saveQuestionAnswer(answer);
                            }
                        });

                        // Advances to the next question unless this is the last page; for example,
                        // with 5 questions a tap on position 4 stays on that page.
                        if(position<(questions.size()-1)){
                            viewPager.setCurrentItem(position + 1);
                        }

                    }
                });

            }
        }

    }

}
