// Stand-in for AndEngine's TextureManager, which keeps the textures on the GPU; there is no GPU here.
package org.andengine.opengl.texture;

public class TextureManager {
}
