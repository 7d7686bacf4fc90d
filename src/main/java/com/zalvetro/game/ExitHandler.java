/*
 * Clears GameMainActivity.exitPending when message 10 arrives, which onKeyDown posts 2 s after a
 * first Back press, closing the double-press exit window.
 */
package com.zalvetro.game;

import android.os.Handler;
import android.os.Message;

/** 退出处理器 */
final class ExitHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 10:
			GameMainActivity.exitPending = false;
			break;
		default:
			break;
		}
	}

}
