package com.selvarix.texturehelper;

import java.util.Vector;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureHelperAtlas {
	public BitmapTextureAtlas textureAtlas;
	public Vector<TextureHelperAtlasRegion> textureRegions = new Vector<TextureHelperAtlasRegion>();
	public int maxWidth = 0;
	public int maxHeight = 0;
	public TextureHelperPacker packer;
	private final int width;
	private final int height;
	
	public TextureHelperAtlas(int atlasBaseWidth, int atlasBaseHeight){
		width = atlasBaseWidth;
		height = atlasBaseHeight;
		packer = new TextureHelperPacker(width, height);
	}
	
	/**
	 * Tries to pack a texture resource onto this atlas.
	 * @param data The resource to be packed.
	 * @param padding Padding to add to the texture.
	 */
	public void packTexture(TextureHelperData data, int padding){
		// Padding is added to both sides so neighbouring textures sit at least PADDING pixels
		// apart; the packer removes it again at the bin edge.
		TextureHelperPackerNode packedNode = packer.Insert(packer.rootNode, data.width + padding, data.height + padding, padding);
		
		if (packedNode != null) {
			data.offsetX = packedNode.x;
			data.offsetY = packedNode.y;
			data.atlasHelper = this;
			
			// Extents count the texture without its padding, so the atlas ends flush with the last
			// texture.
			if (data.offsetX + data.width > maxWidth) {
				maxWidth = data.offsetX + data.width;
			}
			if (data.offsetY + data.height > maxHeight) {
				maxHeight = data.offsetY + data.height;
			}
		}
	}
}
