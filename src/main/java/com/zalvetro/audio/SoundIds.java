/*
 * Shared integer constants for the audio code: the two load states SoundManager keeps, the raw
 * resource ids of the music tracks that playMusic picks by index, and the keys that name each
 * sound effect.
 */
package com.zalvetro.audio;

public final class SoundIds {	
	public static int STATE_IDLE = 0;
	public static int STATE_LOADED = 1;

	// Resource ids of the background music tracks
	public static int[] MUSIC_TRACKS = {
		2130903054,
		2130903055
	};
	
	/**
	 * The effect keys run from 0 to 22 with no gaps or repeats. SoundManager uses them as
	 * SparseIntArray keys, so two keys with the same value would make the later load replace the
	 * earlier sample.
	 */
	public static int BUTTON  = 0;
	public static int CHANGE_SCREEN = 1;
	public static int CROP = 2;
	public static int ENEMY_DIE = 3;
	public static int FAILURE = 4;
	public static int HIT_OBJ = 5;
	public static int LAYER_NUM = 6;
	public static int MINE0 = 7;
	public static int MINE1 = 8;
	public static int MINE2 = 9;
	public static int MINE3 = 10;
	public static int MINE4 = 11;
	public static int MINE5 = 12;
	public static int MINE6 = 13;
	public static int READY_START = 14;
	public static int ENEMY_ALERT = 15;
	public static int SELECT_LAYER = 16;
	public static int SELL = 17;
	public static int SHOW_SCREEN = 18;
	public static int SUCCESS_STAR = 19;
	public static int SUCCESS = 20;
	public static int UPGRADE = 21;
	public static int RELIVE = 22;
}
