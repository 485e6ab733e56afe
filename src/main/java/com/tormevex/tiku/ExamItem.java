/*
 * Wraps one page of the exam browser around its part and exam. A null question makes it the part's
 * header page; otherwise it is a question page. isHeader drives both getId and getData. getData
 * renders the page as a full HTML document with a small inline stylesheet, drawing its text from
 * Part, Acticle, Question and Option.
 */
package com.tormevex.tiku;

import android.text.TextUtils;

/**
 * One page of the exam browser: a part's header page (question null) or one of its questions.
 */
public class ExamItem {

    private Question question;
    private Part part;
    private Exam exam;

    public ExamItem(Question question, Part part, Exam exam) {
        this.question = question;
        this.part = part;
        this.exam = exam;
    }

    public boolean isHeader() {
        return question == null;
    }

    /** Unique within an exam: "p<partId>" for a header page, "q<questionId>" for a question. */
    public String getId() {
        // Part 7's header gives "p7" and question 31 gives "q31", so the prefix keeps a part and a
        // question with the same number apart.
        return isHeader() ? "p" + part.getId() : "q" + question.getId();
    }

    public CharSequence getBarTitle() {
        return part.getName() == null ? "" : part.getName();
    }

    public Question getQuestion() {
        return question;
    }

    public Part getPart() {
        return part;
    }

    public Exam getExam() {
        return exam;
    }

    /**
     * The page as HTML. A header page shows the part's name, directions and its articles; a
     * question page shows the question and its options.
     */
    public String getData() {
        StringBuilder sb = new StringBuilder();
        if (isHeader()) {
            // A null name becomes empty through text(). Topic, label and content are skipped when
            // empty, so no empty tags are written.
            sb.append("<h3>").append(text(part.getName())).append("</h3>");
            if (!TextUtils.isEmpty(part.getTopic())) {
                // Text fields go into the HTML as they are, so markup inside them is rendered
                // rather than shown as text.
                sb.append("<p>").append(part.getTopic()).append("</p>");
            }
            for (Acticle acticle : part.getActicles()) {
                if (!TextUtils.isEmpty(acticle.getLabel())) {
                    sb.append("<h4>").append(acticle.getLabel()).append("</h4>");
                }
                if (!TextUtils.isEmpty(acticle.getTopic())) {
                    sb.append("<p>").append(acticle.getTopic()).append("</p>");
                }
                if (!TextUtils.isEmpty(acticle.getContent())) {
                    sb.append("<p>").append(acticle.getContent()).append("</p>");
                }
            }
        } else {
            // Renders e.g. "3. topic", then one div per option such as "A. text". A question with
            // no options gets only its topic line.
            sb.append("<p>").append(question.getOrderId()).append(". ").append(text(question.getTopic())).append("</p>");
            for (Option option : question.toOptions()) {
                sb.append("<div>").append(option.getLabel()).append(". ").append(text(option.getDesc())).append("</div>");
            }
        }
        // Added to both kinds of page, leaving 200px of blank space under the last line.
        sb.append("<div style=\"height:200px;\"></div>");
        return "<html><head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n" +
                "<style type='text/css'> \n<!--\n" +
                "\n body{background-color:#f1f1f1;line-height:30px;padding:20px;}\n" +
                "-->\n </style>\n" +
                "</head>\n" +
                "<body>" + sb.toString() + "</body></html>";
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
