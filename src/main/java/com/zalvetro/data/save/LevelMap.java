/*
 * Keeps progress in static fields: a 3 by 8 grid of per-level values, three item counts and a
 * purchase flag. load reads them from the private "save" preferences; save writes all of them back
 * and saveCounts only the counts, both through apply. getGrid and getItemCounts return the live
 * arrays, so callers edit them in place and must call a save method to keep the change.
 */
package com.zalvetro.data.save;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvetro.game.GameMainActivity;

/**
 * Saved progress in the app's SharedPreferences: stars per level (-1 locked), item counts and
 * whether the full game was bought.
 */
public final class LevelMap {
	private static int[][] grid = new int[3][8];
	private static int[] itemCounts = new int[3];
	private static int remaining;

	private static SharedPreferences preferences() {
		// GameMainActivity.instance must be set before any load or save.
		return GameMainActivity.instance.getSharedPreferences("save", Context.MODE_PRIVATE);
	}

	public static void load() {
		SharedPreferences saved = preferences();
		for (int chapter = 0; chapter < grid.length; chapter++) {
			for (int level = 0; level < grid[chapter].length; level++) {
				// Keys look like grid1_5; a missing key defaults to 0 (open) only for chapter 0,
				// level 0, and to -1 for every other level.
				grid[chapter][level] = saved.getInt("grid" + chapter + "_" + level, chapter + level == 0 ? 0 : -1);
			}
		}
		for (int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = saved.getInt("item" + i, 0);
		}
		remaining = saved.getInt("remaining", 0);
	}

	public static int[][] getGrid() {
		return grid;
	}

	public static void setGrid(int[][] levels) {
		// Swaps the array by reference, so later loads and saves follow the new array's shape.
		grid = levels;
	}

	public static int[] getItemCounts() {
		return itemCounts;
	}

	/** 0 until the full game is bought. */
	public static int getRemaining() {
		return remaining;
	}

	/** The purchase: every level open and the flag set. */
	public static void unlockAll() {
		for (int[] chapter : grid) {
			for (int level = 0; level < chapter.length; level++) {
				if (chapter[level] < 0) {
					chapter[level] = 0;
				}
			}
		}
		remaining = 1;
	}

	public static void save() {
		SharedPreferences.Editor editor = preferences().edit();
		for (int chapter = 0; chapter < grid.length; chapter++) {
			for (int level = 0; level < grid[chapter].length; level++) {
				editor.putInt("grid" + chapter + "_" + level, grid[chapter][level]);
			}
		}
		editor.putInt("remaining", remaining);
		putCounts(editor).apply();
	}

	public static void saveCounts() {
		putCounts(preferences().edit()).apply();
	}

	private static SharedPreferences.Editor putCounts(SharedPreferences.Editor editor) {
		for (int i = 0; i < itemCounts.length; i++) {
			editor.putInt("item" + i, itemCounts[i]);
		}
		return editor;
	}
}
