package com.zalvetro.game.graphics;

import java.util.Comparator;

public final class ImageSpriteComparator
    implements Comparator
{

    public ImageSpriteComparator()
    {
    }

    /**
     * Sorts top to bottom by y; when y ties, larger x comes first.
     */
    @Override
    public final int compare(Object obj, Object obj1)
    {
        ImageSprite imagesprite = (ImageSprite)obj;
        ImageSprite imagesprite1 = (ImageSprite)obj1;
        int i;
        if(imagesprite.y > imagesprite1.y)
            i = 1;
        else
        if(imagesprite.y < imagesprite1.y)
            i = -1;
        else
        if(imagesprite.x > imagesprite1.x)
            i = -1;
        else
        if(imagesprite.x < imagesprite1.x)
            i = 1;
        else
            i = 0;
        return i;
    }
}
