/*
 * Single callback that hands a text string to its implementer.
 */
package com.tormevex.publish.view;

public interface IAudioTranslateListener {

	void translate(String nativetext);
}
