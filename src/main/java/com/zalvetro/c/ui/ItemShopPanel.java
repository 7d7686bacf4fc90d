/*
 * Shows an item shop panel with three item slots, three action buttons and a confirm/cancel pay
 * dialog, and animates it open and shut through the integer state field. start() moves it from
 * closed (4) to unfolding (0). draw() then advances it to the squash-stretch bounce (1) and to
 * resting (2). advanceState() moves resting to folding (3), which draw() returns to 4. Touches go
 * to the dialog buttons while the dialog is open, or else to the slots and buttons while state is
 * 1 or 2; item counts are read from and written back through LevelMap.
 */
package com.zalvetro.c.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.sprite.ToggleButton;
import com.calveRio.texture.TextureCache;
import com.zalvetro.common.Globals;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.game.widget.ItemButton;
import com.zalvetro.game.GameMainActivity;
import com.zalvetro.game.level.GameConfig;

public final class ItemShopPanel {
	private static final String[] itemLabels = { "加速剂", "冰冻光环",
			"水滴1000" };
	private static final String[] itemCodes = {
			"PAY_CODE_PLACEHOLDER_1",
			"PAY_CODE_PLACEHOLDER_2",
			"PAY_CODE_PLACEHOLDER_3" };
	private static final int[] itemCounts = { 3, 2, 4 };
	private Bitmap icon;
	private int iconX;
	private int iconY;
	/**
	 * Static, so all instances share these three slot buttons and each construction replaces them.
	 */
	public static ItemButton[] itemSlots = new ItemButton[3];
	private boolean showHelp;
	/**
	 * Vertical scale of the panel while unfolding or folding; speed is the per-frame step, and it
	 * grows by 0.05 on every frame.
	 */
	private float scale;
	private float speed = 0.02f;
	/**
	 * 4 closed, 0 unfolding, 1 bounce, 2 resting, 3 folding.
	 */
	public int state;
	/**
	 * Row index into GameConfig.squashStretch during the bounce; scaleX holds that row's
	 * horizontal scale.
	 */
	private int frameIndex;
	private int selectedSlot;
	private float scaleX;
	/**
	 * While true, only the confirm and cancel buttons take input, and the dialog is drawn over the
	 * panel.
	 */
	private boolean dialogOpen;
	/**
	 * In handleInput, index 0 closes the panel, 1 uses the selected item and 2 opens the pay
	 * dialog; index 1 is drawn only when showHelp is set.
	 */
	private ImageButton[] buttons;
	private ImageButton cancelButton;
	private ImageButton confirmButton;

	/**
	 * Starts closed; slot counts are taken from LevelMap here and refreshed by start(), which
	 * needs at least three entries in that array.
	 */
	public ItemShopPanel(boolean showHelp) {
		state = 4;
		this.showHelp = showHelp;
		int[] counts = LevelMap.getItemCounts();
		itemSlots[0] = new ItemButton(new ToggleButton(TextureCache
				.getBitmap(111), TextureCache.getBitmap(110)), counts[0]);
		itemSlots[0].setX(121f);
		itemSlots[1] = new ItemButton(new ToggleButton(TextureCache
				.getBitmap(113), TextureCache.getBitmap(112)), counts[1]);
		itemSlots[1].setX(331f);
		itemSlots[2] = new ItemButton(new ToggleButton(TextureCache
				.getBitmap(115), TextureCache.getBitmap(114)), counts[2]);
		itemSlots[2].setX(540f);
		buttons = new ImageButton[3];
		buttons[0] = new ImageButton(TextureCache.getBitmap(119),
				TextureCache.getBitmap(120));
		buttons[0].setPosition(166f, 402f);
		buttons[1] = new ImageButton(TextureCache.getBitmap(121),
				TextureCache.getBitmap(122));
		buttons[1].setPosition(353f, 402f);
		buttons[2] = new ImageButton(TextureCache.getBitmap(123),
				TextureCache.getBitmap(124));
		buttons[2].setPosition(540f, 402f);
		scale = 0.01f;
		// Loads slot 0's preview icon so drawSlots has an icon before any tap.
		selectSlot(0);
		confirmButton = new ImageButton(TextureCache.getBitmap(198),
				TextureCache.getBitmap(197));
		confirmButton.setPosition(495f, 283f);
		cancelButton = new ImageButton(TextureCache.getBitmap(199),
				TextureCache.getBitmap(200));
		cancelButton.setPosition(223f, 283f);
	}

	/**
	 * The preview texture id is slot + 116, so slots 0..2 use 116..118; it is centred on
	 * (406,346), e.g. an icon 120 wide and 80 high is placed at (346,306).
	 */
	private void selectSlot(int slot) {
		selectedSlot = slot;
		icon = TextureCache.getBitmap(slot + 116);
		iconX = 406 - (icon.getWidth() / 2);
		iconY = 346 - (icon.getHeight() / 2);
	}

	/**
	 * Only resting (2) advances, to folding with full scale and step 0.03; in any other state the
	 * call does nothing, so a close tap during the bounce is ignored.
	 */
	private void advanceState() {
		switch (state) {
		case 2:
			state = 3;
			scale = 1f;
			speed = 0.03f;
			break;
		}
	}

	/**
	 * Background texture 109 at (79,0), then slots, then buttons, with the preview icon last on
	 * top; callers wrap this in their canvas transforms.
	 */
	private void drawSlots(Canvas canvas, Paint paint) {
		canvas.drawBitmap(TextureCache.getBitmap(109), 79f, 0f, paint);
		for (int i = 0; i < itemSlots.length; i++) {
			itemSlots[i].draw(canvas, paint);
		}
		for (int i = 0; i < buttons.length; i++) {
			switch (i) {
			case 1:
				if (!showHelp) {
					continue;
				}
				break;
			}
			buttons[i].draw(canvas, paint);
		}
		canvas.drawBitmap(icon, iconX, iconY, paint);
	}

	/**
	 * Returns 1 when a slot was tapped, 2 when button 1 was tapped (whether or not an item was
	 * used), and 0 otherwise.
	 */
	public final int handleInput(TouchPoint touch) {
		int code = 0;
		if (dialogOpen) {
			// Both dialog buttons see the same touch; confirm sends pay message selectedSlot + 1,
			// i.e. 1 to 3.
			switch (confirmButton.handleTouch(touch)) {
			case 3:
				GameMainActivity.instance.sendPayMessage(selectedSlot + 1);
				dialogOpen = false;
				break;
			}
			switch (cancelButton.handleTouch(touch)) {
			case 3:
				dialogOpen = false;
				break;
			}
		} else {
			switch (state) {
			case 1:
			case 2:
				// A slot tap returns at once, so the action buttons are not checked for that
				// touch; tapping the current slot again only plays the sound.
				for (int i = 0; i < itemSlots.length; i++) {
					switch (itemSlots[i].handleTouch(touch)) {
					case 3:
						SoundManager.instance.playSound(SoundIds.BUTTON);
						if (selectedSlot != i) {
							// The old slot is deselected before switching, so only one slot stays
							// toggled on.
							itemSlots[selectedSlot].deselect();
							selectSlot(i);
						}
						code = 1;
						return code;
					}
				}
				for (int i = 0; i < buttons.length; i++) {
					switch (buttons[i].handleTouch(touch)) {
					case 3:
						SoundManager.instance.playSound(SoundIds.BUTTON);
						switch (i) {
						case 0:
							advanceState();
							break;
						case 1:
							// With a count of 0 or less nothing is used and the panel stays open.
							if (LevelMap.getItemCounts()[selectedSlot] > 0) {
								switch (selectedSlot) {
								// Slot 0 is passed to useItem without its stored count being
								// decremented or saved; slots 1 and 2 are decremented, saved and
								// their displayed count refreshed.
								case 0:
									MapScene.instance.useItem(selectedSlot);
									break;
								default:
									LevelMap.getItemCounts()[selectedSlot]--;
									LevelMap.saveCounts();
									MapScene.instance.useItem(selectedSlot);
									itemSlots[selectedSlot].setCount(LevelMap
											.getItemCounts()[selectedSlot]);
									break;
								}
								// After a use, the panel starts folding if it is resting.
								advanceState();
							}
							return 2;
						case 2:
							dialogOpen = true;
							break;
						default:
							break;
						}
					}
				}
				break;
			}
		}
		return code;
	}

	/**
	 * Acts only when closed: unfolding starts from scale 0.02 with step 0.03, and counts are
	 * reloaded into the slots so that changes made elsewhere show; calls while the panel is open
	 * are ignored.
	 */
	public final void start() {
		switch (state) {
		case 4:
			state = 0;
			scale = 0.02f;
			speed = 0.03f;
			int[] counts = LevelMap.getItemCounts();
			for (int i = 0; i < itemSlots.length; i++) {
				itemSlots[i].setCount(counts[i]);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each call both renders and advances the animation by one step, so it is meant to run once
	 * per frame.
	 */
	public final void draw(Canvas canvas, Paint paint) {
		switch (state) {
		// Pivot (400,0) makes the panel grow down from its top edge. Scale runs 0.02, 0.05, 0.13,
		// 0.26, 0.44, 0.67, 0.95, and the seventh call reaches 1.28, which hands over to the
		// bounce at squashStretch row 0.
		case 0:
			canvas.save();
			canvas.scale(1f, scale, 400f, 0f);
			drawSlots(canvas, paint);
			canvas.restore();
			scale += speed;
			speed += 0.05f;
			if (scale >= 1f) {
				state = 1;
				frameIndex = 0;
				scaleX = GameConfig.squashStretch[frameIndex][0];
				scale = GameConfig.squashStretch[frameIndex][1];
			}
			break;
		// Each squashStretch row gives the x and y scale for one frame around (409,232); after the
		// last row the panel rests.
		case 1:
			canvas.save();
			canvas.scale(scaleX, scale, 409f, 232f);
			drawSlots(canvas, paint);
			canvas.restore();
			frameIndex++;
			if (frameIndex >= GameConfig.squashStretch.length) {
				frameIndex = 0;
				state = 2;
			} else {
				scaleX = GameConfig.squashStretch[frameIndex][0];
				scale = GameConfig.squashStretch[frameIndex][1];
			}
			break;
		case 2:
			drawSlots(canvas, paint);
			break;
		// Mirrors the unfold: 1 falls to 0.97, 0.89, 0.76, 0.58, 0.35, 0.07 and then -0.26, which
		// is at most 0.01 and closes the panel on the seventh call.
		case 3:
			canvas.save();
			canvas.scale(1f, scale, 400f, 0f);
			drawSlots(canvas, paint);
			canvas.restore();
			scale -= speed;
			speed += 0.05f;
			if (scale <= 0.01) {
				state = 4;
			}
			break;
		default:
			break;
		}
		// Drawn after the panel in any state, so the dialog overlays it.
		if (dialogOpen) {
			canvas.drawBitmap(TextureCache.getBitmap(212), 126f, 135f, paint);
			canvas.drawBitmap(TextureCache.getBitmap(211), 267f, 193f, paint);
			confirmButton.draw(canvas, paint);
			cancelButton.draw(canvas, paint);
		}
	}

	/**
	 * Returns nothing. A slot tap does not stop the action buttons from being checked for the same
	 * touch; button 0 switches to Globals.nextScene instead of folding, and button 1 does nothing
	 * here.
	 */
	public final void handleTouch(TouchPoint touch) {
		if (dialogOpen) {
			switch (confirmButton.handleTouch(touch)) {
			case 3:
				GameMainActivity.instance.sendPayMessage(selectedSlot + 1);
				dialogOpen = false;
				break;
			}
			switch (cancelButton.handleTouch(touch)) {
			case 3:
				dialogOpen = false;
				break;
			}
		} else {
			switch (state) {
			case 1:
			case 2:
				for (int i = 0; i < itemSlots.length; i++) {
					switch (itemSlots[i].handleTouch(touch)) {
					case 3:
						SoundManager.instance.playSound(SoundIds.BUTTON);
						if (selectedSlot != i) {
							itemSlots[selectedSlot].deselect();
							selectSlot(i);
						}
						break;
					}
				}
				for (int i = 0; i < buttons.length; i++) {
					switch (buttons[i].handleTouch(touch)) {
					case 3:
						SoundManager.instance.playSound(SoundIds.BUTTON);
						switch (i) {
						case 0:
							GameMainActivity.instance
									.switchScene(Globals.nextScene);
							break;
						case 2:
							dialogOpen = true;
							break;
						}
					}
				}
				break;
			}
		}
	}
}
