package com.calveRio.controller;

import android.graphics.Paint;

/**
 * The one Paint the engine hands to every scene's draw.
 */
public final class SharedPaint {
	/**
	 * Shared by all draws: a scene that changes alpha or colour must restore it.
	 */
	public static Paint paint = new Paint();
}
