/*
 * Opens the quiz screens. Every method builds an explicit intent for one activity, adds
 * FLAG_ACTIVITY_NEW_TASK and attaches the exam, article and question under the extras keys exam,
 * acticle and question where they apply. It then starts the activity for result with request code
 * 0 and applies the shared open animation. The receiving screens must read their data under these
 * same keys, and the objects passed must be Serializable or Parcelable for putExtra to accept
 * them.
 */
package com.tormevex.tiku;

import android.app.Activity;
import android.content.Intent;

public class TiKuForwardHelper {

    /**
     * Used by the SelectOptionView answer button with the question currently shown, so the answer
     * screen opens on that question.
     */
    public static void toQuestionAnswerActivity(Exam exam,Acticle acticle, Question targetQuestion,Activity activity) {
        Intent in = new Intent(activity, QuestionAnswerActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("exam", exam);
        in.putExtra("acticle", acticle);
        in.putExtra("question", targetQuestion);
        // Request code 0 is shared by every screen here, so the caller's onActivityResult cannot
        // tell from the code alone which screen returned.
        activity.startActivityForResult(in, 0);
        // Called right after starting the activity, so this transition replaces the default one.
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * The writing, choice, reading, listening and translation helpers differ only in the target
     * activity class.
     */
    public static void toExamWritingActivity(Exam exam,Acticle acticle, Question question,Activity activity) {
        Intent in = new Intent(activity, WritingActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("exam", exam);
        in.putExtra("acticle", acticle);
        in.putExtra("question", question);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toExamChoiceActivity(Exam exam,Acticle acticle, Question question,Activity activity) {
        Intent in = new Intent(activity, ChoiceActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("exam", exam);
        in.putExtra("acticle", acticle);
        in.putExtra("question", question);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toExamReadingActivity(Exam exam,Acticle acticle, Question question,Activity activity) {
        Intent in = new Intent(activity, ReadingActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("exam", exam);
        in.putExtra("acticle", acticle);
        in.putExtra("question", question);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListeningActivity(Exam exam,Acticle acticle, Question question,Activity activity) {
        Intent in = new Intent(activity, ListeningActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("exam", exam);
        in.putExtra("acticle", acticle);
        in.putExtra("question", question);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toExamTranslationActivity(Exam exam,Acticle acticle, Question question,Activity activity) {
        Intent in = new Intent(activity, TranslationActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("exam", exam);
        in.putExtra("acticle", acticle);
        in.putExtra("question", question);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * Passes the question position as the int extra orderId instead of a question object.
     */
    public static void toExamBrowserActivity(Exam exam,int orderId,Activity activity) {
        Intent in = new Intent(activity, ExamBrowserActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("exam", exam);
        in.putExtra("orderId", orderId);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * Carries only the exam, with no article or question.
     */
    public static void toExamDetailActivity(Exam exam,Activity activity) {
        Intent in = new Intent(activity, ExamDetailActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("exam", exam);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * Starts the list screen with no extras at all.
     */
    public static void toCetExamListActivity(Activity activity) {
        Intent in = new Intent(activity, CetExamListActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
}
