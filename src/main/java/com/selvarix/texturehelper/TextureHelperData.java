/*
 * Per-texture record: addTexture fills size and tiling, packTexture sets atlas and offsets, and
 * loadTextures adds the region and loaded flag.
 */
package com.selvarix.texturehelper;

import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * This is an internal structure for tracking textures.
 *
 */
public class TextureHelperData {
	public String name;
	public String filename;
	public int width;
	public int height;
	public int tileX;
	public int tileY;
	public TextureHelperAtlas atlasHelper;
	public int offsetX;
	public int offsetY;
	public boolean isLoaded = false;
	public int area;
	public ITextureRegion textureRegion;
}
