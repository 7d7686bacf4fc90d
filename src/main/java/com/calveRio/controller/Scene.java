package com.calveRio.controller;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A screen the engine runs: once attached it gets every frame's update, draw and touch.
 */
public class Scene {

	/**
	 * timePast is the fixed frame step in seconds, 1 / GameGlobals.frameRate.
	 */
	public void onUpdate(float timePast) {
	}

	public void onDraw(Canvas canvas, Paint paint) {
	}

	public void onTouch(TouchPoint touchPoint) {
	}

	/** Makes this the scene the engine runs. */
	public void attach() {
		// Replaces the running scene without calling any hook on the old one.
		GameEngine.getInstance().scene = this;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
