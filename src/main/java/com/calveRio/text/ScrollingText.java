/*
 * Draws text in a fixed box on a Canvas and scrolls it up one pixel per step when it is taller
 * than the box. drawScrollingText wraps the text into lines and keeps them in slot 0 until the
 * text changes. A timer waits, scrolls, waits again and restarts, and each line overlapping the
 * clipped box is drawn through GameGlobals.textRenderer. The constructor gives every per-slot
 * array five entries, then initBuffers fills the Vector slots. joinWithSeparator and parseIntArray
 * convert int arrays to delimited strings and back.
 */
package com.calveRio.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calveRio.GameGlobals;

import java.util.Vector;

public final class ScrollingText
{
    private int alignMode;

    /**
     * Last text split per slot, stored trimmed and compared on each call.
     */
    private String[] labels = { "", "", "", "", "" };

    private int[]    boxLefts;
    private int[]    boxTops;
    private int[]    boxWidths;
    private int[]    boxHeights;
    private int[]    markers;
    private int[]    ticks;
    private int[]    lengths;
    private int[]    scales;

    private boolean[] visible;

    /**
     * Wrapped lines per slot, as Strings.
     */
    private Vector[] lines;

    private int[] textLefts;
    private int[] textTops;
    private int[] textWidths;
    private int[] textHeights;
    /**
     * Pixels the text has moved up; maxScroll is where the last line's bottom meets the box
     * bottom.
     */
    private int[] scrollOffset;
    private int[] maxScroll;
    /**
     * Milliseconds. The timer knows its state only by which of these three values currentDelay
     * holds, so they must differ.
     */
    private int   firstPause;
    private int   endPause;
    private int   scrollDelay;
    private int[] currentDelay;

    /**
     * Times from System.currentTimeMillis of the last timer step and the current frame.
     */
    private long[] lastTick;
    private long[] nowTick;

    private int[] fillR;
    private int[] fillG;
    private int[] fillB;
    private int[] strokeR;
    private int[] strokeG;
    private int[] strokeB;

    private Vector[] segments;

    private String[] hints  = { "", "", "", "", "" };
    private String[] titles = { "", "", "", "", "" };

    private int[]    defaultColor = { 255, 255, 255 };
    private int[]    borderColor  = { 255, 255, 0 };

    private int[] counts;
    private int[] spans;
    private int[] extras;

    private int[] paddings;
    private int[] speeds;
    private int[] durations;
    private int[] gaps;
    private int[] indexes;
    private int[] flags;

    private int[] alphas;

    private int slotCount = 5;
    private int slotMode  = 3;

    private int[][] colors;

    private long[] spawnTimes;
    private long[] expireTimes;

    private int[] rowCounts;
    private int[] speedSteps;

    private int[] marks;
    private int[] phases;
    private int[] wraps;
    private int[] stepsLeft;
    private int[] scaleSteps;
    private int[] ranges;

    /**
     * initBuffers must come last, because it fills lines and segments, which are allocated here.
     */
    public ScrollingText()
    {
        boxLefts     = new int[5];
        boxTops      = new int[5];
        boxWidths    = new int[5];
        boxHeights   = new int[5];
        extras       = new int[5];
        spawnTimes   = new long[5];
        expireTimes  = new long[5];
        slotMode     = 3;
        markers      = new int[5];
        ticks        = new int[5];
        lengths      = new int[5];
        ranges       = new int[5];
        paddings     = new int[5];
        scales       = new int[5];
        alphas       = new int[5];
        speeds       = new int[5];
        visible      = new boolean[5];
        lines        = new Vector[5];
        textLefts    = new int[5];
        textTops     = new int[5];
        textWidths   = new int[5];
        textHeights  = new int[5];
        scrollOffset = new int[5];
        maxScroll    = new int[5];
        firstPause   = 3000;
        endPause     = 5000;
        scrollDelay  = 100;
        currentDelay = new int[5];
        lastTick     = new long[5];
        nowTick      = new long[5];
        fillR        = new int[5];
        fillG        = new int[5];
        fillB        = new int[5];
        strokeR      = new int[5];
        strokeG      = new int[5];
        strokeB      = new int[5];
        segments     = new Vector[5];
        scaleSteps   = new int[5];
        rowCounts    = new int[5];
        speedSteps   = new int[5];
        indexes      = new int[5];
        flags        = new int[5];
        durations    = new int[5];
        gaps         = new int[5];
        counts       = new int[5];
        spans        = new int[5];
        marks        = new int[5];
        phases       = new int[5];
        wraps        = new int[5];
        stepsLeft    = new int[5];
        initBuffers();
    }

    /**
     * The separator follows every element but the last: {1, 2, 3} with "," gives "1,2,3", and an
     * empty array gives "".
     */
    public static String joinWithSeparator( int[] values, String separator )
    {
        String result = "";
        for( int i = 0; i < values.length; ++i )
        {
            if( i < values.length - 1 )
            {
                result = result + values[i] + separator;
            }
            else
            {
                result = result + values[i];
            }
        }
        return result;
    }

    private void initBuffers()
    {
        for( int i = 0; i < segments.length; ++i )
        {
            segments[i] = new Vector();
        }
        for( int i = 0; i < lines.length; ++i )
        {
            lines[i] = new Vector();
        }
    }

    /**
     * String.split reads the delimiter as a regular expression, so "." or "|" need escaping.
     * Trailing empty pieces are dropped, so "1,2," gives {1, 2}. An empty input splits into one
     * empty piece and throws NumberFormatException, as does any non-numeric piece.
     */
    public static int[] parseIntArray( String input, String delimiter )
    {
        String[] parts   = input.split( delimiter );
        int[]    numbers = new int[parts.length];
        for( int i = 0; i < numbers.length; ++i )
        {
            numbers[i] = Integer.parseInt( parts[i] );
        }
        return numbers;
    }

    public final void drawScrollingText( Canvas canvas, Paint paint, String text )
    {
        // Reset on each call, so the switch below always takes the drawText branch.
        alignMode = 0;
        canvas.save();

        // re-split the text into lines when the text or the box changed
        if( ! ( labels[0].trim().equals( text.trim() ) &&
                textLefts[0] == 170 &&
                textTops[0]  == 128 &&
                textWidths[0] == 478 &&
                textHeights[0] == 296 ) )
        {
            // The box is fixed at left 170, top 128, 478 by 296, so after the first call only new
            // trimmed text lands here. Landing here resets the offset and restarts the first
            // pause.
            textLefts[0]       = 170;
            textTops[0]        = 128;
            textWidths[0]      = 478;
            textHeights[0]     = 296;
            scrollOffset[0]    = 0;
            lastTick[0]        = System.currentTimeMillis();
            currentDelay[0]    = firstPause;
            labels[0]          = text.trim();
            lines[0].removeAllElements();

            int lineStart = 0;
            // An asterisk ends a line and is dropped. Otherwise the line grows one character at a
            // time until it measures wider than the box, and the character that overflowed starts
            // the next line. The last character adds what remains.
            for( int i = 0; i < labels[0].length(); ++i )
            {
                if( labels[0].charAt( i ) == '*' )
                {
                    lines[0].addElement( labels[0].substring( lineStart, i ) );
                    lineStart = i + 1;
                }
                else
                {
                    if( GameGlobals.textRenderer.measureWidth( paint, labels[0].substring( lineStart, i + 1 ) ) > textWidths[0] )
                    {
                        lines[0].addElement( labels[0].substring( lineStart, i ) );
                        lineStart = i;
                    }
                    if( i == labels[0].length() - 1 )
                    {
                        lines[0].addElement( labels[0].substring( lineStart ) );
                    }
                }
            }
            // With 20 lines of 24 pixels, maxScroll is 480 - 296 = 184. Text that fits gives zero
            // or less, so the timer goes from the first pause straight to the end pause without
            // moving.
            maxScroll[0] = lines[0].size() * GameGlobals.textRenderer.getLineHeight( paint ) - textHeights[0];
        }

        // Empty text yields no lines, so nothing is drawn.
        if( lines[0] != null && lines[0].size() > 0 )
        {
            // One pixel wider than the box on each side; partly visible lines are cut here.
            canvas.clipRect( new Rect(
                textLefts[0]  - 1,
                textTops[0]   - 1,
                textLefts[0]  + textWidths[0]   + 1,
                textTops[0]   + textHeights[0]  + 1
            ) );

            nowTick[0] = System.currentTimeMillis();
            // At most one step runs per frame, and lastTick jumps to now, so slow frames scroll
            // slower instead of catching up. The first step only leaves the opening pause; each
            // later step adds one pixel until maxScroll, then the end pause runs and the offset
            // returns to 0.
            if( nowTick[0] - lastTick[0] >= currentDelay[0] )
            {
                lastTick[0] = nowTick[0];
                if( currentDelay[0] == firstPause )
                {
                    currentDelay[0] = scrollDelay;
                }
                else if( currentDelay[0] == scrollDelay )
                {
                    scrollOffset[0]++;
                }
                if( scrollOffset[0] >= maxScroll[0] )
                {
                    if( currentDelay[0] == scrollDelay )
                    {
                        currentDelay[0] = endPause;
                    }
                    else if( currentDelay[0] == endPause )
                    {
                        scrollOffset[0] = 0;
                        currentDelay[0] = firstPause;
                    }
                }
            }

            for( int i = 0; i < lines[0].size(); ++i )
            {
                if( scrollOffset[0] - ( i + 1 ) * GameGlobals.textRenderer.getLineHeight( paint ) <= 0 &&
                    textHeights[0] >= GameGlobals.textRenderer.getLineHeight( paint ) * i - scrollOffset[0] )
                {
                    switch( alignMode )
                    {
                        case 0:
                            GameGlobals.textRenderer.drawText(
                                canvas, paint, (String) lines[0].elementAt( i ),
                                textLefts[0], textTops[0] - scrollOffset[0] + GameGlobals.textRenderer.getLineHeight( paint ) * i );
                            break;
                        case 1:
                            GameGlobals.textRenderer.drawGradientText(
                                canvas, paint, (String) lines[0].elementAt( i ),
                                textLefts[0], textTops[0] - scrollOffset[0] + GameGlobals.textRenderer.getLineHeight( paint ) * i, colors );
                            break;
                        case 2:
                            GameGlobals.textRenderer.drawReverseGradientText(
                                canvas, paint, (String) lines[0].elementAt( i ),
                                textLefts[0], textTops[0] - scrollOffset[0] + GameGlobals.textRenderer.getLineHeight( paint ) * i, colors );
                            break;
                        case 3:
                            GameGlobals.textRenderer.drawOutlinedText(
                                canvas, paint, (String) lines[0].elementAt( i ),
                                textLefts[0], textTops[0] - scrollOffset[0] + GameGlobals.textRenderer.getLineHeight( paint ) * i,
                                new int[] { fillR[0], fillG[0], fillB[0] },
                                new int[] { strokeR[0], strokeG[0], strokeB[0] } );
                            break;
                        case 4:
                            GameGlobals.textRenderer.drawGradientOutlinedText(
                                canvas, paint, (String) lines[0].elementAt( i ),
                                textLefts[0], textTops[0] - scrollOffset[0] + GameGlobals.textRenderer.getLineHeight( paint ) * i,
                                colors, new int[] { strokeR[0], strokeG[0], strokeB[0] } );
                            break;
                        case 5:
                            GameGlobals.textRenderer.drawReverseOutlinedText(
                                canvas, paint, (String) lines[0].elementAt( i ),
                                textLefts[0], textTops[0] - scrollOffset[0] + GameGlobals.textRenderer.getLineHeight( paint ) * i,
                                colors, new int[] { strokeR[0], strokeG[0], strokeB[0] } );
                            break;
                    }
                }
            }
        }

        canvas.restore();
    }
}
