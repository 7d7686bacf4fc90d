package com.zalvetro.common;

import com.zalvetro.data.save.LevelMap;

/**
 * Player settings of the running game.
 */
public final class GameState {
	public static boolean musicEnabled;
	public static boolean soundEnabled;

	/** Music and sound on, saved progress loaded. */
	public static void init() {
		musicEnabled = true;
		soundEnabled = true;
		// LevelMap.load needs GameMainActivity.instance to be set first.
		LevelMap.load();
	}
}
