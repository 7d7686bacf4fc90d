/*
 * Shows a one-image splash and then leaves for scene 0. onResume records bitmap 201 for recycling,
 * loads texture group 1 and enters state 0. While state 0 and frame 0 hold, onDraw fills the
 * screen and draws that bitmap at (249, 21). onUpdate adds up elapsed time and, once past 4,
 * reaches setState(1), which asks GameMainActivity to switch scenes. onDestroy recycles the ids
 * gathered in onResume.
 */
package com.zalvetro.scene;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.Scene;
import com.calveRio.texture.TextureCache;
import com.zalvetro.game.GameMainActivity;

import java.util.ArrayList;

public final class IntroScene extends Scene {
  public final int startValue = 0;
  public final int endValue = 1;
  public int state;
  private int frame = 0;
  private int frameLimit = 1;
  private ArrayList<Integer> resourceIds = new ArrayList<Integer>();
  private float timer;

  private void setState(int state_) {
    this.state = state_;
    switch (state_) {
      case 0:
        this.frame = 0;
        break;
      case 1:
        GameMainActivity.instance.switchScene(0);
      default:
        break;
    }
  }

  @Override
  public final void onUpdate(float timePast) {
    super.onUpdate(timePast);
    this.timer += timePast;
    // after four seconds the splash hands over to scene 0
    if (this.timer > 4) {
      this.frame++;
      // frameLimit is 1, so the first increment after the four-second mark already reaches it and
      // triggers state 1.
      if (this.frame >= this.frameLimit) {
        this.frame = 0;
        setState(1);
      }
    }
  }

  @Override
  public final void onDraw(Canvas canvas, Paint paint) {
    switch (this.state) {
      case 0:
        switch (this.frame) {
          case 0:
            // The colour int -1 has every ARGB bit set, which is opaque white.
            canvas.drawColor(-1);
            canvas.drawBitmap(TextureCache.getBitmap(201), 249.0F, 21.0F, paint);
          default:
            return;
        }
      default:
        return;
    }
  }

  @Override
  public final void onResume() {
    this.resourceIds.clear();
    for (int id : new int[]{201}) {
      this.resourceIds.add(id);
    }
    TextureCache.loadGroup(1);
    setState(0);
  }

  @Override
  public final void onDestroy() {
    TextureCache.recycleBitmaps(this.resourceIds);
  }
}
