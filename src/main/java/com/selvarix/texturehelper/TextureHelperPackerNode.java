/*
 * Packer tree node: a rectangle with optional left and right subtrees.
 */
package com.selvarix.texturehelper;

public class TextureHelperPackerNode {
	public TextureHelperPackerNode left;
	public TextureHelperPackerNode right;
	public int x;
	public int y;
	public int width;
	public int height;
}
