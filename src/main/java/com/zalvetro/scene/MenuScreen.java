/*
 * Shows the background with an ItemShopPanel and the screen flash on top, and passes every touch
 * to the panel. onResume loads texture group 3, records the ids to release later, and builds and
 * starts a fresh panel; onDestroy recycles those ids. onResume must run before onDraw or onTouch,
 * since panel is created there.
 */
package com.zalvetro.scene;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.Scene;
import com.calveRio.controller.TouchPoint;
import com.calveRio.texture.TextureCache;
import com.zalvetro.c.ui.ItemShopPanel;
import com.zalvetro.flash.ScreenFlash;

import java.util.ArrayList;

public class MenuScreen extends Scene
{
	private ArrayList<Integer> resourceIds = new ArrayList<Integer>();
	private ItemShopPanel panel;
	
	public MenuScreen()
	{
		super();
	}
	
	@Override
	public final void onDraw(Canvas canvas, Paint p)
	{
		canvas.drawBitmap(TextureCache.getBitmap(0), 0, 0, p);
		panel.draw(canvas, p);
		ScreenFlash.instance.draw(canvas, p);
	}
	
	@Override
	public final void onTouch(TouchPoint touchPoint)
	{
		panel.handleTouch(touchPoint);
	}

	@Override
	public final void onResume() 
	{
		int[] ids = {
				109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120,
				121, 122, 123, 124, 125, 197, 198, 199,
				200, 211, 212,
		};
		
		resourceIds.clear();
		for (int id : ids)
		{
			resourceIds.add(id);
		}
		TextureCache.loadGroup(3);

		panel = new ItemShopPanel(false);
		panel.start();
	}

	@Override
	public final void onDestroy() 
	{
		TextureCache.recycleBitmaps(resourceIds);
	}	
}
