/*
 * Shows an end-of-level results screen as a frame-driven sequence. Each draw() call renders one
 * frame and moves the public stage field forward from 0 to 5. First a header bitmap slides in from
 * the right. Then a second, skewed bitmap straightens while the header squashes. After that a
 * stats panel grows and bounces vertically, and finally the screen settles with buttons and a
 * repeating stamp. drawStats counts the shown numbers toward their targets and stamps a badge for
 * each met goal, one after another; handleTouch only responds once stage 5 is reached.
 */
package com.zalvetro.c.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.sprite.PulseSprite;
import com.calveRio.text.GeometryUtil;
import com.calveRio.text.NumberRenderer;
import com.calveRio.texture.TextureCache;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.game.GameMainActivity;
import com.zalvetro.game.level.GameConfig;

public final class LevelSelectScreen
{
  /**
   * Built as a translate followed by a skew about (350, 81); it is rebuilt from reset() whenever
   * slantAngle changes.
   */
  private Matrix slantMatrix;
  private Bitmap slantBitmap;
  /**
   * Skew factor passed to Matrix.postSkew for both axes, starting at 3 and shrinking to 0 during
   * stage 1.
   */
  private float slantAngle;
  /**
   * Amount taken off slantAngle each frame; it grows by 0.1 per frame, so the straightening speeds
   * up.
   */
  private float slantStep;
  /**
   * Added to scaleY each frame in stage 3; it grows by 0.05 per frame.
   */
  private float growStep;
  /**
   * Index into GameConfig.squashStretch in stages 1 to 4 and into GameConfig.scaleSteps in stage
   * 5, where negative values count up as a pause before the stamp replays.
   */
  private int frame;
  private int starCount;
  private int clearCount;
  private int score;
  private int starGoal;
  private int clearGoal;
  private int scoreGoal;
  private int unlockedCount;
  /**
   * Animation phase 0 to 5, advanced only by draw(); handleTouch acts in stage 5 alone.
   */
  public int stage;
  /**
   * Horizontal offset from the header's resting x of 242, so the header starts at x 800.
   */
  private int slideX;
  private int slideSpeed;
  /**
   * Shown values start at 0 and are eased toward starCount, clearCount and score in drawStats.
   */
  private int displayedStars;
  private int displayedClears;
  private int displayedScore;
  private PulseSprite[] badges;
  private int[] badgeY;
  /**
   * Per badge: [k][0] is the frame index into GameConfig.scaleSteps and [k][1] the phase (0
   * waiting, 1 stamping, 2 settled).
   */
  private int[][] badgeState;
  /**
   * Vertical scale of the stats panel, applied about (400, 121).
   */
  private float scaleY;
  private ImageButton menuButton;
  private ImageButton replayButton;
  private ImageButton nextButton;

  public LevelSelectScreen(int stars, int clears, int scoreVal)
  {
    slantMatrix = new Matrix();
    slantAngle = 3.0f;
    slantStep = .01f;
    growStep = .05f;
    
    menuButton = new ImageButton(TextureCache.getBitmap(46), TextureCache.getBitmap(47));
    menuButton.setPosition(213, 396);
    replayButton = new ImageButton(TextureCache.getBitmap(138), TextureCache.getBitmap(139));
    replayButton.setPosition(367, 396);
    nextButton = new ImageButton(TextureCache.getBitmap(136), TextureCache.getBitmap(137));
    nextButton.setPosition(520, 396);
    slantBitmap = TextureCache.getBitmap(134);
    slideX = 558;
    slideSpeed = 2;
    badges = new PulseSprite[3];
    badges[0] = new PulseSprite(129, 43, 34);
    badges[0].setBounds(298, 219, 0, 0);
    badges[1] = new PulseSprite(128, 37, 39);
    badges[1].setBounds(301, 268, 0, 0);
    badges[2] = new PulseSprite(127, 38, 37);
    badges[2].setBounds(301, 317, 0, 0);
    badgeY = new int[3];
    badgeY[0] = 216;
    badgeY[1] = 267;
    badgeY[2] = 316;
    // Only the first badge starts stamping; each later one is started by its predecessor in
    // drawStats.
    badgeState = new int[3][2];
    badgeState[0][1] = 1;
    SoundManager.instance.playSound(SoundIds.SUCCESS);
    SoundManager.instance.playSound(SoundIds.SUCCESS_STAR);
    scaleY = .03f;
    
    starCount = stars;
    clearCount = clears;
    score = scoreVal;
    
    starGoal = 20;
    clearGoal = 10;
    scoreGoal = 300;
    
    // Each goal is checked on its own, so unlockedCount ends between 0 and 3.
    if(starCount >= starGoal)
      ++unlockedCount;
    
    if(score >= scoreGoal)
      ++unlockedCount;
    
    if(clearCount >= clearGoal)
      ++unlockedCount;
  }

  /**
   * Maps badge index 0, 1, 2 to the star, clear and score goals; any other index counts as not
   * met.
   */
  private boolean meetsGoal(int index){
    boolean result = true;
    
    switch(index){
      case 0: if(starCount < starGoal) result = false; break;
      case 1: if(clearCount < clearGoal) result = false; break;
      case 2: if(score < scoreGoal) result = false; break;
      default: result = false; break;
    }
    return result;
    
  }
  
  private void drawStats(Canvas canvas, Paint paint){
    canvas.drawBitmap(TextureCache.getBitmap(130), 242, 121, paint);
    
    for(int k=0; k<badges.length; ++k){
      badges[k].draw(canvas, paint);
    }
    
    //draw sub items
    canvas.drawBitmap(TextureCache.getBitmap(132), 395, 224, paint);
    canvas.drawBitmap(TextureCache.getBitmap(132), 395, 275, paint);
    canvas.drawBitmap(TextureCache.getBitmap(132), 395, 324, paint);
    
    int change;
    
    //draw stars
    change = displayedStars - starCount;
    if(change > 0){
      change = change / 10;
      if(change <= 0)
        change = 1;
      displayedStars -= change;
    }else if(change < 0){
      change = change / 10;
      if(change >= 0)
        change = -1;
      displayedStars -= change;
    }
    
    NumberRenderer.instance.drawNumber(canvas, paint, TextureCache.getBitmap(133), displayedStars, 346, 226);
    
    //draw clears
    change = displayedClears - clearCount;
    if(change > 0){
      change = change / 10;
      if(change <= 0)
        change = 1;
      displayedClears -= change;
    }else if(change < 0){
      change = change / 10;
      if(change >= 0)
        change = -1;
      displayedClears -= change;
    }
    NumberRenderer.instance.drawNumber(canvas, paint, TextureCache.getBitmap(133), displayedClears, 346, 279);
    
    //draw score
    change = displayedScore - score;
    if(change > 0){
      change = change / 10;
      if(change <= 0)
        change = 1;
      displayedScore -= change;
    }else if(change < 0){
      change = change / 10;
      if(change >= 0)
        change = -1;
      displayedScore -= change;
    }
    NumberRenderer.instance.drawNumber(canvas, paint, TextureCache.getBitmap(133), displayedScore, 346, 326);
    
    //draw goals
    NumberRenderer.instance.drawNumber(canvas, paint, TextureCache.getBitmap(133), starGoal, 415, 226);
    NumberRenderer.instance.drawNumber(canvas, paint, TextureCache.getBitmap(133), clearGoal, 415, 279);
    NumberRenderer.instance.drawNumber(canvas, paint, TextureCache.getBitmap(133), scoreGoal, 415, 326);
    
    // The stamp chain and its sound continue even when a goal is not met; meetsGoal only decides
    // whether the stamp is drawn.
    for(int k=0; k<badgeY.length; ++k){
      switch(badgeState[k][1]){
      case 1: 
        ++badgeState[k][0];
        // At the end of the table the frame is clamped to the last entry and the badge switches to
        // the static draw.
        if(badgeState[k][0] >= GameConfig.scaleSteps.length){
          badgeState[k][1] = 2;
          badgeState[k][0] = GameConfig.scaleSteps.length - 1;
        }else if(badgeState[k][0] > 9){
          if(k+1 < badgeState.length){
            if(badgeState[k+1][1] == 0){
              badgeState[k+1][1] = 1;
              SoundManager.instance.playSound(SoundIds.SUCCESS_STAR);
            }
          }
        }
        
        if(meetsGoal(k)){
          canvas.save();
          // Scales and rotates about (482, badgeY+20), 20 pixels below the stamp's top edge.
          canvas.scale(GameConfig.scaleSteps[badgeState[k][0]], GameConfig.scaleSteps[badgeState[k][0]], 482, badgeY[k]+20);
          canvas.rotate(GameConfig.stampAngles[badgeState[k][0]], 482, badgeY[k]+20);
          canvas.drawBitmap(TextureCache.getBitmap(126), 462, badgeY[k], paint);
          canvas.restore();
        }
        
        break;
      case 2: 
        if(meetsGoal(k))
          canvas.drawBitmap(TextureCache.getBitmap(126), 462, badgeY[k], paint);
        break;       
      }
    }
  }
  
  public final int getUnlockedCount(){
    return unlockedCount;
  }
  
  /**
   * Must be called once per frame, because every stage advances its counters on each call.
   */
  public final void draw(Canvas canvas, Paint paint){
    switch(stage){
    case 0:
      canvas.drawBitmap(TextureCache.getBitmap(131), 242 + slideX, 3, paint);
      // Speed grows by 2 each frame, so the offset drops by 2, 4, 6 and so on. Example: the sum
      // reaches 552 after 23 frames and passes 558 on the 24th, where it is clamped to 0.
      slideX -= slideSpeed;
      slideSpeed += 2;
      if(slideX <= 0){
        slideX = 0;
        stage = 1;
        slantMatrix.postTranslate(234, 45);
        slantMatrix.postSkew(slantAngle, slantAngle, 350, 81);
      }
      break;
    case 1:
      canvas.save();
      // Squashes the header horizontally with column 0 of squashStretch; frame is clamped at the
      // last row instead of wrapping.
      canvas.scale(GameConfig.squashStretch[frame][0], 1, 242, 76);
      canvas.drawBitmap(TextureCache.getBitmap(131), 242, 3, paint);
      canvas.restore();
      ++frame;
      if(frame >= GameConfig.squashStretch.length)
        frame = GameConfig.squashStretch.length - 1;      
      
      canvas.drawBitmap(slantBitmap, slantMatrix, paint);
      // Steps of 0.01, 0.11, 0.21 and so on add up to 2.88 after 8 frames, so the skew reaches 0
      // on the 9th frame.
      slantAngle -= slantStep;      
      if(slantAngle <= 0){
        slantAngle = 0;
        // At zero skew only the translation is kept, and stages 2 to 5 draw the bitmap unskewed.
        slantMatrix.reset();
        slantMatrix.postTranslate(234, 45);
        stage = 2;
      }else{
        slantStep += .1f;
        slantMatrix.reset();
        slantMatrix.postTranslate(234, 45);
        slantMatrix.postSkew(slantAngle, slantAngle, 350, 81);
      }
      break;
    case 2:
      canvas.save();
      canvas.scale(GameConfig.squashStretch[frame][0], 1, 242, 76);
      canvas.drawBitmap(TextureCache.getBitmap(131), 242, 3, paint);
      canvas.restore();
      
      canvas.drawBitmap(slantBitmap, slantMatrix, paint);
      ++frame;
      if(frame >= GameConfig.squashStretch.length){
        frame = GameConfig.squashStretch.length-1;
        stage = 3;
      }
      break;
    case 3:
      canvas.drawBitmap(TextureCache.getBitmap(131), 242, 3, paint);
      canvas.drawBitmap(slantBitmap, slantMatrix, paint);
      canvas.save();
      
      // Growing about y 121 keeps the panel's top edge fixed while it opens downward.
      canvas.scale(1, scaleY, 400, 121);
      
      drawStats(canvas, paint);
      canvas.restore();
      
      // From 0.03, adding 0.05, 0.10, 0.15 and so on reaches 1.08 after 6 frames.
      scaleY += growStep;
      growStep += .05f;
      
      if(scaleY >= 1){
        stage = 4;
        frame = 0;
        // Stage 4 bounces the panel with column 1 of squashStretch.
        scaleY = GameConfig.squashStretch[frame][1];
      }
      break;
    case 4:
      canvas.drawBitmap(TextureCache.getBitmap(131), 242, 3, paint);
      canvas.drawBitmap(slantBitmap, slantMatrix, paint);
      canvas.save();
      canvas.scale(1, scaleY, 400, 121);
      
      drawStats(canvas, paint);
      canvas.restore();
      ++frame;
      if(frame >= GameConfig.squashStretch.length){
        frame = 0;
        stage = 5;
      }else{
        scaleY = GameConfig.squashStretch[frame][1];
      }
      break;
    case 5:
      canvas.drawBitmap(TextureCache.getBitmap(131), 242, 3, paint);
      canvas.drawBitmap(slantBitmap, slantMatrix, paint);
      
      drawStats(canvas, paint);
      
      // While frame is negative the stamp is hidden, giving a pause before it replays.
      if(frame >= 0){
        canvas.save();
        canvas.scale(GameConfig.scaleSteps[frame], GameConfig.scaleSteps[frame], 482, 37);
        canvas.rotate(GameConfig.stampAngles[frame], 482, 37);
        
        canvas.drawBitmap(TextureCache.getBitmap(140), 442, -2, paint);
        
        canvas.restore();
      }
      
      ++frame;
      if(frame >= GameConfig.scaleSteps.length){
        // Sets the pause to a random value from GeometryUtil.randomInRange(30, 90) frames.
        frame = -GeometryUtil.randomInRange(30, 90);
      }
      
      menuButton.draw(canvas, paint);
      replayButton.draw(canvas, paint);
      if(nextButton != null)
        nextButton.draw(canvas, paint);
      break;
    }
  }
  
  /**
   * Touches are ignored until the animation has reached stage 5; a button result of 3 triggers its
   * action.
   */
  public final void handleTouch(TouchPoint touch){
    switch(stage){
    case 5:
      switch(menuButton.handleTouch(touch)){
      case 3: SoundManager.instance.playSound(SoundIds.BUTTON);
        GameMainActivity.instance.switchScene(0);
        break;
      }
      
      switch(replayButton.handleTouch(touch)){
      case 3: SoundManager.instance.playSound(SoundIds.BUTTON);
        GameMainActivity.instance.switchScene(1);
        break;
      }
      
      if(nextButton != null){
        switch(nextButton.handleTouch(touch)){
        case 3: SoundManager.instance.playSound(SoundIds.BUTTON);
        // These locals shadow the stage field, so the screen's own stage is not changed here.
        int stage, level;
        // Moves to the next level in the current stage, or to the first level of the next stage.
        // After the last stage it stays on the last stage and uses the last level index of stage 0,
        // so every stage is assumed to have as many entries as stage 0.
        level = GameConfig.stageLevel + 1;
        stage = GameConfig.stage;
        int[][] levels = LevelMap.getGrid();
        if(level >= levels[GameConfig.stage].length){
          stage += 1;
          if(stage >= levels.length){
            stage = levels.length-1;
            level = levels[0].length-1;
          }else{
            level = 0;
          }
        }
        GameConfig.stageLevel = level;
        GameConfig.stage = stage;
        // Example: stage 2, level 3 gives 2*8+3 = 19.
        GameConfig.level = GameConfig.stage*8 + GameConfig.stageLevel;
        GameMainActivity.instance.switchScene(1);
          break;
        }
      }
      break;
      
    }
  }
}
