package com.tormevex.tiku;

/**
 * Translation task: the same screen as writing, showing the Chinese passage to translate and a
 * box for the English version.
 */
public class TranslationActivity extends WritingActivity {

	/**
	 * Only the layout differs. Loading, word counting and saving all come from WritingActivity.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.tiku_exam_translation;
	}
}
