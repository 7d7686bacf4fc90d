/*
 * Renders a two-image switch and flips toggled when a press is released inside it. As in
 * ImageButton, state is -1 when idle or else the id of the pressing pointer. handleTouch returns 1
 * when a type-0 action hits, 2 on a type-2 action of that pointer, and 3 when that pointer's
 * type-1 action lands inside. Events from other pointers return 0.
 */
package com.calveRio.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.PointF;
import com.calveRio.controller.TouchPoint;
import com.calveRio.text.GeometryUtil;

public final class ToggleButton {
	public boolean toggled;
	private Bitmap idleBitmap;
	private Bitmap activeBitmap;
	private int state;
	private PointF position;
	private PointF center;
	private float[] bounds;
	
	public ToggleButton(final Bitmap idleBitmap, final Bitmap activeBitmap) {
		this.state = -1;
		this.activeBitmap = activeBitmap;
		this.idleBitmap = idleBitmap;
		this.position = PointF.zero();
		this.center = PointF.zero();
		this.bounds = new float[4];
		// The active image is hit-tested with the idle image's size.
		this.bounds[2] = idleBitmap.getWidth();
		this.bounds[3] = idleBitmap.getHeight();
	}
	
	private boolean hitTest(final TouchPoint touchPoint) {
		return GeometryUtil.INSTANCE.isPointInRect(touchPoint.position.x, touchPoint.position.y, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
	}
	
	public final int handleTouch(final TouchPoint touchPoint) {
		switch (this.state) {
			case -1: {
				switch (touchPoint.getActionType()) {
					case 0: {
						if (this.hitTest(touchPoint)) {
							this.state = touchPoint.pointerId;
							return 1;
						}
						return 0;
					}
					default: {
						return 0;
					}
				}
			}
			default: {
				if (this.state == touchPoint.pointerId) {
					switch (touchPoint.getActionType()) {
						case 1: {
							// Any release by the holding pointer ends the press, but toggled flips
							// only if the release lands inside.
							this.state = -1;
							if (this.hitTest(touchPoint)) {
								this.toggled = !this.toggled;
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
		return this.position;
	}
	
	public final void setX(final float x) {
		// The vertical position is fixed at 114 and only x varies; for example, with a 60x30 idle
		// bitmap, setX(200) gives center (230, 129).
		this.position.set(x, 114.0f);
		this.bounds[0] = x;
		this.bounds[1] = 114.0f;
		this.center.x = this.bounds[2] / 2.0f + x;
		this.center.y = this.bounds[3] / 2.0f + 114.0f;
	}
	
	public final void draw(final Canvas canvas, final Paint paint) {
		if (this.toggled) {
			canvas.drawBitmap(this.activeBitmap, this.position.x, this.position.y, paint);
		}
		else {
			canvas.drawBitmap(this.idleBitmap, this.position.x, this.position.y, paint);
		}
	}
}
