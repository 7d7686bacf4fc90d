package com.zalvetro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvetro.scene.AnimatedScreen;
import com.zalvetro.scene.IntroScene;
import com.zalvetro.scene.MainMenuScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashThenLoadingThenMainMenu() {
		GameHost host = GameHost.start();
		host.run(1);
		assertTrue(host.scene() instanceof IntroScene);
		// During the splash, the pixel at (10, 10) is opaque white (0xFFFFFFFF as ARGB).
		assertEquals(0xFFFFFFFF, host.pixel(10, 10));
		host.shot("splash");
		host.run(3.2);
		// After 4.2 of run time in all, the splash has given way to an AnimatedScreen.
		assertTrue(host.scene() instanceof AnimatedScreen);
		host.waitFor(MainMenuScene.class);
		host.run(0.5);
		host.shot("menu");
	}
}
