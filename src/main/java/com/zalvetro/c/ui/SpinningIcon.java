/*
 * Draws an icon with a count over it and a pulsing overlay; showCount makes the icon spin one full
 * turn before it settles. draw() advances the spin once per call and the pulse by elapsed time, so
 * it is meant to run every frame. setPosition should come before showCount or updateCount, because
 * those place the digits from posX.
 */
package com.zalvetro.c.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.texture.TextureCache;
import com.calveRio.text.NumberRenderer;

public final class SpinningIcon {
	private Bitmap numberBitmap;
	private Bitmap iconBitmap;
	/**
	 * 1 while spinning; any other value draws the icon still.
	 */
	public int animState;
	private int posX;
	private int posY;
	private int textX;
	private int textY;
	private int count;
	private int angle;
	private int centerX;
	private int centerY;
	private int iconX;
	private int iconY;
	private int pulseIndex;
	/**
	 * Pulse overlay scales, dipping from 0.9 to 0.8 and back up to 1.
	 */
	private final float[] pulseScales = { 0.9f, 0.85f, 0.82f, 0.8f, 0.82f,
			0.85f, 0.9f, 1f };
	private long lastPulseTime;
	/**
	 * Top-left point that centres the icon on the constructor's point, using the same 41/40
	 * offsets that setPosition adds to find the centre; the constructor does not call setPosition.
	 */
	public int anchorX;
	public int anchorY;

	public SpinningIcon(int x, int y) {
		anchorX = x - 41;
		anchorY = y - 40;
		iconBitmap = TextureCache.getBitmap(174);
		numberBitmap = TextureCache.getBitmap(175);
	}

	public final void showCount(int n) {
		count = n;
		animState = 1;
		// Single digits start 13 px further right (27 against 14) so they stay centred; negative
		// counts also take 27.
		if (n < 10) {
			textX = posX + 27;
		} else
			textX = posX + 14;
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
		centerX = posX + 41;
		centerY = posY + 40;
		iconX = centerX - 30;
		iconY = centerY - 30;
		if (count < 10) {
			textX = x + 27;
		} else {
			textX = x + 14;
		}
		textY = y + 28;
	}

	public final void draw(Canvas canvas, Paint paint) {
		switch (animState) {
		case 1:
			// At 20 degrees per frame the icon reaches 360 after 18 frames, then stays still in
			// state 2.
			angle += 20;
			canvas.save();
			canvas.rotate(angle, centerX, centerY);
			canvas.drawBitmap(iconBitmap, posX, posY, paint);
			canvas.restore();
			if (angle >= 360) {
				angle = 0;
				animState = 2;
			}
			break;
		default:
			canvas.drawBitmap(iconBitmap, posX, posY, paint);
			break;
		}
		canvas.save();
		canvas.scale(pulseScales[pulseIndex], pulseScales[pulseIndex], centerX,
				centerY);
		canvas.drawBitmap(TextureCache.getBitmap(188), iconX, iconY, paint);
		canvas.restore();
		// The pulse moves at most one entry per call and only after more than 50 ms, so the
		// eight-step cycle takes at least 400 ms; lastPulseTime starts at 0, so the first call
		// advances at once.
		if (System.currentTimeMillis() - lastPulseTime > 50) {
			pulseIndex++;
			if (pulseIndex >= pulseScales.length) {
				pulseIndex = 0;
			}
			lastPulseTime = System.currentTimeMillis();
		}
		NumberRenderer.instance.drawNumber(canvas, paint, numberBitmap, count,
				textX, textY);
	}

	/**
	 * Changes the digits without restarting the spin.
	 */
	public final void updateCount(int n) {
		count = n;
		if (count < 10) {
			textX = posX + 27;
		} else {
			textX = posX + 14;
		}
	}
}
