/*
 * Turns a message number from sendPayMessage into a billing order: each value 0 to 5 picks a pay
 * code and passes it to GameMainActivity.orderItem together with the activity as context, and 3
 * and 4 send the same code. Message 10000 carries the init result text that PurchaseListener
 * posts, and any other value is ignored.
 */
package com.zalvetro.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public final class PayHandler extends Handler {
	private GameMainActivity activity;

	public PayHandler(Activity activity) {
		// The Activity passed in must be a GameMainActivity, or this cast throws.
		this.activity = (GameMainActivity) activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		// The outer switch lets only 0 to 5 through to the inner switch that picks the code.
		switch (what) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			switch (what) {
			case 0:
				GameMainActivity.instance.orderItem(activity,
						"YOUR_PAYCODE_1");
				break;
			case 1:
				GameMainActivity.instance.orderItem(activity,
						"YOUR_PAYCODE_2");
				break;
			case 2:
				GameMainActivity.instance.orderItem(activity,
						"YOUR_PAYCODE_3");
				break;
			case 3:
				GameMainActivity.instance.orderItem(activity,
						"YOUR_PAYCODE_4");
				break;
			case 4:
				GameMainActivity.instance.orderItem(activity,
						"YOUR_PAYCODE_4");
				break;
			case 5:
				GameMainActivity.instance.orderItem(activity,
						"YOUR_PAYCODE_5");
				break;
			}
			break;
		case 10000:
			Object obj = msg.obj;
			break;
		}
	}
}
