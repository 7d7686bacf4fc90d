/*
 * A round bullet that homes on an actor the same way Arrow does, with kind 0. Each tick refreshes
 * the aim point while the target is alive and moves toward it by speed times the time step,
 * clamping on overshoot. On arrival it calls onHit on the target with delay as the damage, then
 * sets finished. draw depends on the screen coordinates that tick computes.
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

public final class HomingBullet extends Projectile {
	protected float speed;
	private float angle;
	
	// image
	private Bitmap image;
		
	public HomingBullet(float Delay, Actor Target, float X, float Y, float Speed) {
		kind = 0;
		delay = Delay;		
		x = X;
		y = Y;
		speed = Speed;		
		image = TextureCache.getBitmap(73);
		
		// With a null Target the weak reference yields nothing and the aim point stays (0, 0), so
		// the bullet finishes there without calling onHit.
		target = new WeakReference<Actor>(Target);

		float tempTargetY = 0f;
		if(Target != null) {
			targetX = Target.centerX;
			tempTargetY = Target.centerY - 40f;
			if(Target instanceof HitBarSprite) {
				HitBarSprite sprite = (HitBarSprite)Target;
				tempTargetY = sprite.bounds.top + sprite.bounds.height() / 2.0f;
			}
		}
		
		targetY = tempTargetY;
	}
	
	@Override
	public final void tick(float alpha) {
		Actor target2 = null;
		if (target != null) {
			target2 = target.get();
			if (target2 != null) {
				// Once the target is in state 1 or dead, the reference is cleared and the last aim
				// point stays fixed.
				if (target2.state == 1 || target2.dead) {
					target = null;
					target2 = null;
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
		angle = GeometryUtil.INSTANCE.angleBetween(x, y, targetX, targetY);
		PointF temp = GeometryUtil.INSTANCE.directionVector(angle, speed * alpha);
		
		// Overshoot clamp, for example y 200, target 196 and step -6 gives 194, which is reset to
		// 196, so arrival is detected by exact equality.
		if(x > targetX) {
			x += temp.x;
			if(x < targetX) {
				x = targetX;
			}
		} else if(x < targetX) {
			x += temp.x;
			if(x > targetX) {
				x = targetX;
			}
		}
		
		if(y > targetY) {
			y += temp.y;
			if(y < targetY) {
				y = targetY;
			}
		} else if(y < targetY) {
			y += temp.y;
			if(y > targetY) {
				y = targetY;
			}
		}
		
		if(x == targetX && y == targetY) {
			if(target2 != null) {
				target2.onHit(delay, kind);
			}
			finished = true;
		}
		drawX = x - MapScene.instance.getScrollX();
		drawY = y - MapScene.instance.getScrollY();
	}
	
	@Override
	public final void draw(Canvas canvas, Paint paint) {
		if (GeometryUtil.INSTANCE.isPointInRect(drawX, drawY, -50f, 0f, 900f, 580f)) {
	  	canvas.save();
			canvas.rotate(angle, drawX, drawY);
			// Offsetting the bitmap by 10 px on each axis places its top-left corner 10 px up and
			// left of the bullet's screen position.
			canvas.drawBitmap(image, drawX - 10f, drawY - 10f, paint);
			canvas.restore();
		}
	}
}
