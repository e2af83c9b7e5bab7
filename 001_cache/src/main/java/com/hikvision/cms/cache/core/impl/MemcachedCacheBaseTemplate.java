/*
 * Stores each DTO as XML under a key made of the cache prefix, "$" and the DTO's key, and, when
 * key handling is on, also keeps a list of stored keys at prefix plus KEY_SPLIT_S plus
 * KEY_SPLIT_KEY. Save, remove and getKeyList must all build these two key forms the same way.
 */
package com.hikvision.cms.cache.core.impl;

import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.dto.CacheBaseDto;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.exception.CacheUnSupportException;
import com.hikvision.cms.cache.core.tools.KeyUtil;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemcachedCacheBaseTemplate extends CacheBaseTemplate {
	public static final Logger log = LoggerFactory.getLogger(MemcachedCacheBaseTemplate.class);
	
	
	@Override
	public <T extends CacheBaseDto> boolean save(T dto,long expiry,CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException{
		boolean setValue = false;
		// Starts true so that, without key tracking, the result depends only on the value write; a
		// null dto returns false.
		boolean setList = true;
		if(dto!=null){
			String keyPre = getKeyPre(cacheBaseInfo);
			String xml=cacheBaseInfo.getJaxbBinder().toXml(dto);
			// Concatenation turns the key into text, so a null key becomes "null".
			String key=dto.getKey()+"";
			setValue=this.getCache(cacheBaseInfo).set(new StringBuffer(keyPre).append(CacheConstants.CACHE_STRING_END).append(key).toString(), xml, expiry);
			//维护key列表
			if(cacheBaseInfo.isHandleKeys()){
				setList=this.getCache(cacheBaseInfo).addToList(new StringBuffer(keyPre).append(KeyUtil.KEY_SPLIT_S).append(KeyUtil.KEY_SPLIT_KEY).toString(), key);
			}
		}
		return setValue&&setList;
	}
	
	
	@Override
	public <T extends CacheBaseDto> boolean remove(Serializable key, CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException {
		// Both flags are combined, so the method returns true only when every step that ran
		// succeeded.
		boolean removeValue = true;
		boolean removeList = true;
		String keyPre = getKeyPre(cacheBaseInfo);
		if(cacheBaseInfo.isHandleKeys()){
			removeList=this.getCache(cacheBaseInfo).removeFromList(new StringBuffer(keyPre).append(KeyUtil.KEY_SPLIT_S).append(KeyUtil.KEY_SPLIT_KEY).toString(), key.toString());
		}
		removeValue=this.getCache(cacheBaseInfo).remove(new StringBuffer(keyPre).append(CacheConstants.CACHE_STRING_END).append(key).toString());
		return removeList&&removeValue;
	}
	
	@Override
	public <T extends CacheBaseDto> String[] getKeyList(CacheBaseInfo<T> cacheBaseInfo) throws CacheUnSupportException, CacheConnectException{
		// Without key tracking no list is kept, so listing is refused.
		if(!cacheBaseInfo.isHandleKeys()){
			throw new CacheUnSupportException();
		}
		return this.getCache(cacheBaseInfo).getList(new StringBuffer(getKeyPre(cacheBaseInfo)).append(KeyUtil.KEY_SPLIT_S).append(KeyUtil.KEY_SPLIT_KEY).toString());
	};
}
