package com.calveRio.controller;

/**
 * One pointer event in design pixels: action 0 press, 1 release, 2 move.
 */
public final class TouchPoint {
	public PointF position;
	public int pointerId;
	private int actionType;

	public TouchPoint(int pointerId, int actionType, float x, float y) {
		this.pointerId = pointerId;
		this.actionType = actionType;
		// Each event gets its own position object.
		this.position = new PointF(x, y);
	}

	public final int getActionType() {
		return actionType;
	}
}
