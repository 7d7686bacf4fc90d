/*
 * Pops up three button rings around a map point. configure stores the costs, the range and the
 * upgrade flag, and restarts the animation. placeRings picks button spots from how close the point
 * is to the screen edges. draw runs once per frame, spending ten frames on a spinning, pulsing
 * grow-in before drawing the settled ring, and checkTouch reports which button was hit. placeRings
 * reads canUpgrade, so configure should run first.
 */
package com.zalvetro.c.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.texture.TextureCache;
import com.zalvetro.c.ui.MapScene;

/**
 * Radial pop-up of a tower's upgrade and sell buttons around a map point; it grows with a pulse
 * animation, then holds at full size.
 */
public final class RingGroup
{

    public RingGroup()
    {
        rings = new Ring[3];
        rings[0] = new Ring(new ImageButton(TextureCache.getBitmap(58), TextureCache.getBitmap(59)));
        rings[1] = new Ring(new ImageButton(TextureCache.getBitmap(56), TextureCache.getBitmap(57)));
        // Ring 2 has a single bitmap and stands in for ring 0 whenever the tower cannot be upgraded.
        rings[2] = new Ring(new ImageButton(TextureCache.getBitmap(150)));
        currentRadius = 10;
    }

    private void drawRing(Canvas canvas, Paint paint, int radius)
    {
        // White outline (-1 is ARGB 0xFFFFFFFF), then black fill at alpha 150; alpha returns to
        // 255, but the paint is left black in FILL style for whatever draws next.
        paint.setColor(-1);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(-16777216);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setAlpha(150);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setAlpha(255);
    }

    // Returns 1 when ring 1 was hit, 0 when ring 0 was hit (only while shown), else -1.
    public final int checkTouch(TouchPoint touchpoint)
    {
        // Ring 1 is tested first and wins. Ring 0 is asked only if ring 1 declines and canUpgrade
        // holds, and ring 2 is never tested, so touching it gives -1.
        int hit = -1;
        if(!rings[1].handleTouch(touchpoint))
        {
        	if(canUpgrade && rings[0].handleTouch(touchpoint))
        	{ 
        		hit = 0;
        	}
        } else
        {
        	hit = 1;
        }
        return hit;
    }

    public final void placeRings(int x, int y)
    {
        centerX = x;
        centerY = y;
        // Near the left edge (x < 150) or the right edge (x > 650), the corners (y < 150 or y >
        // 420) send ring 0 sideways inward and ring 1 vertically inward, while mid-side points
        // place ring 0 above and ring 1 below. Elsewhere ring 0 goes right and ring 1 left.
        if(x < 150)
        {
            if(y < 150)
            {
                // Targets sit 78 from the centre and are shifted by (-28, -30); for x=100, y=100,
                // ring 0 lands at (150, 70) and ring 1 at (72, 148).
                rings[0].setPosition(((x + 78) - 28), y - 30);
                rings[1].setPosition(x - 28, ((y + 78) - 30));
            } else
            if(y > 420)
            {
                rings[0].setPosition(((x + 78) - 28), y - 30);
                rings[1].setPosition(x - 28, (y - 78) - 30);
            } else
            {
                rings[0].setPosition(x - 28, (y - 78) - 30);
                rings[1].setPosition(x - 28, ((y + 78) - 30));
            }
        } else
        if(x > 650)
        {
            if(y < 150)
            {
                rings[0].setPosition(((x - 78) - 28), y - 30);
                rings[1].setPosition(x - 28, ((y + 78) - 30));
            } else
            if(y > 420)
            {
                rings[0].setPosition(((x - 78) - 28), y - 30);
                rings[1].setPosition(x - 28, (y - 78) - 30);
            } else
            {
                rings[0].setPosition(x - 28, (y - 78) - 30);
                rings[1].setPosition(x - 28, ((y + 78) - 30));
            }
        } else
        {
            rings[0].setPosition(((x + 78) - 28), y - 30);
            rings[1].setPosition(((x - 78) - 28), y - 30);
        }
        if(!canUpgrade)
            rings[2].setPosition(rings[0].button.getPosition().x, rings[0].button.getPosition().y);
    }

    public final void configure(int range, int x, int y, int upgradeCost, int sellValue, boolean upgradable)
    {
        this.upgradeCost = upgradeCost;
        this.sellValue = sellValue;
        maxRadius = range;
        mapX = x;
        mapY = y;
        canUpgrade = upgradable;
        scaleIndex = 0;
        phase = 0;
        rotation = 0;
        currentRadius = 10;
        // Ring 0 shows the upgrade cost only when the tower can be upgraded; otherwise it is given -1.
        if(canUpgrade)
            rings[0].setNumber(upgradeCost);
        else
            rings[0].setNumber(-1);
        rings[1].setNumber(sellValue);
    }

    public final void draw(Canvas canvas, Paint paint)
    {
        // Ring 0 is enabled only once the map's money has reached the upgrade cost.
        if(upgradeCost <= MapScene.instance.money)
            rings[0].button.setEnabled(true);
        else
            rings[0].button.setEnabled(false);
        switch(phase)
        {
        case 0:
            canvas.save();
            canvas.scale(pulseScales[scaleIndex], pulseScales[scaleIndex], centerX, centerY);
            canvas.rotate(rotation, centerX, centerY);
            rotation += 35;
            // The step is maxRadius/10 in integer division: with 125 the radius runs 22, 34 … 118,
            // then is clamped from 130 to 125 on the tenth frame. Below 10 the step is 0 and the
            // clamp pulls the starting 10 down at once.
            currentRadius += maxRadius / pulseScales.length;
            if(currentRadius > maxRadius)
                currentRadius = maxRadius;
            drawRing(canvas, paint, currentRadius);
            canvas.save();
            // This scale about the button's own centre stacks on the outer one, so buttons grow by
            // the square of the pulse factor while turning with the group.
            canvas.scale(pulseScales[scaleIndex], pulseScales[scaleIndex], rings[1].button.getCenter().x, rings[1].button.getCenter().y);
            rings[1].draw(canvas, paint);
            canvas.restore();
            if(canUpgrade)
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
            // After ten frames, phase 1 draws everything untransformed until configure resets it.
            // The last pulse value is 1.1, so the buttons snap to unscaled size.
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
            if(canUpgrade)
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
    public int upgradeCost;
    private boolean canUpgrade;
    private Ring rings[];
    public int sellValue;
    public int mapY;
    public int mapX;
    private final float pulseScales[] = {
        0.32F, 0.36F, 0.42F, 0.5F, 0.6F, 0.72F, 0.86F, 1.02F, 1.2F, 1.1F
    };

}
