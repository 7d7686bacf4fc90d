/*
 * Receives the billing SDK's callbacks for GameMainActivity. onBillingFinish treats codes 102, 104
 * and 1001 as success and grants what activity.payIndex names (unlocks and items, one item, money,
 * or the popup result), and otherwise sets the failure result for index 5; in both cases it shows
 * a toast. onInitFinish logs the init code and posts it to PayHandler as message 10000, and the
 * remaining callbacks do nothing.
 */
package com.zalvetro.game;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalvetro.common.Globals;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.c.ui.ItemShopPanel;
import com.zalvetro.c.ui.MapScene;
import com.zalvetro.scene.LevelScene;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public final class PurchaseListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private GameMainActivity activity;
	private PayHandler payHandler;

	public PurchaseListener(Context context, PayHandler payHandler) {
		// The context must be a GameMainActivity, or this cast throws.
		this.activity = (GameMainActivity) context;
		this.payHandler = payHandler;
	}

	@Override
	public final void onAfterApply() {
	}

	@Override
	public final void onAfterDownload() {
	}

	@Override
	public final void onBeforeApply() {
	}

	@Override
	public final void onBeforeDownload() {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void onBillingFinish(int code, HashMap arg1) {
		// 这些状态码下发放道具
		if((code == 102)||(code ==104)||(code ==1001)){
			// payIndex is whatever sendPayMessage last stored, so the grant matches the most
			// recent request.
			switch(activity.payIndex) {
			case 0:
				LevelMap.unlockAll();
				// The buy prompt gives way to the menu of state 9 (GO ON plays the level), or after a
				// won level, whose map is cleared, back to its result panel (state 6).
				Globals.gameState = Globals.waveState == 2 ? 6 : 9;
				// Every item count rises by one, so counts {2, 0, 5} become {3, 1, 6} before
				// saving.
				for(int i= 0; i < LevelMap.getItemCounts().length;i++) {
					LevelMap.getItemCounts()[i]++;
				}
				LevelMap.save();
				break;
			case 1:
			case 2:
			case 3:
				// payIndex 1 to 3 maps to item slot 0 to 2: payIndex 2 raises count 1 and shows
				// the new number on ItemShopPanel.itemSlots[1].
				LevelMap.getItemCounts()[activity.payIndex -1]++;
				ItemShopPanel.itemSlots[activity.payIndex-1].setCount(LevelMap.getItemCounts()[activity.payIndex-1]);
				LevelMap.save();
				break;
			case 4:
				// This branch adds money without calling LevelMap.save.
				MapScene.instance.money += 1000;
				break;
			// This case casts gameScene to LevelScene, so a LevelScene must be the current scene;
			// its popup gets result 1 on success and 3 on failure.
			case 5:
				((LevelScene) GameMainActivity.instance.gameScene).popup.result = 1;
				break;
			}
			Toast.makeText(GameMainActivity.instance, "\u7490\ue15d\u62f1\u93b4\u612c\u59db", Toast.LENGTH_SHORT)
			.show();
		}
		else{
			// On failure only payIndex 5 changes game state; the others just show the toast.
			switch(activity.payIndex) {
			case 5:
				((LevelScene) GameMainActivity.instance.gameScene).popup.result = 3;
				break;
			}
			Toast.makeText(GameMainActivity.instance, "\u7490\ue15d\u62f1\u6fb6\u8fab\u89e6:"+Purchase.getReason(code), Toast.LENGTH_SHORT)
			.show();
		}
	}

	@Override
	public final void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);

		// The reason text travels in msg.obj to PayHandler's case 10000.
		Message msg = payHandler.obtainMessage(10000);
		msg.obj = "\u9352\u6fc6\ue750\u9356\u682b\u7ca8\u93cb\u6ed0\u7d30" + Purchase.getReason(code);
		msg.sendToTarget();

	}

	@Override
	public final void onQueryFinish(int arg0, HashMap arg1) {
	}

	@Override
	public final void onUnsubscribeFinish(int arg0) {
	}
}
