package com.zalvetro.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvetro.c.ui.MapScene;
import com.zalvetro.common.Globals;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.scene.MainMenuScene;
import com.zalvetro.scene.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mm.purchasesdk.Purchase;

/** Jobs 4, 11 and 12: the shop, the purchase gate and the saved progress. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * Pick the slot, press buy, then confirm at (545, 305).
	 */
	private static void buyInShop(GameHost host, int slot) {
		host.tap(203 + slot * 210, 196);
		host.tap(595, 426);
		host.tap(545, 305);
		host.run(0.1);
	}

	@Test
	public void shopSellsTheChosenItemOnlyWhenPaid() {
		GameHost host = GameHost.startToMenu();
		host.tap(70, 430);
		host.waitFor(MenuScreen.class);
		host.run(1);
		buyInShop(host, 1);
		// An unpaid order adds no item and shows a toast ending in "not paid".
		assertArrayEquals(new int[] { 0, 0, 0 }, LevelMap.getItemCounts());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("not paid"));
		Purchase.getInstance().setPaidForTest(true);
		buyInShop(host, 1);
		buyInShop(host, 2);
		assertArrayEquals(new int[] { 0, 1, 1 }, LevelMap.getItemCounts());
		host.shot("shop");
		host.tap(221, 426);
		host.waitFor(MainMenuScene.class);
	}

	@Test
	public void levelTwoAsksToBuyTheGameAndStaysShutUnpaid() {
		GameHost host = GameHost.startToMenu();
		LevelMap.getGrid()[0][2] = 0;
		host.playLevel(2);
		host.run(1);
		assertEquals(5, Globals.gameState);
		host.shot("buy-prompt");
		host.tap(553, 430);
		host.tap(545, 305);
		host.run(0.1);
		// Unpaid, nothing is granted and chapter 1 stays locked at -1.
		assertEquals(0, LevelMap.getRemaining());
		assertEquals(-1, LevelMap.getGrid()[1][0]);
		assertEquals(5, Globals.gameState);
		host.tap(245, 430);
		host.waitFor(MainMenuScene.class);
	}

	@Test
	public void laterChaptersAskToBuyAndAPaidOrderOpensEveryLevelAndAddsItems() {
		GameHost host = GameHost.startToMenu();
		LevelMap.getGrid()[1][0] = 0;
		host.tap(610, 240);
		host.playLevel(0);
		host.run(1);
		assertEquals(5, Globals.gameState);
		Purchase.getInstance().setPaidForTest(true);
		host.tap(553, 430);
		host.tap(545, 305);
		host.run(0.1);
		// A paid order opens every level, adds one of each item and leaves the remaining count at
		// 1.
		assertEquals(1, LevelMap.getRemaining());
		for (int[] chapter : LevelMap.getGrid()) {
			for (int stars : chapter) {
				assertTrue(stars >= 0);
			}
		}
		assertArrayEquals(new int[] { 1, 1, 1 }, LevelMap.getItemCounts());
		assertEquals("the prompt gives way to the menu", 9, Globals.gameState);
		host.tap(400, 158);
		host.run(3);
		assertEquals("and GO ON plays the level", 4, Globals.gameState);
		assertFalse(GameHost.<List<?>>field(MapScene.instance, "monsters").isEmpty());
	}

	@Test
	public void purchaseAndItemsSurviveARestart() {
		GameHost host = GameHost.startToMenu();
		Purchase.getInstance().setPaidForTest(true);
		host.tap(70, 430);
		host.waitFor(MenuScreen.class);
		host.run(1);
		buyInShop(host, 0);
		host.activity.sendPayMessage(0);
		host.run(0.1);
		// These changes come after the save, so the restart must undo them.
		LevelMap.getGrid()[2][7] = -1;
		LevelMap.getItemCounts()[0] = 9;
		GameHost.startToMenu();
		assertEquals(1, LevelMap.getRemaining());
		assertEquals(0, LevelMap.getGrid()[2][7]);
		// Item 0 counts 1 from the shop plus 1 from the order, giving 2.
		assertArrayEquals(new int[] { 2, 1, 1 }, LevelMap.getItemCounts());
	}
}
