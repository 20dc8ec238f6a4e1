// Stand-in for AndEngine's SpriteBatch: draws many regions of one texture at once; here it records
// what was drawn, in order.
package org.andengine.entity.sprite.batch;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpriteBatch extends Entity {
	private final ITexture mTexture;
	private final int mCapacity;
	private final List<ITextureRegion> mDrawnRegions = new ArrayList<ITextureRegion>();

	public SpriteBatch(final ITexture pTexture, final int pCapacity, final VertexBufferObjectManager pVertexBufferObjectManager) {
		mTexture = pTexture;
		mCapacity = pCapacity;
	}

	/**
	 * Position, size, scale and colour are ignored here.
	 */
	public void draw(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight, final float pScaleX, final float pScaleY, final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		if (pTextureRegion.getTexture() != mTexture || mDrawnRegions.size() == mCapacity) {
			throw new IllegalArgumentException("Region not on this batch's texture, or batch full");
		}
		mDrawnRegions.add(pTextureRegion);
	}

	/**
	 * Empty here, so the drawn list never resets, unlike AndEngine's submit.
	 */
	public void submit() {
	}

	public List<ITextureRegion> getDrawnRegions() {
		return mDrawnRegions;
	}
}
