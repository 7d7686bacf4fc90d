package com.zalvetro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvetro.c.ui.LevelSelectScreen;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.common.GameState;
import com.zalvetro.common.Globals;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.game.actor.Tower;
import com.zalvetro.game.actor.TowerSprite;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.scene.LevelScene;
import com.zalvetro.scene.MainMenuScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mm.purchasesdk.Purchase;

/** Jobs 8, 9 and 10: winning, losing and the pause menu. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	private static GameHost play(int chapter, int card) {
		GameHost host = GameHost.startToMenu();
		LevelMap.getGrid()[chapter][card] = 0;
		for (int i = 0; i < chapter; i++) {
			host.tap(610, 240);
		}
		host.playLevel(card);
		return host;
	}

	/** Plays on, every monster struck down as soon as it leaves the portal, until the result panel is live. */
	private static void winByStrikingEveryMonster(GameHost host) {
		List<TowerSprite> monsters = GameHost.field(MapScene.instance, "monsters");
		host.tap(576, 38);
		// The loop allows at most 20000 frames (1000 s) of play.
		for (int i = 0; i < 20000 && Globals.gameState != 6; i++) {
			for (TowerSprite monster : monsters) {
				// 100000 damage kills any monster with one hit.
				monster.onHit(100000, 0);
			}
			host.run(0.05);
		}
		assertEquals(6, Globals.gameState);
	}

	private static void waitForResultPanel(GameHost host) {
		LevelSelectScreen panel = GameHost.field(host.scene(), "gameBoard");
		host.runUntil(() -> panel.stage == 5, 10);
	}

	@Test
	public void winningSavesTheStarsOpensTheNextLevelAndGoesThere() {
		GameHost host = play(0, 1);
		winByStrikingEveryMonster(host);
		waitForResultPanel(host);
		host.shot("won");
		// The win saves two stars and opens the next card with 0.
		assertEquals(2, LevelMap.getGrid()[0][1]);
		assertEquals(0, LevelMap.getGrid()[0][2]);
		host.tap(570, 426);
		host.waitFor(LevelScene.class);
		assertEquals(2, GameConfig.level);
		GameHost.startToMenu();
		assertEquals("saved", 2, LevelMap.getGrid()[0][1]);
	}

	@Test
	public void starsCountTheGoalsMetAndOnlyABetterResultReplacesTheSavedOne() {
		GameHost host = play(0, 7);
		// One less in each of the three values drops the count from 3 to 0.
		assertEquals(3, new LevelSelectScreen(20, 10, 300).getUnlockedCount());
		assertEquals(0, new LevelSelectScreen(19, 9, 299).getUnlockedCount());
		// With three stars already saved, a weaker win must not lower them.
		LevelMap.getGrid()[0][7] = 3;
		winByStrikingEveryMonster(host);
		assertEquals(3, LevelMap.getGrid()[0][7]);
		assertEquals("the last level of a chapter opens the next chapter", 0, LevelMap.getGrid()[1][0]);
		host.run(1.5);
		assertEquals("which is to be bought", 5, Globals.gameState);
		Purchase.getInstance().setPaidForTest(true);
		host.tap(553, 430);
		host.tap(545, 305);
		// This is checked without running a frame, so payment switches the state at once.
		assertEquals("paid, the prompt gives way to the result panel", 6, Globals.gameState);
		waitForResultPanel(host);
		host.tap(570, 426);
		// Level 8 is chapter 1, card 0.
		host.runUntil(() -> GameConfig.level == 8, 5);
		host.waitFor(LevelScene.class);
	}

	@Test
	public void theLastLevelOfTheLastChapterOpensNothingNew() {
		GameHost host = GameHost.startToMenu();
		Purchase.getInstance().setPaidForTest(true);
		// A paid order opens every level. Reopening the last card then tests that winning it adds
		// none.
		host.activity.sendPayMessage(0);
		host.run(0.1);
		LevelMap.getGrid()[2][7] = 0;
		host.tap(610, 240);
		host.tap(610, 240);
		host.playLevel(7);
		int opened = 0;
		for (int[] chapter : LevelMap.getGrid()) {
			for (int stars : chapter) {
				opened += stars >= 0 ? 1 : 0;
			}
		}
		winByStrikingEveryMonster(host);
		waitForResultPanel(host);
		int after = 0;
		for (int[] chapter : LevelMap.getGrid()) {
			for (int stars : chapter) {
				after += stars >= 0 ? 1 : 0;
			}
		}
		assertEquals(opened, after);
		assertEquals(2, LevelMap.getGrid()[2][7]);
	}

	private static GameHost loseTheBase() {
		GameHost host = play(0, 1);
		// The base gets up to 600 s to fall. Losing it brings up the revive offer in state 9.
		host.runUntil(() -> Globals.waveState == 4, 600);
		assertEquals(9, Globals.gameState);
		host.run(2);
		host.shot("revive-offer");
		return host;
	}

	@Test
	public void anUnpaidReviveEndsInTheGameOverScreenWithRetryAndMenu() {
		GameHost host = loseTheBase();
		// An unpaid revive leads to the game over state, 7. Retry at (353, 416) reloads level 1.
		host.tap(590, 309);
		host.run(0.5);
		assertEquals(7, Globals.gameState);
		host.shot("game-over");
		host.tap(353, 416);
		host.waitFor(LevelScene.class);
		assertEquals(1, GameConfig.level);
	}

	@Test
	public void aPaidReviveHealsTheBaseAndPlayGoesOnCancelEndsTheGame() {
		GameHost host = loseTheBase();
		Purchase.getInstance().setPaidForTest(true);
		host.tap(590, 309);
		host.run(0.2);
		Tower base = GameHost.field(MapScene.instance, "base");
		// A paid revive restores the base to 10 health.
		assertEquals(10, base.health);
		host.tap(400, 158);
		assertEquals(4, Globals.gameState);
		Purchase.getInstance().setPaidForTest(false);
		host.runUntil(() -> Globals.waveState == 4, 600);
		host.run(2);
		host.tap(449, 309);
		host.run(0.5);
		assertEquals(7, Globals.gameState);
		host.tap(460, 416);
		host.waitFor(MainMenuScene.class);
	}

	@Test
	public void aBaseFallingAfterTheLastWaveLeftStillLosesAndAfterAPaidReviveTheLevelIsWon() {
		GameHost host = play(0, 1);
		host.tap(576, 38);
		// The base is healed every frame until waveState leaves 0. After that, a base at 1 health
		// falls.
		for (int i = 0; i < 20000 && Globals.waveState == 0; i++) {
			MapScene.instance.healBase();
			host.run(0.05);
		}
		Tower base = GameHost.field(MapScene.instance, "base");
		base.health = 1;
		host.runUntil(() -> Globals.waveState == 4, 120);
		assertEquals(9, Globals.gameState);
		host.run(2);
		Purchase.getInstance().setPaidForTest(true);
		host.tap(590, 309);
		host.run(0.2);
		assertEquals(10, base.health);
		host.tap(400, 158);
		winByStrikingEveryMonster(host);
	}

	@Test
	public void pauseMenuTogglesMusicAndSoundGoesOnAndLeaves() {
		GameHost host = play(0, 1);
		host.tap(756, 38);
		assertEquals(9, Globals.gameState);
		host.run(0.5);
		host.shot("pause");
		host.tap(674, 45);
		assertFalse(GameState.musicEnabled);
		host.tap(756, 45);
		assertFalse(GameState.soundEnabled);
		host.tap(400, 158);
		assertEquals(4, Globals.gameState);
		// (668, 38) toggles pause. While paused, no monster is sent for 4 s.
		host.tap(668, 38);
		assertTrue(GameConfig.paused);
		host.run(1);
		int monsters = GameHost.<List<?>>field(MapScene.instance, "monsters").size();
		host.run(4);
		assertEquals("paused play sends no monster", monsters, GameHost.<List<?>>field(MapScene.instance, "monsters").size());
		host.tap(668, 38);
		host.controller.pause().stop();
		// What the window manager tells the views of a stopped activity; Robolectric does not.
		host.activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(android.view.View.GONE);
		assertEquals("leaving the app pauses play", 9, Globals.gameState);
		host.controller.start().resume();
		// (507, 323) restarts the level and (346, 323) leaves to the menu.
		host.tap(507, 323);
		host.waitFor(LevelScene.class);
		host.skipCards();
		host.tap(756, 38);
		host.tap(346, 323);
		host.waitFor(MainMenuScene.class);
	}
}
