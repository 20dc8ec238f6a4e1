// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: places an asset image on an
// atlas and makes its region, sized from the image itself.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	private BitmapTextureAtlasTextureRegionFactory() {
	}

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	private static BitmapFactory.Options readBounds(final BitmapTextureAtlas pAtlas, final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY) {
		// Only the image's size is read and checked against the atlas, and no pixels are decoded
		// or kept, whereas AndEngine adds the image to the atlas as a source to load.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			// A missing or unreadable asset throws here, whereas AndEngine only logs the failure.
			throw new IllegalArgumentException("Failed loading asset: " + sAssetBasePath + pAssetPath, e);
		}
		pAtlas.addTextureAtlasSource(pTextureX, pTextureY, options.outWidth, options.outHeight);
		return options;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY) {
		final BitmapFactory.Options bounds = readBounds(pBitmapTextureAtlas, pContext, pAssetPath, pTextureX, pTextureY);
		return new TextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, bounds.outWidth, bounds.outHeight);
	}

	public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY, final int pTileColumns, final int pTileRows) {
		final BitmapFactory.Options bounds = readBounds(pBitmapTextureAtlas, pContext, pAssetPath, pTextureX, pTextureY);
		return new TiledTextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, bounds.outWidth, bounds.outHeight, pTileColumns, pTileRows);
	}
}
