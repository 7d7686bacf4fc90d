package com.zalvetro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the back key. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

	/**
	 * Thrown from checkExit so the exit call made by the third press comes back to the test as an
	 * exception instead of ending the JVM.
	 */
	private static final class ExitCalled extends SecurityException {
	}

	@SuppressWarnings("removal")
	@Test
	public void backWarnsFirstAndASecondPressWithinTwoSecondsLeaves() {
		GameHost host = GameHost.startToMenu();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 2.1 s is just past the two-second window, so the next press only warns again.
		host.run(2.1);
		assertFalse("the warning lasts two seconds", GameMainActivity.exitPending);
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// One second later the window opened by the second press is still running.
		host.run(1);
		SecurityManager system = System.getSecurityManager();
		// checkPermission lets everything through so only exit is stopped. The previous manager is
		// put back in finally even if the press throws something else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}

			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		boolean exited = false;
		try {
			host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (ExitCalled e) {
			exited = true;
		} finally {
			System.setSecurityManager(system);
		}
		assertTrue(exited);
		Intent home = shadowOf(host.activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
