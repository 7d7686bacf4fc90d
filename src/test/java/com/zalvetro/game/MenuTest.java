package com.zalvetro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvetro.common.GameState;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.scene.LevelScene;
import com.zalvetro.scene.MainMenuScene;
import com.zalvetro.scene.PageFlipScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: the main menu and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void unlockedCardStartsItsLevelLockedOneStays() {
		GameHost host = GameHost.startToMenu();
		// Card 1 is locked here, so the menu stays; card 0 at (150, 96) is open.
		host.tap(270, 96);
		host.run(0.5);
		assertTrue(host.scene() instanceof MainMenuScene);
		host.tap(150, 96);
		host.waitFor(LevelScene.class);
		assertEquals(0, GameConfig.level);
	}

	@Test
	public void chapterPagingStopsAtBothEndsAndCardsKeepTheirChapter() {
		GameHost host = GameHost.startToMenu();
		MainMenuScene menu = (MainMenuScene) host.scene();
		// Paging left from chapter 0 stays put. Three taps right stop at chapter 2.
		host.tap(50, 240);
		assertEquals(0, menu.chapter);
		host.tap(610, 240);
		host.tap(610, 240);
		host.tap(610, 240);
		assertEquals(2, menu.chapter);
		// Card 3 sits at x = 150 + 3 * 120 = 510. With eight cards a chapter its level is 2 * 8 +
		// 3 = 19.
		LevelMap.getGrid()[2][3] = 1;
		host.tap(510, 96);
		host.waitFor(LevelScene.class);
		assertEquals(2, GameConfig.stage);
		assertEquals(3, GameConfig.stageLevel);
		assertEquals(19, GameConfig.level);
	}

	@Test
	public void settingsBannerTogglesMusicAndSoundAndOpensTheWebsite() {
		GameHost host = GameHost.startToMenu();
		host.tap(753, 45);
		host.run(2);
		host.shot("banner");
		// The same button turns music off and back on.
		host.tap(753, 198);
		assertFalse(GameState.musicEnabled);
		host.tap(753, 198);
		assertTrue(GameState.musicEnabled);
		host.tap(753, 274);
		assertFalse(GameState.soundEnabled);
		host.tap(753, 121);
		Intent web = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
	}

	@Test
	public void helpPagesFlipOnADragAndStopAtBothEnds() {
		GameHost host = GameHost.startToMenu();
		host.tap(180, 430);
		host.waitFor(PageFlipScreen.class);
		host.run(1);
		// Page dots sit 85 px apart at x = 328, 413 and 498. The lit dot's colour is read from
		// page one.
		int dotOn = host.pixel(328, 415);
		host.drag(300, 272, 305, 272);
		host.run(1.5);
		assertEquals("a drag of 5 px flips nothing", dotOn, host.pixel(328, 415));
		host.drag(200, 272, 500, 272);
		host.run(1.5);
		assertEquals("no page before the first", dotOn, host.pixel(328, 415));
		host.drag(500, 272, 200, 272);
		host.run(1.5);
		assertEquals(dotOn, host.pixel(413, 415));
		host.drag(500, 272, 200, 272);
		host.run(1.5);
		host.drag(500, 272, 200, 272);
		host.run(1.5);
		assertEquals("no page past the third", dotOn, host.pixel(498, 415));
		host.shot("help-page-3");
		host.tap(44, 34);
		host.waitFor(MainMenuScene.class);
	}
}
