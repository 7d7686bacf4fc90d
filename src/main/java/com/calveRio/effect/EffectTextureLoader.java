/*
 * Loads effect animation data, and the textures it needs, from asset streams read with
 * DataInputStream, so every count and value is a big-endian int. For each requested id, load reads
 * a per-id asset holding nested frame and point arrays plus a list of texture indices. It gathers
 * those indices without duplicates, sorts them into uniqueIds and then calls loadTextures.
 * loadTextures walks one shared texture asset in index order and decodes only entries whose index
 * appears in uniqueIds, which is why that array must be ascending. release drops every loaded
 * array.
 */
package com.calveRio.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calveRio.GameGlobals;
import com.calveRio.controller.GameEngine;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class EffectTextureLoader {
	/**
	 * Each constructor call overwrites this, so the newest loader becomes the shared instance.
	 */
	public static EffectTextureLoader instance;
	public Bitmap[] bitmaps;
	public int[][] offsets;
	/**
	 * Indexed as frames[id][animation][frame][point]; only ids passed to load get a non-null slot.
	 */
	public int[][][][] frames;
	private int[] ids;
	private int[] uniqueIds;
	private int count;
	private int frameCount;
	private int pointCount;
	
	static {
		EffectTextureLoader.instance = new EffectTextureLoader();
	}
	
	public EffectTextureLoader() {
		EffectTextureLoader.instance = this;
	}
	
	// sorts the right partition recursively and loops on the left one
	private void quickSort(final ArrayList<Integer> list, final int low, int high) {
		while (true) {
			final int pivot = list.get((low + high) / 2);
			int left = low;
			int right = high;
			while (true) {
				while ((list.get(left) - pivot) < 0 && left < high) {
					++left;
				}
				while ((list.get(right) - pivot) > 0 && right > low) {
					--right;
				}
				if (left <= right) {
					final Integer swap = list.get(left);
					list.set(left, list.get(right));
					list.set(right, swap);
					++left;
					--right;
				}
				// Once the scans cross, [low, right] and [left, high] are the two unsorted
				// partitions; a side with a single element needs no further work.
				if (left > right) {
					if (left < high) {
						this.quickSort(list, left, high);
					}
					if (right > low) {
						high = right;
						break;
					}
					return;
				}
			}
		}
	}
	
	private void loadTextures() {
		InputStream open = null;
		try {
			open = GameGlobals.resources.getAssets().open("effectTexture.jpg");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			final DataInputStream dataInputStream = new DataInputStream(open);
			this.count = dataInputStream.readInt();
			this.bitmaps = new Bitmap[this.count];
			int n = 0;
			for (int i = 0; i < this.count; ++i) {
				// Each texture is stored as an int length followed by that many bytes, so skipped
				// entries must still be read to reach the next one.
				final byte[] array = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(array, 0, array.length);
				// only decode the textures that were referenced by a loaded effect
				if (n < this.uniqueIds.length && this.uniqueIds[n] == i) {
					// Example: uniqueIds {2, 5} skips entries 0, 1, 3 and 4, decodes 2 and 5, and
					// leaves n at 2.
					if (this.bitmaps[i] == null) {
						this.bitmaps[i] = BitmapFactory.decodeByteArray(array, 0, array.length);
					}
					++n;
				}
			}
			// A second section follows the textures: a count, then that many x/y int pairs stored
			// in offsets.
			this.count = dataInputStream.readInt();
			this.offsets = new int[this.count][];
			for (int j = 0; j < this.count; ++j) {
				this.offsets[j] = new int[2];
				for (int k = 0; k < 2; ++k) {
					this.offsets[j][k] = dataInputStream.readInt();
				}
			}
			dataInputStream.close();
			open.close();
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
		}
	}
	
	public final void release() {
		this.bitmaps = null;
		this.offsets = null;
		this.ids = null;
		this.frames = null;
		this.uniqueIds = null;
	}
	
	public final void load(final int[] ids) {
		this.ids = ids;
		// Ids index this 21-slot array directly, so each must lie in 0..20.
		this.frames = new int[21][][][];
		try {
			final ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < this.ids.length; ++i) {
				InputStream open = null;
				try {
					open = GameGlobals.resources.getAssets().open("effectTexture" + this.ids[i] + ".jpg");
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				final DataInputStream dataInputStream = new DataInputStream(open);
				// Bytes are skipped before reading, counted by the engine's headerLength, so the
				// data must be laid out to match.
				dataInputStream.skip(GameEngine.getInstance().headerLength);
				this.count = dataInputStream.readInt();
				this.frames[this.ids[i]] = new int[this.count][][];
				for (int j = 0; j < this.count; ++j) {
					this.frameCount = dataInputStream.readInt();
					this.frames[this.ids[i]][j] = new int[this.frameCount][];
					for (int k = 0; k < this.frameCount; ++k) {
						this.pointCount = dataInputStream.readInt();
						this.frames[this.ids[i]][j][k] = new int[this.pointCount];
						for (int l = 0; l < this.pointCount; ++l) {
							this.frames[this.ids[i]][j][k][l] = dataInputStream.readInt();
						}
					}
				}
				this.count = dataInputStream.readInt();
				for (int j = 0; j < this.count; ++j) {
					// The trailing list names the texture indices this effect uses; the indexOf
					// check keeps each index once across all ids.
					final Integer textureId = dataInputStream.readInt();
					if (list.indexOf(textureId) == -1) {
						list.add(textureId);
					}
				}
				dataInputStream.close();
				open.close();
			}
			this.count = list.size();
			if (list.size() > 0) {
				// Sorting lets loadTextures match uniqueIds with a single forward pointer.
				this.quickSort(list, 0, list.size() - 1);
			}
			this.uniqueIds = new int[this.count];
			for (int index = 0; index < this.count; ++index) {
				this.uniqueIds[index] = list.get(index);
			}
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
		}
		this.loadTextures();
	}
}
