/*
 * Orders actors by ascending y and, on equal y, by descending x, returning 0 only when both match;
 * two actors at y 10 with x 5 and x 8 sort with x 8 first.
 */
package com.zalvetro.game.graphics;

import com.zalvetro.game.actor.Actor;

import java.util.Comparator;

public final class DepthComparator
    implements Comparator<Actor>
{

    public DepthComparator()
    {
    }

    @Override
    public final int compare(Actor actor1, Actor actor2)
    {
        int i;
        if(actor1.y > actor2.y)
            i = 1;
        else
        if(actor1.y < actor2.y)
            i = -1;
        else
        if(actor1.x > actor2.x)
            i = -1;
        else
        if(actor1.x < actor2.x)
            i = 1;
        else
            i = 0;
        return i;
    }
}
