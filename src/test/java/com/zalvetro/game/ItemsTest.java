package com.zalvetro.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zalvetro.c.ui.MapScene;
import com.zalvetro.c.ui.PopAnimation;
import com.zalvetro.common.Globals;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.game.actor.AttackerSprite;
import com.zalvetro.game.actor.TowerSprite;
import com.zalvetro.game.graphics.IntPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Jobs 6 and 7: items in play and the tutorial of level 0. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

	/**
	 * The first three counts replace the saved item counts, so at least three must be given.
	 * Setting the card to 0 opens it.
	 */
	private static GameHost playWithItems(int level, int... counts) {
		GameHost host = GameHost.startToMenu();
		System.arraycopy(counts, 0, LevelMap.getItemCounts(), 0, 3);
		LevelMap.getGrid()[0][level] = 0;
		host.playLevel(level);
		return host;
	}

	/** Taps the base of level 1 at the map's right end, then an item slot and "use". */
	private static void useItem(GameHost host, int slot) {
		host.tap(761, 400);
		host.run(2);
		// Slots are 210 px apart: slot 0 is at x = 203 and slot 2 at x = 623.
		host.tap(203 + slot * 210, 196);
		host.tap(408, 426);
		host.run(1);
	}

	@Test
	public void baseOpensTheItemMenuWhoseItemsAddMoneyFreezeAndUpgrade() {
		GameHost host = playWithItems(1, 1, 1, 1);
		// Tapping a free tile and then (360, 195) builds a tower for the item test.
		host.tap(429, 195);
		host.tap(360, 195);
		// This drag moves the view toward the map's right end, where useItem taps the base.
		host.drag(600, 300, 300, 300);
		host.run(1.5);
		int money = MapScene.instance.money;
		useItem(host, 2);
		assertEquals(4, MapScene.instance.menu.state);
		// The delta of 100 allows for money earned or spent in the second that useItem plays on.
		assertEquals(money + 1000, MapScene.instance.money, 100);
		useItem(host, 1);
		List<TowerSprite> monsters = GameHost.field(MapScene.instance, "monsters");
		for (TowerSprite monster : monsters) {
			assertEquals(4, monster.mode);
		}
		// The freeze began about 1 s earlier inside useItem, so 4.5 s more takes it past 5 s.
		host.run(4.5);
		for (TowerSprite monster : monsters) {
			assertNotEquals("the freeze ends after 5 s", 4, monster.mode);
		}
		useItem(host, 0);
		// The upgrade item is spent by tapping the tower it should raise.
		host.tap(137, 195);
		Map<IntPoint, AttackerSprite> towers = GameHost.field(MapScene.instance, "towers");
		assertEquals(3, towers.values().iterator().next().stage);
		assertArrayEquals(new int[] { 0, 0, 0 }, LevelMap.getItemCounts());
		// A restart reloads the saved counts, so zeros here show that the spending was saved.
		GameHost.startToMenu();
		assertArrayEquals("spent items stay spent", new int[] { 0, 0, 0 }, LevelMap.getItemCounts());
	}

	@Test
	public void anItemWithNoCountOrNoTowerToUpgradeIsNotSpent() {
		// Only the upgrade item is stocked and no tower is built. Slot 2 has no count and slot 0
		// has nothing to upgrade, so neither may be spent.
		GameHost host = playWithItems(1, 1, 0, 0);
		host.drag(600, 300, 300, 300);
		host.run(1.5);
		useItem(host, 2);
		assertEquals(300, MapScene.instance.money);
		host.tap(221, 426);
		host.run(1);
		useItem(host, 0);
		assertEquals(0, (int) GameHost.<Integer>field(MapScene.instance, "itemMode"));
		assertArrayEquals(new int[] { 1, 0, 0 }, LevelMap.getItemCounts());
	}

	@Test
	public void tutorialWalksThroughItsStepsAndRefusesTapsOutsideTheHint() {
		GameHost host = playWithItems(0, 0, 0, 0);
		PopAnimation tutorial = GameHost.field(MapScene.instance, "tutorial");
		// Every step waits until the hint reaches state 1 before tapping.
		host.runUntil(() -> tutorial.state == 1, 3);
		host.tap(600, 100);
		assertEquals("a tap outside the hint is refused", 0, tutorial.index);
		host.tap(430, 430);
		host.tap(360, 430);
		host.runUntil(() -> tutorial.index == 1 && tutorial.state == 1, 5);
		host.tap(430, 430);
		host.tap(507, 429);
		host.runUntil(() -> Globals.gameState == 4, 3);
		// Steps from here on follow play rather than a tap, which is why their limits run to
		// hundreds of seconds.
		host.runUntil(() -> tutorial.index == 2 && tutorial.state == 1, 25);
		host.tap(179, 351);
		host.runUntil(() -> tutorial.index == 3 && tutorial.state == 1, 35);
		host.tap(151, 195);
		host.runUntil(() -> tutorial.index == 4 && tutorial.state == 1, 200);
		host.shot("tutorial-base");
		host.tap(677, 250);
		host.runUntil(() -> tutorial.index == 5 && tutorial.state == 1, 5);
		host.tap(203, 196);
		host.runUntil(() -> tutorial.index == 6 && tutorial.state == 1, 5);
		host.tap(408, 426);
		host.runUntil(() -> tutorial.index == 7 && tutorial.state == 1, 5);
		host.tap(200, 285);
		Map<IntPoint, AttackerSprite> towers = GameHost.field(MapScene.instance, "towers");
		assertEquals(3, towers.values().iterator().next().stage);
		host.runUntil(() -> tutorial.index == 8 && tutorial.state == 1, 100);
		host.tap(413, 196);
		host.runUntil(() -> tutorial.index == 9 && tutorial.state == 1, 5);
		host.tap(408, 426);
		host.runUntil(() -> tutorial.index == 10 && tutorial.state == 1, 100);
		host.tap(622, 196);
		host.runUntil(() -> tutorial.index == 11 && tutorial.state == 1, 5);
		int money = MapScene.instance.money;
		host.tap(408, 426);
		host.run(1);
		assertEquals(4, Globals.gameState);
		// The last tutorial step pays 1000, the same as slot 2 in play.
		assertEquals(money + 1000, MapScene.instance.money, 100);
	}
}
