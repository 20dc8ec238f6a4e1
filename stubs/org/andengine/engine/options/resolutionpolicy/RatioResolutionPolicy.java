// Stand-in for AndEngine's RatioResolutionPolicy: the surface keeps the camera's aspect ratio.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
	/**
	 * Both ratios are ignored here, unlike AndEngine.
	 */
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
