/*
 * Holds where a deferred texture's bytes sit: its image id, data file number and byte offset.
 */
package com.calveRio.texture;

final class TextureEntry {

	public int imageIndex;
	public int fileIndex;
	public int dataOffset;
	
	public TextureEntry(int imageIndex,int fileIndex,int dataOffset){
		this.imageIndex = imageIndex;
		this.fileIndex = fileIndex;
		this.dataOffset = dataOffset;
	}
}
