/*
 * Declares a single check of whether a string matches a pattern.
 */
package com.hikvision.swdf.util.match;

public interface PatternMatcher {

	boolean matches(String str, String pattern);
	
}
