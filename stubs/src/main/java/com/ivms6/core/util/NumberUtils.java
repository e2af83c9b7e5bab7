package com.ivms6.core.util;

/**
 * Stand-in for the iVMS-6 core library's NumberUtils (not served by any registry):
 * the commons-lang number helpers under the name the project uses.
 */
public class NumberUtils extends org.apache.commons.lang.math.NumberUtils {
}
