/*
 * Abstract base with a public integer position and size; setPosition goes through setX and setY,
 * while draw and setAlpha do nothing here.
 */
package com.calveRio.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class DrawableItem {
	public int x;
	public int y;
	public int width;
	public int height;
	
	public void setPosition(int x, int y){
		setX(x);
		setY(y);
	}
	
	public void setX(int x){
		this.x = x;
	}
	
	public void setY(int y){
		this.y = y;
	}
	
	public void draw(Canvas canvas, Paint p){
		
	}
	
	public void setAlpha(float alpha){
		
	}
}
