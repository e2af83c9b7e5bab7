/*
 * Shared implementation of cache reads, writes and removals for CacheBaseDto entities; it holds no
 * instance state and gets all per-entity settings from the CacheBaseInfo passed in each call. Each
 * operation builds the storage key from the info's prefix, then CacheConstants.CACHE_STRING_END,
 * then the primary key. It gets the connection for the info's deploy id from CacheConnectFactory
 * and converts entities to and from XML with the info's JAXB binder.
 */
package com.hikvision.cms.cache.core.impl;

import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.IHikCache;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.dto.CacheBaseDto;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.exception.CacheUnSupportException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存基本封装<br>
 * 
 */
public abstract class CacheBaseTemplate {
	
	public static final Logger log = LoggerFactory.getLogger(CacheBaseTemplate.class);
	
	public final IHikCache getCache() throws CacheConnectException{
		return CacheConnectFactory.getCache();
	}
	
	public final <T extends CacheBaseDto> IHikCache getCache(CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException{
		return CacheConnectFactory.getCache(cacheBaseInfo.getDeployId());
	}
	
	
	public final <T extends CacheBaseDto> String getKeyPre(CacheBaseInfo<T> cacheBaseInfo){
		return cacheBaseInfo.getKeyPre();
	}
	
	
	/**
	 *  获取
	 * @param <T>
	 * @param key
	 * @return
	 * @throws CacheConnectException 
	 */
	@SuppressWarnings("unchecked")
	public <T extends CacheBaseDto> T get(Serializable key,CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException{
		// The storage key is built as prefix, separator, key, so prefix P and key 42 give P, then
		// CACHE_STRING_END, then 42. The stored value is cast to String, and a null or blank value
		// returns null instead of being parsed.
		String xml=(String) this.getCache(cacheBaseInfo).get(new StringBuffer(getKeyPre(cacheBaseInfo)).append(CacheConstants.CACHE_STRING_END).append(key).toString());
        if(StringUtils.isNotBlank(xml)){
        	return (T) cacheBaseInfo.getJaxbBinder().fromXml(xml);
        }
		return null;
	} 
	
	/**
	 * 移除
	 * @param <T>
	 * @param key
	 * @return
	 * @throws CacheConnectException 
	 */
	public <T extends CacheBaseDto> boolean remove(Serializable key,CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException{
		String keyPre = getKeyPre(cacheBaseInfo);
		boolean result=this.getCache(cacheBaseInfo).remove(new StringBuffer(keyPre).append(CacheConstants.CACHE_STRING_END).append(key).toString());
		
		if(log.isDebugEnabled()){
			// Only the prefix is logged, not the full key.
			log.debug("cache-core remove cache of key:"+keyPre);
		}
		
		return result;
	} 
	
	/**
	 * 保存
	 * @param <T>
	 * @param dto
	 * @param expiry 过期时间
	 * @param cacheBaseInfo 缓存基本信息
	 * @throws CacheConnectException 
	 */
	public <T extends CacheBaseDto> boolean save(T dto,long expiry,CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException{
		boolean result = false;
		// A null dto returns false without contacting the cache; otherwise expiry is passed to set
		// unchanged.
		if(dto!=null){
			String xml=cacheBaseInfo.getJaxbBinder().toXml(dto);
			result=this.getCache(cacheBaseInfo).set(new StringBuffer(getKeyPre(cacheBaseInfo)).append(CacheConstants.CACHE_STRING_END).append(dto.getKey()).toString(), xml, expiry);
		}
		return result;
	}
	
	/**
	 * 获取
	 * @param <T>
	 * @param <PK>
	 * @param keyList
	 * @return
	 * @throws CacheConnectException 
	 */
	@SuppressWarnings("unchecked")
	public <T extends CacheBaseDto, PK extends Serializable > Map<PK, T> get(List<PK> keyList,CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException {
		// A null list returns null, and an empty one returns an empty map, without any cache call.
		if(keyList==null){
			return null;
		}else if (keyList.isEmpty()) {
			return new HashMap<PK, T>();
		}
		// keys keeps the order of keyList, so index i links each built key back to its primary
		// key.
		List<String> keys=new ArrayList<String>();
		for (PK pk : keyList) {
			keys.add(new StringBuffer(getKeyPre(cacheBaseInfo)).append(CacheConstants.CACHE_STRING_END).append(pk).toString());
		}
		Map<String, Object> values = this.getCache(cacheBaseInfo).get(keys);
		Map<PK, T> result=new HashMap<>();
		for(int i=0;i<keys.size();i++){
        	Object object=values.get(keys.get(i));
        	// Keys missing from the cache result are left out of the map; a primary key repeated
        	// in keyList produces one entry.
        	if(object!=null){
        		result.put(keyList.get(i), (T) cacheBaseInfo.getJaxbBinder().fromXml(object.toString()));
        	}
        }
		return result;
	}
	
	
	public <T extends CacheBaseDto> String[] getKeyList(CacheBaseInfo<T> cacheBaseInfo) throws CacheUnSupportException, CacheConnectException{
		// Key listing is unsupported at this level; a subclass has to override this for getAllKey
		// to work.
		throw new CacheUnSupportException();
	};
}
