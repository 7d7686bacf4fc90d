/*
 * Shows an animated progress screen while GameMainActivity.instance.busy is true. onUpdate raises
 * a hidden progress value in jumps at fixed intervals and moves a displayed value toward it. Once
 * work is no longer busy and the displayed value reaches targetProgress, it calls updateScene,
 * re-enables engine input and captures the screen flash. onDraw draws three bitmaps whose scale
 * and clip width cycle on a 0.08 second timer, and attach resets both counters and disables input
 * until that handoff.
 */
package com.zalvetro.scene;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Scene;
import com.calveRio.controller.TouchPoint;
import com.calveRio.text.GeometryUtil;
import com.calveRio.texture.TextureCache;
import com.zalvetro.flash.ScreenFlash;
import com.zalvetro.game.GameMainActivity;

public final class AnimatedScreen extends Scene
{
	private int progress = 0;
	private int displayedProgress = 0;
	private int targetProgress = 100;
	private float frameTimer;
	/**
	 * Per-frame x and y scale pairs; scaleIndex also indexes yOffsets, so both arrays must keep
	 * the same length (seven).
	 */
	private final float[][] scaleTable = {{1.00f, 1.00f}, {1.04f, 0.93f}, {1.07f, 0.85f}, {0.96f, 0.98f}, {0.95f, 0.96f}, {0.96f, 0.99f}, {1.07f, 0.86f}};
	private final int[] yOffsets = {5, 5, 5, 24, 42, 14, 5};
	private final int[] clipXs = {486, 519, 547, 576};
	private int scaleIndex;
	private int clipIndex;
	private long now;
	private long lastStepTime;
	private int stepIntervalMs = 1500;
	
	public static int phase;

	public AnimatedScreen()
	{
		TextureCache.loadGroup(0);	
		phase = -1;
	}

	@Override
	public final void onUpdate(float deltaTime)
	{
		super.onUpdate(deltaTime);
		if (!GameMainActivity.instance.busy && displayedProgress == targetProgress)
		{
			GameMainActivity.instance.updateScene();
			GameEngine.getInstance().inputEnabled = true;
			ScreenFlash.instance.capture();
		}
		if (!GameMainActivity.instance.busy)
		{
			progress = targetProgress;
		}
		else if (progress <=  targetProgress - 10)
		{
			// Reached only while busy and while progress is at most targetProgress minus 10; every
			// stepIntervalMs it adds 9 plus GeometryUtil.randomBelow(2), so the value stalls short
			// of the target until work finishes.
			now = System.currentTimeMillis();
			if (now - lastStepTime >= stepIntervalMs)
			{
				lastStepTime = now;				
				progress += 9 + GeometryUtil.randomBelow(2);
			}
		}
		if (displayedProgress < progress)
		{
			// Once progress has jumped to the target, the display closes the gap by 5 per update
			// while the gap is at least 5, then by 1, so it lands exactly on targetProgress; e.g.
			// 93 goes to 98, 99, 100.
			if ((progress - displayedProgress) >= 5 && progress == targetProgress)
			{
				displayedProgress += 5;
			}
			else
			{
				++displayedProgress;
			}
		}
		frameTimer += deltaTime;
		if (frameTimer > 0.08)
		{
			frameTimer = 0.0f;
			++scaleIndex;
			if (scaleIndex >= scaleTable.length)
			{
				scaleIndex = 0;
			}
			// clipIndex wraps after four steps while scaleIndex wraps after seven, so the two
			// animations drift in and out of step.
			++clipIndex;
			if (clipIndex >= clipXs.length)
			{
				clipIndex = 0;
			}
		}
	}
	
	@Override
	public final void onDraw(Canvas canvas, Paint p)
	{
		canvas.drawBitmap(TextureCache.getBitmap(0), 0, 0, p);
		canvas.save();
		canvas.scale(scaleTable[scaleIndex][0], scaleTable[scaleIndex][1], 467, 267 - yOffsets[scaleIndex]);
		try {
			canvas.drawBitmap(TextureCache.getBitmap(141), 427,  166 - yOffsets[scaleIndex], p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();
		
		canvas.save();
		canvas.scale(scaleTable[scaleIndex][0], scaleTable[scaleIndex][1], 353, 267 - yOffsets[scaleIndex]);
		try {
			canvas.drawBitmap(TextureCache.getBitmap(143), 324,  188 - yOffsets[scaleIndex], p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();
		
		canvas.save();
		canvas.clipRect(255, 293, clipXs[clipIndex], 375);
		try {	
			canvas.drawBitmap(TextureCache.getBitmap(142), 261, 302, p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();
		
		ScreenFlash.instance.draw(canvas, p);
	}

	@Override
	public final void onTouch(TouchPoint touchPoint)
	{
		super.onTouch(touchPoint);
	}

	@Override
	public final void attach()
	{
		ScreenFlash.instance.capture();
		GameEngine.getInstance().inputEnabled = false;
		progress = 0;
		displayedProgress = 0;
		super.attach();
	}
}
