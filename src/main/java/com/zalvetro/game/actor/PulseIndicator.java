/*
 * Animates a figure at a fixed place. update moves bobY through a four-phase cycle and,
 * independently, runs the icon frame through blinks; draw paints body, icon and tail at fixed x
 * positions using the current bobY and iconY.
 */
package com.zalvetro.game.actor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.text.GeometryUtil;
import com.calveRio.texture.TextureCache;

public final class PulseIndicator {

	private static final int	STATE_SET_DOWN			= 0;
	private static final int	STATE_JUMPY				= 1;
	private static final int	STATE_WAIT_TO_GO_UP		= 2;
	private static final int	STATE_GO_BACK_TO_NORMAL	= 3;

	private int					bobY					= 50;

	private int					iconY					= this.bobY + 63;

	private int					nextBlink;
	private int					phase;

	private int					iconFrame				= 18;

	private float				blinkTimer;

	private float				timer;

	private boolean				blinking;

	/**
	 * Starts at 0, so the first update leaves STATE_SET_DOWN at once. The value chosen on leaving
	 * STATE_SET_DOWN is the wait used in STATE_WAIT_TO_GO_UP.
	 */
	private float				phaseDuration;

	private Bitmap				bodyBitmap				= TextureCache.getBitmap( 164 );

	private Bitmap				tailBitmap				= TextureCache.getBitmap( 166 );

	public final void update( final float deltaTime ) {

		switch ( phase ) {
			case STATE_SET_DOWN :

				timer += deltaTime;

				if ( timer >= phaseDuration ) {
					timer = 0;
					phaseDuration = 0.5f + ( GeometryUtil.randomBelow( 21 ) / 10f );
					phase = STATE_JUMPY;
				}

				break;

			case STATE_JUMPY :

				// Steps of 15 take bobY through 50, 35, 20 and 5, so the rise takes three updates,
				// as does the return.
				bobY -= 15;

				if ( bobY <= 5 ) {
					bobY = 5;
					phase = STATE_WAIT_TO_GO_UP;
				}

				iconY = bobY + 63;

				break;

			case STATE_WAIT_TO_GO_UP :

				timer += deltaTime;

				if ( timer >= phaseDuration ) {
					timer = 0;
					phase = STATE_GO_BACK_TO_NORMAL;
				}

				break;

			case STATE_GO_BACK_TO_NORMAL :

				bobY += 15;

				if ( bobY >= 50 ) {
					bobY = 50;

					phaseDuration = GeometryUtil.randomBelow( 20 ) / 10f;
					timer = 0;

					phase = STATE_SET_DOWN;
				}

				iconY = bobY + 63;

				break;
		}

		blinkTimer += deltaTime;

		if ( blinking ) {
			// A blink shows icon frames 18 through 28, one per 0.05 of time, then waits nextBlink
			// from randomInRange(1, 3); nextBlink starts at 0, so the first blink starts at once.
			if ( blinkTimer > 0.05 ) {
				blinkTimer = 0;

				iconFrame++;

				if ( iconFrame > 28 ) {
					iconFrame = 18;

					blinking = false;
				}
			}
		}
		else {
			if ( blinkTimer > this.nextBlink ) {
				blinkTimer = 0;

				this.nextBlink = GeometryUtil.randomInRange( 1 , 3 );

				blinking = true;
			}
		}
	}

	public final void draw( final Canvas canvas , final Paint paint ) {
		canvas.drawBitmap( bodyBitmap , 697f , bobY , paint );
		canvas.drawBitmap( TextureCache.getBitmap( iconFrame ) , 727f , iconY , paint );
		canvas.drawBitmap( tailBitmap , 660f , 77f , paint );
	}
}
