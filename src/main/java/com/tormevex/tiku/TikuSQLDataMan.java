/*
 * Stores the user's chosen answers in the tiku_question_answer table, one JSON-serialised
 * QuestionAnswer per row tagged with its question id, exam id and time. The singleton makes sure
 * the table exists when it is first created. saveQuestionAnswer replaces any earlier row for the
 * same question and exam, and the read methods turn the content column back into objects with the
 * shared Gson.
 */
package com.tormevex.tiku;

import com.tormevex.base.ETMan;

import java.util.ArrayList;
import java.util.List;

public class TikuSQLDataMan extends DbSupport {

    private static TikuSQLDataMan dbDataManager;

    private TikuSQLDataMan() {
    }

    /**
     * The first call creates the instance and checks the table before returning it.
     */
    public static TikuSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new TikuSQLDataMan();
            dbDataManager.checkQuestionAnswer();
        }
        return dbDataManager;
    }

    /**
     * Probes the table with a one-row query and treats any exception as the table being absent,
     * creating it in that case.
     */
    public void checkQuestionAnswer() {
        try {
            getSystemDbContext().queryList("select id from tiku_question_answer limit 1", new String[0]);
        } catch (Exception e) {
            String sql = "create table tiku_question_answer(id bigint auto_increment,questionId int(11),examId int(11),time bigint(20),content text, primary key(id));";
            getSystemDbContext().execSQL(sql);
         }
    }


    /**
     * Deleting the row for the same question and exam before inserting keeps at most one saved
     * answer per pair for writes made here. It is synchronized, so the delete and insert of two
     * calls on this object do not interleave.
     */
    public synchronized void saveQuestionAnswer(QuestionAnswer answer) {
        deleteQuestionAnswer(answer.getQuestionId(), answer.getExamId());
        String insertSQL = "insert into tiku_question_answer(questionId,examId,time,content) values(?,?,?,?)";
        String[] datas = new String[4];
        answer.setTime(System.currentTimeMillis());
        String content = ETMan.getMananger().getGson().toJson(answer);
        datas[0] = String.valueOf(answer.getQuestionId());
        datas[1] = String.valueOf(answer.getExamId());
        datas[2] = String.valueOf(System.currentTimeMillis());
        datas[3] = content;
        getSystemDbContext().executeSQL(insertSQL, datas);
    }

    /**
     * Rows whose content fails to parse are skipped, so the list can be shorter than the number of
     * rows.
     */
    public List<QuestionAnswer> listQuestionAnswerByExamId(int examId) {
        List<String[]> datas = getSystemDbContext().queryList("select id, content from tiku_question_answer where examId = ?", new String[]{String.valueOf(examId)});
        List<QuestionAnswer> words = new ArrayList<>();
        for (String[] ss : datas) {
            try {
                words.add(getQuestionAnswer(ss[1]));
            } catch (Exception e) {
            }
        }
        return words;
    }

    /**
     * Returns the first row whose content parses, or null when no row matches or none parses.
     */
    public synchronized QuestionAnswer listQuestionAnswer(int examId,int questionId) {
        List<String[]> datas = getSystemDbContext().queryList("select id, content from tiku_question_answer where examId = ? and questionId =?", new String[]{String.valueOf(examId), String.valueOf(questionId)});
        for (String[] ss : datas) {
            try {
                return getQuestionAnswer(ss[1]);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Gson exceptions propagate to the caller; both list methods catch them per row.
     */
    public QuestionAnswer getQuestionAnswer(String data) {
        QuestionAnswer answer = ETMan.getMananger().getGson().fromJson(data, QuestionAnswer.class);
        return answer;
    }

    /**
     * The arguments are question id then exam id, the reverse of the order used by
     * listQuestionAnswer.
     */
    public boolean isQuestionAnswer(int questionId,int examId) {
        String sql = "select id,content from tiku_question_answer where questionId = ? and examId = ?";
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{String.valueOf(questionId), String.valueOf(examId)});
        return datas != null && datas.size() > 0;
    }

    /**
     * Removes every saved answer for the exam.
     */
    public void deleteExam(int examId) {
        String deleteSQL = "delete from tiku_question_answer  " +
                " where examId = ?";
        getSystemDbContext().executeSQL(deleteSQL, new String[]{String.valueOf(examId)});
    }

    public void deleteQuestionAnswer(int questionId,int examId) {
        String deleteSQL = "delete from tiku_question_answer  " +
                " where questionId = ? and examId = ?";
        getSystemDbContext().executeSQL(deleteSQL, new String[]{String.valueOf(questionId), String.valueOf(examId)});
    }

}
