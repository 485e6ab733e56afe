package com.tormevex.tiku;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ToastUtils;

/**
 * Writing task: shows the directions (and any material) in a WebView and lets the user type an
 * essay, saved as the question's answer in TikuSQLDataMan (on the save button and when leaving).
 * The answer button opens the reference answer.
 */
public class WritingActivity extends ETActivity {

	private Exam exam;
	private Acticle acticle;
	private Question question;

	private WebView mWebView;
	private TextView typeText;
	private TextView examTitle;
	private EditText answerEdit;
	private TextView countText;
	/** The text as last saved, so leaving only saves a change. */
	private String savedText = "";

	protected int getLayoutId() {
		return R.layout.tiku_exam_writing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		// All three extras are used below without a null check.
		exam = (Exam) getIntent().getSerializableExtra("exam");
		acticle = (Acticle) getIntent().getSerializableExtra("acticle");
		question = (Question) getIntent().getSerializableExtra("question");

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		typeText = (TextView) findViewById(R.id.typeText);
		examTitle = (TextView) findViewById(R.id.examTitle);
		answerEdit = (EditText) findViewById(R.id.answerEdit);
		countText = (TextView) findViewById(R.id.countText);

		findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.answerBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TiKuForwardHelper.toQuestionAnswerActivity(exam, acticle, question, WritingActivity.this);
			}
		});
		answerEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshCount();
			}
		});

		loadData();
	}

	public void loadData() {
		// The label is followed by the order in full-width parentheses, e.g. "Part I（2）".
		typeText.setText(acticle.getLabel() + "（" + question.getOrderId() + "）");
		examTitle.setText("-  " + exam.getTitle());
		mWebView.loadDataWithBaseURL("", toContent(), "text/html", "utf-8", null);

		QuestionAnswer qa = TikuSQLDataMan.getDbDataManager().listQuestionAnswer(exam.getId(), question.getId());
		// savedText starts as the stored text, so leaving without edits writes nothing.
		if (qa != null && qa.getAnswer() != null) {
			savedText = qa.getAnswer();
			answerEdit.setText(savedText);
		}
		// This also sets the count when there is no saved answer, since then no text change fires.
		refreshCount();
	}

	private void refreshCount() {
		// Trimming keeps split from yielding an empty first piece: " a b" would otherwise count 3.
		String text = answerEdit.getText().toString().trim();
		countText.setText(countWords(text) + " words");
	}

	/** Words are runs of non-blank characters. */
	protected int countWords(String text) {
		// "a  b\nc" counts 3. The empty check is needed because "".split gives one empty piece.
		return TextUtils.isEmpty(text) ? 0 : text.split("\\s+").length;
	}

	/** Saves the typed text off the UI thread. */
	private void save() {
		final String text = answerEdit.getText().toString().trim();
		// savedText is set on the UI thread right away, so an onPause just after finds no change
		// and does not store again.
		savedText = text;
		ThreadHelper.run(new ThreadHelper.BackThreadListener() {
			@Override
			public void background() {
				store(text);
			}
		});
		// The toast shows at once, before the background store has finished.
		ToastUtils.show(TextUtils.isEmpty(text) ? "已清空答案" : "已保存");
	}

	/** Stores text as this question's answer; an empty text removes the saved answer. */
	private void store(String text) {
		if (TextUtils.isEmpty(text)) {
			// Here the question id comes first, unlike listQuestionAnswer, which takes the exam id
			// first.
			TikuSQLDataMan.getDbDataManager().deleteQuestionAnswer(question.getId(), exam.getId());
		} else {
			// A typed answer has no rightAnswer and time stays 0.
			QuestionAnswer answer = new QuestionAnswer();
			answer.setAnswer(text);
			answer.setQuestionId(question.getId());
			answer.setExamId(exam.getId());
			TikuSQLDataMan.getDbDataManager().saveQuestionAnswer(answer);
		}
	}

	/**
	 * A changed text is stored right here, on the UI thread, so the answer sheet that comes back
	 * into view already counts it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		String text = answerEdit.getText().toString().trim();
		// Both sides are trimmed, so edits that only add outer blanks are not stored.
		if (!text.equals(savedText)) {
			savedText = text;
			store(text);
		}
	}

	/** Directions, then the material (for translation, the passage to translate). */
	public String toContent() {
		// Empty parts are skipped. Order: article topic, article content, question topic.
		StringBuilder sb = new StringBuilder("");
		if (!TextUtils.isEmpty(acticle.getTopic())) {
			sb.append("<p>").append(acticle.getTopic()).append("</p>");
		}
		if (!TextUtils.isEmpty(acticle.getContent())) {
			sb.append("<p>").append(acticle.getContent()).append("</p>");
		}
		if (!TextUtils.isEmpty(question.getTopic())) {
			sb.append("<p>").append(question.getTopic()).append("</p>");
		}
		// The scale is fixed at 1.0, matching the zoom settings made in onCreate.
		return "<html><head>\n" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
				"<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n" +
				"<style type='text/css'> \n<!--\n" +
				"\n body{background-color:#f1f1f1;line-height:30px;padding:20px;}\n" +
				"-->\n </style>\n" +
				"</head>\n" +
				"<body>" + sb.toString() + "</body></html>";
	}
}
