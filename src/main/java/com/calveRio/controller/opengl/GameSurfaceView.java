/*
 * Creates the design-size back buffer and a canvas over it, then drives a self-rescheduling frame
 * loop through a Handler on the main looper. Each run gives the scene held in the GameEngine
 * singleton a fixed step of 1/frameRate seconds, has it draw into that buffer, and invalidates the
 * view so onDraw stretches the buffer over the view. Touches are scaled from view to design pixels
 * and handed to the same scene, and hiding the window pauses it.
 */
package com.calveRio.controller.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.calveRio.GameGlobals;
import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Scene;
import com.calveRio.controller.SharedPaint;
import com.calveRio.controller.TouchPoint;

/**
 * The activity's content view: runs the attached scene at GameGlobals.frameRate on the main
 * thread, draws it into GameEngine.frameBitmap and shows that scaled to the view.
 */
public final class GameSurfaceView extends View implements Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Canvas frameCanvas;
	private final Rect source;
	private final Rect target = new Rect();

	public GameSurfaceView(Context context) {
		super(context);
		GameEngine.frameBitmap = Bitmap.createBitmap(GameEngine.designWidth, GameEngine.designHeight,
				Bitmap.Config.ARGB_8888);
		frameCanvas = new Canvas(GameEngine.frameBitmap);
		source = new Rect(0, 0, GameEngine.designWidth, GameEngine.designHeight);
		SharedPaint.paint.setTextSize(GameEngine.getInstance().textSize);
		// Starts the loop; the first frame runs on the main thread after the constructor has
		// returned.
		handler.post(this);
	}

	/** One frame: the attached scene's update and draw, then the next frame is scheduled. */
	@Override
	public final void run() {
		GameEngine engine = GameEngine.getInstance();
		// Returning without reposting ends the loop, and nothing in this class posts it again.
		if (!engine.running) {
			return;
		}
		Scene scene = engine.scene;
		if (scene != null) {
			scene.onUpdate(1f / GameGlobals.frameRate);
			scene.onDraw(frameCanvas, SharedPaint.paint);
		}
		invalidate();
		// Integer division, e.g. frameRate 30 gives a 33 ms delay while the scene's step stays
		// 1/30 s.
		handler.postDelayed(this, 1000 / GameGlobals.frameRate);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		target.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(GameEngine.frameBitmap, source, target, null);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		GameEngine engine = GameEngine.getInstance();
		int action;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			action = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			action = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			action = 2;
			break;
		default:
			// Other actions, such as hover, are consumed without reaching the scene.
			return true;
		}
		if (engine.inputEnabled && engine.scene != null && getWidth() > 0 && getHeight() > 0) {
			int index = event.getActionIndex();
			// For ACTION_MOVE getActionIndex is 0, so only the first pointer is reported; x 540 on
			// a 1080-wide view with designWidth 800 gives 400.
			engine.scene.onTouch(new TouchPoint(event.getPointerId(index), action,
					event.getX(index) * GameEngine.designWidth / getWidth(),
					event.getY(index) * GameEngine.designHeight / getHeight()));
		}
		return true;
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Scene scene = GameEngine.getInstance().scene;
		if (visibility != VISIBLE && scene != null) {
			scene.onPause();
		}
	}
}
