/*
 * Orders points by ascending x and, on equal x, by descending y; for example, (3, 7) comes before
 * (3, 2), and 0 means both coordinates match.
 */
package com.zalvetro.game.graphics;

import java.util.Comparator;

public final class IntPointComparator
    implements Comparator<IntPoint>
{

    public IntPointComparator()
    {
    }

    @Override
    public final int compare(IntPoint a, IntPoint b)
    {
        int i;
        if(a.x > b.x)
            i = 1;
        else
        if(a.x < b.x)
            i = -1;
        else
        if(a.y > b.y)
            i = -1;
        else
        if(a.y < b.y)
            i = 1;
        else
            i = 0;
        return i;
    }
}
