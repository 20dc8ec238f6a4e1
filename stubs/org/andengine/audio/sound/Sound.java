// Stand-in for AndEngine's Sound: one loaded sound of the SoundManager's pool.
package org.andengine.audio.sound;

public class Sound {
	private final SoundManager mSoundManager;
	private final int mSoundID;

	Sound(final SoundManager pSoundManager, final int pSoundID) {
		mSoundManager = pSoundManager;
		mSoundID = pSoundID;
	}

	public void play() {
		// Always full volume, no loop, rate 1 here; AndEngine's Sound scales by its own and the
		// master volume.
		mSoundManager.getSoundPool().play(mSoundID, 1, 1, 1, 0, 1);
	}
}
