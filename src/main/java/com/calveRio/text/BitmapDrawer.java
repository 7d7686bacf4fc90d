/*
 * Draws Android bitmaps on a Canvas anchored at a point, turned or mirrored about a center, or
 * stretched to a target size. drawAligned shifts the top-left corner away from an anchor by the
 * bitmap's width and height. drawCenteredRotated moves the point for quarter turns and hands it to
 * drawRotated, which builds a Matrix per code and falls back to a centered drawAligned. Two
 * instance methods keep intermediate sizes and scale factors in fields, and each call overwrites
 * them.
 */
package com.calveRio.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class BitmapDrawer
{
    public final String name           = "ToolPic";
    public final int    maxFrames      = 5;

    /**
     * Scratch size and offset, overwritten by each quarter-turn call of drawCenteredRotated.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private int shiftX;

    // scaleX and scaleY are written in drawScaled but never read afterwards
    private float scaleX;
    private float scaleY;

    /**
     * Codes say which point of the bitmap lands on (x, y): 0 center, 1 top center, 2 bottom
     * center, 3 left middle, 4 right middle, 6 top right, 7 bottom left, 8 bottom right. Code 5
     * and any unlisted code put the top-left corner there. Halves use integer division, so code 0
     * puts a 40x20 bitmap at (100, 50) from (80, 40).
     */
    public static void drawAligned( Canvas canvas, Paint paint, Bitmap bitmap, int x, int y, int alignMode )
    {
        switch( alignMode )
        {
            case 0:
                drawAt( canvas, paint, bitmap, x - bitmap.getWidth()  / 2,
                                               y - bitmap.getHeight() / 2 );
                break;
            case 1:
                drawAt( canvas, paint, bitmap, x - bitmap.getWidth()  / 2,
                                               y );
                break;
            case 2:
                drawAt( canvas, paint, bitmap, x - bitmap.getWidth()  / 2,
                                               y - bitmap.getHeight() );
                break;
            case 3:
                drawAt( canvas, paint, bitmap, x,
                                               y - bitmap.getHeight() / 2 );
                break;
            case 4:
                drawAt( canvas, paint, bitmap, x - bitmap.getWidth(),
                                               y - bitmap.getHeight() / 2 );
                break;
            case 6:
                drawAt( canvas, paint, bitmap, x - bitmap.getWidth(),
                                               y );
                break;
            case 7:
                drawAt( canvas, paint, bitmap, x,
                                               y - bitmap.getHeight() );
                break;
            case 8:
                drawAt( canvas, paint, bitmap, x - bitmap.getWidth(),
                                               y - bitmap.getHeight() );
                break;
            default:
                drawAt( canvas, paint, bitmap, x, y );
                break;
        }
    }

    private static void drawAt( Canvas canvas, Paint paint, Bitmap bitmap, int x, int y )
    {
        canvas.drawBitmap( bitmap, x, y, paint );
    }

    /**
     * Every code centers the result on (x, y); codes 1 to 3 turn by 90, 180 and 270 degrees, and 4
     * to 7 mirror horizontally and then turn by 0, 90, 180 and 270. The turn or mirror happens
     * about the origin and moves the bitmap into negative coordinates, so each translation adds
     * back half the transformed width and height.
     */
    private static void drawRotated( Canvas canvas, Paint paint, Bitmap bitmap, int x, int y, int rotation )
    {
        canvas.save();
        // Only codes 1 to 7 need a matrix; the default branch never uses it.
        Matrix matrix = null;
        switch( rotation )
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                matrix = new Matrix();
                break;
        }
        switch( rotation )
        {
            case 1:
                matrix.setRotate( 90 );
                // Turning by 90 puts a w x h bitmap at x -h..0, y 0..w; for w 60, h 20 at (100,
                // 100) the translation gives x 90..110, y 70..130.
                matrix.postTranslate( bitmap.getHeight() / 2 + x, y - bitmap.getWidth() / 2 );
                canvas.drawBitmap( bitmap, matrix, paint );
                break;
            case 2:
                matrix.setRotate( 180 );
                matrix.postTranslate( bitmap.getWidth() / 2 + x, bitmap.getHeight() / 2 + y );
                canvas.drawBitmap( bitmap, matrix, paint );
                break;
            case 3:
                matrix.setRotate( 270 );
                matrix.postTranslate( x - bitmap.getHeight() / 2, bitmap.getWidth() / 2 + y );
                canvas.drawBitmap( bitmap, matrix, paint );
                break;
            case 4:
                matrix.setScale( -1, 1 );
                matrix.postTranslate( bitmap.getWidth() / 2 + x, y - bitmap.getHeight() / 2 );
                canvas.drawBitmap( bitmap, matrix, paint );
                break;
            case 5:
                matrix.setScale( -1, 1 );
                matrix.postRotate( 90 );
                matrix.postTranslate( bitmap.getHeight() / 2 + x, bitmap.getWidth() / 2 + y );
                canvas.drawBitmap( bitmap, matrix, paint );
                break;
            case 6:
                matrix.setScale( -1, 1 );
                matrix.postRotate( 180 );
                matrix.postTranslate( x - bitmap.getWidth() / 2, bitmap.getHeight() / 2 + y );
                canvas.drawBitmap( bitmap, matrix, paint );
                break;
            case 7:
                matrix.setScale( -1, 1 );
                matrix.postRotate( 270 );
                matrix.postTranslate( x - bitmap.getHeight() / 2, y - bitmap.getWidth() / 2 );
                canvas.drawBitmap( bitmap, matrix, paint );
                break;
            default:
                // any other rotation: untransformed draw centered on (x, y)
                drawAligned( canvas, paint, bitmap, x, y, 0 );
                break;
        }
        canvas.restore();
    }

    /**
     * Stretches from the canvas origin with no translation, so position comes only from the
     * canvas's current transform. The float division keeps fractions: 100x50 drawn at 200 by 25
     * scales by 2.0 and 0.5.
     */
    public final void drawScaled( Canvas canvas, Paint paint, Bitmap bitmap, int width, int height )
    {
        canvas.save();
        Matrix matrix = new Matrix();
        scaleX = ( (float) width )  / bitmap.getWidth();
        scaleY = ( (float) height ) / bitmap.getHeight();
        matrix.postScale( scaleX, scaleY );
        canvas.drawBitmap( bitmap, matrix, paint );
        canvas.restore();
    }

    /**
     * For codes 1 and 3 the turned bitmap keeps the top-left corner of the unturned one centered
     * on (x, y). With w 60, h 20 the shift is 20, and the 20x60 result starts at (x - 30, y - 10),
     * like the 60x20 original. Codes 5 and 7 also swap sides but stay centered without a shift.
     */
    public final void drawCenteredRotated( Canvas canvas, Paint paint, Bitmap bitmap, int x, int y, int rotation )
    {
        switch( rotation )
        {
            case 1:
            case 3:
                bitmapWidth  = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                // quarter turns swap width and height, so shift by half their difference
                shiftX = ( bitmapWidth - bitmapHeight ) / 2;
                drawRotated( canvas, paint, bitmap, x - shiftX, y + shiftX, rotation );
                break;
            default:
                // other rotations use the unshifted coordinates
                drawRotated( canvas, paint, bitmap, x, y, rotation );
                break;
        }
    }
}
