// Stand-in for AndEngine's AutoWrap.
package org.andengine.entity.text;

/**
 * AndEngine also has LETTERS and CJK.
 */
public enum AutoWrap {
	NONE, WORDS
}
