// Stand-in for AndEngine's Line: a coloured line between two points.
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Line extends Entity {
	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final VertexBufferObjectManager pVertexBufferObjectManager) {
		// The end point is ignored here; AndEngine's Line keeps it.
		super(pX1, pY1);
	}
}
