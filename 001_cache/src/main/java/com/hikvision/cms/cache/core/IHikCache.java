package com.hikvision.cms.cache.core;

import com.hikvision.cms.cache.core.cacheclient.cas.process.ICASProcessor;
import com.hikvision.cms.cache.core.exception.CacheConnectException;

import java.util.List;
import java.util.Map;

/**
 * IHikCache - hikvision cache接口.<br>
 * 1:统一主要接口，对所有与cache（memcache/coherence）的交互<br> 
 * 2:主要分为两部分,一是根据key获取对象cache的获取,二是余下cache相关的操作<br>
 * 3:统一处理与cache的异常<br>
 */

public interface IHikCache {

	/**
	 * 根据key得到对象
	 */
	public Object get(String key) throws CacheConnectException;

	/**
	 * 根据keys得到对象
	 */
	public Map<String, Object> get(List<String> keys) throws CacheConnectException;

	/**
	 * 根据key设置对象
	 */
	public boolean set(String key, Object value) throws CacheConnectException;

	/**
	 * 根据key设置对象
	 * @param key
	 * @param value
	 * @param expire
	 * @return boolean
	 * @see
	 * @throws CacheConnectException
	 */
	public boolean set(String key, Object value, long expire) throws CacheConnectException;

	/**
	 * 根据key删除对象
	 */
	public boolean remove(String key) throws CacheConnectException;

	/**
	 * 清除所有key
	 */
	public void clear() throws CacheConnectException;

	/**
	 * cas
	 * @see
	 * @param key
	 * @param processor
	 * @return
	 * @throws CacheConnectException
	 */
	public Object cas(String key, ICASProcessor processor) throws CacheConnectException;
	
	/**
	 * cas
	 * @see
	 * @param key
	 * @param msDelay
	 * @param processor
	 * @return
	 * @throws CacheConnectException
	 */
	public Object cas(String key, int msDelay, ICASProcessor processor) throws CacheConnectException;
	
	/**
	 * from cache get list
	 * @param key
	 * @return String[]
	 * @throws CacheConnectException
	 */
	public String[] getList(String key) throws CacheConnectException;
	
	/**
	 * 如果存在需要重写并删除重复
	 * @see
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheConnectException
	 */
	public boolean addToList(String key, String value) throws CacheConnectException;
	
	/**
	 * @see
	 * @param key
	 * @param value
	 * @return boolean
	 * @throws CacheConnectException
	 */
	public boolean removeFromList(String key, String value) throws CacheConnectException;
}
