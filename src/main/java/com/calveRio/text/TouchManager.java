/*
 * Declares an empty final class with no fields or methods.
 */
package com.calveRio.text;

public final class TouchManager
{
}
