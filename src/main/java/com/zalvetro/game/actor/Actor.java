package com.zalvetro.game.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.graphics.DrawableItem;

/**
 * Base for framed, animated sprites; subclasses fill frames in loadFrames() and draw from it
 * in draw2().
 */
public abstract class Actor extends DrawableItem {
  public float frameDuration = 0.05f;
  public float centerX;
  public float centerY;
  public int stride = 1;
  public int baseIndex;
  public boolean visible = true;
  public boolean selected;
  public boolean finished;
  public int state;
  public int nextState;
  public int loops = 1;
  public boolean animating = true;
  public boolean dead;
  
	public int type;
  public int frameBase;
	public int variant;
	protected float frameTimer;
  protected int frames[][][];
  protected int currentFrame;
	public boolean atLastFrame;

  protected int lastBase;
  protected int lastFrame;
  protected abstract void loadFrames();
  
  @Override
  public final void setX(int X) {
    x = X;
  }

  @Override
  public final void setY(int Y) {
    y = Y;
  }

  @Override
  public void setPosition(int X, int Y) {
    x = X; y = Y;
  }
  
  @Override
  public void setAlpha(float alpha) {
  	super.setAlpha(alpha);
  	// The elapsed time passed as alpha also advances the animation, so each setAlpha call is one
  	// animation step.
  	updateAnimation(alpha);
  }
  
  public void updateAnimation(float alpha) {
    if (animating) {
	  	// Frames load on first use, so frames is non-null from here on.
	  	if (frames == null) {
  			loadFrames();
  		}
	  	atLastFrame = false;
  		frameTimer += alpha;
  		// The timer resets to zero rather than subtracting frameDuration, so any overshoot past
  		// the threshold is dropped.
  		if (frameTimer >= frameDuration) {
  			frameTimer = 0f;
  			variant++;
        // atLastFrame is raised only while loops is 1, so a sprite with more loops left never sees
        // it.
        if (variant == frames[currentFrame].length-1) {
          if (loops == 1) {
            atLastFrame = true;
          }
        }
  			if (variant >= frames[currentFrame].length) {
  				variant = 0;
          // loops is counted down only while a different nextState is pending; the switch happens
          // once it reaches zero.
          if (nextState != state) {
            loops--;
            if (loops <= 0) {
              state = nextState;
            }
          }
  			}
  		}
  		// determine whether the current frame has changed
  		if (lastBase != frameBase || lastFrame != variant) {
  	  	lastBase = frameBase;
  	  	lastFrame = variant;
  	  	finished = true;
  		} else {
  			finished = false;
  		}
   	}
  }

  public void setState(int State, int State_Loops) {
    // Re-setting the current state keeps the frame position and only replaces the loop count.
    if (state != State) {
      state = State;
      variant = 0;
    }
    loops = State_Loops;
  }

	// The onHit method is provided so that the various types of actors can do any post-hit
	// processing that may be necessary (such as checking for death and setting the appropriate
	// state).
	public void onHit(float damage, int hitType){}

  @Override
  public void draw(Canvas canvas, Paint paint) {
  	// width and height are reused to hold the draw origin, which draw2 adds to each frame offset.
  	width = x; height = y;
  	loadFrames();
  	if (frames != null) {
  		draw2(canvas, paint);
  	}
  }

  public abstract void draw2(Canvas canvas, Paint paint);
  
  public boolean hitTest(float hitX, float hitY, float threshold) {
    return false;
  }
  
  public final int getFrameIndex() {
    // For example baseIndex 3, state 2, stride 1 gives frame index 5.
    return baseIndex + state * stride;
  }
}
