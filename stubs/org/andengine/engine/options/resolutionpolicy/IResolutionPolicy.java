// Stand-in for AndEngine's IResolutionPolicy: how the render surface is sized.
package org.andengine.engine.options.resolutionpolicy;

/**
 * No methods here; AndEngine's declares onMeasure for the render view.
 */
public interface IResolutionPolicy {
}
