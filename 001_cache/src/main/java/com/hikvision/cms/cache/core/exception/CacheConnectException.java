/*
 * Checked exception declared by the cache operations in CacheBaseImpl and CacheBaseTemplate,
 * wrapping a cause or holding a message.
 */
package com.hikvision.cms.cache.core.exception;

/**
 * 缓存连接异常
 * 
 */
public class CacheConnectException extends Exception  {


	private static final long serialVersionUID = -4626332363396054156L;
	
	
	 public CacheConnectException(Exception e) {
		super(e);
	}

	
	public CacheConnectException(String msg) {
		super(msg);
	}

}
