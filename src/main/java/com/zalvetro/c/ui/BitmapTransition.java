/*
 * Plays a one-shot intro for bitmap 108, advanced by repeated draw calls: the image untwists from
 * a skew, bounces through the squashStretch table, is drawn plain once, then fades out through
 * alphaSteps. The public state field holds the step (0 skew, 1 squash, 2 plain, 3 fade, 4 done),
 * and each draw both renders and advances it; state 4 draws nothing.
 */
package com.zalvetro.c.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.calveRio.texture.TextureCache;
import com.zalvetro.game.level.GameConfig;

public final class BitmapTransition
{
  private Matrix matrix = new Matrix();
  public int state;
  private float skew = 3.0F;
  private float skewStep = 0.01F;
  private float scaleX;
  private float scaleY;
  private int frame;
  
  public final void draw(Canvas canvas, Paint paint)
  {
    switch (this.state)
    {
    default: 
      return;
    case 0: 
      // skew in until straight
      this.matrix.reset();
      this.matrix.postTranslate(210.0F, 140.0F);
      this.matrix.postSkew(this.skew, this.skew, 400.0F, 240.0F);
      canvas.drawBitmap(TextureCache.getBitmap(108), this.matrix, paint);
      // The step grows by 0.1 per frame, so skew runs 3.0, 2.99, 2.88, 2.67 … 0.12 and drops below
      // zero after nine draws.
      this.skew -= this.skewStep;
      this.skewStep += 0.1F;
      if (this.skew <= 0.0F)
      {
        this.skew = 0.0F;
        this.frame = 0;
        this.state = 1;
        this.scaleX = GameConfig.squashStretch[this.frame][0];
        this.scaleY = GameConfig.squashStretch[this.frame][1];
        // Resetting to a plain translate removes the skew, so states 1 to 3 draw upright at the
        // same spot.
        this.matrix.reset();
        this.matrix.postTranslate(210.0F, 140.0F);
        return;
      }
      break;
    case 2: 
      canvas.drawBitmap(TextureCache.getBitmap(108), this.matrix, paint);
      this.state = 3;
      return;
    case 1: 
      canvas.save();
      canvas.scale(this.scaleX, this.scaleY, 400.0F, 240.0F);
      canvas.drawBitmap(TextureCache.getBitmap(108), this.matrix, paint);
      canvas.restore();
      this.frame += 1;
      if (this.frame >= GameConfig.squashStretch.length)
      {
        this.frame = 0;
        this.state = 2;
        return;
      }
      this.scaleX = GameConfig.squashStretch[this.frame][0];
      this.scaleY = GameConfig.squashStretch[this.frame][1];
      return;
    case 3: 
      // The frame counter was reset to 0 on leaving state 1, so the fade starts at alphaSteps[0].
      paint.setAlpha(GameConfig.alphaSteps[this.frame]);
      canvas.drawBitmap(TextureCache.getBitmap(108), this.matrix, paint);
      // Full opacity is restored so later draws with the same paint are not faded.
      paint.setAlpha(255);
      this.frame += 1;
      if (this.frame >= GameConfig.alphaSteps.length)
      {
        this.frame = 0;
        this.state = 4;
        return;
      }
      break;
    }
  }
}
