package com.zalvetro.game.actor.bullet;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameGlobals;
import com.calveRio.texture2.UiTextureCache;
import com.calveRio.text.NumberRenderer;
import com.zalvetro.game.actor.Actor;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.game.level.LevelData;

/**
 * Sprite that fades in, waits until atLastFrame, then rises and fades out before marking itself
 * dead.
 */
public final class FadingSprite
  extends Actor
{
  // 0: fade in, 1: idle until atLastFrame, 2-3: rise and fade out, 4: done
  public int state;
  private int alpha;
  private int offsetY;
  private int originX;
  
  public FadingSprite(int originX, float x, float y)
  {
    this.centerX = x;
    this.centerY = y;
    this.originX = originX;
    this.type = 1;
  }
  
  @Override
  public final void loadFrames()
  {
    this.frames = UiTextureCache.instance.frameData[this.type];
    this.frameBase = getFrameIndex();
    this.currentFrame = this.frameBase;
  }
  
  @Override
  public final void setAlpha(float delta)
  {
    super.setAlpha(delta);
    switch (this.state)
    {
    case 0: 
      this.alpha += 1;
      // The alpha field indexes GameConfig.alphaSteps while fading in, so it is clamped to the
      // last index before state 1.
      if (this.alpha >= GameConfig.alphaSteps.length)
      {
        this.alpha = (GameConfig.alphaSteps.length - 1);
        this.state = 1;
      }
      break;
    case 1: 
      if (this.atLastFrame) {
        this.state = 2;
      }
      break;
    case 2: 
      this.state = 3;
      this.offsetY -= 5;
      // From here on alpha is a raw paint alpha, not an index; it drops by 10 per tick, so it
      // takes 21 ticks to fall below 50.
      this.alpha = 255;
      break;
    case 3: 
      this.offsetY -= 5;
      this.alpha -= 10;
      if (this.alpha < 50)
      {
        this.state = 4;
        this.dead = true;
      }
      break;
    default: 
      break;
    }
  }
  
  @Override
  public final void draw(Canvas canvas, Paint paint)
  {
    switch (this.state)
    {
    case 0: 
      // State 0 uses alpha as an index into the alphaSteps table; state 3 passes it to the paint
      // directly.
      paint.setAlpha(GameConfig.alphaSteps[this.alpha]);
      super.draw(canvas, paint);
      NumberRenderer.drawNumber(canvas, paint, LevelData.getInstance().spriteBitmap, this.originX, this.width + 25, this.height - 30);
      paint.setAlpha(255);
      break;
    case 1: 
    case 2: 
      super.draw(canvas, paint);
      NumberRenderer.drawNumber(canvas, paint, LevelData.getInstance().spriteBitmap, this.originX, this.width + 25, this.height - 30);
      break;
    case 3: 
      paint.setAlpha(this.alpha);
      super.draw(canvas, paint);
      NumberRenderer.drawNumber(canvas, paint, LevelData.getInstance().spriteBitmap, this.originX, this.width + 25, this.height - 30);
      paint.setAlpha(255);
      break;
    default: 
      break;
    }
  }
  
  @Override
  public final void updateAnimation(float delta)
  {
    // Frame animation stops once atLastFrame, so the rise and fade out play on a fixed frame.
    if (!this.atLastFrame) {
      super.updateAnimation(delta);
    }
  }
  
  @Override
  public final void draw2(Canvas canvas, Paint paint)
  {
    if (this.visible)
    {
      switch (this.state)
      {
      case 1: 
      case 2: 
        // The offset is added to height on every draw, so the sprite climbs faster each frame
        // because offsetY keeps growing negative.
        this.height += this.offsetY;
        break;
      case 3: 
        this.height += this.offsetY;
        break;
      default: 
        break;
      }
      // Each frame entry is a flat list of triples: frame offset index, x offset, y offset.
      for (int i = 0; i < this.frames[this.currentFrame][this.variant].length; i += 3)
      {
        GameGlobals.bitmapDrawer.drawCenteredRotated(canvas, paint, UiTextureCache.instance.bitmaps[UiTextureCache.instance.frameOffsets[this.frames[this.currentFrame][this.variant][i]][0]], this.width + this.frames[this.currentFrame][this.variant][(i + 1)], this.height + this.frames[this.currentFrame][this.variant][(i + 2)], UiTextureCache.instance.frameOffsets[this.frames[this.currentFrame][this.variant][i]][1]);
      }
    }
  }
}
