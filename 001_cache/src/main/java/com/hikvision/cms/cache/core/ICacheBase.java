package com.hikvision.cms.cache.core;

import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.exception.CacheUnSupportException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * cache接口工具类<br>
 * @see 缺省处理key值，future：如果存在特别key是所有对象公用的，需要后继处理。即自适应获取类似namespace属性<br>
 * @see 如果要发布该功能，需要完善该功能。目前不支持 #注解型方法<br>
 */
public interface ICacheBase<T, PK extends Serializable> {
	
	/**
	* get Cache By id
	* @see
	* @param id key
	* @return value
	 * @throws CacheConnectException
	*/
	public T get(PK id) throws CacheConnectException;
	
	/**
	 * save Cache
	 * @see
	 * @param value
	 * @throws CacheConnectException
	 */
	public boolean save(T value) throws CacheConnectException;
	
	/**
	 * save Cache expireTime 秒
	 * @see
	 * @param value
	 * @param expireTime:过期时间 秒
	 * @return
	 * @throws CacheConnectException
	 */
	public boolean save(T value, long expireTime) throws CacheConnectException;
	
	/**
	* save List<Cache>
	* @see
	* @param values
	* @return
	 * @throws CacheConnectException 
	*/
	public void saveAll(List<T> values) throws CacheConnectException;
	
	/**
	 * delete cache By id
	 * @see
	 * @param id key
	 * @return
	 * @throws CacheConnectException
	 */
	public boolean remove(PK id) throws CacheConnectException;
	
	/**
	* delete list By id
	* @see
	* @param ids keys
	 * @throws CacheConnectException 
	*/
	public void removeAll(List<PK> ids) throws CacheConnectException;
	
	/**
	* delete List
	* @see
	* @param values
	 * @throws CacheConnectException 
	*/
	public void removeAllDto(List<T> values) throws CacheConnectException;
	
	/**
	 * get List By List<id>
	 * @see
	 * @param ids
	 * @return
	 * @throws CacheConnectException
	 */
	public Map<PK, T> get(List<PK> ids) throws CacheConnectException;
	
	/**
	 * get ALL key
	 * @see
	 * @return
	 * @throws CacheConnectException
	 * @throws CacheUnSupportException 
	 */
	public List<String> getAllKey() throws CacheUnSupportException,CacheConnectException;
	

}
