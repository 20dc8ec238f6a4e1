// Stand-in for AndEngine's ITexture: a texture the regions are cut from.
package org.andengine.opengl.texture;

public interface ITexture {
	void load();
}
