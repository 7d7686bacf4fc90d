/*
 * Runs the whole game through GameHost with Robolectric shadows to check SoundManager: 23 sound
 * ids and a looping track 0 at the menu, a tap playing the change-screen sound, pause releasing
 * and resume rebuilding the player and the pool, the settings toggles releasing sounds and music
 * separately, a stopped track starting again, and a level switching to track 1.
 */
package com.zalvetro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalvetro.data.save.LevelMap;
import com.zalvetro.game.GameHost;
import com.zalvetro.zwdzxgs_hsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 14: sounds and music. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@Test
	public void soundsPlayTracksLoopAndTogglesAndPausingStopThem() {
		GameHost host = GameHost.startToMenu();
		SoundManager sound = SoundManager.instance;
		assertEquals(23, sound.soundIds.size());
		assertTrue(sound.musicPlayer.isPlaying());
		assertTrue(sound.musicPlayer.isLooping());
		assertEquals(0, sound.musicIndex);
		host.tap(610, 240);
		assertTrue(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.change_screen));
		host.controller.pause();
		assertNull(sound.musicPlayer);
		assertNull(sound.soundPool);
		host.controller.resume();
		assertTrue(sound.musicPlayer.isPlaying());
		assertEquals(23, sound.soundIds.size());
		host.tap(753, 45);
		host.run(2);
		host.tap(753, 274);
		assertNull("the sound toggle releases the sounds", sound.soundPool);
		host.tap(753, 198);
		assertNull("the music toggle releases the track", sound.musicPlayer);
		// Sound goes back on while the music stays off, so resume must rebuild only the pool.
		host.tap(753, 274);
		host.controller.pause();
		host.controller.resume();
		assertEquals("sounds come back without the music", 23, sound.soundIds.size());
		assertNull(sound.musicPlayer);
		host.tap(753, 198);
		// A stopped player errs on start, as on a device.
		shadowOf(sound.musicPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		sound.stopMusic();
		sound.playMusic(sound.musicIndex);
		assertTrue("a stopped track starts again", sound.musicPlayer.isPlaying());
		// Opens chapter 0, level 1 directly in the live grid before playLevel(1) enters it.
		LevelMap.getGrid()[0][1] = 0;
		host.tap(50, 240);
		host.playLevel(1);
		assertEquals("the level has its own track", 1, sound.musicIndex);
		assertTrue(sound.musicPlayer.isPlaying());
		assertTrue(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.show_screen));
	}
}
