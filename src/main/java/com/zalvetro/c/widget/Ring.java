package com.zalvetro.c.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.text.NumberRenderer;
import com.calveRio.texture.TextureCache;

/**
 * One button of the upgrade ring, with the money it costs or pays shown under it.
 */
public final class Ring {
	public ImageButton button;
	/**
	 * -1 by default, so a new ring shows no number until setNumber is called.
	 */
	private int number = -1;

	public Ring(ImageButton button) {
		this.button = button;
	}

	public final void setPosition(float x, float y) {
		button.setPosition(x, y);
	}

	/** The number shown on the ring; -1 shows none. */
	public final void setNumber(int number) {
		this.number = number;
	}

	public final void draw(Canvas canvas, Paint paint) {
		button.draw(canvas, paint);
		// Any negative number hides the digits, not only -1.
		if (number >= 0) {
			// Digits come from TextureCache bitmap 60, drawn 4 px right of and 62 px below the
			// button's corner.
			NumberRenderer.drawNumber(canvas, paint, TextureCache.getBitmap(60), number,
					(int) button.getPosition().x + 4, (int) button.getPosition().y + 62);
		}
	}

	/** RingGroup hands over only the release of a tap, so a hit is a release on the button. */
	public final boolean handleTouch(TouchPoint touch) {
		return button.hitTest(touch);
	}
}
