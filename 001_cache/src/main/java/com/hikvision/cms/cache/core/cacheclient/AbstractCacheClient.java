/*
 * Gives cache clients a shared helper that turns an operation name, key and value into one log
 * line.
 */
package com.hikvision.cms.cache.core.cacheclient;

import com.hikvision.cms.cache.core.IHikCache;

/**
 * 抽象Cache操作类，实现公用方法
 *
 */
public abstract class AbstractCacheClient implements IHikCache {

	public String genLog(String operare, String key, Object value){
		StringBuffer sb = new StringBuffer();
		sb.append(operare).append(" ");
		sb.append("key:").append(key).append("; ");
		sb.append("value:");
		// A null value prints as NO_VALUE, so genLog("get", "a", null) returns "get key:a;
		// value:NO_VALUE".
		if (value != null)
			sb.append(value.toString());
		else
			sb.append("NO_VALUE");
		return sb.toString();
	}
	
}
