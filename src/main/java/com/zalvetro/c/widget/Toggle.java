/*
 * Sound on/off switch built from two buttons sharing one position. GameState.soundEnabled picks
 * which button is drawn and which receives touches, and a result of 3 from that button flips the
 * flag. Turning sound off stops and then releases the SoundManager's sounds; turning it on loads
 * them before playing the button sound.
 */
package com.zalvetro.c.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.calveRio.controller.PointF;
import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.texture.TextureCache;
import com.zalvetro.common.GameState;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;

public final class Toggle
{

    public Toggle()
    {
        primaryButton = new ImageButton(TextureCache.getBitmap(41), TextureCache.getBitmap(42));
        secondaryButton = new ImageButton(TextureCache.getBitmap(149));
    }

    public final PointF getPosition()
    {
        // getPosition and getCenter choose by GameState.musicEnabled. Since setPosition moves both
        // buttons together, either button gives the same point as long as positions are only set
        // there.
        PointF pointf;
        if(GameState.musicEnabled)
            pointf = primaryButton.getPosition();
        else
            pointf = secondaryButton.getPosition();
        return pointf;
    }

    public final void setPosition(float x, float y)
    {
        primaryButton.setPosition(x, y);
        secondaryButton.setPosition(x, y);
    }

    public final void draw(Canvas canvas, Paint paint)
    {
        if(GameState.soundEnabled)
            primaryButton.draw(canvas, paint);
        else
            secondaryButton.draw(canvas, paint);
    }

    public final void handleTouch(TouchPoint touchpoint)
    {
        // The flag is read before the switch, so one touch reaches only the visible button, and
        // the flip takes effect from the next draw or touch.
        if(GameState.soundEnabled)
        {
            switch(primaryButton.handleTouch(touchpoint))
            {
            case 3:
                GameState.soundEnabled = false;
                SoundManager.instance.stopSounds();
                SoundManager.instance.release();
                break;
            }
        } else
        {
            switch(secondaryButton.handleTouch(touchpoint))
            {
            case 3:
                GameState.soundEnabled = true;
                SoundManager.instance.loadSounds();
                SoundManager.instance.playSound(SoundIds.BUTTON);
                break;
            }
        }
    }

    /**
     * Returns the button centre.
     */
    public final PointF getCenter()
    {
        PointF pointf;
        if(GameState.musicEnabled)
            pointf = primaryButton.getCenter();
        else
            pointf = secondaryButton.getCenter();
        return pointf;
    }

    private ImageButton primaryButton;
    private ImageButton secondaryButton;
}
