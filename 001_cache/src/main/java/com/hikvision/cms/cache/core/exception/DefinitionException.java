/*
 * Unchecked exception for definition errors; the constructor that takes only a cause supplies a
 * fixed message about an XML definition error.
 */
package com.hikvision.cms.cache.core.exception;

/**
 * 定义错误{@link CacheBaseDto}
 */
public class DefinitionException extends RuntimeException  {

	
	private static final long serialVersionUID = 7723980521228263691L;

	public DefinitionException(String msg,Throwable e){
		super(msg, e);
	}

	public DefinitionException(String msg) {
		super(msg);
	}

	public DefinitionException(Throwable e) {
		super("xml文件定义错误",e);
	}

}
