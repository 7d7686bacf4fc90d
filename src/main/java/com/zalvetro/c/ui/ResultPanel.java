/*
 * Shows a reveal panel with OK and cancel buttons. draw() slides a background in from the right,
 * then uncovers a panel bitmap and a button strip from left to right. All three stages use clipX
 * as a shrinking distance and clipStep as an accelerating step. animState only moves forward from
 * 0 to 3, and handleInput reacts only in 2 and 3, once the buttons appear.
 */
package com.zalvetro.c.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.texture.TextureCache;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.game.GameMainActivity;

public final class ResultPanel {
	/**
	 * Set to 0 when OK is tapped.
	 */
	public int result;
	private Bitmap backgroundBitmap;
	private Bitmap panelBitmap;
	private Bitmap buttonBitmap;
	private int animState;
	/**
	 * Remaining distance in the current stage; clipStep, the amount taken off per frame, grows by
	 * 5 each frame.
	 */
	private int clipX;
	private int clipStep;
	private ImageButton cancelButton;
	private ImageButton okButton;

	public ResultPanel() {
		backgroundBitmap = TextureCache.getBitmap(194);
		panelBitmap = TextureCache.getBitmap(196);
		buttonBitmap = TextureCache.getBitmap(195);
		clipX = 751;
		clipStep = 5;
		okButton = new ImageButton(TextureCache.getBitmap(198),
				TextureCache.getBitmap(197));
		okButton.setPosition(540f, 287f);
		cancelButton = new ImageButton(TextureCache.getBitmap(199),
				TextureCache.getBitmap(200));
		cancelButton.setPosition(399f, 287f);
		// Plays the upgrade sound once, when the panel is built.
		SoundManager.instance.playSound(SoundIds.UPGRADE);
	}

	/**
	 * OK is checked first and returns 3 after sending pay message 5, so cancel is not tested for
	 * that touch; cancel returns 2, and anything else returns 0.
	 */
	public final int handleInput(TouchPoint touch) {
		int code = 0;
		switch (animState) {
		case 2:
		case 3:
			switch (okButton.handleTouch(touch)) {
			case 3:
				SoundManager.instance.playSound(SoundIds.BUTTON);
				code = 3;
				result = 0;
				GameMainActivity.instance.sendPayMessage(5);
				return code;
			}
			switch (cancelButton.handleTouch(touch)) {
			case 3:
				SoundManager.instance.playSound(SoundIds.BUTTON);
				code = 2;
				break;
			}
			break;
		}
		return code;
	}

	public final void draw(Canvas canvas, Paint paint) {
		switch (animState) {
		// Drawn at x = 49 + clipX; with the distance shrinking by 5, 10, 15, ..., 751 needs 17
		// frames (cumulative 765) to reach 0.
		case 0:
			canvas.drawBitmap(backgroundBitmap, 49 + clipX, 92f, paint);
			clipX -= clipStep;
			if (clipX <= 0) {
				animState = 1;
				clipX = 250;
				clipStep = 5;
			} else {
				clipStep += 5;
			}
			break;
		case 1:
			canvas.drawBitmap(backgroundBitmap, 49f, 92f, paint);
			canvas.save();
			// The clip's right edge, 649 - clipX, widens the visible panel from x 399 toward 649
			// as clipX falls from 250, which takes ten frames (cumulative 275).
			canvas.clipRect(399, 119, 649 - clipX, 203);
			canvas.drawBitmap(panelBitmap, 399f, 119f, paint);
			canvas.restore();
			clipX -= clipStep;
			if (clipX <= 0) {
				animState = 2;
				clipX = 268;
				clipStep = 5;
			} else {
				clipStep += 5;
			}
			break;
		case 2:
			canvas.drawBitmap(backgroundBitmap, 49f, 92f, paint);
			canvas.drawBitmap(panelBitmap, 399f, 119f, paint);
			canvas.save();
			// The same reveal for the button strip, from x 390 to 658, starting at 268; the
			// buttons are drawn from this stage on.
			canvas.clipRect(390, 214, 658 - clipX, 270);
			canvas.drawBitmap(buttonBitmap, 390f, 214f, paint);
			canvas.restore();
			clipX -= clipStep;
			if (clipX <= 0) {
				animState = 3;
			} else {
				clipStep += 5;
			}
			okButton.draw(canvas, paint);
			cancelButton.draw(canvas, paint);
			break;
		case 3:
			canvas.drawBitmap(backgroundBitmap, 49f, 92f, paint);
			canvas.drawBitmap(panelBitmap, 399f, 119f, paint);
			canvas.drawBitmap(buttonBitmap, 390f, 214f, paint);
			okButton.draw(canvas, paint);
			cancelButton.draw(canvas, paint);
			break;
		default:
			break;
		}
	}
}
