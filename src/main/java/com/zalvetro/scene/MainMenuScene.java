/*
 * Each resume rebuilds the buttons, banner and indicator, loads texture group 2 and records the
 * texture ids that onDestroy recycles. Drawing reads LevelMap's live grid, so locks and stars
 * follow saved progress without a rebuild. Touch handling checks the banner first and then the
 * cards, stopping at the first hit. A tapped open card sets GameConfig's stage, stage level and
 * absolute level and switches to scene 1, while the paging buttons change chapter and the shop and
 * help buttons switch to scenes 2 and 3.
 */
package com.zalvetro.scene;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.Scene;
import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.sprite.PulseSprite;
import com.calveRio.texture.TextureCache;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.c.ui.StageBanner;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.flash.ScreenFlash;
import com.zalvetro.game.GameMainActivity;
import com.zalvetro.game.actor.PulseIndicator;
import com.zalvetro.game.level.GameConfig;

import java.util.ArrayList;

/**
 * Scene 0, the main menu: the level cards of one chapter, chapter paging, the shop and help
 * buttons, the settings banner and the figure.
 */
public final class MainMenuScene extends Scene {
	private ArrayList<Integer> resourceIds = new ArrayList<Integer>();
	private PulseSprite[] cards = new PulseSprite[8];
	private ImageButton previousButton;
	private ImageButton nextButton;
	private ImageButton shopButton;
	private ImageButton helpButton;
	private StageBanner banner;
	private PulseIndicator indicator;
	public int chapter;

	@Override
	public final void onResume() {
		// Ids of the textures this scene uses; onDestroy hands this list to recycleBitmaps.
		int[] ids = { 1, 4, 5, 6, 7, 8, 9, 10, 11, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 36, 37, 38, 39, 40,
				41, 42, 43, 148, 149, 151, 152, 153, 154, 164, 166 };
		// Cleared first so repeated resumes don't pile up duplicate ids.
		resourceIds.clear();
		for (int id : ids) {
			resourceIds.add(id);
		}
		TextureCache.loadGroup(2);
		previousButton = new ImageButton(TextureCache.getBitmap(4), TextureCache.getBitmap(5));
		previousButton.setPosition(20, 200);
		nextButton = new ImageButton(TextureCache.getBitmap(6), TextureCache.getBitmap(7));
		nextButton.setPosition(580, 200);
		shopButton = new ImageButton(TextureCache.getBitmap(8), TextureCache.getBitmap(9));
		shopButton.setPosition(20, 400);
		helpButton = new ImageButton(TextureCache.getBitmap(10), TextureCache.getBitmap(11));
		helpButton.setPosition(130, 400);
		banner = new StageBanner();
		indicator = new PulseIndicator();
		// Opens on the chapter held in GameConfig.stage, which a card tap sets to the chapter it
		// was tapped in.
		showChapter(GameConfig.stage);
	}

	/** Lays out the 8 cards of a chapter, numbered from 1, in two rows of four. */
	private void showChapter(int chapter) {
		this.chapter = chapter;
		for (int i = 0; i < cards.length; i++) {
			cards[i] = new PulseSprite(chapter * 8 + i + 1);
			// Example: i = 5 sits in column 1, row 1, at (220, 210).
			cards[i].setBounds(100 + (i % 4) * 120, 30 + (i / 4) * 180, 30, 45);
		}
	}

	@Override
	public final void onUpdate(float timePast) {
		indicator.update(timePast);
	}

	@Override
	public final void onDraw(Canvas canvas, Paint paint) {
		canvas.drawBitmap(TextureCache.getBitmap(1), 0, 0, paint);
		int[] stars = LevelMap.getGrid()[chapter];
		for (int i = 0; i < cards.length; i++) {
			cards[i].draw(canvas, paint);
			// A negative value marks a locked level and draws the lock; a value above 0 draws that
			// many stars, 34 px apart.
			if (stars[i] < 0) {
				canvas.drawBitmap(TextureCache.getBitmap(43), cards[i].getX() + 25, cards[i].getY() + 41, paint);
			}
			for (int star = 0; star < stars[i]; star++) {
				canvas.drawBitmap(TextureCache.getBitmap(37), cards[i].getX() + star * 34, cards[i].getY() + 136, paint);
			}
		}
		previousButton.draw(canvas, paint);
		nextButton.draw(canvas, paint);
		shopButton.draw(canvas, paint);
		helpButton.draw(canvas, paint);
		indicator.draw(canvas, paint);
		banner.draw(canvas, paint);
		ScreenFlash.instance.draw(canvas, paint);
	}

	@Override
	public final void onTouch(TouchPoint touchPoint) {
		if (banner.handleInput(touchPoint) == 3) {
			GameMainActivity.instance.openWebsite();
			return;
		}
		for (int i = 0; i < cards.length; i++) {
			// Locked cards ignore taps; after an open card the method returns, so no other control
			// sees that touch.
			if (cards[i].handleTouch(touchPoint) == 3 && LevelMap.getGrid()[chapter][i] >= 0) {
				SoundManager.instance.playSound(SoundIds.BUTTON);
				GameConfig.stage = chapter;
				GameConfig.stageLevel = i;
				// Example: chapter 1, card 2 gives level 10.
				GameConfig.level = chapter * 8 + i;
				GameMainActivity.instance.switchScene(1);
				return;
			}
		}
		if (previousButton.handleTouch(touchPoint) == 3 && chapter > 0) {
			SoundManager.instance.playSound(SoundIds.CHANGE_SCREEN);
			showChapter(chapter - 1);
		}
		// Paging is bounded by the grid's row count, so with the default 3 chapters next stops at
		// chapter 2.
		if (nextButton.handleTouch(touchPoint) == 3 && chapter < LevelMap.getGrid().length - 1) {
			SoundManager.instance.playSound(SoundIds.CHANGE_SCREEN);
			showChapter(chapter + 1);
		}
		if (shopButton.handleTouch(touchPoint) == 3) {
			SoundManager.instance.playSound(SoundIds.BUTTON);
			GameMainActivity.instance.switchScene(2);
		}
		if (helpButton.handleTouch(touchPoint) == 3) {
			SoundManager.instance.playSound(SoundIds.BUTTON);
			GameMainActivity.instance.switchScene(3);
		}
	}

	@Override
	public final void onDestroy() {
		TextureCache.recycleBitmaps(resourceIds);
	}
}
