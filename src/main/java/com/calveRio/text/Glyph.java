/*
 * Holds one pre-rendered character bitmap with the mode and two colors it was built from, so a
 * per-character cache can reuse the bitmap when a later draw asks for the same combination.
 */
package com.calveRio.text;

import android.graphics.Bitmap;

final class Glyph {
	final TextRenderer owner;
	private int mode;
	private Bitmap bitmap;
	private int[] fromColor, toColor;
	
	public Glyph(TextRenderer owner, int mode, Bitmap bitmap, int[] fromColor, int[] toColor) {
		this.owner = owner;
		
		this.mode = mode;
		this.bitmap = bitmap;
		this.fromColor = fromColor;
		this.toColor = toColor;
	}
	
	public final Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Compares the mode and the first three entries of each color array by value.
	 */
	public final boolean matches(int mode, int[] fromColor, int[] toColor) {
		return this.mode == mode &&
				this.fromColor[0] == fromColor[0] && this.fromColor[1] == fromColor[1] && this.fromColor[2] == fromColor[2] &&
				this.toColor[0] == toColor[0] && this.toColor[1] == toColor[1] && this.toColor[2] == toColor[2];
	}
}
