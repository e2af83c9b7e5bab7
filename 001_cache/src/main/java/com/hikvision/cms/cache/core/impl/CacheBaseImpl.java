/*
 * Typed cache access layer: each subclass fixes an entity type and a primary-key type, and
 * construction builds one CacheBaseInfo from the entity class, data type, key-list flag and deploy
 * id. Every operation looks up the cluster for getDeployId() on each call, picks the matching
 * shared template, and passes it the key or entity together with that CacheBaseInfo. Batch removes
 * and saves loop over the single-item calls.
 */
package com.hikvision.cms.cache.core.impl;

import com.hikvision.cms.cache.core.CacheCluster;
import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.ICacheBase;
import com.hikvision.cms.cache.core.coherence.CoherenceCluster;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.dto.CacheBaseDto;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.exception.CacheUnSupportException;
import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;
import com.hikvision.cms.cache.core.tools.GenericsUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 针对{@link CacheBaseDto}的缓存操作对应实现类<br>
 * 对应实现时可配置对应操作的{@link CacheConnectFactory#getDefaultDeployId()}
 * 
 * @param <T> 缓存实体对应的实体类型
 * @param <PK> 缓存实体对应存取的主键(即{@link CacheBaseDto#getKey}返回的类型)类型
 * 
 */
public abstract class CacheBaseImpl<T extends CacheBaseDto,PK extends Serializable>  implements ICacheBase<T,PK> {
	public static final Logger log = LoggerFactory.getLogger(CacheBaseImpl.class);
	
	protected CacheBaseInfo<T> getCacheBaseInfo(){
		return cacheBaseInfo;
	}
	protected CacheBaseInfo<T> getCopyCacheBaseInfo(){
		return cacheBaseInfo.clone();
	}
	
	/**
	 * Built once in init and handed to every template call; getCopyCacheBaseInfo returns its
	 * clone() instead of this shared instance.
	 */
	private CacheBaseInfo<T> cacheBaseInfo;
	
	/**
	 * Stays false with the no-argument constructor, since only the boolean constructor assigns it.
	 */
	private boolean isHandleKeys;
	
	public CacheBaseImpl(){
		init();
	}
	
	/**
	 * Runs during construction, so subclass overrides of getDataType, getIsHandleKeys and
	 * getDeployId are called before subclass field initializers run; the boolean constructor
	 * assigns isHandleKeys first so that getIsHandleKeys already sees it here.
	 */
	private void init() {
		Class<T> entityClass = GenericsUtils.getSuperClassGenricType(getClass());
		this.cacheBaseInfo=new CacheBaseInfo<T>(entityClass,this.getDataType(),this.getIsHandleKeys(),this.getDeployId());
	}
	
	
	public abstract CacheConstants.DATA_TYPE getDataType();

	
	/**
	 * @param isHandleKeys 是否维护key列表
	 */
	public CacheBaseImpl(boolean isHandleKeys) {
		this.isHandleKeys=isHandleKeys;
		init();
	}
	
	
	/**
	 * 获取缓存前缀,前缀+pk的key=对应的值的存取的key
	 * 
	 * @return 缓存前缀
	 */
	public  String getKeyPre(){
		return getCacheBaseTemplate().getKeyPre(cacheBaseInfo);
	};
	
	/**
	 * 缓存部署的节点简要,默认返回{@link CacheConnectFactory#getDefaultDeployId()}<br>
	 * 在使用时可重写该方法，实现灵活的对定的缓存数据走对应的缓存集群.
	 * @return 缓存部署单元的简要id
	 */
	public String getDeployId(){
		return CacheConnectFactory.getDefaultDeployId();
	};
	
	
	/**
	 * One instance of each template is shared by every CacheBaseImpl instance.
	 */
	private static final CacheBaseTemplate memcachedCacheBaseTemplate = new MemcachedCacheBaseTemplate();
	private static final CacheBaseTemplate coherenceCacheBaseTemplate = new CoherenceCacheBaseTemplate();
	/**
	 * Resolves the cluster for getDeployId() on every call; any other cluster type, or no cluster
	 * at all, yields null.
	 */
	protected CacheBaseTemplate getCacheBaseTemplate(){
		CacheCluster cluster = CacheConnectFactory.getCacheCluster(getDeployId());
		if(cluster instanceof MemcachedCluster){
			return memcachedCacheBaseTemplate;
		}
		if(cluster instanceof CoherenceCluster){
			return coherenceCacheBaseTemplate;
		}
		return null;
	}
	
	
	
	
	/**
	 * 是否维护keyList列表。默认为false
	 * @return true:维护，false:不维护，即{@link #getAllKey()}操作失败
	 */
	public boolean getIsHandleKeys(){
		return this.isHandleKeys;
	}
	
	/**
	 *  获取
	 */
	@Override
	public T get(PK key) throws CacheConnectException {
		return getCacheBaseTemplate().get(key, cacheBaseInfo);
	}
	
	
	/**
	 * 移除
	 */
	@Override
	public boolean remove(PK key)  throws CacheConnectException {
		return getCacheBaseTemplate().remove(key, cacheBaseInfo);
	}
	
	/**
	 * 批量移除
	 */
	@Override
	public void removeAll(List<PK> keys) throws CacheConnectException {
		// A null list is ignored; keys are removed one call at a time with their results dropped,
		// and a failure stops the loop with earlier keys already removed.
		if(keys!=null){
			for (PK id : keys) {
				remove(id);
			}
		}
	}
	@Override
	@SuppressWarnings("unchecked")
	public void removeAllDto(List<T> dtos) throws CacheConnectException {
		if(dtos!=null&&dtos.size()>0){
			for (CacheBaseDto cacheBaseDto : dtos) {
				// Each DTO's getKey() is used as the primary key through an unchecked cast to PK.
				this.remove((PK) cacheBaseDto.getKey());
			}
		}
	}
	
	
	/**
	 * 保存
	 * 
	 * @param dto
	 * @throws CacheConnectException 
	 */
	@Override
	public boolean save(T dto) throws CacheConnectException {
		// Passes an expiry of 0 to the template.
		return  getCacheBaseTemplate().save(dto, 0L, cacheBaseInfo);
	}
	
	/**
	 * 保存
	 * 
	 * @param dto
	 * @param expiry 过期时间
	 * @throws CacheConnectException 
	 */
	@Override
	public boolean  save(T dto, long expiry) throws CacheConnectException {
		return  getCacheBaseTemplate().save(dto, expiry, cacheBaseInfo);
	}
	
	
	/**
	 * 批量保存
	 * 
	 * @param list
	 * @throws CacheConnectException 
	 */
	@Override
	public void saveAll(List<T> list) throws CacheConnectException {
		// A null list is ignored; each entity goes through save(t) with expiry 0, and a failing
		// call leaves the earlier entities stored.
		if(list!=null){
			for (T t : list) {
				save(t);
			}
		}
	}
	
	/**
	 * 批量获取
	 */
	@Override
	public Map<PK, T> get(List<PK> keyList)  throws CacheConnectException {
		return getCacheBaseTemplate().get(keyList, cacheBaseInfo);
	}
	

	/**
	 * 获取所有key,涉及文件/db之类的缓存数据慎用
	 * 
	 * @return 对应存取的实体的所有key
	 * @throws CacheUnSupportException 缓存不支持该功能
	 * @throws CacheConnectException
	 */
	@Override
	public List<String> getAllKey() throws CacheUnSupportException, CacheConnectException {
		String[] keyList= this.getCacheBaseTemplate().getKeyList(cacheBaseInfo);
		// A null array from the template becomes null; otherwise the result is a fixed-size list
		// view over the array. The base CacheBaseTemplate.getKeyList throws
		// CacheUnSupportException.
		return keyList!=null?Arrays.asList(keyList):null;
	}
	
}
