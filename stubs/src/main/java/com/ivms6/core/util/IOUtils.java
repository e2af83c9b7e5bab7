package com.ivms6.core.util;

/**
 * Stand-in for the iVMS-6 core library's IOUtils (not served by any registry):
 * the commons-io stream helpers under the name the project uses.
 */
public class IOUtils extends org.apache.commons.io.IOUtils {
}
