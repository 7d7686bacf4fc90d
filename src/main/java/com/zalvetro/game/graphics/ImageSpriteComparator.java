/*
 * Sorts sprites by ascending y, breaking ties by descending x, and returns 0 only when both
 * coordinates are equal.
 */
package com.zalvetro.game.graphics;

import java.util.Comparator;

public final class ImageSpriteComparator
    implements Comparator<ImageSprite>
{

    public ImageSpriteComparator()
    {
    }

    @Override
    public final int compare(ImageSprite a, ImageSprite b)
    {
        int i;
        if(a.y > b.y)
            i = 1;
        else
        if(a.y < b.y)
            i = -1;
        else
        if(a.x > b.x)
            i = -1;
        else
        if(a.x < b.x)
            i = 1;
        else
            i = 0;
        return i;
    }
}
