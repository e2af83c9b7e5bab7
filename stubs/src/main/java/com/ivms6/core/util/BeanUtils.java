package com.ivms6.core.util;

/**
 * Stand-in for the iVMS-6 core library's BeanUtils (not served by any registry):
 * the commons-beanutils helpers under the name the project uses.
 */
public class BeanUtils extends org.apache.commons.beanutils.BeanUtils {
}
