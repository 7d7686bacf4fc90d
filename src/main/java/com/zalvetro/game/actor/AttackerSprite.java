/*
 * Runs one placed tower: its reload timer, target upkeep, upgrades and drawing. The per-frame
 * setAlpha moves progress toward threshold. Once reloaded, it drops a gone or dead target or one
 * out of range and asks MapScene.requestTarget for another. With a target in range and state 0, it
 * plays the sound, resets progress, enters state 1 and either hits the target or calls
 * MapScene.fire. draw2 renders the scaled body and badges, plus a beam for types 1 and 6 toward
 * the target field that setAlpha last read.
 */
package com.zalvetro.game.actor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calveRio.GameGlobals;
import com.calveRio.sprite2.SpriteSheet;
import com.calveRio.texture.TextureCache;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.game.graphics.IntPoint;
import com.zalvetro.game.graphics.JaggedLine;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.game.level.LevelData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class AttackerSprite extends Actor {

	/**
	 * True only while state is 1, as set by setState; the type 6 chain in draw2 applies its hits
	 * once and then clears it.
	 */
	private boolean			attacking	= false;

	/**
	 * Buff 2 doubles the time step in setAlpha; buff 1 draws an extra badge in draw2.
	 */
	public int				buffType;

	/**
	 * Starts at prices[type] and grows by the upgrade costs added in upgrade.
	 */
	public int				power;

	/**
	 * Pixel radius for hitTest: stageStats[type][stage][1] times 39, so 3 gives 117, and twice
	 * that at max level.
	 */
	public int				range;
	public float			attackValue;

	/**
	 * Whether the current target is a HitBarSprite; false whenever there is no target.
	 */
	public boolean			targeting;

	public IntPoint			cell;

	/**
	 * Wall-clock millis of the last badge bob step in draw2.
	 */
	private long			lastFrameTime;

	private JaggedLine		beam;

	public int				stage;

	/**
	 * Reload timer: grows by the buffed frame step and fires once it reaches threshold.
	 */
	protected float			progress;
	protected float			threshold;
	protected float			scale;

	/**
	 * Further actors for the type 6 beam chain, in order; emptied by every setTarget and whenever
	 * a reload finds no live target.
	 */
	public ArrayList<WeakReference<Actor>>		hitList	= new ArrayList<WeakReference<Actor>>( );

	private int				frame;

	/**
	 * Strong copy of targetRef taken at each reload and used by draw2 for beam endpoints; it stays
	 * set between reloads even if that actor dies.
	 */
	private Actor			target;
	public WeakReference<Actor>	targetRef;

	/**
	 * Stats are read for stage 0. Types 1 and 6 get a coloured beam, and type 6 also calls
	 * MapScene.fire with a null target when built.
	 */
	public AttackerSprite( final IntPoint cell , final int type , final int centerX , final int centerY ) {
		this.type = type;
		this.power = LevelData.getInstance( ).prices[ type ];

		this.centerX = centerX;
		this.centerY = centerY;

		this.threshold = LevelData.getInstance( ).reloadTimes[ type ][ stage ];
		this.range = LevelData.getInstance( ).stageStats[ type ][ stage ][ 1 ] * 39;
		this.attackValue = LevelData.getInstance( ).stageStats[ type ][ stage ][ 0 ];

		this.scale = 0.7f;

		this.cell = cell;

		switch ( this.type ) {
			case 1 :
				beam = new JaggedLine( Color.rgb( 253 , 248 , 135 ) );
				break;
			case 6 :
				beam = new JaggedLine( Color.rgb( 106 , 224 , 244 ) );
				MapScene.instance.fire( this , null );
				break;
		}

		// Starting at threshold makes the first update count as reloaded, so a new tower can
		// attack at once.
		this.progress = this.threshold;
	}

	@Override
	protected final void loadFrames( ) {

		this.frames = SpriteSheet.instance.frameData[ this.type ];

		this.frameBase = this.getFrameIndex( );

		this.currentFrame = this.frameBase;
	}

	@Override
	public final void setAlpha( float frameDuration ) {
		
		switch (this.buffType ) {
			case 2 :
				
				// Buff 2 doubles the step fed to both the base update and the reload timer; 0.016
				// becomes 0.032, halving the time needed to reach threshold.
				frameDuration *= 2f;
				break;
		}

		super.setAlpha( frameDuration );

		this.progress += frameDuration;

		if ( this.progress >= this.threshold ) {
			// While GameConfig.paused is set the tower only resets its reload and never picks or
			// attacks a target.
			if ( GameConfig.paused ) {
				this.progress = 0;
			}
			else {
				// target is rebuilt from targetRef on each reload. A target in state 3 or marked
				// dead is dropped together with its reference, so a new one is requested below.
				this.target = null;

				if ( targetRef != null ) {
					target = targetRef.get( );

					if ( target != null ) {
						switch ( target.state ) {
							case 3 :
								target = null;
								this.targetRef = null;
								break;
							default :

								if ( target.dead ) {
									target = null;
									this.targetRef = null;
								}
								break;
						}
					}
				}

				if ( this.target != null ) {
					targeting = target instanceof HitBarSprite;

					// Range is measured from centerX/centerY, not from the drawn position.
					if ( target.hitTest( centerX , centerY , range ) ) {
						// Only state 0 fires. In any other state progress stays at or above
						// threshold, so the attack is retried on every update until the state
						// returns to 0.
						switch ( state ) {
							case 0 :

								// The attack sounds are MINE0 onwards, one per tower type.
								SoundManager.instance.playSound( SoundIds.MINE0 + this.type );

								this.progress = 0;

								// setState(1, ...) also sets attacking, which lets draw2 apply one
								// round of chain hits for type 6.
								setState( 1 , 1 );

								// Beam types 1 and 6 hit instantly; every other type hands the
								// shot to MapScene.fire.
								switch ( this.type ) {
									case 1 :
										target.onHit( attackValue , this.type );
										break;
									case 6 :
										target.onHit( attackValue , this.type );
										break;
									default :
										MapScene.instance.fire( this , target );
										break;
								}
								break;
						}

					}
					else {

						// Out of range: the reference is dropped and MapScene is asked for
						// another, while the target field keeps its value until the next reload.
						targetRef = null;

						MapScene.instance.requestTarget( this );

						targeting = false;
					}
				}
				else {
					MapScene.instance.requestTarget( this );

					targeting = false;
				}
				// hitList is emptied only when this reload started with no live target.
				if ( this.target == null ) {
					this.hitList.clear( );
				}
			}
		}
	}

	@Override
	public final void setPosition( final int x , final int y ) {
		// The sprite is drawn 20 px lower than asked; centerX/centerY used for range are not
		// shifted.
		super.setPosition( x , y + 20 );
	}

	/**
	 * Whether given a new target or null, the chain in hitList is reset.
	 */
	public final void setTarget( final Actor target ) {
		if ( target == null ) {
			targeting = false;

			this.targetRef = null;
		}
		else {
			this.targetRef = new WeakReference<Actor>( target );

			targeting = target instanceof HitBarSprite;
		}

		this.hitList.clear( );
	}

	/**
	 * With maxLevel it jumps to the last stage, with doubled range and attack and scale 1.3.
	 * Otherwise it adds one stage, refused while state is 2 (which each upgrade sets) or when no
	 * costs remain. Example, a normal step from stage 0: power grows by upgradeCosts[type][0],
	 * stage becomes 1, and scale goes from 0.7 to 0.8.
	 */
	public final void upgrade( boolean maxLevel ) {
		if ( maxLevel ) {

			if ( this.stage <= LevelData.getInstance( ).upgradeCosts[ this.type ].length ) {

				for ( int i = this.stage; i < LevelData.getInstance( ).upgradeCosts[ this.type ].length; i++ ) {
					this.power += LevelData.getInstance( ).upgradeCosts[ this.type ][ i ];
				}

				this.stage = LevelData.getInstance( ).upgradeCosts[ this.type ].length;

				this.power += LevelData.getInstance( ).upgradeCosts[ this.type ][ this.stage - 1 ];

				this.scale = 1.3f;

				this.setState( 2 , 0 );

				// stage now equals upgradeCosts length, so reloadTimes and stageStats need one more
				// entry per type than upgradeCosts.
				this.threshold = LevelData.getInstance( ).reloadTimes[ type ][ stage ];
				this.range = LevelData.getInstance( ).stageStats[ type ][ stage ][ 1 ] * 39 * 2;
				this.attackValue = LevelData.getInstance( ).stageStats[ type ][ stage ][ 0 ] * 2;

				if ( beam != null ) {
					// Beam width follows stage, so stage 1 gives 3 and stage 3 gives 5.
					beam.lineWidth = this.stage + 2;
				}
			}
		}
		else {

			if ( this.stage < LevelData.getInstance( ).upgradeCosts[ this.type ].length ) {
				if ( this.state == 2 ) {
					return;
				}

				this.power += LevelData.getInstance( ).upgradeCosts[ this.type ][ this.stage ];

				this.setState( 2 , 0 );

				this.stage++;

				this.threshold = LevelData.getInstance( ).reloadTimes[ type ][ stage ];
				this.range = LevelData.getInstance( ).stageStats[ type ][ stage ][ 1 ] * 39;
				this.attackValue = LevelData.getInstance( ).stageStats[ type ][ stage ][ 0 ];

				this.scale += 0.1f;

				if ( beam != null ) {
					beam.lineWidth = this.stage + 2;
				}
			}
		}
	}

	@Override
	public final void setState( final int state , final int times ) {
		super.setState( state , times );

		switch ( state ) {
			case 1 :
				this.attacking = true;
				break;
			default :
				this.attacking = false;
				break;
		}
	}

	@Override
	public final void draw2( final Canvas canvas , final Paint paint ) {

		if ( this.visible ) {

			// The badge bob advances at most once per 50 ms of wall-clock time, whatever the game
			// step or pause state, cycling through waveAmplitudes.
			if ( System.currentTimeMillis( ) - this.lastFrameTime > 50 ) {

				this.frame++;

				if ( this.frame >= GameConfig.waveAmplitudes.length ) {
					this.frame = 0;
				}

				this.lastFrameTime = System.currentTimeMillis( );
			}

			// Scaling about (x, y) inside save/restore affects only the body and badges, not the
			// beams drawn after restore.
			canvas.save( );
			canvas.scale( this.scale , this.scale , this.x , this.y );

			for ( int i = 0; i < this.frames[ this.currentFrame ][ this.variant ].length; i += 3 ) {
				GameGlobals.bitmapDrawer
					.drawCenteredRotated(
						canvas ,
						paint ,
						SpriteSheet.instance.bitmaps[ SpriteSheet.instance.frameOffsets[ this.frames[ this.currentFrame ][ this.variant ][ i ] ][ 0 ] ] ,
						this.width + this.frames[ this.currentFrame ][ this.variant ][ i + 1 ] ,
						this.height + this.frames[ this.currentFrame ][ this.variant ][ i + 2 ] ,
						SpriteSheet.instance.frameOffsets[ this.frames[ this.currentFrame ][ this.variant ][ i ] ][ 1 ] );

			}

			// The upgrade badge shows only while a stage remains and its cost is strictly below
			// MapScene money.
			if ( this.stage < LevelData.getInstance( ).upgradeCosts[ type ].length ) {
				if ( LevelData.getInstance( ).upgradeCosts[ this.type ][ this.stage ] < MapScene.instance.money ) {
					canvas.drawBitmap( TextureCache.getBitmap( 163 ) , this.width - 18 , this.height - 110 + GameConfig.waveAmplitudes[ this.frame ] , paint );
				}
			}

			switch ( this.buffType ) {
				case 1 :

					canvas.drawBitmap( TextureCache.getBitmap( 53 ) , this.width - 21 , this.height - 110 + GameConfig.waveAmplitudes[ this.frame ] , paint );
					break;
			}

			canvas.restore( );

			// Beams are drawn only in state 1 with a remembered target; stages above 3 draw none.
			// The start point rises with stage: 39, 45, 55 and 65 px above y.
			switch ( this.state ) {
				case 1 :

					switch ( this.type ) {
						case 1 :

							if ( this.target != null ) {
								switch ( this.stage ) {
									case 0 :
										beam.draw( canvas , paint , this.x , this.y - 39 , target.x , target.y - 30 );
										break;
									case 1 :
										beam.draw( canvas , paint , this.x , this.y - 45 , target.x , target.y - 30 );
										break;
									case 2 :
										beam.draw( canvas , paint , this.x , this.y - 55 , target.x , target.y - 30 );
										break;
									case 3 :
										beam.draw( canvas , paint , this.x , this.y - 65 , target.x , target.y - 30 );
										break;
								}
							}
							break;

						case 6 :

							if ( this.target != null ) {

								float y1 = target.y - 30;
								float x1 = target.x;
								float x2;
								float y2;

								switch ( this.stage ) {
									case 0 :
										beam.draw( canvas , paint , this.x , this.y - 39 , x1 , y1 );
										break;
									case 1 :
										beam.draw( canvas , paint , this.x , this.y - 45 , x1 , y1 );
										break;
									case 2 :
										beam.draw( canvas , paint , this.x , this.y - 55 , x1 , y1 );
										break;
									case 3 :
										beam.draw( canvas , paint , this.x , this.y - 65 , x1 , y1 );
										break;
								}

								// the beam chains from the target through the hit list; everything after the first gone actor is dropped
								Iterator<WeakReference<Actor>> iterator = this.hitList.iterator( );

								// Once stop is set, every remaining entry is removed without being
								// hit or linked.
								boolean stop = false;

								Actor actor;

								while ( iterator.hasNext( ) ) {

									if ( stop ) {
										iterator.next( );
										iterator.remove( );
										continue;
									}

									actor = iterator.next( ).get( );

									// Hits land here, during drawing, and only while attacking is
									// set. A reachable actor is hit even if it is already dead,
									// before the check below removes it. Example with list A, B
									// (dead), C: A is hit and linked, B is hit and removed, and C
									// is removed without a hit.
									if ( attacking && actor != null ) {
										actor.onHit( attackValue , type );
									}

									if ( actor != null && !actor.dead ) {
										x2 = actor.x;
										y2 = actor.y - 30;

										beam.draw( canvas , paint , x1 , y1 , x2 , y2 );

										x1 = x2;
										y1 = y2;
									}
									else {
										iterator.remove( );
										stop = true;
									}
								}

								// Clearing attacking stops the chain from hitting again on later
								// draws of the same shot.
								attacking = false;
							}
							break;
					}
					break;
			}
		}
	}
}
