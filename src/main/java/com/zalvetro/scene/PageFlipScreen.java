/*
 * Runs a page viewer with three pages, a button and a row of page markers. onDraw walks a stage
 * machine: the view grows in vertically, plays a squash and stretch sequence from
 * GameConfig.squashStretch, stays still, and after the button reports 3 shrinks back and switches
 * to Globals.nextScene. onTouch feeds the button and tracks one dragging pointer; a sideways
 * release calls startFlip, whose state drawPages advances one step per draw, sliding and
 * crossfading two pages over twenty frames. onResume loads textures and must run before the first
 * draw.
 */
package com.zalvetro.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameGlobals;
import com.calveRio.controller.PointF;
import com.calveRio.controller.Scene;
import com.calveRio.controller.TouchPoint;
import com.calveRio.sprite.ImageButton;
import com.calveRio.texture.TextureCache;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.common.Globals;
import com.zalvetro.flash.ScreenFlash;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.game.GameMainActivity;

import java.util.ArrayList;

/**
 * Screen showing pages that can be flipped through by dragging sideways
 */
public class PageFlipScreen extends Scene 
{
	/**
	 * Texture ids for this scene; cleared and refilled on each onResume so repeated resumes add no
	 * duplicates, then recycled in onDestroy.
	 */
	private ArrayList<Integer> resourceIds = new ArrayList<Integer>();
	private ImageButton pageSlider;
	/**
	 * Drives onDraw: 0 grows in, 1 plays squash and stretch, 2 draws normally, 3 shrinks out, 4
	 * follows the scene switch request and draws only background, button and flash.
	 */
	public int stage;
	/**
	 * Index into pageBitmapIds; startFlip only lowers it from above 0 or raises it from at most 1,
	 * so it stays within 0 to 2.
	 */
	private int pageIndex;
	private float flipSpeed 	= 0.02f;
	private float scaleY;
	private float scaleX;
	private int frameIndex;
	//-----------------------------------------------------------------------------------
	// Page flip animation
	//-----------------------------------------------------------------------------------
	private boolean flipping;
	private boolean flipBackward;
	private Bitmap frontBitmap;
	private Bitmap backBitmap;
	/**
	 * Alpha of the outgoing page during a flip, starting at 205 and dropping 10 per frame down to
	 * 0; the incoming page uses 255 minus this value.
	 */
	private int fadeAlpha;	
	/**
	 * frontScale is applied to the outgoing backBitmap and shrinks from 1.0, while backScale is
	 * applied to the incoming frontBitmap and grows from 0.7, each by 0.015 per frame.
	 */
	private float frontScale;
	private float backScale;
	private int[] pageBitmapIds = {156,157,158};
	/**
	 * Index into frontX and backX for the current flip frame; counts up from 0 when flipping
	 * backward and down from 19 when flipping forward.
	 */
	private int flipStep;
	/**
	 * Each pair frontX[i] and backX[i] sums to 822, so the two pages spread symmetrically about x
	 * 411, where a resting page is drawn, and both sit at 411 at index 19.
	 */
	private int[] frontX = {406,401,391,381,361,341,331,321,316,311,316,321,331,341,361,381,391,401,406,411};
	private int[] backX = {416,421,431,441,461,481,491,501,506,511,506,501,491,481,461,441,431,421,416,411};
	//------------------------------------------------------------------------------------
	// Touch handling
	//------------------------------------------------------------------------------------
	private int dragPointer = -1;
	private PointF dragStart;
	//------------------------------------------------------------------------------------
	
	public PageFlipScreen() 
	{
		super();		
	}

	/**
	 * Start flipping forward or backward
	 * @param delta negative flips backward, otherwise forward
	 */
	private void startFlip(int delta)
	{
		if (!flipping)
		{
			if (delta < 0 && pageIndex > 0)
			{
				flipBackward = true;
				frontBitmap = TextureCache.getBitmap(pageBitmapIds[pageIndex-1]);
				flipStep = 0;
			}
			else
			if (delta >= 0 && pageIndex <= 1)
			{
				flipBackward = false;
				frontBitmap = TextureCache.getBitmap(pageBitmapIds[pageIndex+1]);
				// Forward flips run the position tables from the end toward index 0 and backward
				// flips the other way, so either takes frontX.length (20) frames.
				flipStep = frontX.length - 1;
			}
			else
			{
				return;
			}
			flipping = true;
			fadeAlpha = 205;
			frontScale = 1.0f;
			backScale = 0.7f;
		}
	}
	
	/**
	 * Flip forward or backward
	 */
	private void drawPages(Canvas canvas, Paint p)
	{
		// Bitmap 155 is drawn first as the base; when not flipping only the current page is drawn
		// over it, at x 411.
		canvas.drawBitmap(TextureCache.getBitmap(155), 55, -1, p);
		if (flipping)
		{
			int alpha;
			int oldAlpha;			
			if (flipBackward)
			{
				// The page drawn second lands on top; the order swaps once flipStep crosses 9, so
				// the two pages trade layers midway through the flip.
				if (flipStep < 9)
				{
					canvas.save();
					canvas.scale(backScale, backScale, frontX[flipStep], 272);
					p.setAlpha(255 - fadeAlpha);
					GameGlobals.bitmapDrawer.drawAligned(canvas, p, frontBitmap, frontX[flipStep], 272, 0);
					canvas.restore();
								
					canvas.save();
					canvas.scale(frontScale, frontScale, backX[flipStep], 272);
					p.setAlpha(fadeAlpha);				
					GameGlobals.bitmapDrawer.drawAligned(canvas, p, backBitmap, backX[flipStep], 272, 0);
					canvas.restore();
				}					
				else
				{
					canvas.save();
					canvas.scale(frontScale, frontScale, backX[flipStep], 272);
					p.setAlpha(fadeAlpha);				
					GameGlobals.bitmapDrawer.drawAligned(canvas, p, backBitmap, backX[flipStep], 272, 0);
					canvas.restore();
					
					canvas.save();
					canvas.scale(backScale, backScale, frontX[flipStep], 272);
					p.setAlpha(255 - fadeAlpha);
					GameGlobals.bitmapDrawer.drawAligned(canvas, p, frontBitmap, frontX[flipStep], 272, 0);		
					canvas.restore();
				}
				fadeAlpha -= 10;
				if (fadeAlpha < 0)
					fadeAlpha = 0;
				frontScale -= 0.015f;
				backScale  += 0.015f;
				flipStep++;
				// Marker crossfade weights follow progress through the flip; e.g. after the tenth
				// backward step flipStep is 10, so alpha is 10*255/20 = 127 and oldAlpha 128.
				alpha = flipStep * 255 /frontX.length;		
				oldAlpha = 255 - alpha;				
				// After the last step the incoming page becomes backBitmap, pageIndex moves and
				// flipping ends; the rest of this frame then uses the settled marker layout.
				if (flipStep >= frontX.length)
				{
					flipStep = 0;
					pageIndex--;
					backBitmap = TextureCache.getBitmap(pageBitmapIds[pageIndex]);
					flipping = false;
				}
			}
			else
			{
				if (flipStep < 9)
				{
					canvas.save();
					canvas.scale(backScale, backScale, backX[flipStep], 272);
					p.setAlpha(255 - fadeAlpha);						
					GameGlobals.bitmapDrawer.drawAligned(canvas, p, frontBitmap, backX[flipStep], 272, 0);
					canvas.restore();
								
					canvas.save();
					canvas.scale(frontScale, frontScale, frontX[flipStep], 272);
					p.setAlpha(fadeAlpha);						
					GameGlobals.bitmapDrawer.drawAligned(canvas, p, backBitmap, frontX[flipStep], 272, 0);
					canvas.restore();
				}
				else
				{
					canvas.save();
					canvas.scale(frontScale, frontScale, frontX[flipStep], 272);
					p.setAlpha(fadeAlpha);						
					GameGlobals.bitmapDrawer.drawAligned(canvas, p, backBitmap, frontX[flipStep], 272, 0);
					canvas.restore();
					
					canvas.save();
					canvas.scale(backScale, backScale, backX[flipStep], 272);
					p.setAlpha(255 - fadeAlpha);
					GameGlobals.bitmapDrawer.drawAligned(canvas, p, frontBitmap, backX[flipStep], 272, 0);		
					canvas.restore();
				}
				fadeAlpha -= 10;
				if (fadeAlpha < 0)
					fadeAlpha = 0;
				frontScale -= 0.015f;
				backScale  += 0.015f;
				flipStep--;
				oldAlpha = flipStep * 255 /frontX.length;				
				alpha = 255 - oldAlpha;				
				if (flipStep < 0)
				{
					flipStep = 0;
					flipping = false;
					pageIndex++;
					backBitmap = TextureCache.getBitmap(pageBitmapIds[pageIndex]);
				}
			}
		
			// Paint p is shared with the markers and ScreenFlash, so its alpha is restored after
			// the translucent page draws.
			p.setAlpha(255);
			if (flipping)
			{
				// pageIndex still holds the page the flip started from; bitmap 160 marks the
				// current page's slot (x 313, 398, 483 for pages 0 to 2) and 159 the others, and
				// slots involved in the flip crossfade between the two.
				switch(pageIndex)
				{
				case 0:
					p.setAlpha(alpha);
					canvas.drawBitmap(TextureCache.getBitmap(159), 313, 400, p);
					p.setAlpha(oldAlpha);
					canvas.drawBitmap(TextureCache.getBitmap(160), 313, 400, p);
					p.setAlpha(255);
					if (!flipBackward)
					{
						p.setAlpha(alpha);
						canvas.drawBitmap(TextureCache.getBitmap(160), 398, 400, p);
						p.setAlpha(oldAlpha);
						canvas.drawBitmap(TextureCache.getBitmap(159), 398, 400, p);
						p.setAlpha(255);
					}					
					canvas.drawBitmap(TextureCache.getBitmap(159), 483, 400, p);
					break;
				case 1:
					if (flipBackward)
					{
						p.setAlpha(alpha);
						canvas.drawBitmap(TextureCache.getBitmap(160), 313, 400, p);
						p.setAlpha(oldAlpha);
						canvas.drawBitmap(TextureCache.getBitmap(159), 313, 400, p);
						p.setAlpha(255);					
						p.setAlpha(alpha);
						canvas.drawBitmap(TextureCache.getBitmap(159), 398, 400, p);
						p.setAlpha(oldAlpha);
						canvas.drawBitmap(TextureCache.getBitmap(160), 398, 400, p);
						p.setAlpha(255);					
						canvas.drawBitmap(TextureCache.getBitmap(159), 483, 400, p);
					}
					else
					{
						canvas.drawBitmap(TextureCache.getBitmap(159), 313, 400, p);
						p.setAlpha(alpha);
						canvas.drawBitmap(TextureCache.getBitmap(159), 398, 400, p);
						p.setAlpha(oldAlpha);
						canvas.drawBitmap(TextureCache.getBitmap(160), 398, 400, p);
						p.setAlpha(255);						
						p.setAlpha(alpha);
						canvas.drawBitmap(TextureCache.getBitmap(160), 483, 400, p);
						p.setAlpha(oldAlpha);
						canvas.drawBitmap(TextureCache.getBitmap(159), 483, 400, p);
						p.setAlpha(255);
					}
					break;
				case 2:
					canvas.drawBitmap(TextureCache.getBitmap(159), 313, 400, p);
					if (flipBackward)
					{
						p.setAlpha(alpha);
						canvas.drawBitmap(TextureCache.getBitmap(160), 398, 400, p);
						p.setAlpha(oldAlpha);
						canvas.drawBitmap(TextureCache.getBitmap(159), 398, 400, p);
						p.setAlpha(255);
						p.setAlpha(alpha);
						canvas.drawBitmap(TextureCache.getBitmap(159), 483, 400, p);
						p.setAlpha(oldAlpha);
						canvas.drawBitmap(TextureCache.getBitmap(160), 483, 400, p);
						p.setAlpha(255);
					}
					break;
				}
			}
			else // not flipping
			{
				// Reached on the frame a flip finishes, after pageIndex has changed; the pages for
				// this frame were already drawn above.
				switch(pageIndex)
				{				
				case 0:
					canvas.drawBitmap(TextureCache.getBitmap(160), 313, 400, p);
					canvas.drawBitmap(TextureCache.getBitmap(159), 398, 400, p);
					canvas.drawBitmap(TextureCache.getBitmap(159), 483, 400, p);
					break;
				case 1:
					canvas.drawBitmap(TextureCache.getBitmap(159), 313, 400, p);
					canvas.drawBitmap(TextureCache.getBitmap(160), 398, 400, p);
					canvas.drawBitmap(TextureCache.getBitmap(159), 483, 400, p);
					break;
				case 2:
					canvas.drawBitmap(TextureCache.getBitmap(159), 313, 400, p);
					canvas.drawBitmap(TextureCache.getBitmap(159), 398, 400, p);
					canvas.drawBitmap(TextureCache.getBitmap(160), 483, 400, p);
					break;
				}
			}
		}
		else // not flipping
		{
			GameGlobals.bitmapDrawer.drawAligned(canvas, p, backBitmap, 411, 272, 0);
			switch(pageIndex)
			{				
			case 0:
				canvas.drawBitmap(TextureCache.getBitmap(160), 313, 400, p);
				canvas.drawBitmap(TextureCache.getBitmap(159), 398, 400, p);
				canvas.drawBitmap(TextureCache.getBitmap(159), 483, 400, p);
				break;
			case 1:
				canvas.drawBitmap(TextureCache.getBitmap(159), 313, 400, p);
				canvas.drawBitmap(TextureCache.getBitmap(160), 398, 400, p);
				canvas.drawBitmap(TextureCache.getBitmap(159), 483, 400, p);
				break;
			case 2:
				canvas.drawBitmap(TextureCache.getBitmap(159), 313, 400, p);
				canvas.drawBitmap(TextureCache.getBitmap(159), 398, 400, p);
				canvas.drawBitmap(TextureCache.getBitmap(160), 483, 400, p);
				break;
			}
		}
	}
	
	
	@Override
	public final void onDraw(Canvas canvas, Paint p) 
	{
		canvas.drawBitmap(TextureCache.getBitmap(0), 0, 0, p);
		pageSlider.draw(canvas, p);
		switch (stage)
		{
		case 0:
			canvas.save();
			// Stage 0 scales only vertically about the top edge, so the view unrolls downward;
			// from scaleY 0.02 and flipSpeed 0.03 the drawn scale goes 0.02, 0.05, 0.13, 0.26,
			// 0.44, 0.67, 0.95, then passes 1.0.
			canvas.scale(1, scaleY, 272, 0);
			drawPages(canvas, p);
			canvas.restore();
			scaleY += flipSpeed;	
			flipSpeed += 0.05f;
			// On overshoot the first squash and stretch row replaces scaleY, so the overshot value
			// is never drawn.
			if (scaleY >= 1.0f)
			{
				stage = 1;
				frameIndex = 0;
				scaleX = GameConfig.squashStretch[frameIndex][0];
				scaleY = GameConfig.squashStretch[frameIndex][1];
			}
			break;
			
		case 1:
			canvas.save();
			canvas.scale(scaleX, scaleY, 409, 232);
			drawPages(canvas, p);
			canvas.restore();
			// Each GameConfig.squashStretch row is drawn for one frame, pivoting at (409, 232);
			// after the last row stage 2 draws the pages at normal size.
			frameIndex++;
			if (frameIndex >= GameConfig.squashStretch.length)
			{
				frameIndex = 0;
				stage = 2;
			}
			else
			{
				scaleX = GameConfig.squashStretch[frameIndex][0];
				scaleY = GameConfig.squashStretch[frameIndex][1];
			}
			break;
			
		case 2:
			drawPages(canvas, p);
			break;
			
		case 3:
			// scaleY is reduced before drawing here; from 1.0 with flipSpeed 0.03 it goes 0.97,
			// 0.89, 0.76, 0.58, 0.35, 0.07 and then below 0.
			scaleY -= flipSpeed;	
			flipSpeed += 0.05f;
			canvas.save();
			canvas.scale(1, scaleY, 272, 0);
			drawPages(canvas, p);	
			canvas.restore();
			if (scaleY <= 0)
			{
				// Moving to stage 4 before switchScene keeps later draws from requesting the
				// switch again.
				stage = 4;
				GameMainActivity.instance.switchScene(Globals.nextScene);
			}
	        break;
		}
		ScreenFlash.instance.draw(canvas, p);
	}
	
	@Override
	public final void onTouch(TouchPoint touchPoint) 
	{
		// A result of 3 from the button starts the stage 3 shrink-out with scaleY 1.0 and
		// flipSpeed 0.03, whatever stage is current.
		switch (pageSlider.handleTouch(touchPoint))
		{
		case 3:
			SoundManager.instance.playSound(SoundIds.BUTTON);
			stage = 3;
			scaleY = 1.0f; 
			flipSpeed = 0.03f;
			break;
		}
		switch (dragPointer)
		{
		case -1: // Was not dragging
			switch(touchPoint.getActionType())
			{
			case 2: // Goto dragging
				dragPointer = touchPoint.pointerId;
				dragStart = new PointF(touchPoint.position.x, touchPoint.position.y);
				break;
			}
			break;
		default: // Was dragging
			switch(touchPoint.getActionType())
			{
			case 1: // Release dragging
				if (dragPointer == touchPoint.pointerId)
				{
					dragPointer = -1;
					// x is start minus release position: a release more than 10 pixels right flips
					// backward, more than 10 left flips forward, e.g. 300 to 350 gives -50 and
					// startFlip(-1); smaller moves do nothing. The sound plays before startFlip
					// checks the page limits.
					float x = dragStart.x - touchPoint.position.x;
					if (x < -10)
					{
						SoundManager.instance.playSound(SoundIds.CHANGE_SCREEN);
						startFlip(-1);
					}
					else if (x > 10)
					{
						SoundManager.instance.playSound(SoundIds.CHANGE_SCREEN);
						startFlip(1);
					}					
				}				
				break;
			}
			break;			
		}
	}

	@Override
	public final void onResume() 
	{
		int[] ids = {2, 3, 
				155, 156, 157, 158, 159, 
				160};
		
		resourceIds.clear();
		for (int id : ids)
		{
			resourceIds.add(id);
		}
		TextureCache.loadGroup(5);
		
		pageSlider = new ImageButton(
			TextureCache.getBitmap(2),
			TextureCache.getBitmap(3));
		
		pageSlider.setPosition(4, 4);
		scaleY = 0.02f;
		flipSpeed = 0.03f;		
		backBitmap = TextureCache.getBitmap(pageBitmapIds[0]);
	}

	@Override
	public final void onDestroy() 
	{
		TextureCache.recycleBitmaps(resourceIds);
	}
}
