package com.zalvetro.game;

import com.zalvetro.scene.LevelScene;
import com.zalvetro.common.Globals;
import com.zalvetro.c.ui.MapScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
	@Test
	public void explore() {
		GameHost host = GameHost.startToMenu();
		host.tap(150, 90);
		host.waitFor(LevelScene.class);
		host.run(1);
		for (int i = 0; i < 6 && Globals.gameState == 2; i++) {
			host.tap(564, 413);
			host.run(1);
		}
		host.shot("after-cards-state" + Globals.gameState);
		for (int i = 0; i < 8; i++) {
			host.run(0.5);
			host.shot("open-" + i + "-state" + Globals.gameState);
		}
		host.tap(430, 430);
		host.run(0.3);
		host.shot("tap55-state" + Globals.gameState);
		host.tap(360, 430);
		host.run(1);
		host.shot("built-state" + Globals.gameState + "-money" + MapScene.instance.money);
		for (int i = 0; i < 10; i++) {
			host.run(2);
			host.shot("play-" + i + "-state" + Globals.gameState + "-money" + MapScene.instance.money);
		}
	}
}
