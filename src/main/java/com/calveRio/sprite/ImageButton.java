/*
 * Renders a bitmap button at a movable position and turns touch events into press results. state
 * is -1 while idle and otherwise holds the id of the pointer that pressed it, so events from other
 * pointers are ignored until that pointer's type-1 action ends the press. handleTouch returns 1
 * when a type-0 action lands inside while enabled, 2 for a type-2 action of the holding pointer, 3
 * when the release lands inside while enabled, and 0 otherwise. draw shows the pressed bitmap
 * while held or disabled, if one was given.
 */
package com.calveRio.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.PointF;
import com.calveRio.controller.TouchPoint;
import com.calveRio.text.GeometryUtil;

public final class ImageButton {
	private Bitmap normalBitmap;
	private Bitmap pressedBitmap;
	private int state;
	private PointF position;
	private PointF center;
	/**
	 * Holds x, y, width and height; width and height come from the normal bitmap and never change.
	 */
	private float[] bounds;
	private boolean enabled;
	
	public ImageButton(final Bitmap bitmap) {
		this.state = -1;
		this.normalBitmap = bitmap;
		this.position = PointF.zero();
		this.center = PointF.zero();
		this.bounds = new float[4];
		this.bounds[2] = this.normalBitmap.getWidth();
		this.bounds[3] = this.normalBitmap.getHeight();
		this.enabled = true;
	}
	
	public ImageButton(final Bitmap bitmap, final Bitmap pressedBitmap) {
		this(bitmap);
		this.pressedBitmap = pressedBitmap;
	}
	
	public final int handleTouch(final TouchPoint touchPoint) {
		switch (this.state) {
			case -1: {
				switch (touchPoint.getActionType()) {
					case 0: {
						if (this.enabled && this.hitTest(touchPoint)) {
							this.state = touchPoint.pointerId;
							return 1;
						}
						return 0;
					}
					default: {
						break;
					}
				}
				break;
			}
			default: {
				if (this.state == touchPoint.pointerId) {
					switch (touchPoint.getActionType()) {
						case 1: {
							// The press ends on release even outside the bounds, and in that case
							// 0 is returned.
							this.state = -1;
							if (this.enabled && this.hitTest(touchPoint)) {
								return 3;
							}
							break;
						}
						case 2: {
							return 2;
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
	
	public final PointF getPosition() {
		// Returns the live object, so changing it moves the drawing but leaves bounds and center
		// where they were.
		return this.position;
	}
	
	public final void setPosition(final float x, final float y) {
		this.position.set(x, y);
		this.bounds[0] = x;
		this.bounds[1] = y;
		// Example: an 80x40 bitmap placed at (10, 20) gets center (50, 40).
		this.center.x = this.bounds[2] / 2.0f + x;
		this.center.y = this.bounds[3] / 2.0f + y;
	}
	
	public final void draw(final Canvas canvas, final Paint paint) {
		switch (this.state) {
			case -1: {
				if (!this.enabled) {
					if (this.pressedBitmap != null) {
						canvas.drawBitmap(this.pressedBitmap, this.position.x, this.position.y, paint);
						return;
					}
					canvas.drawBitmap(this.normalBitmap, this.position.x, this.position.y, paint);
					return;
				}
				break;
			}
			default: {
				if (this.pressedBitmap != null) {
					canvas.drawBitmap(this.pressedBitmap, this.position.x, this.position.y, paint);
					return;
				}
				break;
			}
		}
		canvas.drawBitmap(this.normalBitmap, this.position.x, this.position.y, paint);
	}
	
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	public final PointF getCenter() {
		return this.center;
	}
	
	public final boolean hitTest(final TouchPoint touchPoint) {
		return GeometryUtil.INSTANCE.isPointInRect(touchPoint.position.x, touchPoint.position.y, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
	}
}
