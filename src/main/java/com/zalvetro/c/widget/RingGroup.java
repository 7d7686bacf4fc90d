package com.zalvetro.c.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.texture.TextureCache;
import com.zalvetro.c.ui.MapScene;

/**
 * Radial pop-up of two ring buttons around a map point; it grows with a pulse animation, then
 * holds at full size.
 */
public final class RingGroup
{

    public RingGroup()
    {
        rings = new Ring[3];
        rings[0] = new Ring(new ImageButton(TextureCache.getBitmap(58), TextureCache.getBitmap(59)));
        rings[1] = new Ring(new ImageButton(TextureCache.getBitmap(56), TextureCache.getBitmap(57)));
        // Ring 2 has a single bitmap and stands in for ring 0 whenever the group is not mirrored.
        rings[2] = new Ring(new ImageButton(TextureCache.getBitmap(150)));
        currentRadius = 10;
    }

    private void drawRing(Canvas canvas, Paint paint, int i)
    {
        // Draws a white outline, then a black fill at alpha 150 over the same circle; alpha is
        // reset to 255 so later draws on this shared paint stay opaque.
        paint.setColor(-1);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, i, paint);
        paint.setColor(-16777216);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setAlpha(150);
        canvas.drawCircle(centerX, centerY, i, paint);
        paint.setAlpha(255);
    }

    // Returns 1 when ring 1 was hit, 0 when ring 0 was hit (only while shown), else -1.
    public final int checkTouch(TouchPoint touchpoint)
    {
        int i = -1;
        // Ring 1 is tested first, so a touch that lands on both rings reports 1.
        if(!rings[1].handleTouch(touchpoint))
        {
        	if(mirrored && rings[0].handleTouch(touchpoint))
        	{ 
        		i = 0;
        	}
        } else
        {
        	i = 1;
        }
        return i;
    }

    /**
     * Places the two buttons 78 px from the centre, away from the nearest screen edge; the -28 and
     * -30 offsets turn a centre point into a top-left corner.
     */
    public final void placeRings(int i, int j)
    {
        centerX = i;
        centerY = j;
        // Near the left edge (x < 150) ring 0 sits to the right; near the top (y < 150) ring 1
        // sits below, near the bottom (y > 420) above. Example: (100, 100) puts ring 0 at (150,
        // 70) and ring 1 at (72, 148).
        if(i < 150)
        {
            if(j < 150)
            {
                rings[0].setPosition(((i + 78) - 28), j - 30);
                rings[1].setPosition(i - 28, ((j + 78) - 30));
            } else
            if(j > 420)
            {
                rings[0].setPosition(((i + 78) - 28), j - 30);
                rings[1].setPosition(i - 28, (j - 78) - 30);
            } else
            {
                rings[0].setPosition(i - 28, (j - 78) - 30);
                rings[1].setPosition(i - 28, ((j + 78) - 30));
            }
        } else
        if(i > 650)
        {
            if(j < 150)
            {
                rings[0].setPosition(((i - 78) - 28), j - 30);
                rings[1].setPosition(i - 28, ((j + 78) - 30));
            } else
            if(j > 420)
            {
                rings[0].setPosition(((i - 78) - 28), j - 30);
                rings[1].setPosition(i - 28, (j - 78) - 30);
            } else
            {
                rings[0].setPosition(i - 28, (j - 78) - 30);
                rings[1].setPosition(i - 28, ((j + 78) - 30));
            }
        } else
        {
            rings[0].setPosition(((i + 78) - 28), j - 30);
            rings[1].setPosition(((i - 78) - 28), j - 30);
        }
        // Ring 2 copies ring 0's slot, so this must run after ring 0 is positioned.
        if(!mirrored)
            rings[2].setPosition(rings[0].button.getPosition().x, rings[0].button.getPosition().y);
    }

    /**
     * Resets the animation to phase 0, so every configure replays the grow-in pulse.
     */
    public final void configure(int i, int j, int k, int l, int i1, boolean flag)
    {
        level = l;
        slot = i1;
        maxRadius = i;
        delay = j;
        variant = k;
        mirrored = flag;
        scaleIndex = 0;
        phase = 0;
        rotation = 0;
        currentRadius = 10;
        // Ring 0 gets index l only when mirrored; otherwise it is given -1.
        if(mirrored)
            rings[0].setIndex(l);
        else
            rings[0].setIndex(-1);
        rings[1].setIndex(i1);
    }

    public final void draw(Canvas canvas, Paint paint)
    {
        // Ring 0 is enabled only once the map score has reached this group's level.
        if(level <= MapScene.instance.money)
            rings[0].button.setEnabled(true);
        else
            rings[0].button.setEnabled(false);
        // Phase 0 runs one frame per pulseScales entry (10 frames), then stays in phase 1.
        switch(phase)
        {
        case 0:
            canvas.save();
            canvas.scale(pulseScales[scaleIndex], pulseScales[scaleIndex], centerX, centerY);
            canvas.rotate(rotation, centerX, centerY);
            rotation += 35;
            // Grows by maxRadius/10 per frame and is clamped, because integer division can leave
            // the sum short of or past maxRadius.
            currentRadius += maxRadius / pulseScales.length;
            if(currentRadius > maxRadius)
                currentRadius = maxRadius;
            drawRing(canvas, paint, currentRadius);
            // Each button is scaled about its own centre inside the outer scale and rotation; each
            // save needs its matching restore, or later draws inherit the transform.
            canvas.save();
            canvas.scale(pulseScales[scaleIndex], pulseScales[scaleIndex], rings[1].button.getCenter().x, rings[1].button.getCenter().y);
            rings[1].draw(canvas, paint);
            canvas.restore();
            if(mirrored)
            {
                canvas.save();
                canvas.scale(pulseScales[scaleIndex], pulseScales[scaleIndex], rings[0].button.getCenter().x, rings[0].button.getCenter().y);
                rings[0].draw(canvas, paint);
                canvas.restore();
            } else
            {
                canvas.save();
                canvas.scale(pulseScales[scaleIndex], pulseScales[scaleIndex], rings[2].button.getCenter().x, rings[2].button.getCenter().y);
                rings[2].draw(canvas, paint);
                canvas.restore();
            }
            canvas.restore();
            scaleIndex++;
            if(scaleIndex >= pulseScales.length)
            {
                scaleIndex = 0;
                phase = 1;
            }
            break;

        case 1:
            drawRing(canvas, paint, maxRadius);
            rings[1].draw(canvas, paint);
            if(mirrored)
                rings[0].draw(canvas, paint);
            else
                rings[2].draw(canvas, paint);
            break;
        }
    }

    private int centerY;
    private int centerX;
    public int currentRadius;
    private int phase;
    public int maxRadius;
    private int scaleIndex;
    private int rotation;
    public int level;
    private boolean mirrored;
    private Ring rings[];
    public int slot;
    public int variant;
    public int delay;
    /**
     * Overshoots to 1.2 and settles at 1.1 on the last pulse frame; phase 1 then draws unscaled.
     */
    private final float pulseScales[] = {
        0.32F, 0.36F, 0.42F, 0.5F, 0.6F, 0.72F, 0.86F, 1.02F, 1.2F, 1.1F
    };

}
