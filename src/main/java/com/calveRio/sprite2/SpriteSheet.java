/*
 * Loads sprite data for a list of group ids into public arrays indexed by group id. load reads
 * each group's frame tables and gathers the distinct bitmap ids they use, then sorts them. It then
 * calls loadSheet, which decodes only those images from the shared sheet file, and loadRects,
 * which reads per-group rectangles when hasRects is set. The private count field is scratch shared
 * by all three loaders, and release nulls the loaded arrays.
 */
package com.calveRio.sprite2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calveRio.GameGlobals;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class SpriteSheet {

	/**
	 * Holds the most recently constructed sheet, because the constructor reassigns it on every
	 * construction.
	 */
	public static SpriteSheet instance = new SpriteSheet();
	
	/**
	 * Must be true before load for loadRects to read anything; otherwise frameRects keeps only
	 * null group slots.
	 */
	public boolean hasRects = false;	
	public Bitmap[] bitmaps;
	/**
	 * Indexed [group][frame][part][value], with every length read from the group file.
	 */
	public int[][][][] frameData;
	public int[][] frameOffsets;
	/**
	 * Indexed [group][k][j][rect], each rect holding four ints read in file order.
	 */
	public int[][][][][] frameRects;
	private int count;
	private int partLength;
	private int pointCount;
	private int[] sortedIds;
	private int[] groupIds;
	
	public SpriteSheet(){
		
		instance = this;
	}
	
	/**
	 * Recursive quicksort of list[low0..high0] into ascending order around the middle element.
	 * Example [5,2,9]: the pivot is 2, the scans swap 5 and 2 giving [2,5,9], then only the range
	 * 1..2 recurses and moves nothing.
	 */
	private void sortIds(ArrayList<Integer> list,int low0, int high0) {
		
		final int pivot = list.get((low0 + high0) / 2);
		
		int high = high0;
		int low = low0;
		
		while (true) {
			while (list.get(low) - pivot < 0 && low < high0)
				low++;
			while (list.get(high) - pivot > 0 && high > low0)
				high--;
			 
			if (low <= high) {
				Integer temp = list.get(low);
				list.set(low,list.get(high));
				list.set(high, temp);
				low++;
				high--;
			}
			if (low > high) {
				if (low < high0)
					sortIds(list,low, high0);
				if (high > low0)
					sortIds(list,low0, high);
				break;
			}
		}
	}

	
	/**
	 * Fills frameRects for each group in groupIds by reopening its file. One try surrounds all
	 * groups, so an exception leaves that group partly filled and skips every later group.
	 */
	private void loadRects(){
		
		try {
			if(this.hasRects){
				
				InputStream inputStream;
				
				DataInputStream dataInputStream;
				
				for(int i = 0;i < groupIds.length;i++){
					
					final int gIndex = groupIds[i];
					
					inputStream = null;
					
					try {
						
						inputStream = GameGlobals.resources.getAssets().open("spriteTexture" + gIndex + ".jpg");
						
					} catch (Exception ex) {
						
						ex.printStackTrace();			
					}
						
					
					dataInputStream = new DataInputStream(inputStream);

					// The rectangles follow the group's frame tables and bitmap ids, which load read.
					for(int k = dataInputStream.readInt();k > 0;k--)
						for(int j = dataInputStream.readInt();j > 0;j--)
							for(int m = dataInputStream.readInt();m > 0;m--)
								dataInputStream.readInt();
					for(int k = dataInputStream.readInt();k > 0;k--)
						dataInputStream.readInt();

					// Three nested counts give the rect tree's shape; count is overwritten at each
					// level, so the array lengths, not count, drive the loops.
					count = dataInputStream.readInt();
					
					frameRects[gIndex] = new int[count][][][];

					for(int k = 0;k < frameRects[gIndex].length;k++){

						count = dataInputStream.readInt();

						frameRects[gIndex][k] = new int[count][][];

						for(int j = 0;j < frameRects[gIndex][k].length;j++){

							count = dataInputStream.readInt();

							frameRects[gIndex][k][j] = new int[count][4];

							for(int m = 0;m < frameRects[gIndex][k][j].length;m++){

								frameRects[gIndex][k][j][m][0] = dataInputStream.readInt();

								frameRects[gIndex][k][j][m][1] = dataInputStream.readInt();

								frameRects[gIndex][k][j][m][2] = dataInputStream.readInt();

								frameRects[gIndex][k][j][m][3] = dataInputStream.readInt();

							}
						}
					}
					
					dataInputStream.close();
					inputStream.close();
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The sheet file is a count of length-prefixed images followed by a count of frame offsets,
	 * each a bitmap id and a rotation.
	 */
	private void loadSheet(){
		
		InputStream inputStream = null;
		
		try {
			
			inputStream = GameGlobals.resources.getAssets().open("spriteTexture.jpg");
			
		} catch (Exception ex) {
			
			ex.printStackTrace();		
		}
		
		DataInputStream dataInputStream;
		
		try {

			dataInputStream = new DataInputStream(inputStream);

			count = dataInputStream.readInt();

			bitmaps = new Bitmap[count];

			int idsIndex = 0;

			// every image is read, but only the ids in sortedIds are decoded
			for(int i = 0;i < count;i++){

				int dataLength = dataInputStream.readInt();

				byte[] buffer = new byte[dataLength];

				dataInputStream.readFully(buffer,0,buffer.length);

				// Because sortedIds is ascending, one pointer is enough: with ids {1,4}, image 0
				// is skipped, image 1 matches and moves the pointer to 4, images 2 and 3 are
				// skipped, and image 4 matches.
				if(idsIndex < sortedIds.length)
					if(sortedIds[idsIndex] == i){
						if(bitmaps[i] == null){							
							bitmaps[i] = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
						}
						idsIndex++;
					}

			}

			count = dataInputStream.readInt();

			frameOffsets = new int[count][];

			for(int i = 0;i < count;i++){

				frameOffsets[i] = new int[2];

				for(int k = 0;k < frameOffsets[i].length;k++)
					frameOffsets[i][k] = dataInputStream.readInt();

			}

			dataInputStream.close();
			inputStream.close();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();		
		}
	}
	
	/**
	 * hasRects survives, and load must run again before the public arrays are read.
	 */
	public final void release(){
		
		bitmaps = null;
		frameOffsets = null;
		groupIds = null;
		frameData = null;
		sortedIds = null;
		frameRects = null;
	}
	
	public final void load(int[] gIndices){

		groupIds = gIndices;
		
		frameData = new int[7][][][];
		frameRects = new int[7][][][][];

		try {
			
			InputStream inputStream;

			ArrayList<Integer> bIds = new ArrayList<Integer>();

			for(int i = 0;i < groupIds.length;i++){
				
				inputStream = null;
				
				try {
					
					inputStream = GameGlobals.resources.getAssets().open("spriteTexture" + this.groupIds[i] + ".jpg");
					
				} catch (Exception ex) {
					
					ex.printStackTrace();			
				}
				
				DataInputStream dataInputStream = new DataInputStream(inputStream);

				count = dataInputStream.readInt();

				frameData[this.groupIds[i]] = new int[count][][];

				for(int k = 0;k < count;k++){

					pointCount = dataInputStream.readInt();

					frameData[this.groupIds[i]][k] = new int[pointCount][];

					for(int j = 0;j < pointCount;j++){

						partLength = dataInputStream.readInt();

						frameData[this.groupIds[i]][k][j] = new int[partLength];

						for(int m = 0;m < partLength;m++)
							frameData[this.groupIds[i]][k][j][m] = dataInputStream.readInt();
					}

				}

				// collect the distinct bitmap ids used by this group
				count = dataInputStream.readInt();

				for(int k = 0;k < count;k++){

					Integer p = dataInputStream.readInt();

					if(bIds.indexOf(p) == -1)
						bIds.add(p);

				}

				dataInputStream.close();
				inputStream.close();

			}

			
			count = bIds.size();
			
			
			// sortIds reads the middle index, so it needs at least one element; with no ids
			// sortedIds is empty and loadSheet decodes nothing.
			if(bIds.size() > 0)
				sortIds(bIds,0,bIds.size() - 1);

			sortedIds = new int[count];

			for(int i = 0;i < count;i++)
				sortedIds[i] = bIds.get(i);
			
		} catch (Exception ex) {
			
			ex.printStackTrace();		
		}
		
		// Must follow the id collection above, because loadSheet decodes only sortedIds and
		// loadRects skips over the tables this loop consumed.
		loadSheet();
		
		loadRects();		
	}	
	
}
