package com.zalvetro.game.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.calveRio.controller.PointF;
import com.calveRio.text.GeometryUtil;

import java.util.ArrayList;

public final class JaggedLine
{

    /**
     * The argument is the stroke colour; the width defaults to 2.
     */
    public JaggedLine(int i)
    {
        lineWidth = 2;
        points = new ArrayList();
        color = i;
    }

    // Splits the segment at a randomly displaced midpoint until the displacement drops below 10.
    private void subdivide(float f, float f1, float f2, float f3, float f4)
    {
        // The midpoint jitter halves each level, so from 90 the recursion ends after 4 levels (90,
        // 45, 22.5, 11.25) with 16 segments.
        if(f4 < 10F)
        {
            points.add(new PointF(f, f1));
            points.add(new PointF(f2, f3));
        } else
        {
            float f8 = (float)((f + f2) / 2.0F + (GeometryUtil.nextUnitFloat() - 0.5D) * (double)f4);
            float f6 = (float)((f1 + f3) / 2.0F + (GeometryUtil.nextUnitFloat() - 0.5D) * (double)f4);
            float f7 = f4 / 2.0F;
            // The second half runs from the end point back to the midpoint; drawLines ignores
            // direction.
            subdivide(f, f1, f8, f6, f7);
            subdivide(f2, f3, f8, f6, f7);
        }
    }

    public final void draw(Canvas canvas, Paint paint, float f, float f1, float f2, float f3)
    {
        // The line is rebuilt with fresh randomness every frame, so it flickers.
        points.clear();
        subdivide(f, f1, f2, f3, 90F);
        // Each segment adds two points, so the array always holds whole x,y,x,y groups as
        // drawLines needs.
        vertices = new float[points.size() * 2];
        for(int i = 0; i < points.size(); i++)
        {
            PointF pointf = (PointF)points.get(i);
            vertices[i * 2] = pointf.x;
            vertices[i * 2 + 1] = pointf.y;
        }

        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        canvas.drawLines(vertices, paint);
        paint.setAlpha(255);
    }

    public int lineWidth;
    private ArrayList points;
    private int color;
    private float vertices[];
}
