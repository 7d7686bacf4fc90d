package com.calveRio.controller;

import android.graphics.Bitmap;

/**
 * Engine state: the design screen size, the back buffer every scene draws on and the attached
 * scene.
 */
public final class GameEngine {
	private static GameEngine instance;
	/**
	 * The design size: frameBitmap is created at 800 by 480 and every touch is scaled into this
	 * space.
	 */
	public static int designWidth = 800;
	public static int designHeight = 480;
	public static Bitmap frameBitmap;
	public int textSize;
	/**
	 * While false, the frame loop in GameSurfaceView returns without posting the next frame.
	 */
	public boolean running;
	public boolean inputEnabled = true;
	/** Bytes skipped at the head of texture index files. */
	public int headerLength;
	public Scene scene;

	public static synchronized GameEngine getInstance() {
		if (instance == null) {
			instance = new GameEngine();
		}
		return instance;
	}
}
