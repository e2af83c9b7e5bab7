/*
 * Checked exception with a fixed message; CacheBaseTemplate.getKeyList throws it.
 */
package com.hikvision.cms.cache.core.exception;

/**
 * 缓存不支持异常
 */
public class CacheUnSupportException extends Exception {

	
	private static final long serialVersionUID = -5855107608392375534L;
	
	public CacheUnSupportException() {
		super("缓存不支持功能！");
	}

}
