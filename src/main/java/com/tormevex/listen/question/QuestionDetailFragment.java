/*
 * Fragment version of the question walkthrough: it inflates listen_question_detail and reads the
 * id and type from its host activity's intent. Its first onResume runs onLoad, which shows cached
 * questions through selectQuestion and then asks QuestionDataMan for the server list. The next
 * button advances only when checkAnswer matches the checked radio button to the question's answer
 * number. The fields index and question record what is on screen and are shared by the button
 * handlers and the load callback.
 */
package com.tormevex.listen.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.listen.R;

import java.util.List;

public class QuestionDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set false on the first onResume so that later resumes do not reload and reset the question.
     */
    private boolean isFirst = true;
    private List<Question> questions;
    /**
     * Position in questions of the displayed question, used by the prev and next handlers.
     */
    private int index;
    private Question question;

    private View questionContainer;
    private TextView descText;
    private RadioButton q1Text;
    private RadioButton q2Text;
    private RadioButton q3Text;
    private RadioButton q4Text;
    private RadioButton q5Text;
    private TextView prevBtn;
    private TextView nextBtn;

    private String id;
    private String type;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_question_detail, container, false);
        descText = (TextView) view.findViewById(R.id.descText);
        q1Text = (RadioButton) view.findViewById(R.id.q1);
        q2Text = (RadioButton) view.findViewById(R.id.q2);
        q3Text = (RadioButton) view.findViewById(R.id.q3);
        q4Text = (RadioButton) view.findViewById(R.id.q4);
        q5Text = (RadioButton) view.findViewById(R.id.q5);

        prevBtn = (TextView) view.findViewById(R.id.prevBtn);
        nextBtn = (TextView) view.findViewById(R.id.nextBtn);
        // Stepping back skips the answer check; selectQuestion hides this button while index is 0.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectQuestion(index - 1);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wrong or missing choice shows the toast and keeps the same question on screen.
                if (checkAnswer()){
                    selectQuestion(index + 1);
                } else {
                    ToastUtils.show("答案不正确");
                }
            }
        });

        questionContainer = view.findViewById(R.id.questionContainer);
        // Kept hidden until a question is selected, so the empty layout is not shown while
        // loading.
        questionContainer.setVisibility(View.GONE);
        return view;
    }

    /**
     * Compares the checked button's position with the answer number: answer 2 passes only if q2 is
     * checked. Without a question, or with an answer outside 1 to 5, the result stays false.
     */
    public boolean checkAnswer(){
        boolean result = false;
        if (question != null){
            int answer = question.getAnswer();
            if (q1Text.isChecked() && answer == 1){
                result = true;
            } else if (q2Text.isChecked() && answer == 2){
                result = true;
            } else if (q3Text.isChecked() && answer == 3){
                result = true;
            } else if (q4Text.isChecked() && answer == 4){
                result = true;
            } else if (q5Text.isChecked() && answer == 5){
                result = true;
            }
        }
        return result;
    }

    public void selectQuestion(int index) {
        // Indexes at or beyond the list size, or a null list, leave the screen unchanged.
        if (questions == null || index >= questions.size()) {
            return;
        }
        this.index = index;
        question = questions.get(index);

        // The counter is 1-based: index 0 of 4 questions reads (1/4).
        descText.setText(question.getQuestion() + "  (" + (index + 1) + "/" + questions.size() + ")");

        // Every option is hidden and the enclosing RadioGroup of q1 is cleared before refilling,
        // so old text and an old selection do not leak into the new question.
        q1Text.setVisibility(View.GONE);
        q2Text.setVisibility(View.GONE);
        q3Text.setVisibility(View.GONE);
        q4Text.setVisibility(View.GONE);
        q5Text.setVisibility(View.GONE);
        ((RadioGroup) q1Text.getParent()).clearCheck();

        // An option appears only when its text is non-empty; a two-option question shows just q1
        // and q2.
        if (!TextUtils.isEmpty(question.getQ1())) {
            q1Text.setText(question.getQ1());
            q1Text.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(question.getQ2())) {
            q2Text.setText(question.getQ2());
            q2Text.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(question.getQ3())) {
            q3Text.setText(question.getQ3());
            q3Text.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(question.getQ4())) {
            q4Text.setText(question.getQ4());
            q4Text.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(question.getQ5())) {
            q5Text.setText(question.getQ5());
            q5Text.setVisibility(View.VISIBLE);
        }
        if (index > 0) {
            prevBtn.setVisibility(View.VISIBLE);
        } else {
            prevBtn.setVisibility(View.GONE);
        }
        // Next shows for every index but the last, e.g. indexes 0 to 2 of 4 questions.
        if (index < questions.size() - 1) {
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.GONE);
        }

        questionContainer.setVisibility(View.VISIBLE);
    }

    private void onLoad() {
        // The intent belongs to the host activity, so the fragment must be attached when onLoad
        // runs.
        id = getActivity().getIntent().getStringExtra("id");
        type = getActivity().getIntent().getStringExtra("type");

        // show cached questions first, then replace them with the server's list
        List<Question> las = QuestionDataMan.getDataMan().loadQuestions(id, "listen");
        // Cached questions are looked up with the fixed type listen, and only a non-empty list is
        // shown before the server replies.
        if (las != null && las.size() > 0) {
            questions = las;
            selectQuestion(0);
        }

        QuestionDataMan.getDataMan().listQuestions(id, type, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object o) {
                // The fetched list replaces questions, but selectQuestion runs only if nothing was
                // shown, so a cached question on screen stays while index refers to the new list.
                questions = (List<Question>) o;
                if (question == null){
                    selectQuestion(0);
                }
            }
        });
    }

    public void refreshDatas(List<Question> las) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        // Refreshing repeats the full load, returning to question 0 whenever the cache holds
        // questions.
        onLoad();
    }
}
