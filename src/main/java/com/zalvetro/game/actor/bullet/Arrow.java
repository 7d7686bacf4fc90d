/*
 * An arrow that homes on an actor. Each tick it re-reads the target's aim point, steps toward it
 * by speed times the time step, and on arrival calls onHit on the target with delay as the damage
 * and kind 5 as the hit type, then sets finished. draw renders the bitmap rotated to the heading
 * at screen coordinates that tick derives from the map scroll, so tick must run before the first
 * draw.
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

public final class Arrow extends Projectile {
	protected float speed;
	private float angle;
	
	// images
	private Bitmap image;
	
	public Arrow(float Delay, Actor Target, float X, float Y, float Speed) {
		kind = 5;
		delay = Delay;		
		x = X;
		y = Y;
		speed = Speed;		
		image = TextureCache.getBitmap(75);
		
		// Held weakly. With a null Target, targetX and targetY stay 0, so the arrow flies to (0,
		// 0) and finishes without hitting anything.
		target = new WeakReference<Actor>(Target);
		
		float tempTargetY = 0f;
		if(Target != null) {
			targetX = Target.centerX;
			tempTargetY = Target.centerY - 40f;
			if(Target instanceof HitBarSprite) {
				HitBarSprite sprite = (HitBarSprite)Target;
				// A HitBarSprite is aimed at the vertical middle of its bounds; any other actor is
				// aimed 40 px above centerY.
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
				// A target in state 1 or flagged dead is dropped for good; the arrow still flies
				// to the last aim point and finishes there, but hits nothing.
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
		
		// Each axis moves only toward the target and is clamped on overshoot, e.g. x 100, target
		// 103 and step 5 lands on 103; the exact equality test below relies on this clamping.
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
			canvas.drawBitmap(image, drawX - 17f, drawY - 38f, paint);
			canvas.restore();
		}
	}
}
