/*
 * Animates a popup bitmap with a button and a looping pulse overlay. Each start() call picks the
 * next image from bitmapIds. While state is 0, draw() moves the popup at tenth scale toward its
 * target, grows it to full size, then squash-bounces it while the button fades in, after which
 * state becomes 1. advance() starts a fade-out that ends in state 3. drawPulse runs independently
 * on drawX/drawY, cycling through an offset bounce, a shrinking ring with a fading bitmap, and a
 * ring alone.
 */
package com.zalvetro.c.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.texture.TextureCache;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.game.level.GameConfig;

public final class PopAnimation
{
  //current position, moved toward the target
  private int posX;
  private int posY;
  
  //where to pop to
  private int targetX;
  private int targetY;
  
  /**
   * Computed as 255 - 255*pulseScale and clamped to 0..255, so the ring grows more opaque as it
   * shrinks. Example: scale 0.5 gives 127.
   */
  private int pulseAlpha;
  
  /**
   * Set 76 pixels right of anchorX by both start and setAnchor.
   */
  private int drawX;
  private int drawY;
  
  private Bitmap bitmap;
  private int frame;
  private float scaleX, scaleY;
  private float scaleStep;
  private int subState;  //0 = moving to pop, 1 = popping, 2 = bouncing with pulse
  public int state; //0 = entering, 1 = shown, 2 is fading out, 3 is completely faded
  private int alpha;
  private int alphaIndex;
  private ImageButton button;
  private int centerX;
  private int centerY;
  public int index;
  /**
   * The pulse bitmap steps through these offsets, moving toward drawX/drawY.
   */
  private int[] pulseOffsetXs = {9, 8, 6, 3, 1};
  private int[] pulseOffsetYs = {9, 8, 6, 3, 1};
  private int pulseIndex;
  /**
   * Lets the offset bounce advance no more than once every 50 ms, whatever the frame rate.
   */
  private long lastFrameTime;
  private int anchorX, anchorY;
  private float pulseScale; //scale of the shrinking pulse ring
  private int pulseState; //0 = offset bounce, 1 = ring with fading bitmap, 2 = ring only
  /**
   * index starts at -1 and is incremented first, so the n-th start() uses entry n-1.
   */
  private final int[] bitmapIds = {82, 83, 84, 85, 86, 87, 87, 189, 192, 192, 193, 193};
  
  public PopAnimation()
  {
    index = -1;
    pulseScale = 1.f;
    
    button = new ImageButton(TextureCache.getBitmap(90), TextureCache.getBitmap(91));
    button.setPosition(522, 413);
  }

  /**
   * Enters the bounce phase and places the button and scale center relative to the popup's current
   * position.
   */
  private void reset(){
    frame = 0;
    scaleX = GameConfig.squashStretch[frame][0];
    scaleY = GameConfig.squashStretch[frame][1];
    subState = 2;
    button.setPosition(posX + 118, posY+323);
    alphaIndex = 0;
    centerX = posX + 199;
    centerY = posY + 195;
  }
  
  private void drawPulse(Canvas canvas, Paint paint){
    switch(pulseState){
    case 0:
      canvas.drawBitmap(TextureCache.getBitmap(88), drawX + pulseOffsetXs[pulseIndex], drawY + pulseOffsetYs[pulseIndex], paint);
      // With lastFrameTime starting at 0, the first check passes at once.
      if(System.currentTimeMillis() - lastFrameTime > 50l){
        ++pulseIndex;
        if(pulseIndex >= pulseOffsetXs.length){
          pulseIndex = 0;
          pulseState = 1;
          // At scale 1.1 the formula gives a negative value, which is clamped to 0, so each ring
          // starts invisible.
          pulseScale = 1.1f;
          pulseAlpha = (int)(255.f - (255 * pulseScale));
          if(pulseAlpha < 0)
            pulseAlpha = 0;
          else if(pulseAlpha > 255)
            pulseAlpha = 255;
          alpha = 200;
        }
        lastFrameTime = System.currentTimeMillis();
      }
      
      break;
      
    case 1:
      canvas.save();
      canvas.scale(pulseScale, pulseScale, drawX, drawY);
      paint.setAlpha(pulseAlpha);
      canvas.drawBitmap(TextureCache.getBitmap(89), anchorX, anchorY, paint);
      paint.setAlpha(255);
      canvas.restore();
      
      // The ring shrinks by 0.05 per frame and wraps back to 1.1 once it reaches 0.2.
      pulseScale -= .05f;
      if(pulseScale <= .2f)
        pulseScale = 1.1f;
      
      pulseAlpha = (int)(255.f - (255 * pulseScale));
      if(pulseAlpha < 0)
        pulseAlpha = 0;
      else if(pulseAlpha > 255)
        pulseAlpha = 255;
      
      paint.setAlpha(alpha);
      canvas.drawBitmap(TextureCache.getBitmap(88), drawX + pulseOffsetXs[pulseIndex], drawY + pulseOffsetYs[pulseIndex], paint);
      paint.setAlpha(255);
      // From 200, the bitmap reaches 0 after 10 frames, and then only the ring remains.
      alpha -= 20;
      if(alpha < 20){
        pulseState = 2;
      }
      
      break;
      
    case 2:
      canvas.save();
      canvas.scale(pulseScale, pulseScale, drawX, drawY);
      paint.setAlpha(pulseAlpha);
      canvas.drawBitmap(TextureCache.getBitmap(89), anchorX, anchorY, paint);
      paint.setAlpha(255);
      canvas.restore();
      
      pulseScale -= .06f;
      if(pulseScale <= .2f){
        pulseScale = 1.1f;
        // After this ring finishes, the cycle starts again from the offset bounce.
        pulseState = 0;
      }
      pulseAlpha = (int)(255.f - (255 * pulseScale));
      if(pulseAlpha < 0)
        pulseAlpha = 0;
      else if(pulseAlpha > 255)
        pulseAlpha = 255;
      
      break;
    }
  }
  
  public final int handleTouch(TouchPoint touch){
    return button.handleTouch(touch);
  }
  
  /**
   * Only a shown popup can start fading; calls in any other state are ignored.
   */
  public final void advance(){
    switch(state){
    case 1: 
      state = 2;
      break;
    }
  }
  
  /**
   * Uses a fixed y of 347, so drawY is 423, again 76 below the anchor.
   */
  public final void setAnchor(int x){
    anchorX = x;
    anchorY = 347;
    drawX = anchorX + 76;
    drawY = 423;
  }
  
  /**
   * Must be called before draw(), because it sets the bitmap and restarts at the move phase.
   */
  public final void start(int startX, int startY, int endX, int endY, int anchX, int anchY){
    posX = startX;
    posY = startY;
    targetX = endX;
    targetY = endY;
    anchorX = anchX;
    anchorY = anchY;
    drawX = anchorX + 76;
    drawY = anchorY + 76;
    state = 0;
    ++index;
    subState = 0;
    bitmap = TextureCache.getBitmap(bitmapIds[index]);
    
    // On the second start the move and grow phases are skipped and the bounce starts right away.
    switch(index){
    case 1:
      reset();
      break;
    }
  }
  
  public final void draw(Canvas canvas, Paint paint){
    switch(state){
    
    case 0:
      switch(subState){
      case 0:
        // Each axis moves 50 pixels per frame and is clamped so it never overshoots. Example: x
        // 700 toward 380 passes 650, 600 and so on down to 400, then stops at 380.
        if(posX > targetX){
          posX -= 50;
          if(posX < targetX)
            posX = targetX;
        }else if(posX < targetX){
          posX += 50;
          if(posX > targetX)
            posX = targetX;
        }    
        
        if(posY > targetY){
          posY -= 50;
          if(posY < targetY)
            posY = targetY;
        }else if(posY < targetY){
          posY += 50;
          if(posY > targetY)
            posY = targetY;
        }
        
        if(posX == targetX && posY == targetY){
          scaleX = .1f;
          scaleY = .1f;
          scaleStep = .1f;
          subState = 1;
        }    
        
        canvas.save();
        canvas.scale(.1f, .1f, posX, posY);
        canvas.drawBitmap(bitmap, posX, posY, paint);
        canvas.restore();
        break;
      // Adding steps of 0.1, 0.2, 0.3 and 0.4 takes the scale from 0.1 to 1.1 in 4 frames; reset()
      // then restores the first squash values before this frame is drawn.
      case 1: scaleX += scaleStep;
        scaleY += scaleStep;
        scaleStep += .1f;
        
        if(scaleY >= 1){
          reset();
          SoundManager.instance.playSound(SoundIds.SHOW_SCREEN);
        }
        canvas.save();
        canvas.scale(scaleX, scaleY, posX, posY);
        canvas.drawBitmap(bitmap, posX, posY, paint);
        canvas.restore();
        
        break;
      case 2: 
      
        drawPulse(canvas, paint);
      
        ++frame;
        // After the last squash row the popup counts as shown and state 1 takes over.
        if(frame >=GameConfig.squashStretch.length){
          frame = 0;
          subState = 3;
          state = 1;
        }else{
          scaleX = GameConfig.squashStretch[frame][0];
          scaleY = GameConfig.squashStretch[frame][1];
        }
        
        canvas.save();
        canvas.scale(scaleX, scaleY, centerX, centerY);
        canvas.drawBitmap(bitmap, posX, posY, paint);
        // The button fades in with the alphaSteps table, clamped at its last entry; the fade-out
        // later walks the same index back down to 0.
        paint.setAlpha(GameConfig.alphaSteps[alphaIndex]);
        button.draw(canvas, paint);
        paint.setAlpha(255);
        canvas.restore();
        ++alphaIndex;
        if(alphaIndex >= GameConfig.alphaSteps.length)
          alphaIndex = GameConfig.alphaSteps.length-1;
        
        break;
      }
      break; //end if state == 0
    
    case 1: drawPulse(canvas, paint);
      canvas.drawBitmap(bitmap, posX, posY, paint);
      button.draw(canvas, paint);
      
      break; //end if state == 1
      
    // drawPulse resets paint alpha to 255 in its ring phases, so the fade's alpha is set again
    // after it for the bitmap and the button.
    case 2: paint.setAlpha(GameConfig.alphaSteps[alphaIndex]);
    
      drawPulse(canvas, paint);
      paint.setAlpha(GameConfig.alphaSteps[alphaIndex]);
      
      canvas.drawBitmap(bitmap, posX, posY, paint);
      button.draw(canvas, paint);
      paint.setAlpha(255);
      
      // When the fade index drops below 0, state becomes 3 and the fade stops.
      --alphaIndex;
      if(alphaIndex < 0){
        alphaIndex = 0;
        state = 3;
      }
      break; //end if state == 2
    }
  }
}
