/*
 * Animates the three buttons as a cascade: one button's position starts the next, so they do not
 * move together. The outer state is 0 closed, 1 opening, 10 open and 11 closing. handleInput
 * switches 0 to 1 and 10 to 11 on a start-button tap. draw() advances each button's stage, moving
 * to 10 once all three rest and back to 0 once all are retracted.
 */
package com.zalvetro.c.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.texture.TextureCache;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.c.widget.Toggle;
import com.zalvetro.c.widget.TopHud;
import com.zalvetro.game.level.GameConfig;

/**
 * Three buttons slide down from under the start button and back up. Index 0 is middleButton, 1 is
 * musicButton and 2 is soundButton. Each stage state is -1 idle, 0 sliding down, 1 squash-stretch,
 * 2 resting, 3 sliding up or 4 retracted.
 */
public final class StageBanner {
	private int[] stageStates = new int[3];
	/**
	 * Per-button squashStretch row, used only in stage 1.
	 */
	private int[] stageFrames = new int[3];
	private ImageButton startButton = new ImageButton(
			TextureCache.getBitmap(151), TextureCache.getBitmap(152));
	private ImageButton middleButton;
	private TopHud musicButton;
	private Toggle soundButton;
	/**
	 * Scratch value, recomputed before each use.
	 */
	private float scaleFactor;
	private int state;

	/**
	 * All four buttons start at (718,10), stacked under the start button.
	 */
	public StageBanner() {
		startButton.setPosition(718, 10);
		middleButton = new ImageButton(TextureCache.getBitmap(153),
				TextureCache.getBitmap(154));
		middleButton.setPosition(718, 10);
		musicButton = new TopHud();
		musicButton.setPosition(718f, 10f);
		soundButton = new Toggle();
		soundButton.setPosition(718f, 10f);
	}

	/**
	 * Drives soundButton (index 2) toward y 239.
	 */
	private void drawFirstPanel(Canvas canvas, Paint paint) {
		float y;
		switch (stageStates[2]) {
		case 0:
			// Drops 15 px per frame from 10, reaching 250 and clamping to 239 on the 16th frame;
			// scale y/239 grows it from about 0.1 to full size.
			y = soundButton.getPosition().y + 15;
			if (y >= 239) {
				y = 239;
				stageStates[2] = 1;
			}
			soundButton.setPosition(718f, y);
			scaleFactor = y / 239f;
			canvas.save();
			canvas.scale(scaleFactor, scaleFactor, soundButton.getCenter().x,
					soundButton.getCenter().y);
			soundButton.draw(canvas, paint);
			canvas.restore();
			break;
		case 1:
			canvas.save();
			canvas.scale(GameConfig.squashStretch[stageFrames[2]][0],
					GameConfig.squashStretch[stageFrames[2]][1],
					soundButton.getCenter().x, soundButton.getCenter().y);
			soundButton.draw(canvas, paint);
			canvas.restore();
			stageFrames[2]++;
			if (stageFrames[2] >= GameConfig.squashStretch.length) {
				stageFrames[2] = 0;
				stageStates[2] = 2;
			}
			break;
		case 2:
			soundButton.draw(canvas, paint);
			break;
		case 3:
			// Rises 10 px per frame; once below 200 (y 199 on the fourth frame) it starts
			// musicButton's retraction if that button is resting, and it stops at 10 as retracted.
			y = soundButton.getPosition().y - 10;
			if (y <= 10) {
				y = 10;
				stageStates[2] = 4;
			} else {
				if (y < 200 && stageStates[1] == 2) {
					stageStates[1] = 3;
				}
			}
			soundButton.setPosition(718f, y);
			scaleFactor = y / 239f;
			canvas.save();
			canvas.scale(scaleFactor, scaleFactor, soundButton.getCenter().x,
					soundButton.getCenter().y);
			soundButton.draw(canvas, paint);
			canvas.restore();
			break;
		default:
			break;
		}
	}

	/**
	 * Drives musicButton (index 1) toward y 163, reached on the 11th frame.
	 */
	private void drawSecondPanel(Canvas canvas, Paint paint) {
		float y;
		switch (stageStates[1]) {
		case 0:
			y = musicButton.getPosition().y + 15;
			if (y >= 163) {
				y = 163;
				stageStates[1] = 1;
			} else if (y > 30) {
				if (stageStates[2] == -1)
					stageStates[2] = 0;
			}
			musicButton.setPosition(718f, y);
			scaleFactor = y / 163f;
			canvas.save();
			canvas.scale(scaleFactor, scaleFactor,
					musicButton.getCenter().x, musicButton.getCenter().y);
			musicButton.draw(canvas, paint);
			canvas.restore();
			break;
		case 1:
			canvas.save();
			canvas.scale(GameConfig.squashStretch[stageFrames[1]][0],
					GameConfig.squashStretch[stageFrames[1]][1],
					musicButton.getCenter().x, musicButton.getCenter().y);
			musicButton.draw(canvas, paint);
			canvas.restore();
			stageFrames[1]++;
			if (stageFrames[1] >= GameConfig.squashStretch.length) {
				stageFrames[1] = 0;
				stageStates[1] = 2;
			}
			break;
		case 2:
			musicButton.draw(canvas, paint);
			break;
		case 3:
			y = musicButton.getPosition().y + -10;
			if (y <= 10) {
				y = 10;
				stageStates[1] = 4;
			} else {
				// Below 123 (113 on the fifth frame) it starts middleButton's retraction.
				if (y < 123 && stageStates[0] == 2) {
					stageStates[0] = 3;
				}
			}
			musicButton.setPosition(718f, y);
			scaleFactor = y / 163f;
			canvas.save();
			canvas.scale(scaleFactor, scaleFactor,
					musicButton.getCenter().x, musicButton.getCenter().y);
			musicButton.draw(canvas, paint);
			canvas.restore();
			break;
		default:
			break;
		}
	}

	/**
	 * Drives middleButton (index 0), which leads the opening; the test is y > 86, so 85 is kept
	 * and the clamp to 86 comes on the seventh frame, at 100.
	 */
	private void drawThirdPanel(Canvas canvas, Paint paint) {
		float y;
		switch (stageStates[0]) {
		case 0:
			y = middleButton.getPosition().y + 15;
			if (y > 86) {
				y = 86;
				stageStates[0] = 1;
			} else if (y > 30) {
				if (stageStates[1] == -1)
					stageStates[1] = 0;
			}
			middleButton.setPosition(718f, y);
			scaleFactor = y / 86f;
			canvas.save();
			canvas.scale(scaleFactor, scaleFactor,
					middleButton.getCenter().x, middleButton.getCenter().y);
			middleButton.draw(canvas, paint);
			canvas.restore();
			break;
		case 1:
			canvas.save();
			canvas.scale(GameConfig.squashStretch[stageFrames[0]][0],
					GameConfig.squashStretch[stageFrames[0]][1],
					middleButton.getCenter().x, middleButton.getCenter().y);
			middleButton.draw(canvas, paint);
			canvas.restore();
			stageFrames[0]++;
			if (stageFrames[0] >= GameConfig.squashStretch.length) {
				stageFrames[0] = 0;
				stageStates[0] = 2;
			}
			break;
		case 2:
			middleButton.draw(canvas, paint);
			break;
		// Last to retract, so it starts nothing.
		case 3:
			y = middleButton.getPosition().y + -10;
			if (y <= 10) {
				y = 10;
				stageStates[0] = 4;
			}
			middleButton.setPosition(718f, y);
			scaleFactor = y / 86f;
			canvas.save();
			canvas.scale(scaleFactor, scaleFactor,
					middleButton.getCenter().x, middleButton.getCenter().y);
			middleButton.draw(canvas, paint);
			canvas.restore();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns 3 when the middle button is tapped and 0 otherwise; the start button is handled
	 * first, so a state change applies to this same touch's button checks.
	 */
	public final int handleInput(TouchPoint touch) {
		switch (startButton.handleTouch(touch)) {
		case 3:
			SoundManager.instance.playSound(SoundIds.BUTTON);
			// the start button opens the panels when closed and closes them when open
			switch (state) {
			case 0:
				state = 1;
				// Opening resets every button to idle and starts only the middle one; the others
				// are started by the cascade.
				for (int i = 0; i < stageStates.length; i++) {
					stageStates[i] = -1;
					stageFrames[i] = 0;
				}
				stageStates[0] = 0;
				break;
			case 10:
				state = 11;
				// Closing marks all three as resting and starts only the sound button; the cascade
				// does the rest.
				for (int i = 0; i < stageStates.length; i++) {
					stageStates[i] = 2;
					stageFrames[i] = 0;
				}
				stageStates[2] = 3;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		switch (state) {
		case 1:
		case 10:
		case 11:
			// Buttons take touches while moving or resting (stages 0 to 3) but not while idle or
			// retracted; the music and sound buttons handle touches themselves and never change
			// the return value.
			switch (stageStates[0]) {
			case 0:
			case 1:
			case 2:
			case 3:
				switch (middleButton.handleTouch(touch)) {
				case 3:
					SoundManager.instance.playSound(SoundIds.BUTTON);
					return 3;
				default:
					break;
				}
				break;
			default:
				break;
			}
			switch (stageStates[1]) {
			case 0:
			case 1:
			case 2:
			case 3:
				musicButton.handleTouch(touch);
				break;
			default:
				break;
			}
			switch (stageStates[2]) {
			case 0:
			case 1:
			case 2:
			case 3:
				soundButton.handleTouch(touch);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Jumps an animation to its end, from opening to the open positions or from closing to the
	 * closed ones, without touching stageStates or stageFrames; other states are ignored.
	 */
	public final void toggleStage() {
		switch (state) {
		case 1:
			state = 10;
			middleButton.setPosition(718, 86);
			musicButton.setPosition(718f, 163f);
			soundButton.setPosition(718f, 239f);
			break;
		case 11:
			state = 0;
			middleButton.setPosition(718, 10);
			musicButton.setPosition(718f, 10f);
			soundButton.setPosition(718f, 10f);
			break;
		default:
			break;
		}
	}

	public final void draw(Canvas canvas, Paint paint) {
		switch (state) {
		case 1:
			// A button started by the cascade is always drawn earlier in the frame than the one
			// that starts it, so it begins moving one frame later.
			drawFirstPanel(canvas, paint);
			drawSecondPanel(canvas, paint);
			drawThirdPanel(canvas, paint);
			// All three must rest (2) before the banner counts as open.
			if (stageStates[0] == stageStates[1] && stageStates[1] == stageStates[2]
					&& stageStates[2] == 2)
				state = 10;
			break;
		case 10:
			soundButton.draw(canvas, paint);
			musicButton.draw(canvas, paint);
			middleButton.draw(canvas, paint);
			break;
		case 11:
			drawThirdPanel(canvas, paint);
			drawSecondPanel(canvas, paint);
			drawFirstPanel(canvas, paint);
			if (stageStates[0] == stageStates[1] && stageStates[1] == stageStates[2]
					&& stageStates[2] == 4)
				state = 0;
			break;
		default:
			break;
		}
		// Drawn last, so it stays on top of the column.
		startButton.draw(canvas, paint);
	}
}
