// Stand-in for AndEngine's RenderSurfaceView: the view the engine would render into; it hands its
// touches to the engine.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.andengine.engine.Engine;

/**
 * A plain View here, so nothing is drawn; AndEngine's is a GLSurfaceView.
 */
public class RenderSurfaceView extends View {
	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setRenderer(final Engine pEngine) {
		setOnTouchListener(pEngine);
	}
}
