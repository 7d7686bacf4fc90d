package com.zalvetro.game.graphics;

/**
 * Mutable integer pair whose fields are read directly by comparators.
 */
public final class IntPoint
{

    public IntPoint(int i, int j)
    {
        x = i;
        y = j;
    }

    public int x;
    public int y;
}
