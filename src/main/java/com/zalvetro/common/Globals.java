package com.zalvetro.common;

/**
 * Flow state shared by the scenes.
 */
public final class Globals {
	/** The scene that was running before the last switch; help and shop go back to it. */
	public static int nextScene;
	public static int nextPhase;
	/** LevelScene's state: 1 tutorial, 2 tower cards, 4 play, 5 buy prompt, 6 won, 7 lost, 9 paused. */
	public static int gameState;
	/** 0 waves coming, 1 all sent, 2 won, 3 base destroyed, 4 revive offered. */
	public static int waveState;
	/**
	 * Nothing in this class resets these; they keep their values across scene switches.
	 */
	public static boolean levelOver;
}
