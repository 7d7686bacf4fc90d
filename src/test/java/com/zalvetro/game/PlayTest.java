package com.zalvetro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calveRio.text.GeometryUtil;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.c.ui.ResultScreen;
import com.zalvetro.common.Globals;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.game.actor.AttackerSprite;
import com.zalvetro.game.actor.HitBarSprite;
import com.zalvetro.game.actor.Tower;
import com.zalvetro.game.actor.TowerSprite;
import com.zalvetro.game.graphics.IntPoint;
import com.zalvetro.game.level.LevelData;
import com.zalvetro.scene.LevelScene;
import com.zalvetro.zwdzxgs_hsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Job 5: a level played through LevelScene and MapScene, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private static GameHost playLevelOne() {
		return playLevel(1);
	}

	private static GameHost playLevel(int level) {
		GameHost host = GameHost.startToMenu();
		LevelMap.getGrid()[0][level] = 0;
		host.playLevel(level);
		assertEquals(4, Globals.gameState);
		return host;
	}

	private static List<TowerSprite> monsters() {
		return GameHost.field(MapScene.instance, "monsters");
	}

	private static Map<IntPoint, AttackerSprite> towers() {
		return GameHost.field(MapScene.instance, "towers");
	}

	/**
	 * Monsters added straight to the scene's list take part from the next frame. The 500 is the
	 * life every hit assertion starts from.
	 */
	private static TowerSprite monsterAt(float x, float y) {
		TowerSprite monster = new TowerSprite(0, 500);
		monster.centerX = x;
		monster.centerY = y;
		monsters().add(monster);
		return monster;
	}

	private static float life(TowerSprite monster) {
		return GameHost.<Float>field(monster, "life");
	}

	@Test
	public void theOpeningCardsHoldBeforeTheyFade() {
		GameHost host = GameHost.startToMenu();
		LevelMap.getGrid()[0][1] = 0;
		host.tap(270, 96);
		LevelScene scene = host.waitFor(LevelScene.class);
		host.tapThroughCards();
		ResultScreen opening = GameHost.field(scene, "opening");
		// The opening goes from state 0 to 1 (holding) to 2 (fading). The hold lasts at least 0.5
		// s and ends within one second after that.
		host.runUntil(() -> opening.state != 0, 5);
		assertEquals("the cards hold", 1, opening.state);
		host.run(0.5);
		assertEquals(1, opening.state);
		host.runUntil(() -> opening.state != 1, 1);
		host.run(0.05);
		assertEquals("then fade over several frames", 2, opening.state);
	}

	@Test
	public void towersBuiltOnFreeTilesKillMonstersForMoneyAndCanBeUpgradedAndSold() {
		GameHost host = playLevelOne();
		host.tap(429, 195);
		host.tap(360, 195);
		// Play starts with 300 money.
		assertEquals(300 - LevelData.getInstance().prices[1], MapScene.instance.money);
		AttackerSprite tower = towers().values().iterator().next();
		assertEquals(1, tower.type);
		// This gives up to 600 steps of 0.1 s (60 s) for a kill to raise money above 150.
		for (int i = 0; i < 600 && MapScene.instance.money <= 150; i++) {
			host.run(0.1);
		}
		host.shot("play");
		assertTrue("a monster died and paid", MapScene.instance.money > 150);
		int money = MapScene.instance.money;
		host.tap(429, 195);
		host.tap(507, 195);
		assertEquals(1, tower.stage);
		assertEquals(money - LevelData.getInstance().upgradeCosts[1][0], MapScene.instance.money);
		money = MapScene.instance.money;
		host.tap(429, 195);
		host.tap(351, 195);
		host.run(0.1);
		assertTrue(towers().isEmpty());
		// Selling pays back 30%, here (150 + 110) * 3 / 10 = 78 in integer arithmetic.
		assertEquals(money + (150 + 110) * 3 / 10, MapScene.instance.money);
	}

	@Test
	public void aTowerTooDearIsRefusedAndARoadTileTakesNoTower() {
		GameHost host = playLevelOne();
		MapScene.instance.money = 100;
		host.tap(429, 195);
		host.tap(360, 195);
		assertTrue(towers().isEmpty());
		assertEquals(100, MapScene.instance.money);
		assertEquals(host.activity.getString(R.string.not_enough_money), ShadowToast.getTextOfLatestToast());
		// (351, 273) is a road tile, so no tower can be built there.
		host.tap(351, 273);
		host.tap(282, 273);
		assertTrue(towers().isEmpty());
	}

	@Test
	public void wavesSendAMonsterEveryTwoSecondsAndOneReachingTheBaseHurtsItWithoutPay() {
		GameHost host = playLevelOne();
		host.run(1);
		int first = monsters().size();
		host.run(2);
		assertEquals(first + 1, monsters().size());
		TowerSprite walker = monsters().get(0);
		int changes = 0;
		// Six frames take 0.3 s. A step every 0.1 s changes the frame at most three times.
		for (int i = 0, last = GameHost.<Integer>field(walker, "frameIndex"); i < 6; i++) {
			host.run(0.05);
			int now = GameHost.<Integer>field(walker, "frameIndex");
			changes += now != last ? 1 : 0;
			last = now;
		}
		assertTrue("the walker's icon bobs a step every 0.1 s, not every frame", changes <= 3);
		Tower base = GameHost.field(MapScene.instance, "base");
		for (int i = 0; i < 900 && base.health == 10; i++) {
			host.run(0.1);
		}
		// The base starts with 10 health and loses the first monster type's damage. Money stays at
		// 300 because a monster reaching the base pays nothing.
		assertEquals(10 - LevelData.getInstance().monsterStats[0][1], base.health);
		assertEquals(300, MapScene.instance.money);
	}

	@Test
	public void pulseHitsEveryMonsterInItsRingAndNoneOutside() {
		GameHost host = playLevelOne();
		TowerSprite near = monsterAt(480, 273);
		// The far monster is 471 px from the tower; the near one is 51 px away.
		TowerSprite far = monsterAt(900, 273);
		AttackerSprite tower = new AttackerSprite(new IntPoint(5, 3), 2, 429, 273);
		MapScene.instance.fire(tower, near);
		host.run(1);
		assertEquals(500 - tower.attackValue, life(near), 0.01);
		assertEquals(500, life(far), 0.01);
		Map<IntPoint, HitBarSprite> obstacles = GameHost.field(MapScene.instance, "obstacles");
		HitBarSprite wide = null;
		for (HitBarSprite obstacle : obstacles.values()) {
			// This takes an obstacle wider than 140 px; if several qualify, the last one seen is
			// used.
			wide = obstacle.bounds.width() > 140 ? obstacle : wide;
		}
		// The ring crosses the obstacle's top edge but reaches none of its corners.
		AttackerSprite above = new AttackerSprite(new IntPoint(0, 0), 2, (int) wide.bounds.centerX(), (int) wide.bounds.top - 100);
		float before = GameHost.<Float>field(wide, "life");
		MapScene.instance.fire(above, far);
		host.run(1);
		assertEquals(before - above.attackValue, GameHost.<Float>field(wide, "life"), 0.01);
	}

	@Test
	public void beamHitsTheLinePastItsTargetButNotBehindTheTower() {
		GameHost host = playLevelOne();
		TowerSprite target = monsterAt(429, 120);
		// The "beyond" monster lies past the target, 11 px off the line over 233 px.
		TowerSprite beyond = monsterAt(440, 40);
		TowerSprite behind = monsterAt(429, 450);
		TowerSprite aside = monsterAt(650, 120);
		AttackerSprite tower = new AttackerSprite(new IntPoint(5, 3), 3, 429, 273);
		MapScene.instance.fire(tower, target);
		host.run(1);
		assertEquals(500 - tower.attackValue, life(target), 0.01);
		assertEquals(500 - tower.attackValue, life(beyond), 0.01);
		assertEquals(500, life(behind), 0.01);
		assertEquals(500, life(aside), 0.01);
		// The aim holds for points on both sides of an axis, as a map smaller than the screen has.
		assertEquals(90, GeometryUtil.angleBetween(-3, 0, 3, 0), 0.01);
	}

	@Test
	public void missileBlastPoisonsTheMonstersAroundItsTarget() {
		GameHost host = playLevelOne();
		TowerSprite target = monsterAt(600, 273);
		TowerSprite close = monsterAt(640, 273);
		AttackerSprite tower = new AttackerSprite(new IntPoint(5, 3), 4, 429, 273);
		MapScene.instance.fire(tower, target);
		// The missile gets up to 40 frames (2 s) to land.
		for (int i = 0; i < 40 && life(target) == 500; i++) {
			host.run(0.05);
		}
		float hit = 500 - tower.attackValue;
		assertEquals(hit, life(target), 0.01);
		assertEquals(hit, life(close), 0.01);
		host.run(2.1);
		// After 2.1 s the target has taken two ticks of poisonDamage[0].
		assertEquals(hit - 2 * LevelData.getInstance().poisonDamage[0], life(target), 0.01);
		assertEquals(2, target.mode);
	}

	@Test
	public void chainLightningLeapsToTheMonstersNearestItsTarget() {
		GameHost host = playLevel(4);
		MapScene.instance.useItem(1);
		TowerSprite first = monsterAt(480, 273);
		TowerSprite second = monsterAt(520, 273);
		TowerSprite third = monsterAt(560, 273);
		TowerSprite fourth = monsterAt(600, 273);
		AttackerSprite tower = new AttackerSprite(new IntPoint(5, 3), 6, 429, 273);
		tower.setPosition(429, 273);
		// The tower is put straight into the scene's map, so the loop fires it without it being
		// built.
		towers().put(tower.cell, tower);
		for (int i = 0; i < 40 && life(fourth) == 500 && life(third) == 500; i++) {
			host.run(0.05);
		}
		host.run(0.2);
		// With monsters 40 px apart, the chain hits the three nearest and leaves the fourth
		// untouched.
		assertEquals(3, tower.hitList.size());
		assertTrue(life(first) < 500);
		assertTrue(life(second) < 500);
		assertTrue(life(third) < 500);
		assertEquals(500, life(fourth), 0.01);
	}

	@Test
	public void aBrokenObstaclePaysFiftyATileOrLeavesTowersOnItsTiles() {
		GameHost host = playLevelOne();
		Map<IntPoint, HitBarSprite> obstacles = GameHost.field(MapScene.instance, "obstacles");
		int count = obstacles.size();
		HitBarSprite obstacle = obstacles.values().iterator().next();
		// 10000 damage breaks the obstacle with one hit.
		obstacle.onHit(10000, 0);
		host.run(0.1);
		assertEquals(count - 1, obstacles.size());
		// Either 50 is paid per tile of the obstacle's category, or that many towers stand on its
		// tiles and nothing is paid.
		assertTrue(MapScene.instance.money == 300 + obstacle.category * 50
				|| towers().size() == obstacle.category && MapScene.instance.money == 300);
	}
}
