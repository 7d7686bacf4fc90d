/*
 * Static helpers for screen coordinates where y grows downward. They cover random numbers from one
 * shared Random, the angle from one point to another, a velocity vector for an angle and speed,
 * and hit tests for circles, rectangles and a line against a box. angleBetween and directionVector
 * share one convention: 0 degrees points up and angles grow clockwise. So feeding one's result to
 * the other gives movement toward the second point.
 */
package com.calveRio.text;

import com.calveRio.controller.PointF;

import java.util.Random;

public final class GeometryUtil{
	
	public static GeometryUtil INSTANCE=new GeometryUtil();
	
	
    private static Random random = new Random();
    
	/**
	 * nextFloat is already in 0 inclusive to 1 exclusive, so the result keeps that range.
	 */
	public static float nextUnitFloat()
	{
		return Math.abs(random.nextFloat()) % 1;
	}


	/*
 **************************************************************************************
 *													                                  *
 *                    Return the angle between two points 	                          *
 *												                                      *
 **************************************************************************************
*/
    public static float angleBetween(float x_1, float y_1, float x_2, float y_2){
    	float x_Dist = 0;
    	float y_Dist = 0;
    	 
    	if ( (x_1 == x_2) && (y_1 == y_2) )
    	 {
    		// Returning here keeps r from being zero in the division below.
    		return 0;
    	 }
    	 else
    	 {
    	   x_Dist = Math.abs(x_2 - x_1);
    	   y_Dist = Math.abs(y_2 - y_1);
    	 }
    	 
    	 float r = (float) Math.sqrt((x_Dist * x_Dist) + (y_Dist * y_Dist));
    	 
    	 
    	 // asin gives the angle from the vertical axis, 0 to 90, and the branches set the
    	 // quadrant. From (0, 0): (1, -1) gives 45, (1, 1) 135, (-1, 1) 225, (-1, -1) 315, (1, 0)
    	 // 90, (-1, 0) 270.
    	 float sine = x_Dist / r;
    	  
    	 float ang  = (float)Math.toDegrees(Math.asin(sine));
    	  
    	 ang = Math.abs(ang);
    	  
    	 if(x_2 > x_1)
    	 {
    	   if(y_2 > y_1)
    	   {
    	     // Quad 2
    	     ang = 180.0f - ang;
    	   }
    	 }
    	 else if(x_2 < x_1)
    	 {
    	   if(y_2 >= y_1)
    	   {
    	     // Quad 3
    	     ang = 180.0f + ang;
    	   }
    	   else
    	   {
    	     // Quad 4
    	     ang = 360.0f - ang;
    	   }
    	 }
    	  
    	 // Fix the angle if the line is vertical
    	 if(x_2 == x_1)
    	 {
    	   // Here sine was 0 so ang is 0; pointing down turns it into 180.
    	   if(y_2 > y_1)
    	   {
    	     ang = ang + 180.0f;
    	   }
    	 }
    	  
    	 return ang;
    }
	
	public static int randomBelow(int max)
	{
		// A max of zero throws ArithmeticException from the remainder.
		return Math.abs( random.nextInt() ) % max;
	}
	
	public static int randomInRange(int min, int max)
	{
		// min is included and max excluded: min 3, max 8 gives range -5 and absolute remainders 0
		// to 4, so 3 to 7. Equal bounds return min before any division by zero.
		int range = min - max;
		if( range==0 )
		{
			return min;
		}
		else
		{
			return Math.abs( random.nextInt() % range ) + min;
		}
	}
	
	  /*
	 **************************************************************************************
	 *													                                  *
	 *                 Return a vector based on an angle and speed 	                      *
	 *												                                      *
	 **************************************************************************************
	*/
    public static PointF directionVector(float ang, float speed){
    	 PointF vec = new PointF();
    	  
    	 // Axis angles keep a fractional speed exactly; other angles are cast to int, so 45
    	 // degrees at speed 10 gives (7, -7). A negative angle matches no branch and returns vec
    	 // unchanged.
    	 if(ang == 0.0f)
    	 {
    		 vec.x = 0.0f;
    		 vec.y = -speed;
    	 }
    	 else if(ang == 90.0f)
    	 {
    		 vec.x = speed;
    		 vec.y = 0.0f;
    	 }
    	 else  if(ang == 180.0f)
    	 {
    		 vec.x = 0.0f;
    		 vec.y = speed;
    	 }
    	 else  if(ang == 270.0f)
    	 {
    		 vec.x = -speed;
    		 vec.y = 0.0f;
    	 }
    	 else
    	 {
    	   if( ang > 0 && ang < 90 )
    	   {
    	    vec.x =   (int) (Math.sin ( Math.toRadians(ang) ) * speed);
    	    vec.y =  (int) (-Math.cos ( Math.toRadians(ang) ) * speed);
    	   }
    	   else if(90 < ang && ang < 180)
    	   {
    	    ang = ang - 90;
    	    vec.x =   (int) (Math.cos ( Math.toRadians(ang) ) * speed);
    	    vec.y =   (int) (Math.sin ( Math.toRadians(ang) ) * speed);
    	   }
    	   else if(180 < ang && ang < 270)
    	   {
    	    ang = ang - 180;
    	    vec.x =   (int) (- Math.sin ( Math.toRadians(ang) ) * speed);
    	    vec.y =   (int) (Math.cos ( Math.toRadians(ang) ) * speed);
    	   }
    	   else if(270 < ang)
    	   {
    	    ang = ang - 270;
    	    vec.x =   (int) (- Math.cos ( Math.toRadians(ang)) * speed);
    	    vec.y =   (int) (- Math.sin ( Math.toRadians(ang) ) * speed);
    	   }
    	 }
    	   
    	 return vec;
    }
    
    public static boolean isPointInCircle(float aCircleX, float aCircleY, float aCircleRadius, float aUserX, float aUserY)
 {
   // The bounding-square check rejects far points without multiplying.
   if( Math.abs(aUserX - aCircleX) > aCircleRadius || 
       Math.abs(aUserY - aCircleY) > aCircleRadius )
   {
     return false;
   }

   // Pythagorean Theorem: a^2 + b^2 = c^2
   float distX = Math.abs(aUserX - aCircleX);
   float distY = Math.abs(aUserY - aCircleY);


   float distSquare = (distX * distX) + (distY * distY);
   float radSquare = aCircleRadius * aCircleRadius;

   // The rim counts as inside: (3, 4) is in a radius-5 circle at the origin, while (4, 4) passes
   // the square test but 32 exceeds 25.
   return radSquare >= distSquare;
 }
	
	
	public static boolean isPointInRect(float aUserX, float aUserY, float aRectX, float aRectY, float aRectW, float aRectH){
   // Edges are excluded: with x 10 and width 20, 10 and 30 fail while 29.9 passes.
   return  ((aUserX > aRectX && aUserX < (aRectX+aRectW) && aUserY > aRectY && aUserY < (aRectY+aRectH)));
  
 }
	
	
	public static boolean lineCrossesRect(float slope, float c, float bleft, float btop, float bright, float bbottom)
 {
   // Line formula: y = -(slope * x + c), evaluated at the box's left and right edges
   
   float sleft = -((slope * bleft) + c);
   
   float sright= -((slope * bright) + c);
   
   // Slope 0 and c -5 give y 5 on both edges; with top 0 and bottom 10 the first pair differs, so
   // true. c -20 gives y 20, both pairs agree, and the result is false.
   return ((sleft > btop) != (sright > bbottom) || (sright > btop) != (sleft > bbottom));
 }
	
	

    
}
