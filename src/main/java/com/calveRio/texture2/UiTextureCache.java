/*
 * Loads UI sprite data in two passes. load reads a frame table file for each requested texture
 * index into frameData, gathers the distinct image ids those files list and sorts them into
 * sortedIds. loadTextures then reads one combined image file, decoding only the images whose
 * position appears in sortedIds, followed by the frame offset pairs. Read errors are printed and
 * swallowed, so fields may be left partly filled. release drops every loaded reference.
 */
package com.calveRio.texture2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calveRio.GameGlobals;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

// 사용하기 전에 반드시 load(int[] textureIndices) 를 호출해야 한다.
public final class UiTextureCache {
	public int[][][][] frameData; // [IMG][FR][FP][FA]
	public int[][] frameOffsets; // [FR][OFFSET]
	public static UiTextureCache instance = new UiTextureCache();
	public Bitmap[] bitmaps;
	private int[] sortedIds;

	private int[] textureIndices;
	private int idCount, pieceCount, partCount;

	/**
	 * Each new object replaces the static instance.
	 */
	public UiTextureCache() {
		instance = this;
	}

	/**
	 * Quicksort in place around the middle element's value, ascending; loadTextures relies on that
	 * order.
	 */
	private void sortIds(ArrayList<Integer> v, int l, int r) {
		int p, i, j;
		Integer temp;
		
		p = v.get((l + r) / 2);
		i = l;
		j = r;
		
		do {
			while (v.get(i) - p < 0 && i < r)
				i++;
			while (v.get(j) - p > 0 && j > l)
				j--;
			if (i <= j) {
				temp = v.get(i);
				v.set(i, v.get(j));
				v.set(j, temp);
				i++;
				j--;
			}
		} while (i <= j);
		
		if (i < r)
			sortIds(v, i, r);
		if (j > l)
			sortIds(v, l, j);
	}
	
	private void loadTextures() {
		InputStream is;
		DataInputStream dis;
		byte[] image;
		
		try {
			is = GameGlobals.resources.getAssets().open("uiTexture.jpg");
			dis = new DataInputStream(is);
			idCount = dis.readInt();
			
			bitmaps = new Bitmap[idCount];
			
			int sortedIndex = 0;
			for (int i = 0; i < idCount; ++i) {
				image = new byte[dis.readInt()];
				dis.readFully(image, 0, image.length);
				// Every image must still be read to advance the stream; sortedIndex moves forward
				// only on a match, so with sortedIds {1, 4} only images 1 and 4 are decoded.
				if (sortedIndex < sortedIds.length && sortedIds[sortedIndex] == i) {
					if (bitmaps[i] == null)
						bitmaps[i] = BitmapFactory.decodeByteArray(image, 0, image.length);
					sortedIndex++;
				}
			}
			
			// idCount is reused for the number of offset pairs that follow the images.
			idCount = dis.readInt();
			frameOffsets = new int[idCount][];
			
			for (int i = 0; i < idCount; ++i) {
				frameOffsets[i] = new int[2];
				for (int j = 0; j < 2; ++j)
					frameOffsets[i][j] = dis.readInt();
			}
			
			dis.close();
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public final void release() {
    	bitmaps = null;
    	frameOffsets = null;
		textureIndices = null;
		frameData = null;
    	sortedIds = null;
	}
	
    public final void load(int[] textures) {
		ArrayList<Integer> tempIds = new ArrayList<Integer>();
		textureIndices = textures;
		// Six slots, so every value in textures must be in 0 to 5.
		frameData = new int[6][][][];
		
		try {
			String relativePath;
			InputStream is;
			DataInputStream dis;
			int frameCount;

			for (int k = 0; k < textureIndices.length; ++k) {
				relativePath = "uiTexture" + textureIndices[k] + ".jpg";

				is = GameGlobals.resources.getAssets().open(relativePath);
				dis = new DataInputStream(is);
				frameCount = dis.readInt(); 
				
				frameData[textureIndices[k]] = new int[frameCount][][];
				for (int i = 0; i < frameCount; ++i) {
					pieceCount = dis.readInt();
					frameData[textureIndices[k]][i] = new int[pieceCount][];
					for (int j = 0; j < pieceCount; ++j) {
						partCount = dis.readInt();
						frameData[textureIndices[k]][i][j] = new int[partCount];
						for (int l = 0; l < partCount; ++l)
							frameData[textureIndices[k]][i][j][l] = dis.readInt();
					}
				}
				
				// After the frames each file lists image ids; an id listed by several files is
				// kept once.
				frameCount = dis.readInt(); 
				Integer obj;
				for (int i = 0; i < frameCount; ++i) {
					obj = dis.readInt();
					if (tempIds.indexOf(obj) == -1)
						tempIds.add(obj);
				}
				
				dis.close();
				is.close();
			}
			
			idCount = tempIds.size();
			if (tempIds.size() > 0)
				sortIds(tempIds, 0, tempIds.size() - 1);
			sortedIds = new int[idCount];
			for (int i = 0; i < idCount; ++i)
				sortedIds[i] = tempIds.get(i);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		loadTextures();
	}
}
