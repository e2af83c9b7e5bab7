/*
 * Unchecked cache exception, so callers need not declare it; it is built from either a cause or a
 * message.
 */
package com.hikvision.cms.cache.core.exception;

/**
 * 缓存异常
 * 
 */
public class CacheException extends RuntimeException  {

	
	private static final long serialVersionUID = -7888299123545915822L;



    public CacheException(Throwable cause) {
        super(cause);
    }
    
   public CacheException(String msg) {
        super(msg);
    }

}
