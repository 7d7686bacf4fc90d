/*
 * Draws a number or an animation frame by clipping one cell out of a strip bitmap; nothing is
 * drawn when paint is null, and negative numbers are drawn as 0.
 */
package com.calveRio.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class NumberRenderer {
	public static NumberRenderer instance = new NumberRenderer();
	
    public static void drawNumber(Canvas g, Paint paint, Bitmap src, int number, int x, int y) {
		if (paint != null) {
			String s;
			char c;
			
			if (number < 0)
				number = 0;
			
			s = number + "";
			int w = 0;
			
			for (int i = 0; i < s.length(); ++i) {
				c = s.charAt(i);
				// The strip holds ten equal cells for digits 0 to 9: with a 100-pixel-wide strip w
				// is 10, and digit 3 is shifted left 30 pixels so its cell lands inside the clip.
				int value = Integer.valueOf("" + c);
				w = src.getWidth() / 10;

				g.save();
				g.clipRect(x + w * i, y, x + w * i + w, y + src.getHeight());
				g.drawBitmap(src, x + w * i - w * value, y, paint);
				g.restore();
		    }
		}
	}
	
    public static void drawFrame(Canvas g, Paint paint, Bitmap src, int x, int y, int frame, int frames) {
		if (paint != null) {
        	int fh;
        	
            if (frames < 2) {
            	g.drawBitmap(src, x, y, paint);
            	return;
            }
        	
    		// Frames are stacked vertically: a 120-pixel-high strip with 4 frames gives fh 30, and
    		// frame 2 is drawn 60 pixels higher.
    		fh = src.getHeight() / frames;
    		
    		g.save();
    		g.clipRect(x, y, x + src.getWidth(), y + fh);
    		g.drawBitmap(src, x, y - fh * frame, paint);
    		g.restore();
		}
	}
}
