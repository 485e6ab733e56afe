/*
 * Holds the Application instance, which initConfig must set before any other call. Typefaces are
 * loaded from assets on first use and cached in static fields for reuse.
 */
package com.tormevex.base;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;

public class ETApplication {

	private static Application instance;
	static Typeface typeFace;
	static Typeface robotFace;
	static Typeface typeFaceRobotBold;
	static Typeface athelasRegular;
	public static Activity tabhome;
	
	public static void initConfig(Application _instance) {
		instance = _instance;
	}

	public static Application getInstance() {
		return instance;
	}

	/**
	 * The null check loads each font file only once; later calls return the cached typeface.
	 */
	public static Typeface getTypeFace() {
		if (typeFace == null) {
			typeFace = Typeface.createFromAsset(ETApplication.getInstance().getAssets(), "fonts/segoeui.ttf");
		}
		return typeFace;
	}
	
	public static Typeface getRobotTypeFace() {
		
		if (robotFace == null) {
			robotFace = Typeface.createFromAsset(ETApplication.getInstance().getAssets(), "fonts/Roboto-Light.ttf");
		}
		return robotFace;
	}
	
	public static Typeface getAthelasRegular() {
		if (athelasRegular == null) {
			// Reads the instance field directly, which has the same need for initConfig as
			// getInstance.
			athelasRegular = Typeface.createFromAsset(instance.getAssets(), "fonts/Athelas_Regular.ttf");
		}
		return athelasRegular;
	}
	
	public static Typeface getTypeFaceRobotBold() {
		if (typeFaceRobotBold == null) {
			typeFaceRobotBold = Typeface.createFromAsset(instance.getAssets(), "fonts/Roboto-Bold.ttf");
		}
		return typeFaceRobotBold;
	}
}
