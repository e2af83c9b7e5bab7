/*
 * Coherence template that inherits every cache operation unchanged from CacheBaseTemplate and adds
 * only its own logger.
 */
package com.hikvision.cms.cache.core.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoherenceCacheBaseTemplate extends CacheBaseTemplate {
	public static final Logger log = LoggerFactory.getLogger(CoherenceCacheBaseTemplate.class);
	

}
