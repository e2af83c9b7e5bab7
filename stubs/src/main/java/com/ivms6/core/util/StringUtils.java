package com.ivms6.core.util;

/**
 * Stand-in for the iVMS-6 core library's StringUtils (not served by any registry):
 * the commons-lang string helpers under the name the project uses.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
