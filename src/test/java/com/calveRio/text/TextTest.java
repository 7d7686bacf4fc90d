/*
 * Robolectric checks of the engine's shared text drawing, reached through GameGlobals. The first
 * test draws a plain, an outlined and a gradient "W" side by side on a 200 by 60 bitmap, checks
 * each colour by counting pixels, and checks that text drawn at y 0 stays within one ascent. The
 * second starts the game to the menu, feeds a long story to the scrolling text box, reads its
 * private lines and scrollOffset through GameHost.field, and checks wrapping, the break at the
 * star, the first pause, scrolling and clipping against real elapsed time.
 */
package com.calveRio.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calveRio.GameGlobals;
import com.zalvetro.game.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

/** Job 15: the engine's text drawing, as a game screen would call it. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

	/**
	 * Counts exact ARGB matches only, so anti-aliased edge pixels are left out.
	 */
	private static int count(Bitmap bitmap, int colour) {
		int found = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				found += bitmap.getPixel(x, y) == colour ? 1 : 0;
			}
		}
		return found;
	}

	private static int countBluish(Bitmap bitmap) {
		int found = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				// Loose blue test: alpha over 100 and blue above twice the red plus 40, which
				// catches the blended outline next to the red fill.
				found += Color.alpha(pixel) > 100 && Color.blue(pixel) > 2 * Color.red(pixel) + 40 ? 1 : 0;
			}
		}
		return found;
	}

	@Test
	public void plainOutlinedAndGradientTextDrawInTheirColours() {
		Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setTextSize(30);
		TextRenderer text = GameGlobals.textRenderer;
		assertTrue(text.measureWidth(paint, "WWW") > text.measureWidth(paint, "W"));
		paint.setColor(Color.WHITE);
		text.drawText(canvas, paint, "W", 0, 0);
		assertTrue(count(bitmap, Color.WHITE) > 20);
		int bottom = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			// Scans the left 40 columns row by row and keeps the last row that holds a white
			// pixel.
			bottom = count(Bitmap.createBitmap(bitmap, 0, y, 40, 1), Color.WHITE) > 0 ? y : bottom;
		}
		assertTrue("the top of the line is y, its baseline an ascent below", bottom <= Math.ceil(-paint.ascent()));
		text.drawOutlinedText(canvas, paint, "W", 50, 0, new int[] { 255, 0, 0 }, new int[] { 0, 0, 255 });
		assertTrue(count(bitmap, Color.RED) > 20);
		assertTrue("the outline", countBluish(bitmap) > 10);
		text.drawGradientText(canvas, paint, "W", 100, 0, new int[][] { { 0, 0, 0 }, { 0, 255, 0 }, { 0, 0, 0 } });
		assertTrue(count(bitmap, Color.GREEN) > 20);
	}

	/** ScrollingText keeps the wall clock's time. */
	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void scrollingTextWrapsInItsBoxBreaksAtStarsAndScrollsAfterItsPause() {
		GameHost.startToMenu();
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setTextSize(40);
		paint.setColor(Color.WHITE);
		StringBuilder story = new StringBuilder("Short*");
		for (int i = 0; i < 12; i++) {
			story.append("the towers hold the road while the waves come ");
		}
		ScrollingText scroller = GameGlobals.scrollingText;
		scroller.drawScrollingText(canvas, paint, story.toString());
		Vector<?> lines = GameHost.<Vector<?>[]>field(scroller, "lines")[0];
		assertEquals("Short", lines.get(0));
		assertTrue(lines.size() > 8);
		for (Object line : lines) {
			assertTrue(GameGlobals.textRenderer.measureWidth(paint, (String) line) <= 478);
		}
		// Two seconds of wall time, still inside the first pause according to the next assertion.
		pause(2000);
		scroller.drawScrollingText(canvas, paint, story.toString());
		assertEquals("still in its first pause", 0, GameHost.<int[]>field(scroller, "scrollOffset")[0]);
		// Forty frames about 110 ms apart, some 4.4 s of wall time, each on a cleared canvas so
		// the final pixels show only the last draw.
		for (int i = 0; i < 40; i++) {
			pause(110);
			canvas.drawColor(Color.BLACK);
			scroller.drawScrollingText(canvas, paint, story.toString());
		}
		assertTrue(GameHost.<int[]>field(scroller, "scrollOffset")[0] > 20);
		assertEquals("nothing is drawn outside the box", Color.BLACK, bitmap.getPixel(100, 140));
		assertTrue("the lines are drawn", count(bitmap, Color.WHITE) > 100);
	}
}
