/*
 * Moves an enemy along the current level's path and tracks its life, status mode and health bar.
 * The per-frame setAlpha walks it in the moving modes, expires timed modes, applies mode 2 damage
 * and starts death state 3 at zero life. onHit lowers life, adds Splash effects and switches mode
 * by hit type. draw2 renders EffectTextureLoader frames, the fading bar, the selection icon and
 * the splashes, and sets dead when the death animation finishes.
 */
package com.zalvetro.game.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameGlobals;
import com.calveRio.effect.EffectTextureLoader;
import com.calveRio.text.GeometryUtil;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.game.actor.bullet.Splash;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.game.level.LevelData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Walking enemy that follows the waypoint list paths[level] from index 0; reaching the end
 * triggers showWave and removes it.
 */
public final class TowerSprite extends Actor {

	private int			alpha;

	/**
	 * Index of the point being walked to; -1 once the path end is reached.
	 */
	public int			waypoint;

	private int			drawX;
	private int			drawY;

	private int			drawLeft;
	private int			drawTop;

	private float		maxLife;

	private float		targetX;
	private float		targetY;

	private float		barWidth;
	private float		stateTimer;
	private float		switchTimer;
	private float		frameTimer;
	private float		deltaTime;
	private float		fadeTimer;

	/**
	 * Status set by setMode: 0 normal, 1 halted for 2, 2 damage over time, 3 half speed, 4 halted
	 * until setMode(0). Modes 2 and 3 last just over 5.
	 */
	public int			mode;

	private int			frameIndex;
	/**
	 * Index into poisonDamage for mode 2, set by setUpgradeLevel.
	 */
	private int			upgradeLevel;
	private int			fadeState;

	private float		life;
	private float		speed		= 2.0f;

	private ArrayList<Actor>	children	= new ArrayList<Actor>( 5 );

	/**
	 * Starts on point 0 of the level's path, with y plus 10, aimed at point 1, so each path needs
	 * at least two points.
	 */
	public TowerSprite( final int type , final int life ) {
		this.type = type;

		this.maxLife = this.life = life;

		this.barWidth = 36 * 2;

		this.centerX = LevelData.getInstance( ).paths[ GameConfig.level ][ waypoint ][ 0 ];
		this.centerY = LevelData.getInstance( ).paths[ GameConfig.level ][ waypoint ][ 1 ] + 10;

		waypoint++;

		targetX = LevelData.getInstance( ).paths[ GameConfig.level ][ waypoint ][ 0 ];
		targetY = LevelData.getInstance( ).paths[ GameConfig.level ][ waypoint ][ 1 ] + 10;

		speed = LevelData.getInstance( ).walkSpeeds[ type ];

		this.dead = false;
	}

	/**
	 * Each axis moves by speed * delta toward the target and is clamped there, so diagonal legs
	 * move a full step on both axes. Example: centerX 100, target 103, step 2 gives 102, then 104
	 * clamped to 103. The next point is taken only when both axes match exactly.
	 */
	private void animate( final float delta ) {
		frameTimer += delta;

		if ( frameTimer > 0.1f ) {

			frameTimer = 0;
			frameIndex++;

			if ( frameIndex >= GameConfig.bobOffsets.length ) {
				frameIndex = 0;
			}
		}

		final float step = this.speed * delta;

		if ( this.centerX < targetX ) {
			this.centerX += step;

			if ( this.centerX > targetX ) {
				this.centerX = targetX;
			}
		}
		else if ( this.centerX > targetX ) {
			this.centerX -= step;

			if ( this.centerX < targetX ) {

				this.centerX = targetX;
			}
		}

		if ( this.centerY < targetY ) {
			this.centerY += step;

			if ( this.centerY > targetY ) {
				this.centerY = targetY;
			}
		}
		else if ( this.centerY > targetY ) {
			this.centerY -= step;

			if ( this.centerY < targetY ) {
				this.centerY = targetY;
			}
		}

		if ( this.centerX == targetX && this.centerY == targetY ) {
			this.waypoint++;

			// waypoint is set to -1 when the path ends, so it no longer indexes points.
			if ( this.waypoint >= LevelData.getInstance( ).paths[ GameConfig.level ].length ) {
				this.waypoint = -1;

				// Reaching the end damages the base by type and removes the enemy without the
				// death sound or state 3.
				MapScene.instance.damageBase( this.type );

				this.dead = true;

			}
			else {
				targetX = LevelData.getInstance( ).paths[ GameConfig.level ][ this.waypoint ][ 0 ];
				targetY = LevelData.getInstance( ).paths[ GameConfig.level ][ this.waypoint ][ 1 ] + 10;
			}
		}
	}

	@Override
	protected final void loadFrames( ) {
		this.frames = EffectTextureLoader.instance.frames[ type ];

		this.frameBase = this.getFrameIndex( );

		this.currentFrame = this.frameBase;
	}

	@Override
	public final void setAlpha( final float delta ) {

		super.setAlpha( delta );

		deltaTime = delta;
		
		// Modes 1 and 4 skip animate, so the enemy stands still.
		switch ( this.mode ) {
			case 0 :
				this.animate( delta );
				break;
				
			case 2 :
				this.animate( delta );
				break;
				
			case 3 :
				this.animate( delta * 0.5f );
				break;
			
		}
		
		switch ( this.mode ) {
			case 1 :

				stateTimer += delta;

				// setMode resets stateTimer each time, so repeated hits keep extending the mode.
				if ( stateTimer >= 2 ) {
					this.setMode( 0 );
				}

				break;
				
			case 2 :

			case 3 :
				stateTimer += delta;

				if ( stateTimer > 5 ) {
					this.setMode( 0 );
				}
				break;
			
		}

		switch ( this.mode ) {
			case 2 :

				switchTimer += delta;

				// In mode 2 life drains once per second by poisonDamage[upgradeLevel], which can take
				// it below zero until the check below clamps it.
				if ( switchTimer > 1 ) {
					switchTimer = 0;

					life -= LevelData.getInstance( ).poisonDamage[ upgradeLevel ];

					this.barWidth = ( 36 * 2 ) * this.life / this.maxLife;

					fadeTimer = 0;
					alpha = 255;

					fadeState = 1;
				}
				break;
		}

		// The death sound and state 3 start only once, since later updates find state 3 and skip
		// them.
		if ( life <= 0 ) {
			life = 0;

			switch ( this.state ) {
				case 3 :
					break;
				default :
					SoundManager.instance.playSound( SoundIds.ENEMY_DIE );

					setState( 3 , 1 );
					break;
			}
		}
		
		switch ( this.fadeState ) {

			case 1 :

				fadeTimer += delta;

				// Same timing as the HitBarSprite bar: shown until fadeTimer passes 1, after which
				// draw2 fades it.
				if ( fadeTimer > 1 ) {
					this.fadeState = 2;

					this.alpha = 255;
				}
				break;
		}
	}

	@Override
	public final void onHit( final float strength , final int type ) {

		super.onHit( strength , type );

		life -= strength;

		if ( life < 0 ) {
			life = 0;
		}
		else {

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

				// Modes change only on hits that leave life at 0 or above inside the area, and
				// setMode may still refuse them.
				switch ( type ) {
					case 1 :
						setMode( 3 );
						break;
					case 2 :
					case 6 :
						setMode( 1 );
						break;
					case 4 :
						setMode( 2 );
						break;
				}
			}
		}

		// Updated on a killing hit too, which gives a bar of width 0.
		this.barWidth = ( 36 * 2 ) * this.life / this.maxLife;

		fadeTimer = 0;
		alpha = 255;

		fadeState = 1;
	}

	@Override
	public final boolean hitTest( final float x , final float y , final float range ) {
		// The range test uses the walking centre, not the drawn position.
		return GeometryUtil.isPointInCircle( x , y , range , centerX , centerY );
	}

	@Override
	public final void draw2( final Canvas canvas , final Paint paint ) {

		if ( this.visible ) {

			// dead is set only after the state 3 animation reports finished.
			if ( this.finished ) {
				if ( this.state == 3 ) {
					this.dead = true;
				}
			}

			for ( int i = 0; i < this.frames[ this.currentFrame ][ this.variant ].length; i += 3 ) {

				this.drawX = this.width + this.frames[ this.currentFrame ][ this.variant ][ i + 1 ];
				this.drawY = this.height + this.frames[ this.currentFrame ][ this.variant ][ i + 2 ];

				GameGlobals.bitmapDrawer.drawCenteredRotated(
					canvas ,
					paint ,
					EffectTextureLoader.instance.bitmaps[ EffectTextureLoader.instance.offsets[ this.frames[ this.currentFrame ][ this.variant ][ i ] ][ 0 ] ] ,
					drawX ,
					drawY ,
					EffectTextureLoader.instance.offsets[ this.frames[ this.currentFrame ][ this.variant ][ i ] ][ 1 ] );
			}
			
			switch (this.fadeState ) {
			
			
				case 1 :
					drawLeft = this.width - 45;
					drawTop = this.height - 90;
					
					canvas.drawBitmap( LevelData.getInstance( ).overlayBitmap , drawLeft , drawTop , paint );
					canvas.save( );
					canvas.clipRect( drawLeft , drawTop , ( drawLeft + this.barWidth ) , ( drawTop + 18 ) );
					canvas.drawBitmap( LevelData.getInstance( ).backgroundBitmap , drawLeft , drawTop , paint );
					canvas.restore( );
					break;

				case 2 :
					
					drawLeft = this.width - 45;
					drawTop = this.height - 90;

					paint.setAlpha( this.alpha );
					
					canvas.drawBitmap( LevelData.getInstance( ).overlayBitmap , drawLeft , drawTop , paint );
					
					canvas.drawBitmap( LevelData.getInstance( ).overlayBitmap , drawLeft , drawTop , paint );
					canvas.save( );
					canvas.clipRect( drawLeft , drawTop , ( drawLeft + this.barWidth ) , ( drawTop + 18 ) );
					canvas.drawBitmap( LevelData.getInstance( ).backgroundBitmap , drawLeft , drawTop , paint );
					canvas.restore( );
					
					paint.setAlpha( 255 );

					this.alpha -= 20;

					if ( this.alpha < 50 ) {
						this.alpha = 255;
						this.fadeState = 0;
					}
					break;
			}
					
			if ( selected ) {
				// The icon sits 132 px above height, plus the bob offset.
				drawTop = height - 90;
				
				canvas.drawBitmap( LevelData.getInstance( ).iconBitmap , x - 21 , drawTop - 42 + GameConfig.bobOffsets[ this.frameIndex ] , paint );
			}
			
			switch ( children.size( ) ) {
				case 0 :
					break;
				default :

					Iterator<Actor> iterator = this.children.iterator( );
					Actor actor;

					while ( iterator.hasNext( ) ) {

						actor = iterator.next( );

						// Splashes follow the enemy 40 px below its anchor and advance by the time
						// stored in setAlpha.
						actor.setPosition( this.width , this.height + 40 );

						actor.setAlpha( this.deltaTime );

						actor.draw( canvas , paint );

						if ( actor.dead ) {
							iterator.remove( );
						}
					}
					break;
			}
		}
	}

	public final void setUpgradeLevel( final int upgradeLevel ) {
		this.upgradeLevel = upgradeLevel;
	}

	/**
	 * Ignored once dead or in state 3, and mode 4 gives way only to 0. Entering mode 2 from
	 * another mode restarts the damage tick, but a repeated mode 2 keeps it, so hits cannot put
	 * off the next tick. Modes map to animation states: 0 to 0, 1 to 2, 2 to 1, 3 to 4, 4 to 5.
	 */
	public final void setMode( final int mode ) {

		if ( this.dead ) {
			return;
		}

		switch ( this.state ) {
			case 3 :
				return;
				
			default :
				
				// mode 4 can only be left by switching back to mode 0
				switch ( this.mode ) {
					case 4 :
						switch ( mode ) {
							case 0 :
								break;
							default :
								return;
						}
						break;					
					
				}
				
				if ( this.mode != mode && mode == 2 ) {
					this.switchTimer = 0;
				}

				this.mode = mode;
				
				this.stateTimer = 0;

				switch ( mode ) {

					case 0 :

						this.setState( 0 , Integer.MAX_VALUE );
						break;

					case 1 :

						this.setState( 2 , Integer.MAX_VALUE );
						break;
					case 4 :

						this.setState( 5 , Integer.MAX_VALUE );
						break;
					case 2 :

						this.setState( 1 , Integer.MAX_VALUE );
						break;

					case 3 :
						this.setState( 4 , Integer.MAX_VALUE );
						break;
				}
				break;
		}
	}
}
