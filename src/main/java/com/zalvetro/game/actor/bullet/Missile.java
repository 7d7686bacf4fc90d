/*
 * A missile that homes on an actor. Its aim point is the middle of a HitBarSprite's bounds, or 40
 * px above any other actor's centre, and it is recomputed each tick while the target is alive.
 * Arriving at the aim point only sets state to 2; tick neither calls onHit nor sets finished, so
 * whatever reads state decides what happens on impact.
 */
package com.zalvetro.game.actor.bullet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.PointF;
import com.calveRio.text.GeometryUtil;
import com.calveRio.texture.TextureCache;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.game.actor.Actor;
import com.zalvetro.game.actor.HitBarSprite;

import java.lang.ref.WeakReference;

public final class Missile extends Projectile {
	private float rotation;
	protected float speed;
	public int variant;
	
	// images
	private Bitmap image;
	
	public Missile(float Delay, Actor Target, float X, float Y, float Speed, int Variant) {
		kind = 4;
		delay = Delay;
		// Among the homing projectiles, only this one sets size; it and variant are stored for use
		// outside this class.
		size = 78;
		x = X;
		y = Y;
		speed = Speed;
		image = TextureCache.getBitmap(74);
		
		target = new WeakReference<Actor>(Target);
		
		float tempTargetY = 0f;
		if(Target != null) {
			tempTargetY = Target.centerY - 40f;
			if(Target instanceof HitBarSprite) {
				HitBarSprite sprite = (HitBarSprite)Target;
				tempTargetY = sprite.bounds.top + sprite.bounds.height() / 2.0f;
			}
		}
		targetX = Target.centerX;
		targetY = tempTargetY;
		
		variant = Variant;
	}
	
	@Override
	public final void tick(float alpha) {
		if (target != null) {
			Actor target2 = target.get();
			if (target2 != null) {
				// Dropping the target clears only the reference; targetX and targetY keep their
				// last values, so the missile keeps flying toward that point.
				if (target2.state == 1 || target2.dead) {
					target = null;
				} else {
					targetX = target2.centerX;
					if (target2 instanceof HitBarSprite) {
						HitBarSprite sprite = (HitBarSprite)target2;
						targetY = sprite.bounds.top + sprite.bounds.height() / 2.0f;
					} else {
						targetY = target2.centerY - 40f;
					}
				}
			}
		}
		
		rotation = GeometryUtil.INSTANCE.angleBetween(x, y, targetX, targetY);
		PointF p = GeometryUtil.INSTANCE.directionVector(rotation, speed * alpha);
		
		// Per-axis clamping: x 300, target 296 and step -5 would give 295, which is clamped to
		// 296, so the arrival test below can compare exactly.
		if (x > targetX) {
			x += p.x;
			if (x < targetX) {
				x = targetX;
			}
		} else if (x < targetX) {
			x += p.x;
			if (x > targetX) {
				x = targetX;
			}
		}
		
		if (y > targetY) {
			y += p.y;
			if (y < targetY) {
				y = targetY;
			}
		} else if (y < targetY) {
			y += p.y;
			if (y > targetY) {
				y = targetY;
			}
		}
		
		// Arrival leaves x and y equal to the target, so this stays true on every later tick as
		// well.
		if (x == targetX && y == targetY) {
			state = 2;
		}
		
		drawX = x - MapScene.instance.getScrollX();
		drawY = y - MapScene.instance.getScrollY();
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		if (GeometryUtil.INSTANCE.isPointInRect(drawX, drawY, -50f, 0f, 900f, 580f)) {
			canvas.save();
			canvas.rotate(rotation, drawX, drawY);
			canvas.drawBitmap(image, drawX - 22f, drawY - 22f, paint);
			canvas.restore();
		}
	}
}
