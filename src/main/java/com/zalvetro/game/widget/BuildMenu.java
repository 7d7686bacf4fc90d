package com.zalvetro.game.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.TouchPoint;
import com.calveRio.text.GeometryUtil;
import com.calveRio.texture.TextureCache;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.game.level.LevelData;

/**
 * Ring of tower icons (167 + type) around a tapped free tile, the first one left of the tile.
 */
public final class BuildMenu {
	/**
	 * Kept by reference, so later changes to the caller's array move the icons.
	 */
	private final int[] towerTypes;
	private final int[][] iconPositions;

	public BuildMenu(int[] towerTypes) {
		this.towerTypes = towerTypes;
		this.iconPositions = new int[towerTypes.length][2];
	}

	public final void open(int worldX, int worldY) {
		// Converts world coordinates to screen coordinates with the map's current scroll.
		moveTo(worldX - MapScene.instance.getScrollX(), worldY - MapScene.instance.getScrollY());
	}

	/** Places the icons' top-left corners on a circle of 69 px around the tile centre. */
	public final void moveTo(int screenX, int screenY) {
		for (int i = 0; i < towerTypes.length; i++) {
			// Starts on the left and steps clockwise on screen: with 4 types the icons go left,
			// top, right, bottom.
			double angle = Math.PI + 2 * Math.PI * i / towerTypes.length;
			Bitmap icon = TextureCache.getBitmap(167 + towerTypes[i]);
			// Subtracting half the icon size centres each icon on its point of the circle.
			iconPositions[i][0] = screenX + (int) Math.round(69 * Math.cos(angle)) - icon.getWidth() / 2;
			iconPositions[i][1] = screenY + (int) Math.round(69 * Math.sin(angle)) - icon.getHeight() / 2;
		}
	}

	/** Icons the player can't afford are drawn faded. */
	public final void draw(Canvas canvas, Paint paint) {
		for (int i = 0; i < towerTypes.length; i++) {
			if (LevelData.getInstance().prices[towerTypes[i]] > MapScene.instance.money) {
				// Fading is decided per icon against the money at draw time.
				paint.setAlpha(120);
			}
			canvas.drawBitmap(TextureCache.getBitmap(167 + towerTypes[i]), iconPositions[i][0], iconPositions[i][1], paint);
			// Reset after every icon so the fade neither carries to the next icon nor stays on the
			// shared paint.
			paint.setAlpha(255);
		}
	}

	/** The tower type tapped, -2 when it costs more than the money, -1 when no icon was hit. */
	public final int onTouch(TouchPoint touch) {
		for (int i = 0; i < towerTypes.length; i++) {
			Bitmap icon = TextureCache.getBitmap(167 + towerTypes[i]);
			if (GeometryUtil.isPointInRect(touch.position.x, touch.position.y, iconPositions[i][0], iconPositions[i][1],
					icon.getWidth(), icon.getHeight())) {
				// With overlapping icons, the first one in type order wins.
				return LevelData.getInstance().prices[towerTypes[i]] > MapScene.instance.money ? -2 : towerTypes[i];
			}
		}
		return -1;
	}
}
