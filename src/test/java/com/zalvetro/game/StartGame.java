package com.zalvetro.game;

import com.zalvetro.scene.LevelScene;
import com.zalvetro.scene.MainMenuScene;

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
		for (int i = 0; i < 6; i++) {
			host.run(5);
			host.shot("play");
		}
	}
}
