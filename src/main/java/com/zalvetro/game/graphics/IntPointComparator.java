package com.zalvetro.game.graphics;

import java.util.Comparator;

public final class IntPointComparator
    implements Comparator
{

    public IntPointComparator()
    {
    }

    /**
     * Orders by x ascending; when x ties, larger y comes first. Returns 0 only for equal points.
     */
    @Override
    public final int compare(Object obj, Object obj1)
    {
        IntPoint intpoint = (IntPoint)obj;
        IntPoint intpoint1 = (IntPoint)obj1;
        int i;
        if(intpoint.x > intpoint1.x)
            i = 1;
        else
        if(intpoint.x < intpoint1.x)
            i = -1;
        else
        if(intpoint.y > intpoint1.y)
            i = -1;
        else
        if(intpoint.y < intpoint1.y)
            i = 1;
        else
            i = 0;
        return i;
    }
}
