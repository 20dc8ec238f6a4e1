// Stand-in for AndEngine's MathUtils: its shared random source.
package org.andengine.util.math;

import java.util.Random;

public final class MathUtils {
	public static final Random RANDOM = new Random();

	private MathUtils() {
	}
}
