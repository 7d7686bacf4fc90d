package com.zalvetro.game;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Scene;
import com.calveRio.texture.TextureCache;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.common.Globals;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.scene.LevelScene;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import mm.purchasesdk.Purchase;

/**
 * Runs the game in Robolectric as the device would: the activity started, its engine loop run on
 * the main looper, taps sent to its view in 800x480 design pixels.
 */
public final class GameHost {
	public final ActivityController<GameMainActivity> controller;
	public final GameMainActivity activity;
	public final View view;
	private int shots;

	/**
	 * The static resets have to come before buildActivity, because setup() runs the activity's
	 * start-up against whatever state is left from earlier tests.
	 */
	private GameHost() {
		// The process outlives one test here, so the game's process-wide state starts anew.
		TextureCache.clearBitmaps();
		GameEngine.getInstance().scene = null;
		GameEngine.getInstance().inputEnabled = true;
		MapScene.instance = null;
		GameConfig.stage = GameConfig.stageLevel = GameConfig.level = 0;
		GameConfig.paused = false;
		Globals.gameState = Globals.waveState = 0;
		GameMainActivity.exitPending = false;
		Purchase.getInstance().setPaidForTest(false);
		// Every media file reports 3,600,000 ms (one hour) and no preparation delay, so music
		// never finishes while a test runs.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		controller = Robolectric.buildActivity(GameMainActivity.class).setup();
		activity = controller.get();
		view = activity.findViewById(android.R.id.content);
	}

	/** Starts the game and waits on the splash (4 s) and the loading screen until the main menu runs. */
	public static GameHost startToMenu() {
		GameHost host = new GameHost();
		host.waitFor(com.zalvetro.scene.MainMenuScene.class);
		return host;
	}

	public static GameHost start() {
		return new GameHost();
	}

	/**
	 * From the main menu: opens the saved level's card of the first chapter, taps through the
	 * tower cards and waits for play (or the tutorial) to start.
	 */
	public LevelScene playLevel(int card) {
		// Cards sit four to a row, 120 px apart across and 180 px down. Card 5 is column 1, row 1,
		// so the tap lands at (270, 276).
		tap(150 + (card % 4) * 120, 96 + (card / 4) * 180);
		LevelScene scene = waitFor(LevelScene.class);
		skipCards();
		return scene;
	}

	/** Taps through the level's tower cards and waits for play (or the tutorial) to start. */
	public void skipCards() {
		tapThroughCards();
		// This waits at most 200 frames (10 s) while gameState stays 0.
		for (int i = 0; i < 200 && Globals.gameState == 0; i++) {
			run(0.05);
		}
	}

	/** Taps the hint button of each tower card until the level's opening starts. */
	public void tapThroughCards() {
		// At most 8 taps are made, each 0.6 s apart, and only while gameState is 2.
		for (int i = 0; i < 8 && Globals.gameState == 2; i++) {
			run(0.6);
			tap(564, 413);
		}
	}

	public Scene scene() {
		return GameEngine.getInstance().scene;
	}

	/** Runs the loop for the given game seconds (20 frames a second). */
	public void run(double seconds) {
		// One frame is 0.05 s. Rounding turns 2.1 s into exactly 2100 ms of looper time.
		ShadowLooper.idleMainLooper(Math.round(seconds * 1000), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Runs frames until the condition holds, for at most the given game seconds. */
	public void runUntil(java.util.function.BooleanSupplier condition, double seconds) {
		// The frame limit is seconds * 20, so 3 s allows at most 60 frames. The check is repeated
		// after the loop so a timeout fails with a message.
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
			run(0.05);
		}
		assertTrue("condition not met in " + seconds + " s", condition.getAsBoolean());
	}

	/** Runs frames, letting scene switches finish on their thread, until the engine runs the given scene. */
	public <T extends Scene> T waitFor(Class<T> type) {
		// The limit is 60 s of wall-clock time, because a busy scene switch runs on another thread
		// that looper time does not advance.
		long end = System.currentTimeMillis() + 60000;
		// A scene of the right type does not count while the activity is still busy.
		while (!(type.isInstance(scene()) && !activity.busy) && System.currentTimeMillis() < end) {
			run(0.05);
			if (activity.busy) {
				try {
					// The sleep gives the switching thread real time to finish.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		assertTrue("expected " + type.getSimpleName() + " but ran " + scene(), type.isInstance(scene()));
		return type.cast(scene());
	}

	private void touch(int action, float x, float y) {
		View target = view;
		// Design pixels are scaled to the view. On a view 1600 wide, x = 400 becomes 800.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
				x * target.getWidth() / 800f, y * target.getHeight() / 480f, 0);
		target.dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch, so it must not be kept.
		event.recycle();
	}

	/** A press then a release at one point of the 800x480 design screen, then a frame. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.05);
	}

	/** A press, moves in 20 px steps and a release. */
	public void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// A 300 px drag makes 15 moves. A 5 px drag still makes one move, because of the floor of
		// 1.
		int steps = (int) Math.max(1, Math.hypot(toX - fromX, toY - fromY) / 20);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
		run(0.05);
	}

	/** Reads a field of the game's own objects that the game keeps to itself. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			// Only fields declared on the owner's own class are found. An inherited field throws,
			// wrapped in a RuntimeException.
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The colour of a pixel of the last frame. */
	public int pixel(int x, int y) {
		return GameEngine.frameBitmap.getPixel(x, y);
	}

	/** Writes the last frame to target/screens/NAME.png. */
	public File shot(String name) {
		// The counter keeps screenshots in call order: the third shot named "play" is written as
		// 02-play.png, relative to the working directory.
		File file = new File("target/screens/" + String.format("%02d", shots++) + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			GameEngine.frameBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return file;
	}
}
