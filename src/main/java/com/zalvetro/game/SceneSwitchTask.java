/*
 * Runs on the worker thread that switchScene starts: it reads the phase that switchScene set,
 * restarts music track 0, destroys the old scene, creates the class that sceneClasses lists for
 * that phase by reflection, resumes it and clears busy.
 */
package com.zalvetro.game;

import com.calveRio.controller.Scene;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.scene.AnimatedScreen;

final class SceneSwitchTask implements Runnable {
	final GameMainActivity activity;

	SceneSwitchTask(GameMainActivity gameMainActivity) {
		this.activity = gameMainActivity;
	}

	@Override
	public final void run() {
		int phaseIndex = AnimatedScreen.phase;
		// 音乐切换
		SoundManager.instance.playMusic(0);
		if (activity.gameScene != null) activity.gameScene.onDestroy();
		try {
			activity.gameScene = (Scene) activity.sceneClasses[phaseIndex]
					.newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		activity.gameScene.onResume();
		// busy is cleared only after the new scene has been resumed.
		activity.busy = false;
	}
}
