/*
 * Shows an answer sheet for one exam, with one section per part and one numbered cell per
 * question. Each cell is coloured by whether a stored answer exists and, when the checkbox is
 * ticked, whether that answer is wrong. The exam arrives in the intent. On resume it is taken from
 * the exam cache or fetched from the server and wrapped in an ExamContext. loadAndFillAnswer then
 * reads the stored answers from the local database into answerMap before refreshAnswerSheet
 * redraws. Reset and the checkbox both go through loadAndFillAnswer, so the sheet reflects the
 * database at that moment, and tapping a cell opens the screen matching the question's article
 * kind.
 */
package com.tormevex.tiku;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.view.FlowLayout;
import com.tormevex.base.view.SwDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamDetailActivity extends ETActivity {

    /**
     * Makes onResume send its extra server query only on the first resume.
     */
    private boolean isFirst = true;
    private boolean isLoad = false;

    private TextView titleText;
    private TextView answerInfo;
    private LinearLayout questionContainer;

    private Exam exam;

    private List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();

    /**
     * Keyed as "questionId-examId", so question 12 of exam 3 is "12-3". addQuestions builds the
     * same key to find a cell's answer.
     */
    private Map<String, QuestionAnswer> answerMap = new HashMap<String, QuestionAnswer>();

    /**
     * Null until an exam has come from the cache or the server. While it is null,
     * refreshAnswerSheet only clears the container and draws nothing.
     */
    private ExamContext context;

    private CheckBox autoRightWrong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiku_exam_detail);

        // The extra must hold an Exam. If it is missing, exam is null and the getTitle call below
        // throws.
        exam = (Exam) getIntent().getSerializableExtra("exam");
        titleText = (TextView) findViewById(R.id.titleText);
        answerInfo = (TextView) findViewById(R.id.answerInfo);
        questionContainer = (LinearLayout) findViewById(R.id.questionContainer);

        autoRightWrong = (CheckBox) findViewById(R.id.autoRightWrong);

        if (!TextUtils.isEmpty(exam.getTitle()))
            titleText.setText(exam.getTitle());

        //兼容5.0以下版本
        View title_dividerline = findViewById(R.id.title_dividerline);
        // The divider is shown only below API 21 (Lollipop) and hidden from then on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            title_dividerline.setVisibility(View.VISIBLE);
        } else {
            title_dividerline.setVisibility(View.GONE);
        }

        View resetBtn = findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwDialog exitDialog = new SwDialog(ExamDetailActivity.this, "重新答题", "重新答题会清空你之前的选择，确定吗？");
                exitDialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        // The stored answers are deleted before reloading, so the redraw shows
                        // every cell as unanswered.
                        TikuSQLDataMan.getDbDataManager().deleteExam(exam.getId());
                        loadAndFillAnswer();
                    }
                });
                exitDialog.show();
            }
        });

        autoRightWrong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reloads and redraws so that wrong answers switch between the error and filled
                // backgrounds.
                loadAndFillAnswer();
            }
        });

    }

    private void refreshAnswerSheet() {
        // clear
        questionContainer.removeAllViews();

        if (context != null) {
            int allCount = 0;
            List<Part> parts = context.getParts();
            for (Part part : parts) {
                allCount += addQuestions(part.getName(), part.getQuestions(), part.getName());
            }

            questionContainer.addView(getFooterView(questionContainer));

            // answers.size() counts every stored answer of this exam, while allCount counts the
            // cells drawn. For example, 7 answers against 40 questions shows 完成：7/40.
            answerInfo.setText(
                    "完成：" + answers.size() + "/" + allCount);
        }
    }

    private View getFooterView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(R.layout.tiku_blank_tail_row, parent, false);

        return headerView;
    }

    /**
     * Inflates one section row with its title, adds a cell per question to the section's
     * FlowLayout and returns how many cells it added. refreshAnswerSheet sums these counts into
     * the total.
     */
    public int addQuestions(String title, List<Question> questions, String type) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View itemView = layoutInflater.inflate(R.layout.tiku_exam_detail_row, questionContainer, false);

        TextView titleText = (TextView) itemView.findViewById(R.id.title);
        titleText.setText(title);

        // add to section container
        questionContainer.addView(itemView);

        int total = 0;
        for (final Question question : questions) {

            FlowLayout itemContainer = (FlowLayout) itemView.findViewById(R.id.itemContainer);
            TextView itemRow = (TextView) layoutInflater.inflate(R.layout.tiku_exam_detail_item_row, questionContainer,
                    false);
            itemRow.setText(String.valueOf(question.getOrderId()));

            QuestionAnswer qa = answerMap.get(question.getId() + "-" + exam.getId());

            if (qa != null) {
                // A wrong answer gets the error background only while the checkbox is ticked.
                // Otherwise any answered question looks filled.
                if (!qa.rightAnswer() && autoRightWrong.isChecked()) {
                    itemRow.setBackgroundResource(R.drawable.tiku_exam_question_btn_error);
                    itemRow.setTextColor(Color.WHITE);
                } else {
                    itemRow.setBackgroundResource(R.drawable.tiku_exam_question_btn_filled);
                    itemRow.setTextColor(Color.WHITE);
                }
            } else {
                // With no stored answer, the cell gets the plain background and grey text.
                itemRow.setBackgroundResource(R.drawable.tiku_exam_question_btn);
                itemRow.setTextColor(0xFFA0A0A0);
            }

            itemContainer.addView(itemRow);

            itemRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The article kinds are tested in this order and the first match decides. A
                    // question matching none of them opens nothing.
                    if (question.acticle.isWriting()) {
                        TiKuForwardHelper.toExamWritingActivity(exam, question.acticle, question, ExamDetailActivity.this);
                    } else if (question.acticle.isTranslation()) {
                        TiKuForwardHelper.toExamTranslationActivity(exam, question.acticle, question, ExamDetailActivity.this);
                    } else if (question.acticle.isReading()) {
                        TiKuForwardHelper.toExamReadingActivity(exam, question.acticle, question, ExamDetailActivity.this);
                    } else if (question.acticle.isListening()) {
                        TiKuForwardHelper.toListeningActivity(exam, question.acticle, question, ExamDetailActivity.this);
                    } else if (question.acticle.isChoice()) {
                        TiKuForwardHelper.toExamChoiceActivity(exam, question.acticle, question, ExamDetailActivity.this);
                    }
                }
            });
            total++;
        }

        return total;
    }

    private void loadAndFillAnswer() {
        // put answer to view
        answers = TikuSQLDataMan.getDbDataManager().listQuestionAnswerByExamId(
                exam.getId());

        // Clearing first drops answers deleted since the last load, such as after a reset.
        answerMap.clear();
        for (QuestionAnswer qa : answers) {
            answerMap.put(qa.getQuestionId() + "-" + qa.getExamId(), qa);
        }

        refreshAnswerSheet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume reads the cache and also queries the server. On a cache miss, loadOn
        // itself already calls load, so two queries go out. Later resumes rely on loadOn alone.
        if (isFirst) {
            isFirst = false;
            loadOn();
            load();
        } else {
            loadOn();
        }

    }

    private void loadOn() {
        // A cached exam is used directly. On a miss the server is queried instead.
        Exam tempExam = TiKuDataMan.getDataMan().getCacheExam(exam.getId());
        if (tempExam == null) {
            load();
        } else {
            exam = tempExam;
            context = new ExamContext(exam);
            loadAndFillAnswer();
        }
    }

    public void load() {
        // A failure is ignored, so the sheet stays as it was.
        TiKuDataMan.getDataMan().queryExamById(exam.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                exam = (Exam) datas;
                isLoad = true;
                context = new ExamContext(exam);
                loadAndFillAnswer();

                // The cache write runs on a background thread after the sheet is drawn, so later
                // loadOn calls find this exam in the cache.
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        TiKuDataMan.getDataMan().putCacheExam(exam);
                    }
                });
            }
        });

    }
}
