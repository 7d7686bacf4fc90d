/*
 * Keeps a process-wide cache of decoded bitmaps keyed by image id, guarded by synchronizing on the
 * bitmaps map. Index files list, per image, a data file number, a format byte and an offset into
 * that file. loadGroup decodes every uncached image listed, while loadBitmaps decodes all but the
 * requested ids, which it only records in entries for loadBitmap to decode on demand. getBitmap
 * returns null until an id is decoded, and recycleBitmaps or clearBitmaps take bitmaps out again.
 */
package com.calveRio.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.calveRio.GameGlobals;
import com.calveRio.controller.GameEngine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class TextureCache {
	
	
	/**
	 * Shared across threads, so every read and write takes this map's lock.
	 */
	private static final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();	
	/**
	 * Replaced on each loadBitmaps call; loadBitmap reads it.
	 */
	private static final SparseArray<TextureEntry> entries = new SparseArray<TextureEntry>();
	
	
	/**
	 * Returns null both for ids never loaded and for ids deferred in entries until loadBitmap
	 * decodes them.
	 */
	public static Bitmap getBitmap(int index){
		Bitmap b = null;
		
		synchronized (bitmaps) {
			
			b = bitmaps.get(index);
			
		}
	
		return b;
	}
	
	/**
	 * Drops references without recycling them, unlike recycleBitmaps.
	 */
	public static void clearBitmaps(){
		
		synchronized (bitmaps) {
			
			bitmaps.clear();
			
		}
	}
	
	/**
	 * A null list does nothing; each id is removed even when no bitmap was stored for it.
	 */
	public static void recycleBitmaps(ArrayList<Integer> bIndices){
		
		if(bIndices != null){
			
			synchronized (bitmaps) {
					
				for(Integer index : bIndices){
					
					Bitmap b = bitmaps.get(index);
					
					if(b != null){
						
						b.recycle();
					}
					
					bitmaps.remove(index);

				}
					
			}
			
		}
	}
		
	/**
	 * Clearing entries first means deferrals from an earlier call are forgotten.
	 */
	public static void loadBitmaps(int[] bIndices){
		
		entries.clear();
		
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		
		try {
							
			inputStream = GameGlobals.resources.getAssets().open("gameTexture2D4.data");
			
			dataInputStream = new DataInputStream(inputStream);
			
			// A positive headerLength shifts where the index table is read from, so every record
			// is read from that many bytes in.
			if(GameEngine.getInstance().headerLength > 0)
				dataInputStream.skip(GameEngine.getInstance().headerLength);
			
			// Each record is an int image id, an int file number, a format byte and an int offset,
			// 13 bytes in all.
			final int count = dataInputStream.readInt();
			
			for(int i = 0;i < count;i++){
				
				final int imageIndex = dataInputStream.readInt(); 
				
				final int fileIndex =  dataInputStream.readInt();
				
				final byte format = dataInputStream.readByte();
				
				final int dataOffset = dataInputStream.readInt();
				
				synchronized(bitmaps){
					// Already cached ids are skipped, so they are neither reloaded nor deferred.
					if(bitmaps.indexOfKey(imageIndex) >= 0) continue;
				}
				
				// requested indices are only registered here and decoded later on demand
				if(containsIndex(imageIndex,bIndices))
					entries.put(imageIndex, new TextureEntry(imageIndex,fileIndex,dataOffset));
				else {
					
					// The data file holds, at dataOffset, an int length followed by that many
					// encoded bytes.
					String fileName = "gameTexture2D" + fileIndex + ".jpg";
					
					InputStream stream = GameGlobals.resources.getAssets().open(fileName);
					
					DataInputStream istream = new DataInputStream(stream);
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					
					options.inPurgeable = true; 

					options.inInputShareable = true;
					
					// Format 0 decodes as ARGB_4444, 2 as ARGB_8888, and any other value as
					// RGB_565.
					switch(format){						
					case 0:{
						
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
						break;
					}
					case 2:{
						
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						break;
					}
					default:{
						
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						break;
					}
					}
					
					istream.skip(dataOffset);
					
					final int dataLength = istream.readInt();
					
					// A non-positive length only logs the id, leaving no bitmap, so getBitmap
					// keeps returning null for it.
					if(dataLength > 0){
												
						final byte[] buffer = new byte[dataLength];
						
						istream.readFully(buffer,0,dataLength);
						
						final Bitmap b = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,options);
						
						synchronized(bitmaps){
							bitmaps.put(imageIndex, b);
						}
						
					}
					else
						Log.e("","bimageIndex:" + imageIndex);
					
					istream.close();
					stream.close();
					
				}   
			}
		}	
		catch(IOException ex){
			// An IOException from any record ends the whole loop, so later records are not loaded.
			ex.printStackTrace();
		}
		finally {
			
			try {
				
				if(inputStream != null)
					inputStream.close();
				
				if(dataInputStream != null)
					dataInputStream.close();
								
			}
			catch(IOException ex){
				
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Linear scan that stops at the first element smaller than index, so data must be in
	 * descending order: for {9,5,2}, index 5 is found, while index 7 stops at 5 and returns false.
	 */
	private static boolean containsIndex(int index,int[] data){
		
		boolean c = false;
		
		for(int i = 0;i < data.length;i++){
			
			if(index == data[i]){
				
				c = true;
				break;				
			}
			else if(index > data[i])
				break;
		}
		
		return c;
	}
	
	
	/**
	 * Decodes every uncached image listed in the group's index file, with no deferral, using the
	 * same record layout and format rule as loadBitmaps.
	 */
	public static void loadGroup(int index){
		
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		
		try {

			inputStream = GameGlobals.resources.getAssets().open("gameTexture2D" + index + ".data");
			
			dataInputStream = new DataInputStream(inputStream);

			if(GameEngine.getInstance().headerLength > 0)
				dataInputStream.skip(GameEngine.getInstance().headerLength);

			final int count = dataInputStream.readInt();
			
			for(int i = 0;i < count;i++){
				
				final int imageIndex = dataInputStream.readInt(); 
				
				final int fileIndex =  dataInputStream.readInt();
				
				final byte format = dataInputStream.readByte();
				
				final int dataOffset = dataInputStream.readInt();
				
				final boolean cached;
				synchronized(bitmaps){
					cached = bitmaps.indexOfKey(imageIndex) >= 0;
				}
				
				if(!cached){
				
					String fileName = "gameTexture2D" + fileIndex + ".jpg";
					
					InputStream stream = GameGlobals.resources.getAssets().open(fileName);
					
					DataInputStream istream = new DataInputStream(stream);
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					
					options.inPurgeable = true; 

					options.inInputShareable = true;
					
					switch(format){						
					case 0:{
						
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
						break;
					}
					case 2:{
						
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						break;
					}
					default:{
						
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						break;
					}
					}
					
					istream.skip(dataOffset);
					
					final int dataLength = istream.readInt();
					
					if(dataLength > 0){
												
						final byte[] buffer = new byte[dataLength];
						
						istream.readFully(buffer,0,dataLength);
						
						final Bitmap b = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,options);
						
						synchronized(bitmaps){
							bitmaps.put(imageIndex, b);
						}
						
					}
					else
						Log.e("","bimageIndex:" + imageIndex);
					
					istream.close();
					stream.close();
				}
			}
		}	
		catch(IOException ex){
			ex.printStackTrace();
		}
		finally {
			
			try {
				
				if(inputStream != null)
					inputStream.close();
				
				if(dataInputStream != null)
					dataInputStream.close();
								
			}
			catch(IOException ex){
				
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Decodes a deferred entry with default options, since the entry keeps no format byte; an id
	 * not in entries does nothing. The entry stays registered, so a second call decodes it again.
	 */
	public static void loadBitmap(int bIndex){
			
		try {
			
			TextureEntry entry = entries.get(bIndex);
			
			if(entry != null){
			
				final int imageIndex = entry.imageIndex;
				
				final int fileIndex = entry.fileIndex;
				
				final int dataOffset = entry.dataOffset;
				
				String fileName = "gameTexture2D" + fileIndex + ".jpg";
				
				InputStream stream = GameGlobals.resources.getAssets().open(fileName);
				
				DataInputStream istream = new DataInputStream(stream);
				
				istream.skip(dataOffset);
				
				final int dataLength = istream.readInt();
				
				final byte[] buffer = new byte[dataLength];
				
				istream.readFully(buffer,0,dataLength);
				
				final Bitmap b = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				
				synchronized(bitmaps){
					
					bitmaps.put(imageIndex, b);
				}
				
				istream.close();
				stream.close();
			}
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
	}
}
