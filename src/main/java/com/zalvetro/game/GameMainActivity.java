/*
 * Hosts the game: the first onStart sets up the engine, shows GameSurfaceView and an IntroScene,
 * and builds the loading screen on a worker thread. switchScene shows that loading screen while
 * SceneSwitchTask builds the next scene from sceneClasses off the UI thread. onPause frees all
 * audio and onResume loads it again according to GameState's flags. Payments flow from
 * sendPayMessage to PayHandler, then orderItem and Purchase.order, and the result comes back to
 * PurchaseListener. Back must be pressed twice within 2 s to leave.
 */
package com.zalvetro.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.calveRio.GameGlobals;
import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Scene;
import com.calveRio.controller.opengl.GameSurfaceView;
import com.calveRio.texture.TextureCache;
import com.zalvetro.common.GameState;
import com.zalvetro.common.Globals;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.scene.AnimatedScreen;
import com.zalvetro.scene.IntroScene;
import com.zalvetro.scene.LevelScene;
import com.zalvetro.scene.MainMenuScene;
import com.zalvetro.scene.MenuScreen;
import com.zalvetro.scene.PageFlipScreen;
import com.zalvetro.zwdzxgs_hsb.R;

import mm.purchasesdk.Purchase;

public class GameMainActivity extends Activity {
	/**
	 * Set by the constructor; SoundManager, PayHandler, PurchaseListener and SceneSwitchTask reach
	 * the activity through it.
	 */
	public static GameMainActivity instance;
	/**
	 * Null until ContentLoadTask finishes, and switchScene needs it set.
	 */
	AnimatedScreen loadingScreen;
	public Scene gameScene;

	private GameSurfaceView surfaceView;
	/**
	 * True from switchScene until SceneSwitchTask has created and resumed the next scene.
	 */
	public boolean busy = false;
	public Runnable switchTask = new SceneSwitchTask(this);

	/**
	 * Indexed by phase: 0 MainMenuScene, 1 LevelScene, 2 MenuScreen, 3 PageFlipScreen.
	 * SceneSwitchTask creates them with newInstance, so each needs a no-argument constructor.
	 */
	Class[] sceneClasses = {
			MainMenuScene.class,
			LevelScene.class,
			MenuScreen.class,
			PageFlipScreen.class };
	private boolean started = false;
	/**
	 * True during the 2 s after a first Back press, and cleared by ExitHandler.
	 */
	static boolean exitPending;	
	public static Handler exitHandler = new ExitHandler();
	public GameMainActivity() {
		instance = this;
	}

	public final void updateScene() {
		gameScene.attach();
	}

	/**
	 * Switches the scene.
	 * 
	 * @param phaseIndex
	 *            the phase index
	 */
	public final void switchScene(int phaseIndex) {
		// The outgoing phase is saved before AnimatedScreen.phase is overwritten. Going from 0 to
		// 1 leaves nextScene 0, nextPhase 1 and phase 1, and SceneSwitchTask then reads the 1.
		Globals.nextScene = AnimatedScreen.phase;
		Globals.nextPhase = phaseIndex;
		busy = true;
		AnimatedScreen.phase = phaseIndex;
		// The loading screen is attached before the worker starts, so it shows while the next
		// scene is built.
		loadingScreen.attach();
		new Thread(switchTask).start();
	}

	// 移动业务使用
	public static Purchase purchase;
	private PurchaseListener purchaseListener;
	/** 默认是第0个 */
	public int payIndex;
	/**
	 * PayHandler turns payIndex-style message numbers into orders, and PurchaseListener reads
	 * payIndex to know what to grant.
	 */
	public PayHandler payHandler;

	/** 支付请求处理 */
	public final void orderItem(Context context, String orderID) {
		try {
			// Any exception from the billing SDK is printed and otherwise ignored.
			purchase.order(context, orderID, this.purchaseListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 打开网址 */
	public final void openWebsite() {
		Uri uri = Uri.parse("http://dev.10086.cn");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/** Shows message i to the player; the game sends only 4, too little money. */
	public final void showMessage(int i) {
		Toast.makeText(this, R.string.not_enough_money, Toast.LENGTH_SHORT).show();
	}

	/** 触发支付事件 */
	public final void sendPayMessage(int type) {
		// payIndex must be set before posting, because PurchaseListener reads it when billing
		// finishes; the message's what is the same type value.
		payIndex = type;
		payHandler.sendEmptyMessage(type);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameGlobals.debug = true;
		// These window flags and the title feature are set before onStart calls setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持面板常亮，不锁屏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏

		// 初始化支付服务
		payHandler = new PayHandler(this);
		// The listener is built with payHandler, since onInitFinish posts its result there.
		purchaseListener = new PurchaseListener(this, payHandler);
		purchase = Purchase.getInstance();
		try {
			/** 请填写计费代码 */
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY",
					1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// setAppInfo and init sit in separate try blocks, so a failure in the first does not skip
		// the second.
		try {
			purchase.init(this, purchaseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Audio and cached bitmaps are freed before System.exit ends the whole process.
		GameGlobals.debug = false;
		SoundManager.instance.releaseMusic();
		SoundManager.instance.release();

		TextureCache.clearBitmaps();
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean consumed = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A first Back press shows a toast and schedules message 10 after 2000 ms; a second
			// press before that message arrives goes home and exits. Back presses leave consumed
			// false.
			if(!exitPending)
			{
				exitPending = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitHandler.sendEmptyMessageDelayed(10, 2000);
			}
			else
			{
				// The home screen is started before System.exit so the launcher ends up in front.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);

				System.exit(0);
			}
		}
		else
		{
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}	
	@Override
	protected void onPause() {
		super.onPause();
		// Every audio resource is freed on pause, so onResume has to load sounds and start music
		// again.
		SoundManager.instance.stopMusic();
		SoundManager.instance.stopSounds();
		SoundManager.instance.releaseMusic();
		SoundManager.instance.release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each part is restored only if it is enabled; musicIndex keeps the track that was playing
		// before the pause.
		if (GameState.soundEnabled)
			SoundManager.instance.loadSounds();
		if (GameState.musicEnabled)
			SoundManager.instance
					.playMusic(SoundManager.instance.musicIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the activity becomes visible, and this flag limits the engine
		// setup to the first time.
		if (!started) {
			started = true;
			GameGlobals.setResources(getResources());
			GameEngine.designWidth = 800;
			GameEngine.designHeight = 480;
			GameEngine.getInstance().textSize = 20;
			GameGlobals.textRenderer.shadowOffsetX = 1;
			GameGlobals.textRenderer.charSpacing = 1;
			GameGlobals.textRenderer.lineSpacing = 2;
			GameState.init();

			// The engine is marked running before the surface view that draws it is created.
			GameEngine.getInstance().running = true;
			surfaceView = new GameSurfaceView(this);
			setContentView(surfaceView);
			gameScene = new IntroScene();
			gameScene.onResume();
			gameScene.attach();

			// The loading screen is built off the UI thread while the intro scene shows.
			if (loadingScreen == null) {
				new Thread(new ContentLoadTask(this)).start();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
