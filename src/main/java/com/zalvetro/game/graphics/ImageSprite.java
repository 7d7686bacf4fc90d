/*
 * Bitmap sprite anchored at its centre. setPosition stores the centre, the derived top-left corner
 * and a scale that draw applies about the centre, and handleTouch tracks one pointer from press to
 * release against the unscaled bitmap rectangle. Until setPosition runs, scale is 0, so draw
 * shrinks the bitmap to nothing.
 */
package com.zalvetro.game.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.calveRio.controller.TouchPoint;
import com.calveRio.text.GeometryUtil;

public final class ImageSprite
{

    public ImageSprite(Bitmap bitmap, int layer, boolean clickable)
    {
        // -1 marks that no pointer is held; otherwise the field holds the id of the pointer that
        // pressed inside.
        pressedId = -1;
        this.bitmap = bitmap;
        // Halves use integer division, so a 101-pixel-wide bitmap gets halfWidth 50 and a 100-wide
        // hit rectangle.
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
        this.layer = layer;
        this.clickable = clickable;
    }

    // Returns 1 on press inside, 2 on move of the pressing pointer, 3 on release inside, else 0.
    public final int handleTouch(TouchPoint touchpoint)
    {
        switch(pressedId)
        {
        case -1:
            switch(touchpoint.getActionType())
            {
            case 0:
                if(GeometryUtil.INSTANCE.isPointInRect(touchpoint.position.x, touchpoint.position.y, left, top, halfWidth * 2, 2 * halfHeight))
                {
                    pressedId = touchpoint.pointerId;
                    return 1;
                }
                return 0;

            default:
                return 0;
            }

        default:
            // Once a pointer is captured, events from other pointers return 0. Action type 1
            // clears the capture even when the release lands outside, which returns 0 instead of
            // 3.
            if(pressedId == touchpoint.pointerId)
            {
                switch(touchpoint.getActionType())
                {
                case 1:
                    pressedId = -1;
                    if(GeometryUtil.INSTANCE.isPointInRect(touchpoint.position.x, touchpoint.position.y, left, top, halfWidth * 2, 2 * halfHeight))
                        return 3;
                    break;

                case 2:
                    return 2;
                }
            }
            break;
        }
        return 0;
    }

    public final void setPosition(float x, float y, float scale)
    {
        this.x = x;
        this.y = y;
        left = x - halfWidth;
        top = y - halfHeight;
        this.scale = scale;
    }

    public final void draw(Canvas canvas, Paint paint)
    {
        canvas.save();
        canvas.scale(scale, scale, x, y);
        canvas.drawBitmap(bitmap, left, top, paint);
        canvas.restore();
    }

    private Bitmap bitmap;
    private int halfWidth;
    private int halfHeight;
    public float x;
    public float y;
    public float left;
    public float top;
    public float scale;
    public int layer;
    public boolean clickable;
    private int pressedId;
}
