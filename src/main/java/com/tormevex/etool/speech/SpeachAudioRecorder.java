/*
 * Declares an empty public class with no fields or methods.
 */
package com.tormevex.etool.speech;

public class SpeachAudioRecorder {
}
