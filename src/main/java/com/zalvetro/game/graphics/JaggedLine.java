/*
 * Draws a random jagged line between two points by recursive midpoint displacement. It builds a
 * fresh point list and vertex array on every draw call, so the shape changes each frame.
 */
package com.zalvetro.game.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.calveRio.controller.PointF;
import com.calveRio.text.GeometryUtil;

import java.util.ArrayList;

public final class JaggedLine
{

    public JaggedLine(int color)
    {
        lineWidth = 2;
        points = new ArrayList<PointF>();
        this.color = color;
    }

    // Splits the segment at a randomly displaced midpoint until the displacement drops below 10.
    private void subdivide(float x1, float y1, float x2, float y2, float jitter)
    {
        // Starting at 90, the jitter halves to 45, 22.5 and 11.25, then stops at 5.625, so a draw
        // yields 16 segments, 32 points and 64 floats. Each leaf adds both of its endpoints, which
        // is the pair layout drawLines expects.
        if(jitter < 10F)
        {
            points.add(new PointF(x1, y1));
            points.add(new PointF(x2, y2));
        } else
        {
            float midX = (float)((x1 + x2) / 2.0F + (GeometryUtil.nextUnitFloat() - 0.5D) * jitter);
            float midY = (float)((y1 + y2) / 2.0F + (GeometryUtil.nextUnitFloat() - 0.5D) * jitter);
            float halfJitter = jitter / 2.0F;
            subdivide(x1, y1, midX, midY, halfJitter);
            subdivide(x2, y2, midX, midY, halfJitter);
        }
    }

    public final void draw(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2)
    {
        points.clear();
        subdivide(x1, y1, x2, y2, 90F);
        vertices = new float[points.size() * 2];
        for(int i = 0; i < points.size(); i++)
        {
            PointF point = points.get(i);
            vertices[i * 2] = point.x;
            vertices[i * 2 + 1] = point.y;
        }

        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        canvas.drawLines(vertices, paint);
        // Only alpha is reset here; the colour and stroke width stay on the shared paint.
        paint.setAlpha(255);
    }

    public int lineWidth;
    private ArrayList<PointF> points;
    private int color;
    private float vertices[];
}
