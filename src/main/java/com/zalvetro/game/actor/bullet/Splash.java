/*
 * A one-shot hit effect that Tower creates and draws. type selects its frame set in
 * UiTextureCache, and draw2 draws each frame part at the position. Once updateAnimation flags the
 * last frame, draw2 marks the splash dead so the tower drops it.
 */
package com.zalvetro.game.actor.bullet;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameGlobals;
import com.calveRio.texture2.UiTextureCache;
import com.zalvetro.game.actor.Actor;

public final class Splash extends Actor {
	public Splash(int type) {
		this.type = type;
	}
	
	@Override
	public final void loadFrames() {
  	frames = UiTextureCache.instance.frameData[type];
    frameBase = getFrameIndex();
    currentFrame = frameBase;
	}

	@Override
	public final void draw2(Canvas canvas, Paint paint) {
    if (animating) {
	  	// atLastFrame is set only while loops is 1, which is the Actor default, so a splash ends
	  	// after a single pass.
	  	if(atLastFrame) {
	  		dead = true;
	  	}
	  	for(int i = 0; i < frames[currentFrame][variant].length; i += 3) {
        GameGlobals.bitmapDrawer.drawCenteredRotated(canvas, paint, UiTextureCache.instance.bitmaps[UiTextureCache.instance.frameOffsets[frames[currentFrame][variant][i]][0]], width + frames[currentFrame][variant][i + 1], height + frames[currentFrame][variant][i+2], UiTextureCache.instance.frameOffsets[frames[currentFrame][variant][i]][1]);
      }
    }
	}
}
