// Stand-in for AndEngine's SoundFactory: loads asset sounds into the SoundManager's pool.
package org.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public final class SoundFactory {
	private static String sAssetBasePath = "";

	private SoundFactory() {
	}

	/**
	 * The path is stored unchecked here; AndEngine's SoundFactory throws IllegalStateException
	 * unless it is empty or ends with a slash.
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		try (AssetFileDescriptor assetFileDescriptor = pContext.getAssets().openFd(sAssetBasePath + pAssetPath)) {
			return new Sound(pSoundManager, pSoundManager.getSoundPool().load(assetFileDescriptor, 1));
		}
	}
}
