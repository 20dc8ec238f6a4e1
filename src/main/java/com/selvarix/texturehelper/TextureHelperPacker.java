package com.selvarix.texturehelper;

/**
 * Rectangle bin packer that places textures onto an atlas by splitting
 * the free space into a binary tree of nodes.
 */
public class TextureHelperPacker {

	private int binWidth = 0;
	private int binHeight = 0;
	public TextureHelperPackerNode rootNode;
	
	public TextureHelperPacker(int width, int height){
		rootNode = new TextureHelperPackerNode();
		binWidth = width;
		binHeight = height;
		
		// Start with an empty node
		rootNode.left = rootNode.right = null;
		rootNode.x = rootNode.y = 0;
		rootNode.width = width;
		rootNode.height = height;
	}
	
	/**
	 * Inserts a texture into the texture binning
	 * @param node The node
	 * @param width The width of the texture
	 * @param height The height of the texture
	 * @param padding The padding added to the texture
	 * @return A node describing where the texture was placed
	 */
	public TextureHelperPackerNode Insert(TextureHelperPackerNode node, int width, int height, int padding) {

		// If this node is a leaf (the rectangles are only ever inserted on the leaves)
		if (node.left == null && node.right == null) {

			// Padding may only be dropped on a side that reaches the bin edge, where no neighbour
			// needs a gap.
			boolean stripPaddingRight = false;
			boolean stripPaddingBottom = false;
			
			// If the width doesn't fit
			if (width > node.width) {
				
				// If the space doesn't reach the bin edge
				if (node.x + node.width < binWidth) {
					return null;
				} else {
					
					// If the space would exceed the boundaries with adding padding
					if (node.width + padding < width) {
						return null;
					}
				}
				
				stripPaddingRight = true;
			}
			
			// If the height doesn't fit
			if (height > node.height) {
				
				// If the space doesn't reach the bin edge
				if (node.y + node.height < binHeight) {
					return null;
				} else {
					// If the space would exceed the boundaries with adding padding
					if (node.height + padding < height) {
						return null;
					}
				}
				
				stripPaddingBottom = true;
			}
			
			if (stripPaddingRight) {
				width = width - padding;
			}
			
			if (stripPaddingBottom) {
				height = height - padding;
			}

			// Leftover space beside and below the placed rectangle; the smaller leftover picks the
			// split direction.
			final int w = node.width - width;
			final int h = node.height - height;
			
			node.left = new TextureHelperPackerNode();
			node.right = new TextureHelperPackerNode();
			if (w <= h) { // Split the remaining free space horizontally.
				node.left.x = node.x + width;
				node.left.y = node.y;
				node.left.width = w;
				node.left.height = height;

				node.right.x = node.x;
				node.right.y = node.y + height;
				node.right.width = node.width;
				node.right.height = h;
			} else { // Split the remaining free space vertically.
				node.left.x = node.x;
				node.left.y = node.y + height;
				node.left.width = width;
				node.left.height = h;

				node.right.x = node.x + width;
				node.right.y = node.y;
				node.right.width = w;
				node.right.height = node.height;
			}		
			
			// The node becomes the placed rectangle, and its two new children hold the remaining
			// free space.
			node.width = width;
			node.height = height;
			
			return node;
		} else {
			// First try to place the rectangle in the left child 
			TextureHelperPackerNode newNode;
			if (node.left != null) {
				newNode = Insert(node.left, width, height, padding);

				if (newNode != null) {
					return newNode;
				}
			}

			// If that didn't work, try to place the rectangle in the right child 
			if (node.right != null) {
				newNode = Insert(node.right, width, height, padding);

				if (newNode != null) {
					return newNode;
				}
			}

			// Didn't fit into the bin.
			return null;
		
		}
	}
	
	public float Occupancy() {
		// Both sides are int, so the product is computed as int before it is widened to long.
		long totalSurfaceArea = binWidth * binHeight;
		long usedSurfaceArea = UsedSurfaceArea(rootNode);

		return (float) usedSurfaceArea / totalSurfaceArea;
	}

	public long UsedSurfaceArea(TextureHelperPackerNode node) {
		long area;

		if (node.left == null && node.right == null) {
			area = 0;
		} else {
			// Only nodes that have been split hold a placed rectangle; empty leaves count as zero.
			area = node.width * node.height;
			if (node.left != null) {
				area += UsedSurfaceArea(node.left);
			}

			if (node.right != null) {
				area += UsedSurfaceArea(node.right);
			}
		} 
		
		return area;
	}
}
