/*
 * Draws a tappable sprite that shrinks while held and plays a short scale pulse when released or
 * placed. handleTouch tracks the owning pointer in ownerId and moves state between 1 (held:
 * clipped and scaled to 0.7) and 2 (pulsing). restoreTransform advances the pulse and drops to
 * state 0, where no transform applies. draw wraps drawBitmaps between applyTransform and
 * restoreTransform, which save and restore the canvas in the same states, so state must not change
 * between those two calls.
 */
package com.calveRio.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.text.GeometryUtil;
import com.calveRio.text.NumberRenderer;
import com.calveRio.texture.TextureCache;

public final class PulseSprite {
	/**
	 * Scale factors of the pulse, one per frame index; state 1 uses only the first.
	 */
	private static final float[] scaleSteps;
	private int x;
	private int y;
	private int altX;
	private int altY;
	private int centerX;
	private int centerY;
	private int state;
	private int frame;
	private long lastFrameTime;
	private int sheetFrame;
	private int sheetFrames;
	private int clipRight;
	private int clipBottom;
	private boolean repeatable;
	private int ownerId;
	private int bitmapId;
	private int width;
	private int height;
	private int drawMode;
	private int altBitmapId;
	private int number;
	
	static {
		scaleSteps = new float[] { 0.7f, 0.9f, 1.1f, 1.0f, 0.95f, 1.0f, 1.05f, 1.0f };
	}
	
	public PulseSprite(final int number) {
		this.repeatable = true;
		this.ownerId = -1;
		this.bitmapId = 36;
		this.width = 100;
		this.height = 132;
		// Mode 2 draws the whole bitmap, then draws number through NumberRenderer at the alt
		// position.
		this.drawMode = 2;
		this.altBitmapId = 38;
		this.number = number;
	}
	
	public PulseSprite(final int bitmapId, final int width, final int height) {
		this.repeatable = true;
		this.ownerId = -1;
		this.bitmapId = bitmapId;
		this.width = width;
		this.height = height;
		// Mode 4 draws only the whole bitmap, with no second layer.
		this.drawMode = 4;
	}
	
	private void setState(final int state) {
		this.state = state;
		switch (this.state) {
			case 2: {
				// Entering state 2 releases the owning pointer and restarts the pulse at frame 0.
				this.ownerId = -1;
				this.frame = 0;
			}
			default: {
			
			}
		}
	}
	
	public final int getX() {
		return this.x;
	}
	
	public final int handleTouch(final TouchPoint touchPoint) {
		switch (this.ownerId) {
			case -1: {
				switch (touchPoint.getActionType()) {
					case 0: {
						if (GeometryUtil.INSTANCE.isPointInRect(touchPoint.position.x, touchPoint.position.y, this.x, this.y, this.width, this.height)) {
							this.ownerId = touchPoint.pointerId;
							this.setState(1);
						}
						// While unowned, any type-0 action returns 1, hit or not; only a hit takes
						// ownership.
						return 1;
					}
					default: {
						break;
					}
				}
				break;
			}
			default: {
				if (touchPoint.pointerId == this.ownerId) {
					switch (touchPoint.getActionType()) {
						case 1: {
							this.setState(2);
							if (this.repeatable && GeometryUtil.INSTANCE.isPointInRect(touchPoint.position.x, touchPoint.position.y, this.x, this.y, this.width, this.height)) {
								return 3;
							}
							break;
						}
						case 2: {
							if (GeometryUtil.INSTANCE.isPointInRect(touchPoint.position.x, touchPoint.position.y, this.x, this.y, this.width, this.height)) {
								this.setState(1);
								return 2;
							}
							// Dragging outside the bounds releases ownership and starts the pulse,
							// so the later release by that pointer is ignored.
							this.setState(2);
							break;
						}
						default: {
							break;
						}
					}
					break;
				}
				break;
			}
		}
		return 0;
	}
	
	public final void setBounds(final int x, final int y, final int offsetX, final int offsetY) {
		this.x = x;
		// Example: a 100x132 sprite at (10, 20) gets center (60, 86) and clip edges 110 and 152;
		// integer division drops half a pixel for odd sizes.
		this.centerX = this.width / 2 + this.x;
		this.altX = x + offsetX;
		this.clipRight = this.width + this.x;
		this.y = y;
		this.centerY = this.height / 2 + this.y;
		this.clipBottom = this.height + this.y;
		this.altY = y + offsetY;
		// Placing the sprite starts a pulse.
		this.setState(2);
	}
	
	public final void applyTransform(final Canvas canvas) {
		switch (this.state) {
			case 1: {
				canvas.save();
				canvas.clipRect(this.x, this.y, this.clipRight, this.clipBottom);
				canvas.scale(PulseSprite.scaleSteps[0], PulseSprite.scaleSteps[0], this.centerX, this.centerY);
				break;
			}
			case 2: {
				canvas.save();
				canvas.scale(PulseSprite.scaleSteps[this.frame], PulseSprite.scaleSteps[this.frame], this.centerX, this.centerY);
				break;
			}
		}
	}
	
	public final void draw(final Canvas canvas, final Paint paint) {
		this.applyTransform(canvas);
		this.drawBitmaps(canvas, paint);
		this.restoreTransform(canvas);
	}
	
	public final int getY() {
		return this.y;
	}
	
	public final void restoreTransform(final Canvas canvas) {
		switch (this.state) {
			case 1: {
				canvas.restore();
				break;
			}
			case 2: {
				canvas.restore();
				// advance the pulse animation every 50 ms
				if (System.currentTimeMillis() - this.lastFrameTime > 50L) {
					// Advances at most one step per call, so a pulse lasts at least eight draw
					// calls.
					++this.frame;
					if (this.frame >= PulseSprite.scaleSteps.length) {
						this.frame = 0;
						this.state = 0;
					}
					this.lastFrameTime = System.currentTimeMillis();
					break;
				}
				break;
			}
		}
	}
	
	public final void drawBitmaps(final Canvas canvas, final Paint paint) {
		// Modes 1 and 3 draw frame sheetFrame of a sheet of sheetFrames frames. Every other mode
		// draws the whole bitmap.
		switch (this.drawMode) {
			case 1:
			case 3: {
				NumberRenderer.instance.drawFrame(canvas, paint, TextureCache.getBitmap(this.bitmapId), this.x, this.y, this.sheetFrame, this.sheetFrames);
				break;
			}
			default: {
				canvas.drawBitmap(TextureCache.getBitmap(this.bitmapId), this.x, this.y, paint);
				break;
			}
		}
		// Second layer at altX, altY: mode 0 draws the alt bitmap whole, modes 2 and 3 draw
		// number, mode 5 draws a sheet frame, and modes 1 and 4 draw nothing.
		switch (this.drawMode) {
			case 0: {
				canvas.drawBitmap(TextureCache.getBitmap(this.altBitmapId), this.altX, this.altY, paint);
				break;
			}
			case 2:
			case 3: {
				NumberRenderer.instance.drawNumber(canvas, paint, TextureCache.getBitmap(this.altBitmapId), this.number, this.altX, this.altY);
				break;
			}
			case 5: {
				NumberRenderer.instance.drawFrame(canvas, paint, TextureCache.getBitmap(this.altBitmapId), this.altX, this.altY, this.sheetFrame, this.sheetFrames);
				break;
			}
		}
	}
}
