/*
 * Produces a camera-flash effect over the game screen. capture copies the engine's current frame
 * into a fixed 800x480 bitmap and arms the effect, then draw is called every frame to lay a black
 * overlay whose alpha climbs from 20 in steps of 35 and falls back in steps of 35 until the effect
 * switches itself off. The captured image shows under the overlay only while the alpha is
 * climbing.
 */
package com.zalvetro.flash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calveRio.controller.GameEngine;

/**
 * 屏幕闪光与分享截图功能类
 * */
public final class ScreenFlash {
	public final String tag = "ShareCtrl";

	public static ScreenFlash instance = new ScreenFlash(); // Unique singleton
															// instance.
	public boolean active = false;

	public static Bitmap screenshot;
	Canvas canvas;
	/**
	 * Sign picks the direction: positive while brightening toward black, negative while fading
	 * out; capture always resets it to 35.
	 */
	private int fadeStep = -35; // 每帧透明值的变化量
	private int alpha; // 初始透明值

	public ScreenFlash() {
		instance = this;
	}

	/** 捕获当前视图作为截屏和分享图片 */
	public final void capture() {
		// The bitmap and its canvas are built on the first capture and reused afterwards; 800x480
		// matches the design size set in GameMainActivity.onStart.
		if (screenshot == null) {
			screenshot = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
			canvas = new Canvas(screenshot);
		}
		// 重绘当前界面
		canvas.drawBitmap(GameEngine.frameBitmap, 0, 0, null);
		// 激活截屏功能，正反转使用以上定义的值
		active = true;
		// Resetting both values lets a new capture restart the effect even during a fade.
		fadeStep = 35;
		alpha = 20; // 触发屏幕闪光时的初始alpha值
	}

	/** 绘制闪屏效果和分享图片*/
	public final void draw(Canvas canvas, Paint paint) {
		if (active) {
			// 计算并设置alpha值
			alpha = alpha + fadeStep;
			if (fadeStep < 0) {
				if (alpha < 0) {
					alpha = 0;
					active = false;
				}
			} else if (alpha > 220) {
				alpha = 255;
				fadeStep = -fadeStep; // 反向
			}

			// 在首次闪屏时绘制现场截屏图片
			if (fadeStep > 0)
				canvas.drawBitmap(screenshot, 0, 0, paint);

			// 在canvas上绘制闪屏
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(alpha);
			canvas.drawRect(new Rect(0, 0, 800, 480), paint);
			// The paint belongs to the caller, so its alpha is put back to opaque.
			paint.setAlpha(255);

		}
	}

}
