/*
 * Shared base for moving and animated effects. Subclasses set kind and position, tick advances
 * them by a time step and draw renders them; by default both do nothing.
 */
package com.zalvetro.game.actor.bullet;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalvetro.game.actor.Actor;

import java.lang.ref.WeakReference;

public abstract class Projectile {	
	
  public int kind;
	protected WeakReference<Actor> target;
	
	public int state;
	public int size;
    
	public float x;
	public float y;
	protected float drawX;
	protected float drawY;
	
	public float targetX;
	public float targetY;
	
	public float delay;
	
	public boolean finished;
	
	public void draw(Canvas canvas, Paint paint) {}

	public void tick(float alpha) {}
}
