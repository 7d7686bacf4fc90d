/*
 * Wraps a ToggleButton and draws its count 110 px right of and 125 px below the button's position.
 * A tap result of 3 forces the toggle on instead of flipping it, and only deselect turns it off,
 * so the owner decides when a pick ends.
 */
package com.zalvetro.game.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ToggleButton;
import com.calveRio.text.NumberRenderer;
import com.calveRio.texture.TextureCache;

/**
 * An item slot of the item panels: a toggle that stays on once picked, with its count from the
 * digit strip 125.
 */
public final class ItemButton {
	private final ToggleButton button;
	private int count;

	public ItemButton(ToggleButton button, int count) {
		this.button = button;
		this.count = count;
	}

	public final void setX(float x) {
		button.setX(x);
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final void draw(Canvas canvas, Paint paint) {
		button.draw(canvas, paint);
		NumberRenderer.drawNumber(canvas, paint, TextureCache.getBitmap(125), count,
				(int) button.getPosition().x + 110, (int) button.getPosition().y + 125);
	}

	public final int handleTouch(TouchPoint touch) {
		int result = button.handleTouch(touch);
		if (result == 3) {
			button.toggled = true;
		}
		// The raw result is passed on so the caller can act on the tap as well.
		return result;
	}

	public final void deselect() {
		button.toggled = false;
	}
}
