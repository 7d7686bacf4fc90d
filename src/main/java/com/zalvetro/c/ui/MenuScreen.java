/*
 * Shows a menu panel with two buttons and a bobbing icon, plus a dialog overlay with its own two
 * buttons. The panel unfolds from the top edge, bounces, sits still and can fold away. The public
 * state field drives draw (0 unfold, 1 squash, 2 idle, 3 fold, 4 hidden); start moves it from 4 to
 * 0, and handleInput reads it to decide which buttons get touches. While the overlay is open, it
 * is drawn above the panel in every state and takes all input.
 */
package com.zalvetro.c.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.texture.TextureCache;
import com.calveRio.sprite.ImageButton;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.common.Globals;
import com.zalvetro.flash.ScreenFlash;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.game.GameMainActivity;

public final class MenuScreen
{
  private Bitmap icon;
  private ImageButton leftButton;
  private ImageButton rightButton;
  public int state = 4;
  private float scaleStep = 0.02F;
  private float scaleX;
  private float scaleY;
  private int index;
  private long lastTime;
  private int bobFrame;
  private boolean overlayOpen;
  private ImageButton[] buttons = new ImageButton[2];
  
  public MenuScreen()
  {
    this.buttons[0] = new ImageButton(TextureCache.getBitmap(178), TextureCache.getBitmap(179));
    this.buttons[0].setPosition(185.0F, 405.0F);
    this.buttons[1] = new ImageButton(TextureCache.getBitmap(181), TextureCache.getBitmap(180));
    this.buttons[1].setPosition(493.0F, 405.0F);
    this.scaleY = 0.01F;
    this.icon = TextureCache.getBitmap(177);
    this.rightButton = new ImageButton(TextureCache.getBitmap(198), TextureCache.getBitmap(197));
    this.rightButton.setPosition(495.0F, 283.0F);
    this.leftButton = new ImageButton(TextureCache.getBitmap(199), TextureCache.getBitmap(200));
    this.leftButton.setPosition(223.0F, 283.0F);
  }
  
  /**
   * Draws the panel contents shared by all visible states. The icon's y is 169 minus the current
   * waveAmplitudes entry, and bobFrame advances by wall-clock time rather than per call, wrapping
   * to 0 at the table's end.
   */
  private void drawFrame(Canvas canvas, Paint paint)
  {
    canvas.drawBitmap(TextureCache.getBitmap(176), 83.0F, 0.0F, paint);
    for (int i = 0; i < this.buttons.length; i++) {
      this.buttons[i].draw(canvas, paint);
    }
    canvas.drawBitmap(this.icon, 89.0F, 169 - GameConfig.waveAmplitudes[this.bobFrame], paint);
    // advance the bobbing offset every 50 ms
    if (System.currentTimeMillis() - this.lastTime > 50L)
    {
      this.bobFrame += 1;
      if (this.bobFrame >= GameConfig.waveAmplitudes.length) {
        this.bobFrame = 0;
      }
      this.lastTime = System.currentTimeMillis();
    }
  }
  
  public final void start()
  {
    // Only a hidden panel restarts; in any other state the animation carries on where it is.
    switch (this.state)
    {
    case 4: 
      this.state = 0;
      this.scaleY = 0.02F;
      this.scaleStep = 0.03F;
      break;
    default: 
      break;
    }
  }
  
  public final void draw(Canvas canvas, Paint paint)
  {
    switch (this.state)
    {
    case 0: 
      // unfold downward from the top edge
      canvas.save();
      canvas.scale(1.0F, this.scaleY, 400.0F, 0.0F);
      drawFrame(canvas, paint);
      canvas.restore();
      // From 0.02 with a step of 0.03 growing by 0.05, scaleY goes 0.02, 0.05, 0.13, 0.26, 0.44,
      // 0.67, 0.95, so the unfold takes seven draws before it reaches 1.
      this.scaleY += this.scaleStep;
      this.scaleStep += 0.05F;
      if (this.scaleY >= 1.0F)
      {
        this.state = 1;
        this.index = 0;
        // The first squash entry is loaded here because state 1 draws before it advances the
        // index.
        this.scaleX = GameConfig.squashStretch[this.index][0];
        this.scaleY = GameConfig.squashStretch[this.index][1];
      }
      break;
    case 1: 
      canvas.save();
      canvas.scale(this.scaleX, this.scaleY, 409.0F, 232.0F);
      drawFrame(canvas, paint);
      canvas.restore();
      this.index += 1;
      // The index is checked before the next entry is loaded, so it does not read past the table;
      // state 2 then draws at natural size.
      if (this.index >= GameConfig.squashStretch.length)
      {
        this.index = 0;
        this.state = 2;
        break;
      }
      this.scaleX = GameConfig.squashStretch[this.index][0];
      this.scaleY = GameConfig.squashStretch[this.index][1];
      break;
    case 2: 
      drawFrame(canvas, paint);
      break;
    case 3: 
      // fold back up, then hand over
      canvas.save();
      canvas.scale(1.0F, this.scaleY, 400.0F, 0.0F);
      drawFrame(canvas, paint);
      canvas.restore();
      // Entered after state 2, scaleY starts at the last squashStretch y value and scaleStep at
      // the 0.38 the unfold left, so the fold shrinks faster each frame.
      this.scaleY -= this.scaleStep;
      this.scaleStep += 0.05F;
      // On reaching the fold threshold the panel hides itself and sets game state 9 with a screen
      // flash.
      if (this.scaleY <= 0.01D)
      {
        this.state = 4;
        Globals.gameState = 9;
        ScreenFlash.instance.capture();
      }
      break;
    default: 
      break;
    }
    if (this.overlayOpen)
    {
      canvas.drawBitmap(TextureCache.getBitmap(212), 126.0F, 135.0F, paint);
      canvas.drawBitmap(TextureCache.getBitmap(211), 267.0F, 193.0F, paint);
      this.rightButton.draw(canvas, paint);
      this.leftButton.draw(canvas, paint);
    }
  }
  
  public final void handleInput(TouchPoint touchPoint)
  {
    // With the overlay open, only the overlay buttons see the touch; both are tested on the same
    // touch, and a handleTouch result of 3 triggers each one's action.
    if (this.overlayOpen)
    {
      switch (this.rightButton.handleTouch(touchPoint))
      {
      case 3: 
        GameMainActivity.instance.sendPayMessage(0);
        this.overlayOpen = false;
        break;
      default: 
        break;
      }
      switch (this.leftButton.handleTouch(touchPoint))
      {
      case 3: 
        this.overlayOpen = false;
        break;
      default: 
        break;
      }
    }
    else
    {
      // Panel buttons respond only in states 1 and 2, so touches are ignored during the unfold,
      // during the fold and while the panel is hidden.
      switch (this.state)
      {
      case 1: 
      case 2: 
        for (int j = 0; j < this.buttons.length; j++) {
          switch (this.buttons[j].handleTouch(touchPoint))
          {
          default: 
            break;
          case 3: 
            SoundManager.instance.playSound(SoundIds.BUTTON);
            switch (j)
            {
            case 1: 
              this.overlayOpen = true;
              break;
            case 0: 
              GameMainActivity.instance.switchScene(0);
              break;
            }
            break;
          }
        }
        break;
      default: 
        break;
      }
    }
  }
}
