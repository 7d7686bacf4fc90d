/*
 * Mutable pair of int coordinates held in public fields.
 */
package com.zalvetro.game.graphics;

public final class IntPoint
{

    public IntPoint(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int x;
    public int y;
}
