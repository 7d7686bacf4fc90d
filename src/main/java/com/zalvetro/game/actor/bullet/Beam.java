package com.zalvetro.game.actor.bullet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.text.GeometryUtil;
import com.calveRio.texture.TextureCache;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.game.level.GameConfig;

/**
 * Straight beam from the shooter past the screen edge in the target's direction.
 */
public final class Beam extends Projectile {
  private int stepIndex = -1;  
  private float scaleX[] = { 
		  0.20f, 0.27f, 0.39f, 0.55f, 0.78f, 1.0f
  };
  private float scaleY[] = { 
		  0.20f, 0.27f, 0.39f, 0.55f, 0.78f, 1.0f
  };
  public int direction;
  
  public float slope;
  public float intercept;
  
  public float endX;
  public float endY;
  private float rotation;
  
  // image
  private Bitmap image;
  
  public Beam(float Delay, float X, float Y, float TargetX, float TargetY, int yIndex, int xIndex) {
		kind = 3;
    x = X;
    y = Y;
    targetX = TargetX;
    targetY = TargetY;
    
    // Get the xIndex and yIndex of the target for purposes of determining line
    int yIndex2 = (int)(targetY / 78);
    int xIndex2 = (int)(targetX / 78);
    
    float length;
    if(yIndex == yIndex2) {
      // Horizontal line
      endY = y;
      if (TargetX < X) {
        // Beam facing to left
    		endX = MapScene.instance.getScrollX() - 50; // extend the beam past the left side of the screen
        length = x - endX;
        direction = 4;
        rotation = 270; // left
      } else {
        // Beam facing to right
    		endX = MapScene.instance.getScrollX() + 850; // extend the beam past the right side of the screen
    		length = endX - x;
    		direction = 2;
    		rotation = 90; // right
      }
    } else if(xIndex == xIndex2) {
	  // Vertical line
      endX = x; // stay on the x
      if(TargetY < Y) {
    		// 50 pixels beyond a screen 480 high.
    		endY = MapScene.instance.getScrollY() - 50; // send beam past the top of the screen
        length = y - endY;
        direction = 1;
        rotation = 0; // up
      } else {
        direction = 3;
    		endY = MapScene.instance.getScrollY() + 530; // send beam past the bottom of the screen
        length = endY - y;
        rotation = 180; // down
      }
    } else {
      // The line uses y flipped to negative, so y = -(slope*x + intercept) in screen terms.
      slope = -(Y - TargetY) / (X - TargetX);
      intercept = -slope * X - Y;
      rotation = GeometryUtil.INSTANCE.angleBetween(x, y, TargetX, TargetY);

      // Check which point ends up being our endpoint
      float rightTopAngle = GeometryUtil.INSTANCE.angleBetween(x, y, MapScene.instance.getScrollX() + 800, MapScene.instance.getScrollY());
      float rightBottomAngle = GeometryUtil.INSTANCE.angleBetween(x, y, MapScene.instance.getScrollX() + 800, MapScene.instance.getScrollY() + 480);
      float leftBottomAngle = GeometryUtil.INSTANCE.angleBetween(x, y, MapScene.instance.getScrollX(), MapScene.instance.getScrollY() + 480);
      float leftTopAngle = GeometryUtil.INSTANCE.angleBetween(x, y, MapScene.instance.getScrollX(), MapScene.instance.getScrollY());
      
      endY = TargetY;
      endX = TargetX;
      // Comparing to the angles of the four screen corners picks the edge the beam crosses first.
      if(rotation < rightTopAngle || rotation > leftTopAngle) {
        // Beam hits the top first
        // Y is set just above the top of the screen
        endY = MapScene.instance.getScrollY() - 50;
        // Solves the negated-y line for x; slope cannot be zero here because a shared row is
        // handled above.
        endX = (-endY - intercept)/slope;
      } else if(rotation >= rightTopAngle && rotation < rightBottomAngle) {
        // Beam hits the right side first
        // X is set just past the right side of the screen
        endX = MapScene.instance.getScrollX() + 850;
        endY = slope * endX + intercept; // solve for y
        // Converts back from the negated-y form.
        endY = -endY; // make negative
      } else if(rotation >= rightBottomAngle && rotation < leftBottomAngle) {
        // Beam hits the bottom first
        // Y is set just past the bottom of the screen
        endY = MapScene.instance.getScrollY() + 530;
        endX = (-endY - intercept)/slope;
      } else {
        // Beam hits the left side first
        // X is set just past the left side of the screen
        endX = MapScene.instance.getScrollX() - 50;
        endY = slope * endX + intercept;
        endY = -endY;
      }
      
      // Calculate the length of the beam
      float component1 = endX - X;
      float component2 = endY - Y;
      length = (float) Math.sqrt(component1 * component1 + component2 * component2);
    }
    
		image = TextureCache.getBitmap(77);
		delay = Delay;
		
		for(int i = 0; i < scaleY.length; i++) {
		  // The image is 328 long, so y scale stretches it to the beam length; x scale is left as
		  // it is.
		  scaleY[i] = scaleY[i] * length / 328f;
		}
  }
  
  @Override
	public final void tick(float alpha) {
		drawX = x - MapScene.instance.getScrollX();
		drawY = y - MapScene.instance.getScrollY();
		
		switch(state) {
			case 0:
				// Fading in
				stepIndex++;
				// Fades in one step per tick through GameConfig.alphaSteps, then holds one tick in
				// state 1.
				if(stepIndex >= GameConfig.alphaSteps.length) {
					stepIndex = GameConfig.alphaSteps.length - 1;
					state = 1;
				}
				break;
			case 1: // If the state is 1, turn the alpha animation around
				state = 2;
				break;
			case 2: // Fading out
			case 3:
				stepIndex--;
				if(stepIndex < 0) {
					stepIndex = 0;
					state = 4;
					finished = true;
				}
				break;
			default:
				break;
		}		
	}
  
  @Override
  public final void draw(Canvas canvas, Paint paint) {
		switch(state) {
			case 0: // These states are drawn with alpha
			case 2:
			case 3:
				canvas.save();
				canvas.rotate(rotation, drawX, drawY);
				canvas.scale(scaleX[stepIndex], scaleY[stepIndex], drawX, drawY);
				paint.setAlpha(GameConfig.alphaSteps[stepIndex]);
				// Offsets anchor the image's bottom center on the start point, so rotation swings
				// the beam around it.
				canvas.drawBitmap(image, drawX - 15f, drawY - 328f, paint);
				paint.setAlpha(255);
				canvas.restore();
				break;
			case 1: // This state has no alpha
				canvas.save();
				canvas.rotate(rotation, drawX, drawY);
				canvas.scale(scaleX[stepIndex], scaleY[stepIndex], drawX, drawY);
				canvas.drawBitmap(image, drawX - 15f, drawY - 328f, paint);
				canvas.restore();
				break;
			default:
				break;
		}
  }
}
