/*
 * Builds the AnimatedScreen loading screen on a worker thread started from
 * GameMainActivity.onStart; switchScene attaches it, so it must be ready first.
 */
package com.zalvetro.game;

import com.zalvetro.scene.AnimatedScreen;

final class ContentLoadTask implements Runnable {
	final GameMainActivity activity;
	ContentLoadTask(GameMainActivity gameMainActivity) {
		this.activity = gameMainActivity;
	}
	
    @Override
	public final void run() {
        activity.loadingScreen = new AnimatedScreen();
    }
}
