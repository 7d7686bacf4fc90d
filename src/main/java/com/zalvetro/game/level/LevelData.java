package com.zalvetro.game.level;

import android.graphics.Bitmap;

/**
 * The game's numbers: towers, monsters and the 24 levels (3 chapters of 8).
 */
public final class LevelData {
	private static LevelData instance;

	/** Waypoints of each route as tile columns and rows, from the portal to the base. */
	static final int[][] ROUTES = {
			{ 0, 2, 3, 2, 3, 6, 8, 6, 8, 3, 11, 3, 11, 5 },
			{ 0, 6, 4, 6, 4, 1, 9, 1, 9, 5, 13, 5 },
			{ 13, 1, 10, 1, 10, 6, 6, 6, 6, 3, 1, 3 },
			{ 0, 1, 11, 1, 11, 4, 2, 4, 2, 6, 12, 6 },
			{ 6, 0, 6, 3, 1, 3, 1, 6, 12, 6, 12, 2 },
			{ 0, 4, 3, 4, 3, 1, 7, 1, 7, 6, 10, 6, 10, 3, 13, 3 } };

	/** Build cost per tower type: 0 arrow, 1 lightning, 2 pulse, 3 beam, 4 missile, 5 bullet, 6 chain. */
	public int[] prices = { 100, 150, 160, 200, 220, 120, 250 };
	/** Cost to reach stage+1, per tower type. */
	public int[][] upgradeCosts = { { 80, 120, 180 }, { 110, 160, 240 }, { 120, 170, 250 }, { 150, 220, 300 },
			{ 160, 230, 320 }, { 90, 140, 200 }, { 180, 260, 360 } };
	/** Seconds between shots per tower type and stage. */
	public float[][] reloadTimes = { { 1.0f, 0.9f, 0.8f, 0.7f }, { 1.2f, 1.1f, 1.0f, 0.9f },
			{ 2.0f, 1.8f, 1.6f, 1.4f }, { 2.5f, 2.2f, 2.0f, 1.8f }, { 2.2f, 2.0f, 1.8f, 1.6f },
			{ 0.6f, 0.5f, 0.45f, 0.4f }, { 1.5f, 1.3f, 1.2f, 1.0f } };
	/** {attack, range in half tiles} per tower type and stage. */
	public int[][][] stageStats = { { { 20, 4 }, { 30, 4 }, { 45, 5 }, { 65, 5 } },
			{ { 25, 3 }, { 35, 4 }, { 50, 4 }, { 70, 5 } }, { { 30, 3 }, { 40, 3 }, { 55, 4 }, { 75, 4 } },
			{ { 40, 5 }, { 55, 5 }, { 75, 6 }, { 100, 6 } }, { { 35, 4 }, { 50, 5 }, { 70, 5 }, { 95, 6 } },
			{ { 12, 4 }, { 18, 4 }, { 26, 5 }, { 36, 5 } }, { { 20, 4 }, { 30, 4 }, { 42, 5 }, { 58, 5 } } };
	/** Pips of 0..4 on the tower cards: attack, range and speed. */
	public int[] attackPips = { 2, 3, 3, 4, 4, 1, 3 };
	public int[] rangePips = { 3, 2, 2, 4, 3, 3, 3 };
	public int[] speedPips = { 3, 2, 1, 1, 1, 4, 2 };
	/** Projectile speed in px/s: [0] arrows, [1] missiles and bullets, by stage. */
	public int[][] bulletSpeeds = { { 400, 450, 500, 550 }, { 300, 330, 360, 400 } };
	/** {reward, damage to the base} per monster type. */
	public int[][] monsterStats = { { 10, 1 }, { 15, 1 }, { 25, 2 }, { 20, 1 }, { 40, 3 }, { 60, 5 } };
	/** Walking speed in px/s per monster type. */
	public int[] walkSpeeds = { 40, 55, 30, 70, 35, 45 };
	/** Poison per second by the missile tower's stage. */
	public int[] poisonDamage = { 5, 8, 12, 18 };

	/** Per level: waypoints in world px, the tower types offered, waves of {monsterType, count, life}. */
	public int[][][] paths = new int[24][][];
	public int[][] towerTypes = new int[24][];
	public int[][][][] waves = new int[24][][][];

	public Bitmap overlayBitmap;
	public Bitmap backgroundBitmap;
	public Bitmap iconBitmap;
	public Bitmap spriteBitmap;

	private LevelData() {
		for (int level = 0; level < 24; level++) {
			// The 24 levels cycle through the 6 routes: levels 0, 6, 12 and 18 share route 0.
			int[] route = ROUTES[level % ROUTES.length];
			paths[level] = new int[route.length / 2][];
			for (int i = 0; i < paths[level].length; i++) {
				paths[level][i] = new int[] { route[i * 2] * 78 + 39, route[i * 2 + 1] * 78 + 39 };
			}
			// Two types at first, one more every third level, all seven from level 15 on.
			towerTypes[level] = new int[Math.min(7, 2 + level / 3)];
			for (int i = 0; i < towerTypes[level].length; i++) {
				// 2 and 7 share no factor, so the types of one level never repeat: level 0 offers
				// types 0 and 2.
				towerTypes[level][i] = (i * 2 + level) % 7;
			}
			// Chapter c sends monster types up to 2c+3; later levels bring more waves and life.
			waves[level] = new int[8 + level / 4][][];
			for (int wave = 0; wave < waves[level].length; wave++) {
				waves[level][wave] = new int[1 + wave / 4][];
				for (int group = 0; group < waves[level][wave].length; group++) {
					// Example, level 10 wave 3: type (3 + 0 + 10) % 5 = 3, count 2 + 1 = 3, life
					// 60 + 60 + 250 = 370.
					waves[level][wave][group] = new int[] { (wave + group + level) % Math.min(6, 2 * (level / 8) + 3),
							2 + wave / 2, 60 + 20 * wave + 25 * level };
				}
			}
		}
	}

	/**
	 * Not synchronized; after release the next call rebuilds the tables, and the bitmaps start
	 * null.
	 */
	public static LevelData getInstance() {
		if (instance == null) {
			instance = new LevelData();
		}
		return instance;
	}

	public static void release() {
		instance = null;
	}
}
