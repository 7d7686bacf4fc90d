/*
 * Draws an Actor whose frames come from UiTextureCache.instance.frameData for its type. loadFrames
 * picks the frame table and the starting frame, and draw2 renders every part of the current frame
 * and variant around (width, height) while visible.
 */
package com.zalvetro.game.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameGlobals;
import com.calveRio.texture2.UiTextureCache;

public final class AnimatedSprite extends Actor {

	@Override
	public final void loadFrames( ) {

		this.frames = UiTextureCache.instance.frameData[ this.type ];

		this.frameBase = this.getFrameIndex( );

		this.currentFrame = this.frameBase;
	}

	@Override
	public final void draw2( final Canvas canvas , final Paint paint ) {

		if ( this.visible ) {
			// Each variant is a flat int array read in triples: part index, x offset, y offset.
			// The part index selects a frameOffsets row; entry 0 picks the bitmap and entry 1 is
			// passed as the last drawCenteredRotated argument.
			for ( int i = 0; i < this.frames[ this.currentFrame ][ this.variant ].length; i += 3 ) {

				GameGlobals.bitmapDrawer.drawCenteredRotated(
					canvas ,
					paint ,
					UiTextureCache.instance.bitmaps[ UiTextureCache.instance.frameOffsets[ this.frames[ this.currentFrame ][ this.variant ][ i ] ][ 0 ] ] ,
					this.width + this.frames[ this.currentFrame ][ this.variant ][ i + 1 ] ,
					this.height + this.frames[ this.currentFrame ][ this.variant ][ i + 2 ] ,
					UiTextureCache.instance.frameOffsets[ this.frames[ this.currentFrame ][ this.variant ][ i ] ][ 1 ] );
			}
		}
	}
}
