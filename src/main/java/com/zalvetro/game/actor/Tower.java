/*
 * A tower sprite that takes hits. A hit lowers its health, switches its damage animation state and
 * can spawn a splash effect; each draw renders the tower's frame parts, a health plate and any
 * live splashes. The plate is scaled through GameConfig.squashStretch after every hit. setAlpha
 * must run before draw each frame, because it advances the animation and stores the time step that
 * draw2 passes on to the splashes.
 */
package com.zalvetro.game.actor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calveRio.GameGlobals;
import com.calveRio.text.GeometryUtil;
import com.calveRio.text.NumberRenderer;
import com.calveRio.texture.TextureCache;
import com.calveRio.texture2.UiTextureCache;
import com.zalvetro.game.actor.bullet.Splash;
import com.zalvetro.game.level.GameConfig;

import java.util.ArrayList;
import java.util.Iterator;

public final class Tower extends Actor {
	/**
	 * Hit effects owned by this tower; an entry is removed once its dead flag is set, either in
	 * setPosition or right after it is drawn in draw2.
	 */
	private ArrayList<Splash> splashes = new ArrayList<Splash>(5);
  /**
   * Starts 76 px wide and 116 px tall, sitting on the centre point; setPosition moves it but keeps
   * its current height.
   */
  public Rect bounds; // tower rect
  public int health;

  // Things regarding the info appearance
  private int infoX; // for drawing health
  private int infoY;
  /**
   * Index into GameConfig.squashStretch, or -1 when the plate is drawn unscaled; because the int
   * default is 0, the scaling sequence also plays on the first draws after construction.
   */
  private int frameIndex; // for animating info changes
  private int baseX; // for drawing the info
  private int baseY;
  private float deltaTime;

  // constructor
  public Tower(int CenterX, int CenterY) { 
    centerX = CenterX;
    centerY = CenterY;
    bounds = new Rect(CenterX - 38, CenterY - 116, CenterX + 38, CenterY);
    health = 10;
    frameDuration = 0.1f;
  }
  
  /**
   * Places the health number 45 px right of baseX below 10 health, or 39 px at 10 or more, and 9
   * px below baseY; only reset and setPosition call this, so a new offset after a hit shows at the
   * next setPosition.
   */
  private void updateInfoPosition() {
    if (health < 10) {
      infoX = baseX + 45;
    } else {
      infoX = baseX + 39;
    }
    infoY = baseY + 9;
  }
  
  /**
   * Actor.draw calls this on every draw, so a state set by setState or onHit picks its frame set
   * (baseIndex + state * stride) on the next draw.
   */
  @Override
	public final void loadFrames() {
  	frames = UiTextureCache.instance.frameData[type];
    frameBase = getFrameIndex();
    currentFrame = frameBase;
	}
  
  @Override
  public final void setAlpha(float alpha) {
  	super.setAlpha(alpha);
  	deltaTime = alpha;
  }
  
  @Override
  public final void onHit(float damage, int hitType) {
		// health is an int, so the compound assignment truncates: 10 health hit for 2.5 becomes
		// (int) 7.5 = 7, which selects state 1 below.
		health -= damage;
  	
    // A hit that drives health below 0 only clamps it, with no state change and no splash; a hit
    // landing exactly on 0 still takes the else branch and selects state 2.
    if (health < 0) {
      health = 0;
  	} else {
  		// Create the appropriate hit animation
  		if (health < 5) {
  			// setState resets variant only when the state actually changes, so repeated hits in
  			// the same damage band do not restart the animation.
  			setState(2, Integer.MAX_VALUE);
  		} else if (health < 10) {
  			setState(1, Integer.MAX_VALUE);
  		}
			if (GeometryUtil.INSTANCE.isPointInRect(x, y, -50, 0, 900, 605)) {
		  	Splash splash = null;
		  	// hitType picks the splash frame set: 0 and 5 give type 5, 1 gives 2, 2 to 4 give 3, 6
		  	// gives 4; any other value adds nothing.
		  	switch (hitType) {
	  			case 0:
	  			case 5: splash = new Splash(5); break;
	  			case 1: splash = new Splash(2); break;
	  			case 2:
	  			case 3:
	  			case 4: splash = new Splash(3); break;
	  			case 6: splash = new Splash(4); break;
		  	}
		  	if (splash != null) {
		  		splashes.add(splash);
		  	}
			}
  	}
  	// Restarts the plate scaling on every hit, including one that clamps health to 0.
  	frameIndex = 0;
  }

  // (Re-)positions the tower and its associated sub-actors
  @Override
  public final void setPosition(int CenterX, int CenterY) {
    // first set the position vars
    width = x = CenterX;
    height = y = CenterY;
    
    // The plate sits 38 px left of the centre and 169 px above it, which is 53 px above the top of
    // the default 116 px bounds.
    baseX = CenterX - 38;
    baseY = CenterY - 169;
    
    bounds.left = CenterX - 38;
    bounds.top = CenterY - bounds.height();
    bounds.right = CenterX + 38;
    bounds.bottom = CenterY;
    
    updateInfoPosition();
    // Splashes are placed 40 px below the centre here, but draw2 moves them to 45 px above it
    // before each draw.
    for (Iterator<Splash> iter = splashes.iterator(); iter.hasNext();){
    	Splash s = iter.next();
    	s.setPosition(CenterX, CenterY + 40);
    	if (s.dead) {
    		iter.remove();
    	}
    }
  }

  public final void reset() {
  	health = 10;
  	updateInfoPosition();
    setState(0, Integer.MAX_VALUE);
  }

  @Override
  public final void draw2(Canvas canvas, Paint paint) {
    if (animating) {
	  	// Each frame entry is a flat run of triples. The first value of a triple indexes
	  	// frameOffsets, whose [0] picks the bitmap and whose [1] is the last drawing argument; the
	  	// other two are x and y offsets from width and height.
	  	for(int i = 0;i < frames[currentFrame][variant].length; i += 3) {
	  		GameGlobals.bitmapDrawer.drawCenteredRotated(canvas, paint, UiTextureCache.instance.bitmaps[UiTextureCache.instance.frameOffsets[frames[currentFrame][variant][i]][0]], width + frames[currentFrame][variant][i + 1], height + frames[currentFrame][variant][i+2], UiTextureCache.instance.frameOffsets[frames[currentFrame][variant][i]][1]);
	  	}
	  	
	  	// At -1 the plate and number are drawn unscaled. Any other value scales them by that
	  	// squashStretch pair about (width, baseY + 21) and advances one pair per draw, falling
	  	// back to -1 after the last pair.
	  	switch (frameIndex) {
  			case -1:
		      canvas.drawBitmap(TextureCache.getBitmap(190), baseX, baseY, paint);
		      NumberRenderer.instance.drawNumber(canvas, paint, TextureCache.getBitmap(191), health, infoX, infoY);
		      break;
  			default:
  				canvas.save();
			    canvas.scale(GameConfig.squashStretch[frameIndex][0], 
			    										GameConfig.squashStretch[frameIndex][1], 
			    										width, 
			    										baseY + 21);
			    canvas.drawBitmap(TextureCache.getBitmap(190), baseX, baseY, paint);
			    NumberRenderer.instance.drawNumber(canvas, paint, TextureCache.getBitmap(191), health, infoX, infoY);
			    canvas.restore();
			    	
			    frameIndex++;
			    if (frameIndex >= GameConfig.squashStretch.length) {
			    	frameIndex = -1;
			    }
	  	}
	  	
	  	switch(splashes.size()) {
	    	case 0:
	    		break;
	  		default:
	  			for (Iterator<Splash> iter = splashes.iterator(); iter.hasNext();){
	  				// The order matters: position first, then setAlpha to advance the splash by
	  				// this tower's time step, then draw, whose draw2 sets dead on the last frame
	  				// so the splash is removed in the same pass.
	  				Actor b = iter.next();
	  				b.setPosition(width, height - 45);
	  				b.setAlpha(deltaTime);
	  				b.draw(canvas, paint);
	  				if (b.dead) {
	  					iter.remove();
	  				}
	  			}
    	}
   	}
  }
}
