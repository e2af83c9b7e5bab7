/*
 * Defines the contract for a configured cache cluster, the key fragments its implementations
 * share, and a factory that picks the concrete class from a type property. Builder.build forms the
 * prefix cache.cluster.<name> and reads <prefix>.type. It then hands the prefix and the whole
 * Properties to the coherence, memcached or redis implementation, whose constructor reads the
 * remaining keys under that prefix.
 */
package com.hikvision.cms.cache.core;

import com.hikvision.cms.cache.core.coherence.cluster.PropertiesCoherenceCluster;
import com.hikvision.cms.cache.core.exception.DefinitionException;
import com.hikvision.cms.cache.core.memcached.cluster.PropertiesMemcachedCluster;
import com.hikvision.cms.cache.core.redis.cluster.PropertiesRedisCluster;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface CacheCluster {
	
	Logger log = LoggerFactory.getLogger(CacheCluster.class);
	
	String CACHE_CLUSTER = "cache.cluster";
	String POINT = ".";
	String SPLIT = ",";
	String CACHE_TYPE = "type";
	String DEPLOY_PREFIX = "cache.deploy.";
	
	String CacheCluster_MEMCACHED="memcached";
	String CacheCluster_COHERENCE="coherence";
	String CacheCluster_REDIS="redis";
	
	/**
	 * 获取集群系统名称
	 * @return
	 */
	public String getCacheName();
	
	/**
	 * 获取集群节点名称列表
	 * @return
	 */
	public List<String> getDeploys();
	
	 class Builder {
		
		/**
		 * A null aname fails at trim with a NullPointerException before any property is read.
		 */
		public static CacheCluster build(Properties properties, String aname) {
			//cache.cluster.aname
			String prefix = CACHE_CLUSTER + POINT + aname.trim();
			String typeKey=prefix + POINT + CACHE_TYPE;
			// Surrounding spaces and case are ignored, so " Redis " selects the redis cluster. A
			// missing type becomes an empty string, matches no branch and ends in the
			// DefinitionException below.
			String type = StringUtils.trimToEmpty((String)properties.get(typeKey));
			CacheCluster cacheCluster=null;
			if (CacheCluster_COHERENCE.equals(type.toLowerCase(Locale.ENGLISH))){
				cacheCluster = new PropertiesCoherenceCluster(properties, prefix);
			}else if (CacheCluster_MEMCACHED.equals(type.toLowerCase(Locale.ENGLISH))){
				cacheCluster = new PropertiesMemcachedCluster(properties, prefix);
			}else if (CacheCluster_REDIS.equals(type.toLowerCase(Locale.ENGLISH))){
				cacheCluster = new PropertiesRedisCluster(properties, prefix);
			}else{
				throw new DefinitionException("集群类型(type)错误");
			}
			if (log.isDebugEnabled()){
				log.debug(prefix + "," + "该集群解析完成,集群类型为:" + type);
			}
			return cacheCluster;
		}
	}
}
