// Stand-in for AndEngine's FontManager, which keeps the fonts' textures; there are none here.
package org.andengine.opengl.font;

public class FontManager {
}
