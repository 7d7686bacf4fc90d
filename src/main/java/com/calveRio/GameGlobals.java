/*
 * Holds process-wide shared state as static fields. These are one instance each of the drawing,
 * text, resource and touch helpers, created when the class first loads, plus flags, frame rate and
 * camera values that other code reads and writes. resources stays null until setResources runs, so
 * that call must come before any code that opens assets through it, such as EffectTextureLoader.
 */
package com.calveRio;

import android.content.res.Resources;

import com.calveRio.text.BitmapDrawer;
import com.calveRio.text.ResourceManager;
import com.calveRio.text.TouchManager;
import com.calveRio.text.ScrollingText;
import com.calveRio.text.TextRenderer;

public final class GameGlobals {
	public static BitmapDrawer bitmapDrawer;
	public static ScrollingText scrollingText;
	public static ResourceManager resourceManager;
	public static TouchManager touchManager;
	public static TextRenderer textRenderer;
	public static Resources resources;
	public static boolean paused;
	public static boolean debug;
	public static int frameRate;
	public static boolean muted;
	public static float cameraX;
	public static float cameraY;
	public static float shake;
	public static float zoom;
	
	static{
		bitmapDrawer = new BitmapDrawer();
		scrollingText = new ScrollingText();
		resourceManager = new ResourceManager();
		touchManager = new TouchManager();
		textRenderer = new TextRenderer();
		GameGlobals.paused = false;
		GameGlobals.debug = false;
		GameGlobals.frameRate = 20;
		GameGlobals.muted = false;
		GameGlobals.cameraX = 0.0f;
		GameGlobals.cameraY = 0.0f;
		GameGlobals.shake = 0.0f;
		GameGlobals.zoom = 1.0f;
	}
	
	public static void setResources(final Resources resources) {
		GameGlobals.resources = resources;
	}
}
