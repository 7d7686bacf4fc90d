package com.zalvetro.game;

import com.zalvetro.c.ui.MapScene;
import com.zalvetro.c.ui.PopAnimation;
import com.zalvetro.game.actor.TowerSprite;
import com.zalvetro.scene.LevelScene;
import com.zalvetro.scene.MainMenuScene;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game in Robolectric and plays its first level for a while, writing the screen to
 * target/screens/ at each step (README: the start command; not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		GameHost host = GameHost.start();
		host.run(1);
		host.shot("splash");
		host.run(3.2);
		host.shot("loading");
		host.waitFor(MainMenuScene.class);
		host.run(1);
		host.shot("main-menu");
		host.tap(150, 96);
		host.waitFor(LevelScene.class);
		host.run(1);
		host.shot("tower-card");
		host.skipCards();
		host.run(2);
		host.shot("tutorial");
		host.tap(430, 430);
		host.run(0.5);
		host.shot("build-menu");
		host.tap(360, 430);
		// Each hint that follows, tapped where it points (the tower then UP, ...), until play goes on.
		float[][] taps = { {}, { 430, 430, 507, 429 }, { 179, 351 }, { 151, 195 }, { 677, 250 }, { 203, 196 },
				{ 408, 426 }, { 200, 285 }, { 413, 196 }, { 408, 426 }, { 622, 196 }, { 408, 426 } };
		PopAnimation tutorial = GameHost.field(MapScene.instance, "tutorial");
		// Starts at 1: taps[0] is empty so that taps[step] holds the taps for hint number step.
		for (int step = 1; step < taps.length; step++) {
			// A copy per step, since the lambda below can capture only an effectively final local.
			int index = step;
			// Waits, up to a limit of 200, until hint index is showing in state 1, then shoots and
			// taps it.
			host.runUntil(() -> tutorial.index == index && tutorial.state == 1, 200);
			host.shot("hint");
			// Each row holds x, y pairs, so the second hint takes two taps.
			for (int i = 0; i < taps[step].length; i += 2) {
				host.tap(taps[step][i], taps[step][i + 1]);
			}
		}
		// Back from the base to the portal, and frames of the monsters walking from it.
		host.run(1);
		host.drag(280, 260, 530, 400);
		List<TowerSprite> monsters = GameHost.field(MapScene.instance, "monsters");
		for (int i = 0; i < 6; i++) {
			// Each frame waits until some monster's centerX has passed 78.
			host.runUntil(() -> monsters.stream().anyMatch(monster -> monster.centerX > 78), 20);
			host.shot("play");
			host.run(0.5);
		}
	}
}
