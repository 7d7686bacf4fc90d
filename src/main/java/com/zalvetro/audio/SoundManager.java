/*
 * Plays the game's audio along two separate paths: short effects go through a SoundPool that
 * loadSounds builds, and one looping background track goes through a MediaPlayer. The effect path
 * is gated by state: playSound and stopSounds act only after loadSounds sets STATE_LOADED, and
 * release frees the pool and goes back to STATE_IDLE so a later loadSounds can rebuild it. The
 * music path has no state flag and depends only on whether musicPlayer is null, while musicIndex
 * outlives releases so the same track can start again. GameMainActivity tears both paths down in
 * onPause and rebuilds them in onResume.
 */
package com.zalvetro.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.zalvetro.common.GameState;
import com.zalvetro.game.GameMainActivity;
import com.zalvetro.zwdzxgs_hsb.R;

public final class SoundManager {
	/**
	 * Created when the class loads, and the constructor reassigns it, so any later new
	 * SoundManager() replaces the instance that the rest of the game calls.
	 */
	public static SoundManager instance = new SoundManager(); // Singleton
																// instance.
	private int state;
	SoundPool soundPool;
	/**
	 * Maps each SoundIds effect key to the sample id that SoundPool.load returned; it is null
	 * while idle.
	 */
	SparseIntArray soundIds;
	// the stream each sound last played on, which stopSounds stops
	SparseIntArray streamIds = new SparseIntArray();
	MediaPlayer musicPlayer;
	/**
	 * Kept even while music is off or released, so onResume's playMusic(musicIndex) brings back
	 * the last track asked for.
	 */
	public int musicIndex = 0;

	/**
	 * Singleton constructor.
	 */
	public SoundManager() {
		this.state = SoundIds.STATE_IDLE;
		instance = this;
	}

	/**
	 * Stops the music. A stopped player cannot start again, so it is released and playMusic makes
	 * a new one.
	 */
	public final void stopMusic() 
	{
		// Only a playing player is stopped and dropped here; a player that exists but is not
		// playing is left for releaseMusic to release.
		if ((musicPlayer != null) && (musicPlayer.isPlaying())) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	/**
	 * Plays the music track at the given index.
	 */
	public final void playMusic(int index) {
		// Check if the music is enabled...
		if (GameState.musicEnabled) {
			// A new player is built only when the track changes or none exists. Calling
			// playMusic(0) twice in a row skips creation the second time, and start is also
			// skipped because the track is already playing.
			if ((musicIndex != index) || (musicPlayer == null)) {
				releaseMusic();
				musicIndex = index;
				// index must lie in 0..MUSIC_TRACKS.length-1 (0 or 1 here), or the array access
				// throws.
				musicPlayer = MediaPlayer.create(GameMainActivity.instance,
						SoundIds.MUSIC_TRACKS[musicIndex]);
				musicPlayer.setLooping(true); // Set looping
			}
			// This start also resumes a kept player that had stopped playing without being
			// released.
			if ((musicPlayer != null) && (!musicPlayer.isPlaying()))
				musicPlayer.start();
		}
		// The index is recorded even when music is disabled, so the next playMusic(musicIndex)
		// uses this track.
		musicIndex = index;
	}

	/**
	 * Stops all sounds playing.
	 */
	public final void stopSounds() 
	{
		// While idle there is no pool, so streamIds is left as it is.
		if (state == SoundIds.STATE_LOADED) {
			int total = streamIds.size();
			for (int i = 0; i < total; i++) 
			{
				soundPool.stop(streamIds.valueAt(i));
			}
			// Cleared after stopping, so a later stopSounds does not stop old stream ids again.
			streamIds.clear();
		}
	}

	/**
	 * Plays a sound.
	 * 
	 * @param sound
	 *            player index of the sound to be played
	 */
	public final void playSound(int sound) 
	{
		if ((state == SoundIds.STATE_LOADED) && (soundPool != null)) {
			// The effect volume follows the music stream volume as a fraction of its maximum: a
			// level of 6 out of 15 plays at 0.4 on both channels, with priority 1, no repeats and
			// normal rate.
			AudioManager audioManager = (AudioManager) GameMainActivity.instance
					.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = streamVolumeCurrent / streamVolumeMax;
			// Only the newest stream id per key is kept, so an earlier overlapping play of the
			// same key is not reached by stopSounds.
			streamIds.put(sound, soundPool.play(soundIds.get(sound), volume, volume, 1, 0, 1f));
		}
	}

	public final void loadSounds() {
		// The STATE_IDLE check makes repeated calls (one per onResume) build at most one pool
		// until release runs.
		if (state == SoundIds.STATE_IDLE) {
			// The pool allows at most 6 effect streams at once on the music stream.
			soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 10);
			soundIds = new SparseIntArray();
			soundIds.put(SoundIds.BUTTON, soundPool.load(GameMainActivity.instance, R.raw.butn, 1));
			soundIds.put(SoundIds.CHANGE_SCREEN, soundPool.load(GameMainActivity.instance,
					R.raw.change_screen, 1));
			soundIds.put(SoundIds.CROP, soundPool.load(GameMainActivity.instance,
					R.raw.crop, 1));
			soundIds.put(SoundIds.ENEMY_DIE, soundPool.load(GameMainActivity.instance,
					R.raw.enemy_dei, 1));
			soundIds.put(SoundIds.FAILURE, soundPool.load(GameMainActivity.instance,
					R.raw.failure, 1));
			soundIds.put(SoundIds.HIT_OBJ, soundPool.load(GameMainActivity.instance,
					R.raw.hit_obj, 1));
			soundIds.put(SoundIds.LAYER_NUM, soundPool.load(GameMainActivity.instance,
					R.raw.layer_num, 1));
			soundIds.put(SoundIds.MINE0, soundPool.load(GameMainActivity.instance,
					R.raw.mine0, 1));
			soundIds.put(SoundIds.MINE1, soundPool.load(GameMainActivity.instance,
					R.raw.mine1, 1));
			soundIds.put(SoundIds.MINE2, soundPool.load(GameMainActivity.instance,
					R.raw.mine2, 1));
			soundIds.put(SoundIds.MINE3, soundPool.load(GameMainActivity.instance,
					R.raw.mine3, 1));
			soundIds.put(SoundIds.MINE4, soundPool.load(GameMainActivity.instance,
					R.raw.mine4, 1));
			soundIds.put(SoundIds.MINE5, soundPool.load(GameMainActivity.instance,
					R.raw.mine5, 1));
			soundIds.put(SoundIds.MINE6, soundPool.load(GameMainActivity.instance,
					R.raw.mine6, 1));
			soundIds.put(SoundIds.READY_START, soundPool.load(GameMainActivity.instance,
					R.raw.ready_start, 1));
			soundIds.put(SoundIds.ENEMY_ALERT, soundPool.load(GameMainActivity.instance,
					R.raw.s_enemy, 1));
			soundIds.put(SoundIds.SELECT_LAYER, soundPool.load(GameMainActivity.instance,
					R.raw.sel_layer, 1));
			soundIds.put(SoundIds.SELL, soundPool.load(GameMainActivity.instance,
					R.raw.sell, 1));
			soundIds.put(SoundIds.SHOW_SCREEN, soundPool.load(GameMainActivity.instance,
					R.raw.show_screen, 1));
			soundIds.put(SoundIds.SUCCESS_STAR, soundPool.load(GameMainActivity.instance,
					R.raw.suc_star, 1));
			soundIds.put(SoundIds.SUCCESS, soundPool.load(GameMainActivity.instance,
					R.raw.success, 1));
			soundIds.put(SoundIds.UPGRADE, soundPool.load(GameMainActivity.instance,
					R.raw.upgrade, 1));
			soundIds.put(SoundIds.RELIVE, soundPool.load(GameMainActivity.instance,
					R.raw.relive, 1));
			// The state switches to STATE_LOADED as soon as the loads are queued; SoundPool
			// decodes them asynchronously.
			state = SoundIds.STATE_LOADED;
		}
	}

	/**
	 * Releases the music.
	 */
	public final void releaseMusic() {
		// stopMusic handles a playing player; the release below handles one that exists but is not
		// playing, so either way musicPlayer ends up null.
		stopMusic();
		if (musicPlayer != null)
			musicPlayer.release();
		musicPlayer = null;
	}

	/**
	 * Releases all sounds.
	 */
	public final void release() {
		// stopSounds runs first, while the state is still STATE_LOADED and soundPool is not null,
		// because it checks the state and calls into the pool.
		if (state == SoundIds.STATE_LOADED) {
			stopSounds();
			soundPool.release();
			soundPool = null;
			soundIds.clear();
			soundIds = null;
			state = SoundIds.STATE_IDLE;
		}
	}

}
