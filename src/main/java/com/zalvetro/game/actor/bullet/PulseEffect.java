/*
 * A growing ring that scales up about its centre while fading in through five alpha steps, holds
 * at full opacity, then fades out while still growing and sets finished.
 */
package com.zalvetro.game.actor.bullet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.texture.TextureCache;
import com.zalvetro.c.ui.MapScene;

public final class PulseEffect extends Projectile {
	private float maxScale;
	private float scaleSpeed;
	private float scale;
	
	private int[] alphas = new int[] { 50, 70, 100, 140, 200 };
	private int alphaIndex = -1;
	
	// image
	private Bitmap image;
	
	public PulseEffect(float delay, float x, float y, int size) {
		kind = 2;
		this.x = x;
		this.y = y;
		// Only the stored size field is halved; maxScale and the start scale both use the full
		// value.
		this.size = size / 2;
		this.maxScale = size / 380f;
		
		this.scale = 50f / size;
		image = TextureCache.getBitmap(76);
		this.delay = delay;
		// This rate carries the scale from its start to maxScale over 0.25 of summed time steps:
		// size 380 gives a max of 1, a start of 50/380 ≈ 0.13 and a speed ≈ 3.47.
		scaleSpeed = 4 * (maxScale - scale);
	}

	@Override
	public final void tick(float alpha) {
		drawX = x - MapScene.instance.getScrollX();
		drawY = y - MapScene.instance.getScrollY();
		
		switch(state) {
			case 0:
				// Enlarging and fading in
				scale += alpha * scaleSpeed;
				
				// One alpha step per tick: ticks one to five show alphas 50 to 200, and the sixth
				// tick clamps the index at 4 and moves to state 1.
				alphaIndex++;
				if(alphaIndex >= alphas.length) {
					alphaIndex = alphas.length - 1;
					state = 1;
				}
				
				if(scale >= maxScale) {
					scale = maxScale;
				}
				break;
			case 1:
				// Growth is no longer clamped from this state on, so the scale can pass maxScale.
				scale += alpha * scaleSpeed;
				
				if(scale >= maxScale) {
					state = 2;
				}
				break;
			case 2: // Fading out
			case 3:
				scale += alpha * scaleSpeed;
				alphaIndex--;
				if(alphaIndex < 0) {
					alphaIndex = 0;
					state = 4;
					finished = true;
				}
				break;
			default:
				break;
		}		
	}
	
	@Override
	public final void draw(Canvas canvas, Paint paint) {
		switch(state) {
			case 0: // These states are drawn with alpha
			case 2:
			case 3:
				canvas.save();
				canvas.scale(scale, scale, drawX, drawY);
				paint.setAlpha(alphas[alphaIndex]);
				canvas.drawBitmap(image, drawX - 190f, drawY - 190f, paint);
				// The paint is shared with other draws, so its alpha is set back to opaque.
				paint.setAlpha(255);
				canvas.restore();
				break;
			case 1: // This state has no alpha
				canvas.save();
				canvas.scale(scale, scale, drawX, drawY);
				canvas.drawBitmap(image, drawX - 190f, drawY - 190f, paint);
				canvas.restore();
				break;
			default:
				break;
		}
	}
}
