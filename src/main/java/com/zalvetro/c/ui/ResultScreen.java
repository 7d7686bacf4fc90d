/*
 * Plays a result sequence on successive draw calls. The one-based stage and level numbers slide in
 * from the right beside a separator, bounce, hold and fade. Bitmap 147 then grows and bounces, and
 * shrinks away to the right while bitmap 146 slides in from the left; 146 then holds and shrinks
 * away too. The public state field steps through 0, 1, 2, 3, 9, 4, 5, 6, 7 and ends at 8, which
 * draws nothing. reset must run before the first draw, because it loads the card bitmaps and fills
 * the slots.
 */
package com.zalvetro.c.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.text.NumberRenderer;
import com.calveRio.texture.TextureCache;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.game.level.GameConfig;

public final class ResultScreen
{
  public int state;
  private float scaleStep;
  private float scale;
  private int counter;
  private int stageNumber;
  private int levelNumber;
  // per slot: x offset, squash frame (-1 while sliding), slide speed
  private int[][] slots;
  private Bitmap cardBitmap;
  private Bitmap cardBitmapAlt;
  
  public ResultScreen()
  {
    this.slots = new int[3][3];
  }
  
  public final void reset()
  {
    this.state = 0;
    for (int i = 0; i < this.slots.length; i++)
    {
      // Each slot starts further right (400, 600, 800) so the three cards arrive one after
      // another.
      this.slots[i][0] = (i * 200 + 400);
      this.slots[i][1] = -1;
      this.slots[i][2] = 10;
    }
    this.cardBitmap = TextureCache.getBitmap(144);
    this.cardBitmapAlt = TextureCache.getBitmap(145);
    this.counter = 10;
    this.scale = 0.1F;
    this.scaleStep = 0.1F;
    this.stageNumber = (GameConfig.stage + 1);
    this.levelNumber = (GameConfig.stageLevel + 1);
  }
  
  public final void draw(Canvas canvas, Paint paint)
  {
    switch (this.state)
    {
    case 0: 
      switch (this.slots[0][1])
      {
      case -1: 
        NumberRenderer.drawNumber(canvas, paint, this.cardBitmap, this.stageNumber, this.slots[0][0] + 277, 198);
        break;
      default: 
        canvas.save();
        canvas.scale(GameConfig.squashStretch[this.slots[0][1]][0], GameConfig.squashStretch[this.slots[0][1]][1], 317.0F, 240.0F);
        NumberRenderer.drawNumber(canvas, paint, this.cardBitmap, this.stageNumber, 277, 198);
        canvas.restore();
        break;
      }
      switch (this.slots[1][1])
      {
      case -1: 
        canvas.drawBitmap(this.cardBitmapAlt, this.slots[1][0] + 367, 227.0F, paint);
        break;
      default: 
        canvas.save();
        canvas.scale(GameConfig.squashStretch[this.slots[1][1]][0], GameConfig.squashStretch[this.slots[1][1]][1], 400.0F, 240.0F);
        canvas.drawBitmap(this.cardBitmapAlt, 367.0F, 227.0F, paint);
        canvas.restore();
        break;
      }
      switch (this.slots[2][1])
      {
      case -1: 
        NumberRenderer.drawNumber(canvas, paint, this.cardBitmap, this.levelNumber, this.slots[2][0] + 444, 198);
        break;
      default: 
        canvas.save();
        canvas.scale(GameConfig.squashStretch[this.slots[2][1]][0], GameConfig.squashStretch[this.slots[2][1]][1], 484.0F, 240.0F);
        NumberRenderer.drawNumber(canvas, paint, this.cardBitmap, this.levelNumber, 444, 198);
        canvas.restore();
        break;
      }
      // Slots advance after drawing. A sliding slot speeds up by 5 per frame, so the cards land on
      // the 12th, 15th and 17th updates; for slot 0, 10+15+…+65 = 450 ≥ 400.
      boolean allDone = true;
      for (int j = 0; j < this.slots.length; j++)
      {
        switch (this.slots[j][1])
        {
        case -1: 
          this.slots[j][0] -= this.slots[j][2];
          // Landing clamps the offset to 0 and starts the squash at frame 0, which the draws above
          // apply at the card's resting position.
          if (this.slots[j][0] <= 0)
          {
            this.slots[j][0] = 0;
            this.slots[j][1] = 0;
            SoundManager.instance.playSound(SoundIds.LAYER_NUM);
          }
          else
          {
            this.slots[j][2] += 5;
          }
          allDone = false;
          break;
        default: 
          this.slots[j][1] += 1;
          // The squash frame is held on the last entry rather than wrapped, and only a slot held
          // there leaves allDone true.
          if (this.slots[j][1] >= GameConfig.squashStretch.length)
          {
            this.slots[j][1] = (GameConfig.squashStretch.length - 1);
            break;
          }
          allDone = false;
          break;
        }
      }
      if (allDone)
      {
        // The cards hold in state 1 for 20 frames, then fade from the last alphaSteps index.
        this.slots[0][0] = 100;
        this.state = 1;
        this.counter = 0;
      }
      break;
    case 1: 
      NumberRenderer.drawNumber(canvas, paint, this.cardBitmap, this.stageNumber, 277, 198);
      canvas.drawBitmap(this.cardBitmapAlt, 367.0F, 227.0F, paint);
      NumberRenderer.drawNumber(canvas, paint, this.cardBitmap, this.levelNumber, 444, 198);
      this.counter += 1;
      if (this.counter > 20)
      {
        this.counter = (GameConfig.alphaSteps.length - 1);
        this.state = 2;
      }
      break;
    case 2: 
      paint.setAlpha(GameConfig.alphaSteps[this.counter]);
      NumberRenderer.drawNumber(canvas, paint, this.cardBitmap, this.stageNumber, 277, 198);
      canvas.drawBitmap(this.cardBitmapAlt, 367.0F, 227.0F, paint);
      NumberRenderer.drawNumber(canvas, paint, this.cardBitmap, this.levelNumber, 444, 198);
      paint.setAlpha(255);
      // Counting down walks alphaSteps from the last entry to the first, one entry per draw.
      this.counter -= 1;
      if (this.counter < 0)
      {
        this.counter = 0;
        this.state = 3;
      }
      break;
    case 3: 
      canvas.save();
      canvas.scale(this.scale, this.scale, 400.0F, 240.0F);
      canvas.drawBitmap(TextureCache.getBitmap(147), 256.0F, 195.0F, paint);
      canvas.restore();
      // From 0.1 with a step of 0.1 growing by 0.05, the scale goes 0.1, 0.2, 0.35, 0.55, 0.8, so
      // five draws precede the squash in state 9.
      this.scale += this.scaleStep;
      this.scaleStep += 0.05F;
      if (this.scale >= 1.0F)
      {
        this.state = 9;
        this.counter = 0;
        SoundManager.instance.playSound(SoundIds.READY_START);
      }
      break;
    case 4: 
      canvas.drawBitmap(TextureCache.getBitmap(146), this.slots[0][0] + 240, 95.0F, paint);
      // counter is 50 here, so bitmap 146 moves from -400 to 0 in eight draws while bitmap 147
      // keeps shrinking; state 5 carries on the shrink once 146 has stopped.
      this.slots[0][0] += this.counter;
      if (this.slots[0][0] >= 0) {
        this.state = 5;
      }
      canvas.save();
      canvas.scale(this.scale, this.scale, this.slots[0][1] + 400, 240.0F);
      canvas.drawBitmap(TextureCache.getBitmap(147), this.slots[0][1] + 256, 195.0F, paint);
      canvas.restore();
      this.scale -= this.scaleStep;
      this.scaleStep += 0.05F;
      // The shift is 200 minus the scale times 200, so as the scale falls from 1 toward 0, both
      // the pivot and the bitmap move right by up to 200 pixels; at scale 0.95 the shift is 10.
      this.slots[0][1] = (200 - (int)(this.scale * 200.0F));
      // The clamp keeps a negative scale off the canvas; state 5 then subtracts again and ends on
      // the next negative value.
      if (this.scale < 0.0F) {
        this.scale = 0.0F;
      }
      break;
    case 5: 
      canvas.drawBitmap(TextureCache.getBitmap(146), 240.0F, 95.0F, paint);
      canvas.save();
      canvas.scale(this.scale, this.scale, this.slots[0][1] + 400, 240.0F);
      canvas.drawBitmap(TextureCache.getBitmap(147), this.slots[0][1] + 256, 195.0F, paint);
      canvas.restore();
      this.scale -= this.scaleStep;
      this.scaleStep += 0.05F;
      this.slots[0][1] = (200 - (int)(this.scale * 200.0F));
      if (this.scale < 0.0F)
      {
        this.scale = 0.0F;
        this.state = 6;
        this.counter = 0;
      }
      break;
    case 6: 
      canvas.drawBitmap(TextureCache.getBitmap(146), 240.0F, 95.0F, paint);
      this.counter += 1;
      // Like state 1, this holds for 21 draws before moving on.
      if (this.counter > 20)
      {
        this.counter = (GameConfig.alphaSteps.length - 1);
        this.state = 7;
        // State 7 runs the shrink and shift again from scale 1 and shift 0, this time on bitmap
        // 146.
        this.scale = 1.0F;
        this.scaleStep = 0.05F;
        this.slots[0][0] = -400;
        this.slots[0][1] = 0;
      }
      break;
    case 7: 
      canvas.save();
      canvas.scale(this.scale, this.scale, this.slots[0][1] + 400, 240.0F);
      canvas.drawBitmap(TextureCache.getBitmap(146), this.slots[0][1] + 240, 95.0F, paint);
      canvas.restore();
      this.scale -= this.scaleStep;
      this.scaleStep += 0.05F;
      this.slots[0][1] = (200 - (int)(this.scale * 200.0F));
      if (this.scale < 0.0F)
      {
        this.scale = 0.0F;
        this.state = 8;
      }
      break;
    case 9: 
      canvas.save();
      // State 3 set counter to 0, so each squashStretch entry is used once before the state 4
      // setup below.
      canvas.scale(GameConfig.squashStretch[this.counter][0], GameConfig.squashStretch[this.counter][1], 400.0F, 240.0F);
      canvas.drawBitmap(TextureCache.getBitmap(147), 256.0F, 195.0F, paint);
      canvas.restore();
      this.counter += 1;
      if (this.counter >= GameConfig.squashStretch.length)
      {
        this.scale = 1.0F;
        this.scaleStep = 0.05F;
        // slots[0] now holds bitmap 146's x offset and bitmap 147's shift, and counter holds the
        // slide speed that state 4 uses.
        this.slots[0][0] = -400;
        this.slots[0][1] = 0;
        this.counter = 50;
        this.state = 4;
      }
      break;
    default: 
      break;
    }
  }
}
