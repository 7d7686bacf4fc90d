/*
 * Draws strings either through the canvas's own text drawing or, when cacheEnabled is set, from
 * per-character bitmaps built out of a one-bit font table. The public draw methods first store the
 * mode and the colors in fields, then drawGlyphs reads them. For each character it finds the
 * charSet index and searches that index's Vector in glyphCache for a Glyph with the same mode and
 * colors. On a miss it copies the character's bits with selectRow and paints them with fillPixels
 * into a bitmap padded by shadowOffsetX on every side. measureWidth and getLineHeight use the same
 * advance and height rules so callers can lay text out.
 */
package com.calveRio.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calveRio.GameGlobals;

import java.util.Vector;

public final class TextRenderer {
	/**
	 * Used both as the transparent padding on each side of a cached bitmap and as the outline
	 * distance; a 10x12 glyph with offset 1 becomes a 12x14 bitmap.
	 */
	public int shadowOffsetX = 1;
	public int charSpacing = 1;
	public int lineSpacing = 2;
	/**
	 * Shared by all renderers; when false, drawGlyphs returns at once, so the cached path draws
	 * nothing.
	 */
	public static boolean useGlyphCache = true;
	private int mode = 0; // 0 = fill
                          // 1 = row gradient
 					      // 2 = column gradient
                          // 3 = fill, outline
                          // 4 = row gradient, outline
                          // 5 = column gradient, outline
 	private String charSet;
	/**
	 * Chooses between the bitmap path and the canvas text path for every draw, measure and
	 * line-height call.
	 */
	private boolean cacheEnabled = false;
	/**
	 * narrowWidth is the advance for character codes below 127 and glyphWidth the advance for the
	 * rest; rowBytes is the number of fontData entries per glyph row, each carrying eight columns.
	 */
	private int glyphWidth, glyphHeight, narrowWidth, rowBytes;
 	/**
 	 * One Vector per charSet index, each holding Glyphs built for different mode and color
 	 * combinations; static, so shared by all renderers.
 	 */
 	public static Vector[] glyphCache;
 	/**
 	 * Colors are three-entry red, green, blue arrays; each entry is masked to 8 bits when packed
 	 * into a pixel.
 	 */
 	private int fillColor[], shadowColor[];
 	/**
 	 * One color per glyph row in modes 1 and 4, or per glyph column in modes 2 and 5.
 	 */
 	private int gradientColors[][];
 	/**
 	 * Bits of the character being built, filled by selectRow before fillPixels reads it.
 	 */
 	private int rowBuffer[];
	private int[] fontData;
 
	/**
	 * fontData stores characters back to back, rowBuffer.length entries each, so character index 5
	 * starts at 5 * rowBuffer.length.
	 */
	private void selectRow(int chr) {
		System.arraycopy(fontData, rowBuffer.length * chr, rowBuffer, 0, rowBuffer.length);
	}
	
	/**
	 * Writes opaque pixels into a buffer of (glyphWidth + 2s) by (glyphHeight + 2s), where s is
	 * shadowOffsetX; font column c of row y lands at (y + s) * (glyphWidth + 2s) + c + s, and
	 * pixels never written stay 0, which is fully transparent.
	 */
	private void fillPixels(int[] pixels) {
        int shadowPx = shadowOffsetX;
		// Forces alpha to 255 so every set bit is opaque.
		int colorMask = 0xff000000;
		int m;
 	
		switch (mode) {
 		case 1:
 			// Each row is rowBytes entries read from the high bit down: bit 0x80 >> i of entry x
 			// is column x * 8 + i, and bits at or past glyphWidth are row padding, so with
 			// glyphWidth 12 the last four bits of the second entry are ignored.
 			for (int y = 0; y < glyphHeight; ++y) {
 				for (int x = 0; x < rowBytes; ++x) {
 					for (int i = 0; i < 8; ++i) {
 						if (x * 8 + i < glyphWidth) {
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0) {
 								// Rows past the end of gradientColors reuse its last color, so a
 								// 3-color gradient on a 12-row glyph paints rows 3 to 11 with
 								// color 2.
 								if (y < gradientColors.length)
 									pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] = colorMask | ((gradientColors[y][0] << 16) & 0xff0000) | ((gradientColors[y][1] << 8) & 0xff00) | (gradientColors[y][2] & 0xff);
 								else
 									pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] = colorMask | ((gradientColors[gradientColors.length - 1][0] << 16) & 0xff0000) | ((gradientColors[gradientColors.length - 1][1] << 8) & 0xff00) | (gradientColors[gradientColors.length - 1][2] & 0xff);
 							}
 						}
 					}
 				}
 			}
 			break;

 		case 2:
 			for (int y = 0; y < glyphHeight; ++y) {
 				for (int x = 0; x < rowBytes; ++x) {
 					for (int i = 0; i < 8; ++i) {
						// Unlike the row gradient there is no clamp here, so gradientColors needs
						// at least glyphWidth entries.
						m = x * 8 + i;
 						if (m < glyphWidth) {
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] = colorMask | ((gradientColors[m][0] << 16) & 0xff0000) | ((gradientColors[m][1] << 8) & 0xff00) | (gradientColors[m][2] & 0xff);
 						}
 					}
 				}
 			}
 			break;
 			
 		case 3:
 			// The outline pass stamps each set pixel in shadowColor s pixels above, below, left
 			// and right of its place; the second pass then paints the glyph itself over the
 			// middle, so only the rim of the stamps stays visible.
 			for (int y = 0; y < glyphHeight; ++y) {
 				for (int x = 0; x < rowBytes; ++x) {
 					for (int i = 0; i < 8; ++i) {
 						if (x * 8 + i < glyphWidth) {
 							// 윗쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);

 							// 아랫쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx * 2) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);

 							// 왼쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);

 							// 오른쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx * 2)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);
 						}
 					}
 				}
 			}

 			// Must run after the outline pass so the fill overwrites the shadow stamps that fell
 			// on the glyph's own pixels.
 			for (int y = 0; y < glyphHeight; ++y) {
 				for (int x = 0; x < rowBytes; ++x) {
 					for (int i = 0; i < 8; ++i) {
 						if (x * 8 + i < glyphWidth) {
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] =  colorMask | ((fillColor[0] << 16) & 0xff0000) | ((fillColor[1] << 8) & 0xff00) | (fillColor[2] & 0xff);
 						}
 					}
 				}
 			}
 			break;

 		case 0:
 			for (int y = 0; y < glyphHeight; ++y) {
 				for (int x = 0; x < rowBytes; ++x) {
 					for (int i = 0; i < 8; ++i) {
 						if (x * 8 + i < glyphWidth) {
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] =  colorMask | ((fillColor[0] << 16) & 0xff0000) | ((fillColor[1] << 8) & 0xff00) | (fillColor[2] & 0xff);
 						}
 					}
 				}
 			}
 			break;

 		case 4:
 			// Same outline pass as mode 3, followed by the row gradient fill of mode 1 with the
 			// same clamp to the last color.
 			for (int y = 0; y < glyphHeight; ++y) {
 				for (int x = 0; x < rowBytes; ++x) {
 					for (int i = 0; i < 8; ++i) {
 						if (x * 8 + i < glyphWidth) {
 							// 윗쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);

 							// 아랫쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx * 2) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);

 							// 왼쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);

 							// 오른쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx * 2)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);
 						}
 					}
 				}
 			}

 			for (int y = 0; y < glyphHeight; ++y) {
 				for (int x = 0; x < rowBytes; ++x) {
 					for (int i = 0; i < 8; ++i) {
 						if (x * 8 + i < glyphWidth) {
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0) {
 								if (y < gradientColors.length)
 									pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] = colorMask | ((gradientColors[y][0] << 16) & 0xff0000) | ((gradientColors[y][1] << 8) & 0xff00) | (gradientColors[y][2] & 0xff);
 								else
 									pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] = colorMask | ((gradientColors[gradientColors.length - 1][0] << 16) & 0xff0000) | ((gradientColors[gradientColors.length - 1][1] << 8) & 0xff00) | (gradientColors[gradientColors.length - 1][2] & 0xff);
 							}
 						}
 					}
 				}
 			}
 			break;

 		case 5:
 			// Same outline pass as mode 3, followed by the column gradient fill of mode 2, again
 			// without a clamp.
 			for (int y = 0; y < glyphHeight; ++y) {
 				for (int x = 0; x < rowBytes; ++x) {
 					for (int i = 0; i < 8; ++i) {
 						if (x * 8 + i < glyphWidth) {
 							// 윗쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);

 							// 아랫쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx * 2) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);

 							// 왼쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);

 							// 오른쪽
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx * 2)] =  colorMask | ((shadowColor[0] << 16) & 0xff0000) | ((shadowColor[1] << 8) & 0xff00) | (shadowColor[2] & 0xff);
 						}
 					}
 				}
 			}

 			for (int y = 0; y < glyphHeight; ++y) {
 				for (int x = 0; x < rowBytes; ++x) {
 					for (int i = 0; i < 8; ++i) {
						m = x * 8 + i;
 						if (m < glyphWidth) {
 							if ((rowBuffer[rowBytes * y + x] & (0x80 >> i)) != 0)
 								pixels[(y + shadowPx) * (glyphWidth + shadowPx * 2) + (x * 8 + i + shadowPx)] = colorMask | ((gradientColors[m][0] << 16) & 0xff0000) | ((gradientColors[m][1] << 8) & 0xff00) | (gradientColors[m][2] & 0xff);
 						}
 					}
 				}
 			}
 			break;
 		}
	}
    
	private void drawPlainText(Canvas g, Paint paint, String s, int x, int y) {
		// paint.ascent() is negative, so y acts as the top of the text: with ascent -12 and y 100
		// the baseline is 112.
		g.drawText(s, x, y - paint.ascent(), paint);
	}

	private void drawGlyphs(Canvas g, Paint paint, String s, int x, int y) {
		if (!useGlyphCache)		
			return;
		
		int index, xo = 0;
		int len = s.length();
		boolean none;
		char chr;
		Glyph glyph;
		
		for (int i = 0; i < len; ++i) {
			none = true;
			chr = s.charAt(i);
			// Characters missing from charSet fall back to index 0.
			index = charSet.indexOf(chr);
			
			if (index == -1)
				index = 0;
			
			switch (mode) {
			case 0:
				// The key for plain fill is fillColor twice.
				for (int j = 0; j < glyphCache[index].size(); ++j) {
					glyph = (Glyph)glyphCache[index].elementAt(j);
					if (glyph.matches(mode, fillColor, fillColor)) {
			            // Subtracting shadowOffsetX on both axes cancels the bitmap's padding, so
			            // the glyph body starts at x + xo, y.
			            GameGlobals.bitmapDrawer.drawAligned(g, paint, glyph.getBitmap(), x - shadowOffsetX + xo, y - shadowOffsetX, 5);
			            // Advance matches measureWidth: with narrowWidth 6 and charSpacing 1 a
			            // code below 127 moves 7 pixels, and with glyphWidth 12 any other code
			            // moves 13.
			            xo += chr < 127 ? narrowWidth + charSpacing : glyphWidth + charSpacing;
			            none = false;
					}
				}
				
				// On a miss the bitmap is built and stored in the cache; only matching entries are
				// drawn and advance xo.
				if (none) {
					selectRow(index);
			
					// Buffer size equals the padded bitmap: a 12x14 glyph with offset 1 needs 14 *
					// 16 = 224 ints, zero meaning transparent.
					int[] pixels = new int[(glyphWidth + shadowOffsetX * 2) * (glyphHeight + shadowOffsetX * 2)];
					fillPixels(pixels);
					// ARGB_4444 keeps four bits per channel, so stored colors are coarser than the
					// 8-bit values written.
					Bitmap bitmap = Bitmap.createBitmap(pixels,
								                        glyphWidth  + shadowOffsetX * 2,
								                        glyphHeight + shadowOffsetX * 2,
								                        Bitmap.Config.ARGB_4444);
					
			        glyphCache[index].addElement(new Glyph(this, mode, bitmap, fillColor, fillColor));
				}
			
				break;
			case 1:
			case 2:
				for (int j = 0; j < glyphCache[index].size(); ++j) {
					glyph = (Glyph)glyphCache[index].elementAt(j);
					// Gradients are keyed on their first and last colors only, so two gradients
					// with the same ends share one cached bitmap; the stored mode still keeps row
					// and column gradients apart.
					if (glyph.matches(mode, gradientColors[0], gradientColors[gradientColors.length - 1])) {
			            GameGlobals.bitmapDrawer.drawAligned(g, paint, glyph.getBitmap(), x - shadowOffsetX + xo, y - shadowOffsetX, 5);
			            xo += chr < 127 ? narrowWidth + charSpacing : glyphWidth + charSpacing;
			            none = false;
					}
				}
				
				if (none) {
					selectRow(index);
			
					int[] pixels = new int[(glyphWidth + shadowOffsetX * 2) * (glyphHeight + shadowOffsetX * 2)];
					fillPixels(pixels);
					Bitmap bitmap = Bitmap.createBitmap(pixels,
								                        glyphWidth  + shadowOffsetX * 2,
								                        glyphHeight + shadowOffsetX * 2,
								                        Bitmap.Config.ARGB_4444);
			
			        glyphCache[index].addElement(new Glyph(this, mode, bitmap, gradientColors[0], gradientColors[gradientColors.length - 1]));
				}
				break;
				
			case 3:
				for (int j = 0; j < glyphCache[index].size(); ++j) {
					glyph = (Glyph)glyphCache[index].elementAt(j);
					// Outlined fill is keyed on fill and shadow color.
					if (glyph.matches(mode, fillColor, shadowColor)) {
			            GameGlobals.bitmapDrawer.drawAligned(g, paint, glyph.getBitmap(), x - shadowOffsetX + xo, y - shadowOffsetX, 5);
			            xo += chr < 127 ? narrowWidth + charSpacing : glyphWidth + charSpacing;
			            none = false;
					}
				}
				
				if (none) {
					selectRow(index);
			
					int[] pixels = new int[(glyphWidth + shadowOffsetX * 2) * (glyphHeight + shadowOffsetX * 2)];
					fillPixels(pixels);
					Bitmap bitmap = Bitmap.createBitmap(pixels,
								                        glyphWidth  + shadowOffsetX * 2,
								                        glyphHeight + shadowOffsetX * 2,
								                        Bitmap.Config.ARGB_4444);
			
			        glyphCache[index].addElement(new Glyph(this, mode, bitmap, fillColor, shadowColor));
				}
				
				break;

			case 5:
			case 4:
				for (int j = 0; j < glyphCache[index].size(); ++j) {
					glyph = (Glyph)glyphCache[index].elementAt(j);
					// Keyed on mode and the gradient's end colors, as in modes 1 and 2.
					if (glyph.matches(mode, gradientColors[0], gradientColors[gradientColors.length - 1])) {
			            GameGlobals.bitmapDrawer.drawAligned(g, paint, glyph.getBitmap(), x - shadowOffsetX + xo, y - shadowOffsetX, 5);
			            xo += chr < 127 ? narrowWidth + charSpacing : glyphWidth + charSpacing;
			            none = false;
					}
				}
				
				if (none) {
					selectRow(index);
			
					int[] pixels = new int[(glyphWidth + shadowOffsetX * 2) * (glyphHeight + shadowOffsetX * 2)];
					fillPixels(pixels);
					Bitmap bitmap = Bitmap.createBitmap(pixels,
								                        glyphWidth  + shadowOffsetX * 2,
								                        glyphHeight + shadowOffsetX * 2,
								                        Bitmap.Config.ARGB_4444);
			
			        glyphCache[index].addElement(new Glyph(this, mode, bitmap, gradientColors[0], gradientColors[gradientColors.length - 1]));
				}
				break;
			}
		}
	}

	/**
	 * Example without cache: ascent -11.2 and descent 3.1 span 14.3, rounded up to 15, plus
	 * lineSpacing 2 gives 17.
	 */
	public final int getLineHeight(Paint paint) {
		if (cacheEnabled) {
			return glyphHeight + lineSpacing;
		} else {
				Paint.FontMetrics fm = paint.getFontMetrics();
				return (int)Math.ceil(fm.descent-fm.ascent) + lineSpacing;
			}
	}
	
	/**
	 * Adds one advance per character, including charSpacing after the last one, the same step
	 * drawGlyphs uses: "ab" with narrowWidth 6 and charSpacing 1 measures 14.
	 */
	public final int measureWidth(Paint paint, String s) {
		if (cacheEnabled) {
			int len = s.length();
			int w = 0;
			char chr;
			
			for (int i = 0; i < len; ++i) {
				chr = s.charAt(i);
				w += chr < 127 ? narrowWidth + charSpacing : glyphWidth + charSpacing;
			}
			
			return w;
		} else {
			// The canvas path truncates the float width.
			return (int)paint.measureText(s);
		}
	}
	
	
	public final void drawText(Canvas g, Paint paint, String s, int x, int y) {
		if (cacheEnabled) {
			mode = 0;
			
			// Only red, green and blue of the paint color are kept: 0xFF3366CC gives {0x33, 0x66,
			// 0xCC}, and alpha is dropped.
			int iCol = paint.getColor();
			fillColor = new int[] { (iCol & 0xff0000) >> 16, (iCol & 0xff00) >> 8, iCol & 0xff };
			drawGlyphs(g, paint, s, x, y);
		} else
			drawPlainText(g, paint, s, x, y);
	}
	
	public final void drawOutlinedText(Canvas g, Paint paint, String s, int x, int y, int[] fillColor, int[] shadowColor) {
		if (cacheEnabled) {
			mode = 3;

			// The caller's arrays are stored by reference here and inside any Glyph built from
			// them, so changing them later changes what cache lookups compare against.
			this.fillColor = fillColor;
			this.shadowColor = shadowColor;

			drawGlyphs(g, paint, s, x, y);
		} else {
			// Draws the shadow at the spot and offset up, right, down and left, then the fill on
			// top; the paint is left set to the fill color.
			paint.setColor(Color.rgb(shadowColor[0], shadowColor[1], shadowColor[2]));
			drawPlainText(g, paint, s, x, y);
			drawPlainText(g, paint, s, x, y - shadowOffsetX);
			drawPlainText(g, paint, s, x + shadowOffsetX, y);
			drawPlainText(g, paint, s, x, y + shadowOffsetX);
			drawPlainText(g, paint, s, x - shadowOffsetX, y);
			paint.setColor(Color.rgb(fillColor[0], fillColor[1], fillColor[2]));
			drawPlainText(g, paint, s, x, y);
		}
	}
	
	public final void drawGradientText(Canvas g, Paint paint, String s, int x, int y, int[][] colors) {
		if (cacheEnabled) {
			mode = 1;
			
			gradientColors = colors;
			// A null gradient falls back to plain fill with whatever fillColor the last call
			// stored.
			if (gradientColors == null)
				mode = 0;
			
			drawGlyphs(g, paint, s, x, y);
		} else {
			// Without the cache only the middle color is used: 5 colors give index 2.
			paint.setColor(Color.rgb(colors[colors.length / 2][0], colors[colors.length / 2][1], colors[colors.length / 2][2]));
			drawPlainText(g, paint, s, x, y);
		}
	}
	
	public final void drawGradientOutlinedText(Canvas g, Paint paint, String s, int x, int y, int[][] colors, int[] shadowColor) {
		if (cacheEnabled) {
			// Unlike drawGradientText there is no null fallback for colors here.
			mode = 4;

			gradientColors = colors;
			this.shadowColor = shadowColor;

			drawGlyphs(g, paint, s, x, y);
		} else {
			paint.setColor(Color.rgb(shadowColor[0], shadowColor[1], shadowColor[2]));
			drawPlainText(g, paint, s, x, y);
			drawPlainText(g, paint, s, x, y - shadowOffsetX);
			drawPlainText(g, paint, s, x + shadowOffsetX, y);
			drawPlainText(g, paint, s, x, y + shadowOffsetX);
			drawPlainText(g, paint, s, x - shadowOffsetX, y);
			paint.setColor(Color.rgb(colors[colors.length / 2][0], colors[colors.length / 2][1], colors[colors.length / 2][2]));
			drawPlainText(g, paint, s, x, y);
		}
	}
	
	/**
	 * Column gradient: colors apply per glyph column, so on the cached path colors needs at least
	 * glyphWidth entries.
	 */
	public final void drawReverseGradientText(Canvas g, Paint paint, String s, int x, int y, int[][] colors) {
		if (cacheEnabled) {
			mode = 2;
			
			gradientColors = colors;
			if (gradientColors == null)
				mode = 0;
			
			drawGlyphs(g, paint, s, x, y);
		} else {
			paint.setColor(Color.rgb(colors[colors.length / 2][0], colors[colors.length / 2][1], colors[colors.length / 2][2]));
			drawPlainText(g, paint, s, x, y);
		}
	}
	
	public final void drawReverseOutlinedText(Canvas g, Paint paint, String s, int x, int y, int[][] colors, int[] shadowColor) {
		if (cacheEnabled) {
			// Column gradient with outline; the uncached path draws the same as
			// drawGradientOutlinedText.
			mode = 5;
			
			gradientColors = colors;
			this.shadowColor = shadowColor;

			drawGlyphs(g, paint, s, x, y);
		} else {
			paint.setColor(Color.rgb(shadowColor[0], shadowColor[1], shadowColor[2]));
			drawPlainText(g, paint, s, x, y);
			drawPlainText(g, paint, s, x, y - shadowOffsetX);
			drawPlainText(g, paint, s, x + shadowOffsetX, y);
			drawPlainText(g, paint, s, x, y + shadowOffsetX);
			drawPlainText(g, paint, s, x - shadowOffsetX, y);
			paint.setColor(Color.rgb(colors[colors.length / 2][0], colors[colors.length / 2][1], colors[colors.length / 2][2]));
			drawPlainText(g, paint, s, x, y);
		}
	}
}
