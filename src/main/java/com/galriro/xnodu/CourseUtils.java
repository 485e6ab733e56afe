package com.galriro.xnodu;

/**
 * Checks of the dictation test (CourseListenLinePracticeDetailActivity).
 */
public class CourseUtils {

	/**
	 * A typed word matches its blank when it is the same word, whatever its case and the spaces
	 * around it; an empty input never matches.
	 */
	public static boolean matchAnswer(String input, String answer) {
		// A blank input fails even against a blank answer; " Apple " against "apple" passes.
		if (input == null || answer == null || input.trim().length() == 0) {
			return false;
		}
		return input.trim().equalsIgnoreCase(answer.trim());
	}
}
