/*
 * Runs one level as a chain of numbered states held in Globals.gameState. onResume loads textures,
 * effects, sprites and buttons and starts state 2, where one card per tower type of the level
 * animates in and the hint button advances to the next card. After the last card, state 0 plays an
 * opening and then starts MapScene, and state 4 is play with menu, pause and speed buttons. onDraw
 * both paints and moves the flow forward, reading Globals.waveState to open the result board (6),
 * the pause screen with its popup (9) or the end screen (7), while onTouch routes input by the
 * same state. Ids recorded in resourceIds are recycled in onDestroy.
 */
package com.zalvetro.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.Scene;
import com.calveRio.controller.TouchPoint;
import com.calveRio.effect.EffectTextureLoader;
import com.calveRio.sprite.ImageButton;
import com.calveRio.sprite2.SpriteSheet;
import com.calveRio.texture.TextureCache;
import com.calveRio.texture2.UiTextureCache;
import com.calveRio.text.NumberRenderer;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.common.Globals;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.flash.ScreenFlash;
import com.zalvetro.game.actor.AnimatedSprite;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.game.level.LevelData;
import com.zalvetro.c.ui.BitmapTransition;
import com.zalvetro.c.ui.LevelSelectScreen;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.c.ui.MenuScreen;
import com.zalvetro.c.ui.ResultPanel;
import com.zalvetro.c.ui.ResultScreen;
import com.zalvetro.c.widget.TopHud;
import com.zalvetro.c.widget.Toggle;
import com.zalvetro.game.GameMainActivity;

import java.util.ArrayList;

/**
 * Level flow whose step lives in Globals.gameState. Each setState case prepares objects that
 * onDraw and onTouch read for that state.
 */
public class LevelScene extends Scene {
  /**
   * Created in onDraw when waveState reaches 3 and set to null once the player's choice is
   * handled; it is read only while waveState is 4 in state 9.
   */
  public ResultPanel popup;
  /**
   * Card animation step: 0 grows the card through scaleSteps, 1 plays GameConfig.squashStretch, 2
   * holds it still with the pip rows and hint button.
   */
  private int phase;
  private ResultScreen opening;
  private BitmapTransition resultPanel;
  private MenuScreen tutorial;
  private ImageButton startButton;
  private AnimatedSprite enemyWave;
  private LevelSelectScreen gameBoard;
  /**
   * Frame index into scaleSteps in phase 0 or squashStretch in phase 1, reset to 0 at each phase
   * change and for each new card.
   */
  private int animIndex;
  /**
   * One scale per drawn frame, so the grow-in lasts four onDraw calls and ends at full size.
   */
  private final float[] scaleSteps = {0.1F, 0.3F, 0.6F, 1.0F};
  private TopHud hud;
  private Toggle sideHud;
  private ImageButton menuButton;
  private ImageButton pauseButton;
  private ImageButton resumeButton;
  private ImageButton nextButton;
  private ImageButton speedButton;
  private ImageButton hintButton;
  /**
   * Toggled by speedButton; doubles the time passed on in onUpdate and picks the speed indicator
   * image in drawHud.
   */
  private boolean fastForward;
  private int backgroundX;
  private int backgroundY;
  /**
   * Both this array and badgeIds have seven entries and are indexed by tower type.
   */
  private int[] backgroundIds = new int[]{99, 100, 103, 97, 101, 98, 102};
  private int[] badgeIds = new int[]{0, 96, 104, 0, 105, 0, 104};
  private int badgeX;
  private int badgeY;
  private Bitmap backgroundImage;
  private Bitmap frameImage;
  private Bitmap badgeImage;
  /**
   * Position, in LevelData.towerTypes[GameConfig.level], of the card on screen.
   */
  private int cardIndex;
  private int towerType;
  /**
   * Three rows of x positions, one per attackPips, rangePips and speedPips value; null while no
   * card is set up.
   */
  private int[][] slotPositions;
  private ArrayList<Integer> resourceIds = new ArrayList<Integer>();

  /**
   * Runs the preparation for the new state, then stores it in Globals.gameState; any state without
   * a case only stores the number.
   */
  private void setState(int state) {
    switch (state) {
      case 0:
        this.opening = new ResultScreen();
        this.opening.reset();
        break;
      case 2:
        this.cardIndex = -1;
        nextTowerCard();
        break;
      case 4:
        // Entering play takes a ScreenFlash capture, which onDraw paints last over every state.
        ScreenFlash.instance.capture();
        break;
      case 6:
        // store the best result and unlock the following level
        this.gameBoard = MapScene.instance.finish();
        int unlockedCount = this.gameBoard.getUnlockedCount();
        int[][] grid = LevelMap.getGrid();
        // The stored value only rises: with 2 stored, a new count of 3 replaces it, while a new
        // count of 1 leaves 2.
        if (grid[GameConfig.stage][GameConfig.stageLevel] < unlockedCount) {
          grid[GameConfig.stage][GameConfig.stageLevel] = unlockedCount;
        }
        // With 3 rows of 4, stage 1 level 3 wraps to [2][0], and stage 2 level 3 also lands on
        // [2][0] because there is no row 3.
        int nextCol = GameConfig.stageLevel + 1;
        int nextRow = GameConfig.stage;
        if (nextCol >= grid[GameConfig.stage].length) {
          nextCol = 0;
          nextRow++;
          if (nextRow >= grid.length) {
            nextRow = grid.length - 1;
            nextCol = 0;
          }
        }
        // A negative cell counts as locked; raising it to 0 unlocks it without lowering a cell
        // that already holds a count.
        if (grid[nextRow][nextCol] < 0) {
          grid[nextRow][nextCol] = 0;
        }
        // The change is written back and saved at once, before onDraw starts drawing gameBoard.
        LevelMap.setGrid(grid);
        LevelMap.save();
        break;
      case 7:
        // The end screen reuses startButton and menuButton at new positions and builds the sprite
        // drawn beside image 135; onUpdate feeds it elapsed time while state 7 lasts.
        MapScene.instance.captureBackground();
        MapScene.instance.reset();
        this.startButton.setPosition(303.0F, 386.0F);
        this.menuButton.setPosition(424.0F, 386.0F);
        this.enemyWave = new AnimatedSprite();
        this.enemyWave.setPosition(400, 339);
        this.enemyWave.setState(2, 1);
        this.enemyWave.frameDuration = 0.1F;
        this.enemyWave.nextState = 2;
        ScreenFlash.instance.capture();
        break;
      case 9:
        // menuButton moves next to the other pause buttons; leaving through nextButton or the
        // popup puts it back at (720, 8), its play position.
        MapScene.instance.captureBackground();
        this.menuButton.setPosition(310.0F, 293.0F);
        break;
    }
    Globals.gameState = state;
  }

  /**
   * Draws the buttons that onTouch checks in state 4; only one of resume and pause appears,
   * matching GameConfig.paused.
   */
  private void drawHud(Canvas canvas, Paint paint) {
    this.menuButton.draw(canvas, paint);
    if (GameConfig.paused) {
      this.resumeButton.draw(canvas, paint);
    } else {
      this.pauseButton.draw(canvas, paint);
    }
    this.speedButton.draw(canvas, paint);
    // the speed indicator shows a different part of the same bitmap
    if (this.fastForward) {
      canvas.save();
      canvas.clipRect(573, 23, 599, 61);
      canvas.drawBitmap(TextureCache.getBitmap(52), 540.0F, 23.0F, paint);
      canvas.restore();
    } else {
      canvas.save();
      canvas.clipRect(570, 23, 592, 61);
      canvas.drawBitmap(TextureCache.getBitmap(52), 570.0F, 23.0F, paint);
      canvas.restore();
    }
  }

  /**
   * Paints the card from the images nextTowerCard picked for towerType, so it is only called while
   * a card is set up; the pip rows and hintButton appear from phase 1 on.
   */
  private void drawTowerCard(Canvas canvas, Paint paint) {
    canvas.drawBitmap(TextureCache.getBitmap(94), 236.0F, 38.0F, paint);
    canvas.drawBitmap(this.backgroundImage, this.backgroundX, this.backgroundY, paint);
    canvas.drawBitmap(this.frameImage, 371.0F, 147.0F, paint);
    canvas.drawBitmap(TextureCache.getBitmap(95), 312.0F, 127.0F, paint);
    // Price of the current tower type, drawn by NumberRenderer from bitmap 60.
    NumberRenderer.drawNumber(canvas, paint, TextureCache.getBitmap(60), LevelData.getInstance().prices[this.towerType], 393, 196);
    if (this.badgeImage != null) {
      canvas.drawBitmap(this.badgeImage, this.badgeX, this.badgeY, paint);
    }
    switch (this.phase) {
      case 1:
      case 2:
        // Four pieces 36 px apart from x=373, e.g. i=2 gives 445. Image 93 covers each index at or
        // above the tower type's weight, cost or rate value.
        for (int i = 0; i < 4; i++) {
          int pieceX = (i * 36) + 373;
          if (i >= LevelData.getInstance().attackPips[this.towerType]) {
            canvas.drawBitmap(TextureCache.getBitmap(93), pieceX, 252.0F, paint);
          }
          if (i >= LevelData.getInstance().rangePips[this.towerType]) {
            canvas.drawBitmap(TextureCache.getBitmap(93), pieceX, 292.0F, paint);
          }
          if (i >= LevelData.getInstance().speedPips[this.towerType]) {
            canvas.drawBitmap(TextureCache.getBitmap(93), pieceX, 330.0F, paint);
          }
        }
        // slotPositions rows hold the same x values that nextTowerCard derived, so image 92 marks
        // the first weight, cost or rate indexes of each row.
        for (int i = 0; i < this.slotPositions[0].length; i++) {
          canvas.drawBitmap(TextureCache.getBitmap(92), this.slotPositions[0][i], 252.0F, paint);
        }
        for (int i = 0; i < this.slotPositions[1].length; i++) {
          canvas.drawBitmap(TextureCache.getBitmap(92), this.slotPositions[1][i], 292.0F, paint);
        }
        for (int i = 0; i < this.slotPositions[2].length; i++) {
          canvas.drawBitmap(TextureCache.getBitmap(92), this.slotPositions[2][i], 330.0F, paint);
        }
        this.hintButton.draw(canvas, paint);
        return;
      default:
        return;
    }
  }

  /**
   * Advances to the next tower card, computing its pip positions and centred images, or starts
   * state 0 when the level has no more cards; called from setState(2) and from a hint button
   * press.
   */
  private void nextTowerCard() {
    // Everything is cleared before the index check, so after the last wave no stale level images
    // remain and onDraw never reaches drawTowerCard with them.
    this.slotPositions = null;
    this.phase = 0;
    this.animIndex = 0;
    this.cardIndex++;
    this.backgroundImage = null;
    this.frameImage = null;
    this.badgeImage = null;
    // cardIndex runs through the level's towerTypes. Once it passes the end, state 0 starts the
    // opening sequence.
    if (this.cardIndex < LevelData.getInstance().towerTypes[GameConfig.level].length) {
      SoundManager.instance.playSound(SoundIds.SHOW_SCREEN);
      this.towerType = LevelData.getInstance().towerTypes[GameConfig.level][this.cardIndex];
      this.slotPositions = new int[3][];
      this.slotPositions[0] = new int[LevelData.getInstance().attackPips[this.towerType]];
      this.slotPositions[1] = new int[LevelData.getInstance().rangePips[this.towerType]];
      this.slotPositions[2] = new int[LevelData.getInstance().speedPips[this.towerType]];
      for (int i = 0; i < this.slotPositions.length; i++) {
        for (int j = 0; j < this.slotPositions[i].length; j++) {
          // Same spacing as the pieces in drawTowerCard: j=0 gives 373, j=3 gives 481.
          this.slotPositions[i][j] = (j * 36) + 373;
        }
      }
      this.backgroundImage = TextureCache.getBitmap(this.backgroundIds[this.towerType]);
      // Centred on (402, 79): an image 120 px wide gives x 342.
      this.backgroundX = 402 - (this.backgroundImage.getWidth() / 2);
      this.backgroundY = 79 - (this.backgroundImage.getHeight() / 2);
      // Frame bitmaps follow tower type from id 65, so type 3 uses 68.
      this.frameImage = TextureCache.getBitmap(this.towerType + 65);
      this.badgeImage = null;
      // A badge id of 0 means this tower type has no badge, and badgeImage stays null, which
      // drawTowerCard checks for.
      if (this.badgeIds[this.towerType] != 0) {
        this.badgeImage = TextureCache.getBitmap(this.badgeIds[this.towerType]);
        // The badge is centred on (411, 384).
        this.badgeX = 411 - (this.badgeImage.getWidth() / 2);
        this.badgeY = 384 - (this.badgeImage.getHeight() / 2);
        return;
      }
      return;
    }
    setState(0);
  }

  /**
   * Only state 4 reacts, moving to state 9, so play resumes only through nextButton or the popup
   * there.
   */
  @Override
  public final void onPause() {
    super.onPause();
    switch (Globals.gameState) {
      case 4:
        setState(9);
      default:
        return;
    }
  }

  @Override
  public final void onUpdate(float timePast) {
    // The doubling comes before both uses: a 0.016 s step becomes 0.032 s for MapScene and the
    // end-screen sprite.
    if (this.fastForward) {
      timePast *= 2;
    }
    MapScene.instance.update(timePast);
    switch (Globals.gameState) {
      case 7:
        // enemyWave is built only by setState(7), and this call runs only in that state.
        this.enemyWave.setAlpha(timePast);
      default:
        return;
    }
  }

  /**
   * Several branches change state while painting, so a draw call is often the step that advances
   * the flow.
   */
  @Override
  public final void onDraw(Canvas canvas, Paint paint) {
    switch (Globals.gameState) {
      case 0:
        MapScene.instance.draw(canvas, paint);
        this.opening.draw(canvas, paint);
        switch (this.opening.state) {
          case 8:
            MapScene.instance.start();
            this.opening = null;
          default:
            break;
        }
        break;
      case 2:
        MapScene.instance.draw(canvas, paint);
        drawHud(canvas, paint);
        switch (this.phase) {
          case 0:
            canvas.save();
            // Scaled about (400, 240); phase 0 spends one frame per scaleSteps entry, then phase 1
            // starts at index 0.
            canvas.scale(this.scaleSteps[this.animIndex], this.scaleSteps[this.animIndex], 400.0F, 240.0F);
            drawTowerCard(canvas, paint);
            canvas.restore();
            this.animIndex++;
            if (this.animIndex >= this.scaleSteps.length) {
              this.animIndex = 0;
              this.phase = 1;
            }
            break;
          case 1:
            canvas.save();
            // Each squashStretch row is an x,y scale pair applied for one frame.
            canvas.scale(GameConfig.squashStretch[this.animIndex][0], GameConfig.squashStretch[this.animIndex][1], 400.0F, 240.0F);
            drawTowerCard(canvas, paint);
            canvas.restore();
            this.animIndex++;
            if (this.animIndex >= GameConfig.squashStretch.length) {
              this.animIndex = 0;
              this.phase = 2;
            }
            break;
          case 2:
            drawTowerCard(canvas, paint);
            break;
        }
        break;
      case 3:
        MapScene.instance.draw(canvas, paint);
        drawHud(canvas, paint);
        // Built on the first state-3 frame so its sound plays once, and cleared when it reaches
        // its state 4 so a later state 3 starts a fresh one.
        if (this.resultPanel == null) {
          this.resultPanel = new BitmapTransition();
          SoundManager.instance.playSound(SoundIds.ENEMY_ALERT);
        }
        this.resultPanel.draw(canvas, paint);
        switch (this.resultPanel.state) {
          case 4:
            MapScene.instance.invalidate();
            setState(4);
            this.resultPanel = null;
            MapScene.instance.showItemTutorial();
          default:
            break;
        }
        break;
      case 5:
        // Built on the first state-5 frame, since both paths into state 5 assign Globals.gameState
        // directly and setState has no case 5.
        if (this.tutorial == null) {
          this.tutorial = new MenuScreen();
          this.tutorial.start();
          MapScene.instance.captureBackground();
          this.menuButton.setPosition(310.0F, 293.0F);
        }
        MapScene.instance.draw(canvas, paint);
        this.tutorial.draw(canvas, paint);
        break;
      case 6:
      case 8:
        MapScene.instance.draw(canvas, paint);
        this.gameBoard.draw(canvas, paint);
        // With row 1's first cell unlocked and nothing remaining, the board gives way to state 5.
        if (LevelMap.getGrid()[1][0] >= 0 && LevelMap.getRemaining() == 0) {
          Globals.gameState = 5;
          break;
        }
        break;
      case 7:
        MapScene.instance.draw(canvas, paint);
        this.startButton.draw(canvas, paint);
        this.menuButton.draw(canvas, paint);
        this.enemyWave.draw(canvas, paint);
        canvas.drawBitmap(TextureCache.getBitmap(135), 284.0F, 63.0F, paint);
        break;
      case 9:
        MapScene.instance.draw(canvas, paint);
        this.hud.draw(canvas, paint);
        this.sideHud.draw(canvas, paint);
        this.startButton.draw(canvas, paint);
        this.nextButton.draw(canvas, paint);
        this.menuButton.draw(canvas, paint);
        // Result 1 clears waveState and heals the base but stays in state 9; result 3 returns to
        // play with waveState still 4.
        switch (Globals.waveState) {
          case 4:
            this.popup.draw(canvas, paint);
            switch (this.popup.result) {
              case 1:
                Globals.waveState = 0;
                MapScene.instance.healBase();
                this.popup = null;
                break;
              case 3:
                setState(4);
                MapScene.instance.invalidate();
                this.menuButton.setPosition(720.0F, 8.0F);
                this.popup = null;
                break;
            }
        }
        break;
      default:
        MapScene.instance.draw(canvas, paint);
        drawHud(canvas, paint);
        switch (Globals.waveState) {
          // waveState 2 opens the result board, whose setState case saves progress.
          case 2:
            setState(6);
            break;
          case 3:
            // waveState moves to 4 before the popup is made, so the next state-9 draw and touch
            // route to the popup.
            Globals.waveState = 4;
            this.popup = new ResultPanel();
            setState(9);
            break;
          // After the popup's result 3, or its touch return 2, waveState is still 4, so the next
          // play frame lands here and opens the end screen, state 7.
          case 4:
            setState(7);
            break;
          default:
            // The same check as the result board, but only for stages above 0.
            if (GameConfig.stage > 0 && LevelMap.getRemaining() == 0) {
              MapScene.instance.captureBackground();
              Globals.gameState = 5;
              break;
            }
            break;
        }
    }
    ScreenFlash.instance.draw(canvas, paint);
  }

  /**
   * Routes each touch by state; for ImageButtons a return of 3 is the one acted on, and states 0
   * and 3 ignore touches.
   */
  @Override
  public final void onTouch(TouchPoint touchPoint) {
    switch (Globals.gameState) {
      case 1:
        MapScene.instance.onTouch(touchPoint);
        return;
      case 2:
        switch (this.hintButton.handleTouch(touchPoint)) {
          case 3:
            SoundManager.instance.playSound(SoundIds.BUTTON);
            nextTowerCard();
            return;
          default:
            return;
        }
      case 4:
        switch (this.menuButton.handleTouch(touchPoint)) {
          case 3:
            SoundManager.instance.playSound(SoundIds.BUTTON);
            setState(9);
            return;
          default:
            // resumeButton and pauseButton share one position. Only the button matching paused is
            // drawn, so only that one is tested.
            if (GameConfig.paused) {
              switch (this.resumeButton.handleTouch(touchPoint)) {
                case 3:
                  SoundManager.instance.playSound(SoundIds.BUTTON);
                  GameConfig.paused = false;
                  return;
                default:
                  break;
              }
            } else {
              switch (this.pauseButton.handleTouch(touchPoint)) {
                case 3:
                  SoundManager.instance.playSound(SoundIds.BUTTON);
                  GameConfig.paused = true;
                  return;
                default:
                  break;
              }
            }
            // Reached only when neither menuButton nor the pause/resume button was hit; a touch
            // that also misses speedButton goes to MapScene.
            switch (this.speedButton.handleTouch(touchPoint)) {
              case 3:
                SoundManager.instance.playSound(SoundIds.BUTTON);
                this.fastForward = !this.fastForward;
                return;
              default:
                MapScene.instance.onTouch(touchPoint);
                return;
            }
        }
      case 5:
        this.tutorial.handleInput(touchPoint);
        return;
      case 6:
      case 8:
        // gameBoard is set by setState(6); setState prepares nothing for state 8, hence the null
        // check.
        if (this.gameBoard != null) {
          this.gameBoard.handleTouch(touchPoint);
          return;
        }
        return;
      case 7:
        // A hit here does not end the method, so menuButton is still tested with the same touch.
        switch (this.startButton.handleTouch(touchPoint)) {
          case 3:
            SoundManager.instance.playSound(SoundIds.BUTTON);
            GameMainActivity.instance.switchScene(1);
            break;
        }
        switch (this.menuButton.handleTouch(touchPoint)) {
          case 3:
            SoundManager.instance.playSound(SoundIds.BUTTON);
            GameMainActivity.instance.switchScene(0);
          default:
            return;
        }
      case 9:
        switch (Globals.waveState) {
          case 4:
            // Return 1 does what result 1 does in onDraw, and return 2 does what result 3 does
            // there.
            switch (this.popup.handleInput(touchPoint)) {
              case 1:
                MapScene.instance.healBase();
                Globals.waveState = 0;
                this.popup = null;
                return;
              case 2:
                MapScene.instance.invalidate();
                this.menuButton.setPosition(720.0F, 8.0F);
                setState(4);
                this.popup = null;
                return;
            }
            return;
          default:
            // Outside the popup, both HUD parts and all three buttons get the touch in turn:
            // nextButton resumes play, menuButton switches to scene 0 and startButton to scene 1.
            this.hud.handleTouch(touchPoint);
            this.sideHud.handleTouch(touchPoint);
            switch (this.nextButton.handleTouch(touchPoint)) {
              case 3:
                SoundManager.instance.playSound(SoundIds.BUTTON);
                MapScene.instance.invalidate();
                this.menuButton.setPosition(720.0F, 8.0F);
                setState(4);
                break;
            }
            switch (this.menuButton.handleTouch(touchPoint)) {
              case 3:
                SoundManager.instance.playSound(SoundIds.BUTTON);
                GameMainActivity.instance.switchScene(0);
                break;
            }
            switch (this.startButton.handleTouch(touchPoint)) {
              case 3:
                SoundManager.instance.playSound(SoundIds.BUTTON);
                GameMainActivity.instance.switchScene(1);
              default:
                return;
            }
        }
    }
  }

  @Override
  public final void attach() {
    super.attach();
    SoundManager.instance.playMusic(1);
  }

  @Override
  public final void onResume() {
    // MapScene.instance lives across resumes until onDestroy sets it to null, so the next resume
    // builds a new map.
    if (MapScene.instance == null) {
      MapScene.instance = new MapScene();
    }
    this.resourceIds.clear();
    for (int id : new int[]{39, 40, 41, 42, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 80, 81, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 144, 145, 146, 147, 148, 149, 150, 161, 162, 163, 167, 168, 169, 170, 171, 172, 173, 174, 175, 188, 190, 191, 197, 198, 199, 200, 211, 212}) {
      this.resourceIds.add(id);
    }
    // Both chapter-specific sets are loaded, so both go into resourceIds to be recycled in
    // onDestroy.
    int[] chapterIds = {82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 176, 177, 178, 179, 180, 181, 189, 192, 193, 194, 195, 196};
    for (int id : chapterIds) {
      this.resourceIds.add(id);
    }
    TextureCache.loadBitmaps(chapterIds);
    // Levels 0 and 2 also load one chapter subset bitmap by bitmap; other levels add nothing here.
    switch (GameConfig.level) {
      case 0:
        for (int id : new int[]{82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 189, 192, 193}) {
          this.resourceIds.add(id);
          TextureCache.loadBitmap(id);
        }
        break;
      case 2:
        for (int id : new int[]{176, 177, 178, 179, 180, 181, 194, 195, 196}) {
          this.resourceIds.add(id);
          TextureCache.loadBitmap(id);
        }
        break;
    }
    // collect the distinct monster types sent by this level's waves
    ArrayList<Integer> monsterTypes = new ArrayList<Integer>();
    for (int wave = 0; wave < LevelData.getInstance().waves[GameConfig.level].length; wave++) {
      for (int group = 0; group < LevelData.getInstance().waves[GameConfig.level][wave].length; group++) {
        // Index 0 of each wave group is its monster type, collected only once before it goes to
        // the effect loader.
        Integer monsterType = LevelData.getInstance().waves[GameConfig.level][wave][group][0];
        if (!monsterTypes.contains(monsterType)) {
          monsterTypes.add(monsterType);
        }
      }
    }
    // Monster types keep their first-seen order in effectIds.
    int[] effectIds = new int[monsterTypes.size()];
    for (int i = 0; i < effectIds.length; i++) {
      effectIds[i] = monsterTypes.get(i);
    }
    EffectTextureLoader.instance.load(effectIds);
    // Buttons start at their play positions; states 7 and 9 move startButton and menuButton.
    this.startButton = new ImageButton(TextureCache.getBitmap(138), TextureCache.getBitmap(139));
    this.startButton.setPosition(457.0F, 293.0F);
    this.menuButton = new ImageButton(TextureCache.getBitmap(46), TextureCache.getBitmap(47));
    this.menuButton.setPosition(720.0F, 8.0F);
    this.pauseButton = new ImageButton(TextureCache.getBitmap(44), TextureCache.getBitmap(45));
    this.pauseButton.setPosition(628.0F, 8.0F);
    this.resumeButton = new ImageButton(TextureCache.getBitmap(48), TextureCache.getBitmap(49));
    this.resumeButton.setPosition(628.0F, 8.0F);
    this.nextButton = new ImageButton(TextureCache.getBitmap(161), TextureCache.getBitmap(162));
    this.nextButton.setPosition(345.0F, 128.0F);
    this.speedButton = new ImageButton(TextureCache.getBitmap(50), TextureCache.getBitmap(51));
    this.speedButton.setPosition(536.0F, 8.0F);
    this.hintButton = new ImageButton(TextureCache.getBitmap(106), TextureCache.getBitmap(107));
    this.hintButton.setPosition(514.0F, 388.0F);
    // Sprite sheets are loaded for the tower types the cards will show.
    SpriteSheet.instance.load(LevelData.getInstance().towerTypes[GameConfig.level]);
    UiTextureCache.instance.load(new int[]{0, 1, 2, 3, 4, 5});
    MapScene.instance.load();
    this.hud = new TopHud();
    this.hud.setPosition(639.0F, 10.0F);
    this.sideHud = new Toggle();
    this.sideHud.setPosition(721.0F, 10.0F);
    // State 2 runs nextTowerCard with cardIndex -1, so the first card shows the level's first
    // tower type.
    setState(2);
  }

  @Override
  public final void onDestroy() {
    // Releases the loaders used in onResume and nulls MapScene.instance so the next onResume
    // creates a new map.
    UiTextureCache.instance.release();
    SpriteSheet.instance.release();
    EffectTextureLoader.instance.release();
    MapScene.instance.release();
    MapScene.instance = null;
    LevelData.release();
    TextureCache.recycleBitmaps(this.resourceIds);
  }
}
