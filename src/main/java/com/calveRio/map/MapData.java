/*
 * Reads a level's map from two binary assets with DataInputStream: a shared file of
 * length-prefixed images, a frame table of int pairs, ground frames and nested animation lists,
 * then the level's own file, whose rows become tiles. Each tile int packs three layer bytes that
 * groundLayer, animLayer and obstacleLayer unpack, giving -1 for an empty layer. release drops
 * every array reference.
 */
package com.calveRio.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calveRio.GameGlobals;

import java.io.DataInputStream;

/**
 * The tile map of a level. mapTexture.jpg holds the images, the frame table and the layers'
 * animations; mapTexture{level}.jpg holds the level's tiles. A tile keeps a ground, an animated
 * (road) and an obstacle layer, one byte each, stored as layer + 1 (0 for none).
 */
public final class MapData {
	public static MapData instance = new MapData();
	public int[][] tiles;
	public Bitmap[] images;
	public int[][] frames;
	public int[] groundFrames;
	public int[][][] animations;
	public int[][][][] obstacleAnimations;

	public static int groundLayer(int tile) {
		// Low byte minus one; tile 0x030201 gives ground 0, anim 1 and obstacle 2, and a zero byte
		// gives -1.
		return (tile & 0xFF) - 1;
	}

	public static int animLayer(int tile) {
		return ((tile >> 8) & 0xFF) - 1;
	}

	public static int obstacleLayer(int tile) {
		return ((tile >> 16) & 0xFF) - 1;
	}

	/**
	 * Reads a big-endian int count, then that many ints; a count of 0 yields an empty array.
	 */
	private static int[] readInts(DataInputStream in) throws Exception {
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	public final void load(int level) {
		try {
			// Fields are read in this fixed order, and every count comes before its items.
			DataInputStream in = new DataInputStream(GameGlobals.resources.getAssets().open("mapTexture.jpg"));
			images = new Bitmap[in.readInt()];
			for (int i = 0; i < images.length; i++) {
				byte[] image = new byte[in.readInt()];
				in.readFully(image);
				images[i] = BitmapFactory.decodeByteArray(image, 0, image.length);
			}
			frames = new int[in.readInt()][];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = new int[] { in.readInt(), in.readInt() };
			}
			groundFrames = readInts(in);
			animations = new int[in.readInt()][][];
			for (int i = 0; i < animations.length; i++) {
				animations[i] = new int[in.readInt()][];
				for (int j = 0; j < animations[i].length; j++) {
					animations[i][j] = readInts(in);
				}
			}
			obstacleAnimations = new int[in.readInt()][][][];
			for (int i = 0; i < obstacleAnimations.length; i++) {
				obstacleAnimations[i] = new int[in.readInt()][][];
				for (int j = 0; j < obstacleAnimations[i].length; j++) {
					obstacleAnimations[i][j] = new int[in.readInt()][];
					for (int k = 0; k < obstacleAnimations[i][j].length; k++) {
						obstacleAnimations[i][j][k] = readInts(in);
					}
				}
			}
			in.close();
			in = new DataInputStream(GameGlobals.resources.getAssets().open("mapTexture" + level + ".jpg"));
			tiles = new int[in.readInt()][];
			for (int row = 0; row < tiles.length; row++) {
				tiles[row] = readInts(in);
			}
			in.close();
		} catch (Exception ex) {
			// Any failure, a missing asset included, is printed and swallowed; fields assigned
			// before it keep their new values, later ones keep their old ones.
			ex.printStackTrace();
		}
	}

	public final void release() {
		tiles = null;
		images = null;
		frames = null;
		groundFrames = null;
		animations = null;
		obstacleAnimations = null;
	}
}
