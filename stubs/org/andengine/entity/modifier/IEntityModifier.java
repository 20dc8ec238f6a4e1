// Stand-in for AndEngine's IEntityModifier: changes an entity over time while it is updated.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public interface IEntityModifier {
	/**
	 * @return the seconds of pSecondsElapsed this modifier used.
	 */
	float onUpdate(float pSecondsElapsed, Entity pEntity);

	boolean isFinished();

	void reset();
}
