/*
 * Holds a Box2D dimentions value together with an engine texture region.
 */
package com.selvarix.texturehelper;

import com.selvarix.util.Box2D;

import org.andengine.opengl.texture.region.ITextureRegion;

public class TextureHelperAtlasRegion {
	public Box2D dimentions;
	public ITextureRegion textureRegion;
}
