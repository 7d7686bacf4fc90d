/*
 * Gives a rectangle with life that towers can aim at. setBounds sets the rectangle and life, onHit
 * lowers life and spawns Splash effects, and draw shows a fading life bar, a bobbing selection
 * icon and the splashes. The per-frame setAlpha marks it dead once life is 0 or less, times the
 * bar fade and steps the bob frame. setPosition anchors the bar and icon, and hitTest checks a
 * circle against the rectangle.
 */
package com.zalvetro.game.actor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calveRio.text.GeometryUtil;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.game.graphics.IntPoint;
import com.zalvetro.game.actor.bullet.Splash;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.game.level.LevelData;

import java.util.ArrayList;
import java.util.Iterator;

public final class HitBarSprite extends Actor {

	private int			barY, barX;

	/**
	 * True only for bounds of exactly 65 by 71 or 110 by 116.
	 */
	public boolean		isCompact;

	private float		maxLife;

	public IntPoint		cell;

	private float		deltaTime;

	private int			barLeft;
	private int			barTop;

	private int			alpha;

	/**
	 * Bar display state used by setAlpha and draw: 1 shown, 2 fading, 0 hidden.
	 */
	private int			state;

	private int			frameIndex;

	public RectF		bounds;

	private float		life;
	/**
	 * Filled width of the 72 px bar, 72 * life / maxLife.
	 */
	private float		progressWidth	= 36 * 2;
	private float		fadeTimer;
	private float		frameTimer;

	public int			category;

	/**
	 * Splash effects started by onHit; draw advances them and removes the dead ones.
	 */
	private ArrayList<Splash>	children		= new ArrayList<Splash>( 5 );

	@Override
	protected final void loadFrames( ) {
	}

	@Override
	public final void setAlpha( final float frameDuration ) {

		// Death is only flagged here, on the first update after life reaches 0 or below.
		if ( life <= 0 ) {
			dead = true;
		}

		deltaTime = frameDuration;

		switch ( state ) {
			case 1 :
				fadeTimer += frameDuration;

				// Once fadeTimer passes 1 the bar switches to fading at full alpha.
				if ( fadeTimer > 1 ) {
					state = 2;
					alpha = 255;
				}

				break;
		}

		frameTimer += frameDuration;

		// The bob frame steps each time more than 0.1 of frame time has built up, and wraps.
		if ( frameTimer > 0.1f ) {

			frameTimer = 0;
			this.frameIndex++;

			if ( this.frameIndex >= GameConfig.bobOffsets.length ) {
				this.frameIndex = 0;
			}
		}
	}

	@Override
	public final void onHit( final float strength , final int type ) {

		super.onHit( strength , type );

		this.life -= strength;

		// On a killing hit life is clamped to 0 and no splash is added; the sound plays
		// only if it actually went below zero, not on exactly 0.
		if ( this.life < 0 ) {
			this.life = 0;

			SoundManager.instance.playSound( SoundIds.HIT_OBJ );

		}
		else {
			// Splashes are added only while x, y pass isPointInRect for the fixed area; a type
			// outside 0 to 6 adds none.
			if ( GeometryUtil.isPointInRect( x , y , -50 , 0 , 900 , 580 ) ) {

				Splash splash = null;

				switch ( type ) {
					case 1 :
						splash = new Splash( 2 );
						break;
					case 0 :
					case 5 :
						splash = new Splash( 5 );
						break;
					case 2 :
					case 3 :
					case 4 :
						splash = new Splash( 3 );
						break;
					case 6 :
						splash = new Splash( 4 );
						break;
				}

				if ( splash != null ) {
					this.children.add( splash );
				}
			}
		}

		// Example: life 30 of maxLife 120 gives 72 * 30 / 120 = 18 px filled.
		progressWidth = ( 36 * 2 ) * this.life / this.maxLife;
		
		// Every hit shows the bar again at full alpha and restarts the fade delay.
		fadeTimer = 0;
		alpha = 255;

		state = 1;
	}

	/**
	 * The rectangle runs from (x, y) to (x1, y1). centerX is its horizontal middle and centerY its
	 * top edge, and life refills to the given value.
	 */
	public final void setBounds( final int life , final float x , final float y , final float x1 , final float y1 , final int category ) {

		this.bounds = new RectF( x , y , x1 , y1 );

		isCompact = ( ( bounds.width( ) == 65 ) && ( bounds.height( ) == 71 ) ) || ( ( bounds.width( ) == 110 ) && ( bounds.height( ) == 116 ) );

		this.category = category;

		this.centerX = x + this.bounds.width( ) / 2;
		this.centerY = y;

		// maxLife must stay non-zero, since the bar width divides by it.
		this.maxLife = this.life = life;

		this.progressWidth = 36 * 2;

		this.dead = false;
	}

	@Override
	public final void setPosition( final int x , final int y ) {

		// width and height serve as the drawing anchor, mirroring x and y.
		this.width = this.x = x;
		this.height = this.y = y;

		// The bar sits 45 px left of and 9 px above the anchor, and the icon 21 px left of and 42
		// px above it.
		this.barLeft = this.width - 45;
		this.barTop = this.height - 9;

		this.barX = this.width - 21;
		this.barY = this.height - 42;

		Iterator<Splash> iterator = this.children.iterator( );
		Splash splash;

		while ( iterator.hasNext( ) ) {
			splash = iterator.next( );

			// draw overrides these splash positions, adding half the bounds height.
			splash.setPosition( this.width , this.height + 40 );

			if ( splash.dead ) {
				iterator.remove( );
			}
		}
	}

	@Override
	public final void draw( final Canvas canvas , final Paint paint ) {

		switch ( state ) {
			case 1 :
				canvas.drawBitmap( LevelData.getInstance( ).overlayBitmap , barLeft , barTop , paint );
				canvas.save( );
				canvas.clipRect( barLeft , barTop , ( barLeft + progressWidth ) , barTop + 18 );
				canvas.drawBitmap( LevelData.getInstance( ).backgroundBitmap , barLeft , barTop , paint );
				canvas.restore( );
				break;

			case 2 :

				// Alpha drops by 20 per draw, so from 255 the bar is drawn 11 times (255 down to
				// 55). It then hides once alpha reaches 35, and alpha resets.
				paint.setAlpha( alpha );


				canvas.drawBitmap( LevelData.getInstance( ).overlayBitmap , barLeft , barTop , paint );
				canvas.save( );
				canvas.clipRect( barLeft , barTop , ( barLeft + progressWidth ) , barTop + 18 );
				canvas.drawBitmap( LevelData.getInstance( ).backgroundBitmap , barLeft , barTop , paint );
				canvas.restore( );

				paint.setAlpha( 255 );

				alpha -= 20;

				if ( alpha < 50 ) {
					alpha = 255;
					state = 0;
				}

				break;
		}

		if ( this.selected ) {
			// frameIndex wraps at GameConfig.bobOffsets.length, so bobOffsets supplies the icon's
			// vertical bob offset.
			canvas.drawBitmap( LevelData.getInstance( ).iconBitmap , this.barX , this.barY + GameConfig.bobOffsets[ this.frameIndex ] , paint );
		}

		switch ( children.size( ) ) {
			case 0 :
				break;
			default :

				Iterator<Splash> iterator = this.children.iterator( );
				Actor actor;

				while ( iterator.hasNext( ) ) {

					actor = iterator.next( );

					actor.setPosition( this.width , this.height + 40 + ( int ) bounds.height( ) / 2 );

					// Splashes advance by the last step stored in setAlpha, since draw receives no
					// time.
					actor.setAlpha( deltaTime );

					actor.draw( canvas , paint );

					if ( actor.dead ) {
						iterator.remove( );
					}
				}
				break;
		}
	}

	@Override
	public final boolean hitTest( final float x , final float y , final float radius ) {

		// The corners of bounds, then the point of bounds nearest the centre, are tested against
		// the circle, so a circle inside the rectangle or across one of its edges is a hit too.
		if ( GeometryUtil.isPointInCircle( x , y , radius , bounds.left , bounds.top )
			|| GeometryUtil.isPointInCircle( x , y , radius , bounds.right , bounds.bottom )
			|| GeometryUtil.isPointInCircle( x , y , radius , bounds.right , bounds.top )
			|| GeometryUtil.isPointInCircle( x , y , radius , bounds.left , bounds.bottom )
			|| GeometryUtil.isPointInCircle( x , y , radius , Math.max( bounds.left , Math.min( x , bounds.right ) ) , Math.max( bounds.top , Math.min( y , bounds.bottom ) ) ) )

			return true;

		return false;
	}

	/**
	 * Plain rectangle overlap with bounds, unlike the circle test in hitTest.
	 */
	public final boolean intersects( final float left , final float top , final float right , final float bottom ) {

		return bounds.intersects( left , top , right , bottom );
	}

	@Override
	public final void draw2( final Canvas canvas, final Paint paint) {
	}
}
