/*
 * Holds static animation tables, a table of message strings and a few mutable globals for the
 * current game (paused, level, stage, stageLevel), all shared through static fields.
 */
package com.zalvetro.game.level;

public final class GameConfig
{

    public GameConfig()
    {
    }

    /**
     * Fourteen Unicode-escaped message strings, the same length as stampAngles and scaleSteps.
     */
    public static final String messages[] = {
        "feeName\u4e0d\u5408\u6cd5,\u53ef\u80fd\u5305\u542b#\u53f7", "\u83b7\u53d6\u5b58\u6863\u53d1\u751f\u5f02\u5e38 ", "\u83b7\u53d6\u5b58\u6863\u65f6\u7ec8\u7aef\u7801\u4e0d\u5339\u914d", "\u83b7\u53d6\u5b58\u6863\u65f6feeName\u4e0d\u5339\u914d", "\u83b7\u53d6\u5b58\u6863\u65f6\u8bfb\u7ec8\u7aef\u7801\u5931\u8d25", "\u83b7\u53d6\u5b58\u6863\u6570\u636e\u6709\u8bef", "\u4fdd\u5b58\u8ba1\u8d39\u70b9\u5931\u8d25", "\u83b7\u53d6\u7ec8\u7aef\u7801\u5931\u8d25", "\u975e\u7535\u4fe1\u5361", "\u65e0\u5361", 
        "\u53d1\u9001\u5931\u8d25", "\u521d\u59cb\u503c\u6216\u53d6\u6d88\u53d1\u9001", "\u5df2\u8ba1\u8fc7\u8d39", "\u53d1\u9001\u77ed\u4fe1\u6210\u529f"
    };
    /**
     * Angles cycle through 0, 30 and 60 across the fourteen entries.
     */
    public static final int stampAngles[] = {
        0, 30, 60, 0, 30, 60, 0, 30, 60, 0, 
        30, 60, 0, 30
    };
    /**
     * Rises by 0.2 from 0.2 to a peak of 1.4, falls back to 0.4, then climbs to 0.8.
     */
    public static final float scaleSteps[] = {
        0.2F, 0.4F, 0.6F, 0.8F, 1.0F, 1.2F, 1.4F, 1.2F, 1.0F, 0.8F, 
        0.6F, 0.4F, 0.6F, 0.8F
    };
    /**
     * Holds 22 pairs whose two values always sum to 2.0, so one factor shrinks as the other grows.
     * The deviation peaks at 0.06 in the second pair and settles to 0.01 toward the end.
     */
    public static final float squashStretch[][] = {
        {
            0.97F, 1.03F
        }, {
            0.94F, 1.06F
        }, {
            0.97F, 1.03F
        }, {
            1.0F, 1.0F
        }, {
            1.02F, 0.98F
        }, {
            1.03F, 0.97F
        }, {
            1.02F, 0.98F
        }, {
            1.0F, 1.0F
        }, {
            0.98F, 1.02F
        }, {
            0.97F, 1.03F
        }, 
        {
            0.98F, 1.02F
        }, {
            1.0F, 1.0F
        }, {
            1.02F, 0.98F
        }, {
            1.0F, 1.0F
        }, {
            0.99F, 1.01F
        }, {
            1.0F, 1.0F
        }, {
            1.01F, 0.99F
        }, {
            1.0F, 1.0F
        }, {
            0.99F, 1.01F
        }, {
            1.0F, 1.0F
        }, 
        {
            1.01F, 0.99F
        }, {
            1.0F, 1.0F
        }
    };
    /**
     * Symmetric-looking bell of 8 offsets that peaks at 12 and sums to 51.
     */
    public static final int bobOffsets[] = {
        1, 3, 6, 10, 12, 10, 6, 3
    };
    public static final int alphaSteps[] = {
        50, 70, 100, 140, 200, 255
    };
    /**
     * Zero-length, so any loop over it does nothing.
     */
    public static final float noScales[] = new float[0];
    /**
     * Unlike the tables above, spawnTable and waveAmplitudes are not final, so the references
     * themselves can be reassigned at run time.
     */
    public static int spawnTable[][] = {
        {
            21, 1
        }, {
            14, 3
        }, {
            0, 17
        }, {
            19, 83
        }, {
            54, 98
        }
    };
    /**
     * Climbs from 1 to 10, then falls to 0 over twenty entries.
     */
    public static int waveAmplitudes[] = {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 
        9, 8, 7, 6, 5, 4, 3, 2, 1, 0
    };
    public static boolean paused;
    public static int level;
    public static int stage;
    public static int stageLevel;

}
