/*
 * Checked exception for a failure to build a cache, carrying either a wrapped cause or a message.
 */
package com.hikvision.cms.cache.core.exception;

/**
 * 缓存构造失败异常
 */
public class CacheBuildException extends Exception  {

	
	private static final long serialVersionUID = -553094351046307574L;
	
	
	public CacheBuildException(Exception e) {
		super(e);
	}
	
	public CacheBuildException(String errMsg) {
		super(errMsg);
	}

}
