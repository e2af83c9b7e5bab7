/*
 * Holds one process-wide CacheConnect, built on first use, and offers static lookups of cache
 * clients, deploy values and cluster definitions by deploy id. Each public method checks the
 * volatile field and calls the synchronized createClient while it is null. Methods taking an id
 * replace a blank one with the default deploy id.
 */
package com.hikvision.cms.cache.core;

import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.tools.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cache客户端工厂
 */
public class CacheConnectFactory
{
    protected static final Logger log = LoggerFactory.getLogger(CacheConnectFactory.class);
    
    /**首次使用时由 createClient() 创建*/
    private static volatile CacheConnect cacheConnect;
    
    /**资源路径*/
    private static String configFile;
    
    /**
     * check & init cacheConnect
     */
    private static synchronized void createClient()
    {
        // 尚未初始化
        if (cacheConnect == null) {
            // When configFile is set it is passed to Builder.build(path); otherwise
            // Builder.build() chooses between system.properties and cache-connect.properties.
            if (StringUtils.isNotBlank(configFile)) {
                cacheConnect = CacheConnect.Builder.build(configFile);
            } else {
                // If building throws, cacheConnect stays null and the next call tries again.
                cacheConnect = CacheConnect.Builder.build();
            }
        }
    }
    
    /**
     * 根据默认集群配置名称获取缓存客户端
     * @see
     * @return
     * @throws CacheConnectException
     */
    public static IHikCache getCache()
        throws CacheConnectException
    {
    	// The null id is replaced by the default deploy id inside getCache(String).
    	return getCache(null);
    }
    
    public static IHikCache getCache(String deployId)
        throws CacheConnectException
    {
        // Unsynchronized fast path; the volatile read sees the built instance once createClient
        // has assigned it.
        if (cacheConnect == null) {
            createClient();
        }
        if(StringUtil.isBlank(deployId)) {
        	deployId = getDefaultDeployId();
        }
        // Null for unknown deploy ids or clusters of an unsupported type, as
        // CacheConnect.getCacheClient returns.
        return cacheConnect.getCacheClient(deployId);
    }
    
    public static String getDefaultDeployId() {
        if (cacheConnect == null) {
            createClient();
        }
       	return cacheConnect.getDefaultDeployId();
    }

    /**
     * 客户端集群配置名称
     * @see
     * @return
     */
    public static String getDeployName()
    {
        if (cacheConnect == null) {
            createClient();
        }
        // Returns the raw property value of the default deploy, not a cluster object.
        return cacheConnect.getDeployMap().get(CacheConnectFactory.getDefaultDeployId());
    }

	/**
	 * 客户端集群配置名称
	 * 
	 * @see
	 */
	public static String getDeployName(String deployId) {
		if (cacheConnect == null) {
			createClient();
		}
		if((StringUtil.isBlank(deployId))) {
			deployId = CacheConnectFactory.getDefaultDeployId();
		}
		return cacheConnect.getDeployMap().get(deployId);
	}

	/**
	 * 根据集群配置名称获取缓存系统集群实例
	 * 
	 * @see
	 * @return
	 */
	public static CacheCluster getCacheCluster(String deployId) {
		if (cacheConnect == null) {
			createClient();
		}
		if((StringUtil.isBlank(deployId))) {
			deployId = getDefaultDeployId();
		}
		// Null when no deploy with that id was configured.
		return cacheConnect.getDeployCacheClusterMap().get(deployId);
	}
	
}
