/*
 * Draws, and routes touches to, one of two buttons placed at the same spot, picked by the shared
 * GameState.musicEnabled flag on every call. A completed tap (result 3) flips the flag and
 * releases or restarts the music through SoundManager, so the other button shows from the next
 * frame.
 */
package com.zalvetro.c.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.PointF;
import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.texture.TextureCache;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.common.GameState;

/**
 * Music on/off button, the twin of Toggle: the primary image while music is on, the secondary one
 * while it is off.
 */
public final class TopHud {
	private final ImageButton primaryButton = new ImageButton(TextureCache.getBitmap(39), TextureCache.getBitmap(40));
	private final ImageButton secondaryButton = new ImageButton(TextureCache.getBitmap(148));

	public final void setPosition(float x, float y) {
		primaryButton.setPosition(x, y);
		// Both buttons move together, so switching state never moves the button on screen.
		secondaryButton.setPosition(x, y);
	}

	public final PointF getPosition() {
		return GameState.musicEnabled ? primaryButton.getPosition() : secondaryButton.getPosition();
	}

	public final PointF getCenter() {
		return GameState.musicEnabled ? primaryButton.getCenter() : secondaryButton.getCenter();
	}

	public final void draw(Canvas canvas, Paint paint) {
		if (GameState.musicEnabled)
			primaryButton.draw(canvas, paint);
		else
			secondaryButton.draw(canvas, paint);
	}

	public final void handleTouch(TouchPoint touch) {
		if (GameState.musicEnabled) {
			if (primaryButton.handleTouch(touch) == 3) {
				GameState.musicEnabled = false;
				SoundManager.instance.releaseMusic();
			}
		} else if (secondaryButton.handleTouch(touch) == 3) {
			GameState.musicEnabled = true;
			// Restarts the track index SoundManager last kept, not a fixed one.
			SoundManager.instance.playMusic(SoundManager.instance.musicIndex);
		}
	}
}
