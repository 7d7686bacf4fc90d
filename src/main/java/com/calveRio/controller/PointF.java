/*
 * Plain mutable float pair; set overwrites both coordinates in place, so every holder of one
 * instance sees the change.
 */
package com.calveRio.controller;

/**
 * Mutable float point in design pixels.
 */
public final class PointF {
	public float x;
	public float y;

	public PointF() {
	}

	public PointF(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static PointF zero() {
		return new PointF();
	}

	public final void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
