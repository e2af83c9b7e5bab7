/*
 * Turns a properties source into named deploy entries, each linked to a cache cluster definition,
 * and hands out one lazily created cache client per deploy. The nested Builder picks the source,
 * loads it into Properties, scans keys under cache.deploy. and requires a default entry before
 * filling a new CacheConnect. After building, getCacheClient looks up the deploy's cluster and
 * wraps it in a Memcached or Redis client. It caches that client in a concurrent map so later
 * calls reuse it.
 */
package com.hikvision.cms.cache.core;

import com.hikvision.cms.cache.core.cacheclient.MemcachedClient;
import com.hikvision.cms.cache.core.cacheclient.RedisClient;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.exception.DefinitionException;
import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;
import com.hikvision.cms.cache.core.redis.cluster.RedisCluster;
import com.hikvision.cms.cache.core.tools.StringUtil;
import com.ivms6.core.util.CollectionUtils;
import com.ivms6.core.util.cm.ConfigManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cache客户端接口类
 */

public class CacheConnect
{
    protected static final Logger log = LoggerFactory.getLogger(CacheConnect.class);
    
    /**
     * Deploy name every configuration must define; the build fails without it, and
     * getCacheClient() falls back to it.
     */
    public static final String DEFAULT_DEPLOY = "default";
    
    /**
     * Key layout: cache.deploy.<name> registers a deploy, and cache.deploy.<name>.cluster names
     * the cluster built for it.
     */
    public static final String PRE_DEPLOY = "cache.deploy.";
    
    public static final String SUF_CLUSTER = ".cluster";
    
    public static class Builder {
        
        private static final String DEFAULT_CONFIG_PATH = "classpath:cache-connect.properties";
        
        /**
         * 存在 cache-connect 配置段时读取 system.properties，否则读取 cache-connect.properties
         * @see
         * @return
         * @throws DefinitionException
         */
        public static CacheConnect build()
            throws DefinitionException
        {
            // If the section lookup throws, the exception is only logged at debug level and map
            // stays null when it reaches the emptiness check.
            Map<String, String> map = null;
            try {
                map = ConfigManager.getSection("cache-connect");
            }catch(Exception e) {
                log.debug("no 'system.properties' file ->next read 'cache-connect.properties'");
            }
            // An empty section selects cache-connect.properties; a non-empty one means the
            // settings live in system.properties, which is then read in full as the properties
            // source.
            if (CollectionUtils.isEmpty(map)) {
                return build(DEFAULT_CONFIG_PATH);
            } else {
                return build("classpath:system.properties");
            }
        }
        
        /**
         * @see #build(java.util.Properties)
         * @param path:资源路径：1.classpath:;2.file:；3.默认当绝对路径路径处理
         * @see
         * @return
         * @throws DefinitionException
         */
        public static CacheConnect build(String path)
            throws DefinitionException
        {
            // getProperties never returns null: a missing or unreadable file is logged and yields
            // an empty set, which build(Properties) then rejects as empty.
            Properties properties = getProperties(path);
            return build(properties);
        }
        
        /**
         * @see
         * @param properties
         * @param cacheClusterName
         * @return
         * @throws DefinitionException
         */
        public static CacheCluster buildCluster(Properties properties, String cacheClusterName)
            throws DefinitionException
        {
            // A deploy without a cache.deploy.<name>.cluster property arrives here with a null
            // name and fails the whole build.
            if (StringUtils.isBlank(cacheClusterName)) {
                throw new DefinitionException("集群(" + cacheClusterName + "):不存在!");
            }
            return CacheCluster.Builder.build(properties, StringUtils.trim(cacheClusterName));
        }
        
        /**
         * @see
         * @param properties
         * @return
         * @throws DefinitionException
         */
        public static CacheConnect build(Properties properties)
            throws DefinitionException
        {
            // Only reached when a caller passes null directly, since getProperties always returns
            // an object.
            if (properties == null) {
                throw new DefinitionException("properties 文件不存在或读取错误!");
            }
            String defaultDeploy = DEFAULT_DEPLOY;// 默认集群配置名称
            Set<Object> keySet = properties.keySet();
            if (keySet != null && !keySet.isEmpty()) {
                Map<String, String> deployMap = new HashMap<String, String>();
                Map<String, CacheCluster> deployCacheClusterMap =
                    new HashMap<String, CacheCluster>();
                
                Iterator<Object> keyIt = keySet.iterator();
                String tempKey;
                String tempKeyEnd;
                int preDeployLength = PRE_DEPLOY.length();
                String cacheClusterName;// 集群名称
                while (keyIt.hasNext()) {
                    tempKey = (String)keyIt.next();
                    // 筛选出配置信息
                    if (tempKey.indexOf(PRE_DEPLOY) != 0) {
                        // Keys must start with the prefix at position 0; all other keys are
                        // ignored.
                        continue;
                    }
                    // 得到集群中节点名称
                    tempKeyEnd = tempKey.substring(preDeployLength);
                    // 不存在后继属性配置
                    if (tempKeyEnd.indexOf(CacheCluster.POINT) > -1 || tempKeyEnd.length() < 1) {
                        // Remainders containing CacheCluster.POINT and empty ones (key exactly
                        // cache.deploy.) are skipped, so only keys of the form cache.deploy.<name>
                        // without that separator register a deploy.
                        continue;
                    }
                    // Example: with cache.deploy.default=main and cache.deploy.default.cluster=c1,
                    // tempKeyEnd is default, deployMap gets default→main and the cluster is built
                    // from the name c1.
                    cacheClusterName = (String)properties.get(tempKey + SUF_CLUSTER);
                    deployMap.put(tempKeyEnd, (String)properties.get(tempKey));
                    deployCacheClusterMap.put(tempKeyEnd,
                        buildCluster(properties, cacheClusterName));
                }
                
                // 必须存在默认集群节点
                if (deployMap.get(defaultDeploy) == null) {
                    // Every deploy's cluster was already built in the loop, so a bad cluster
                    // definition fails there before this presence check runs.
                    throw new DefinitionException(defaultDeploy + ":配置错误!");
                }
                
                // The fields are package-private and set directly here; an instance created any
                // other way has null maps.
                CacheConnect connect = new CacheConnect();
                connect.defaultDeploy = defaultDeploy;
                connect.deployCacheClusterMap = deployCacheClusterMap;
                connect.deployMap = deployMap;
                return connect;
            } else {
                // An empty properties set ends here, including the one getProperties returns after
                // a read failure.
                throw new DefinitionException("properties 文件不能为空!");
            }
        }
        
        /**
         * @see
         * @param path
         * @return
         */
        private static Properties getProperties(String path)
        {
            Properties properties = new Properties();
            InputStream input = null;
            try {
                if (StringUtil.isBlank(path)) {
                    // A blank path falls back to classpath:cache-connect.properties.
                    path = DEFAULT_CONFIG_PATH;
                }
                
                if (path.indexOf("classpath:") == 0) {
                    // getResourceAsStream returns null for a missing resource; the null check
                    // below turns that into the same not-found log as a missing file.
                    input =
                        CacheConnect.class.getClassLoader()
                            .getResourceAsStream(path.substring("classpath:".length()));
                } else if (path.indexOf("file:") == 0) {
                    // The part after file: is URL-decoded as UTF-8, so /opt/my%20conf.properties
                    // opens /opt/my conf.properties; a literal + also becomes a space.
                    input =
                        new FileInputStream(URLDecoder.decode(path.substring("file:".length()),
                            "utf-8"));
                } else {
                    // Without a prefix the whole path is treated as a file path, URL-decoded the
                    // same way.
                    input = new FileInputStream(URLDecoder.decode(path, "utf-8"));
                }
                if (input == null) {
                    throw new FileNotFoundException(path);
                }
                properties.load(input);
            } catch (FileNotFoundException e) {
                // Errors are only logged; the caller gets whatever was loaded, normally an empty
                // Properties.
                log.error(".properties文件不存在!");
            } catch (IOException e) {
                log.error(".properties文件获取IO异常");
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        log.error(".properties文件关闭IO异常");
                    }
                }
            }
            return properties;
        }
        
    }
    
    /**
     * Holds one client per deploy name, created on first request and reused afterwards; deploys
     * whose cluster is missing or of another type never get an entry.
     */
    private ConcurrentMap<String, IHikCache> deployCacheClientMap =
        new ConcurrentHashMap<String, IHikCache>();
    
    /**默认集群名称*/
	String defaultDeploy;
	
    /**集群配置列表*/
    List<CacheCluster> cacheClusterList;
    
    /**集群配置名称与集群名称对应关系*/
    Map<String, String> deployMap;
    
    /**集群配置名称与集群实例的对应关系*/
    Map<String, CacheCluster> deployCacheClusterMap;
    
    /**
     * 缓存客户端，默认
     * @see #getCacheClient(String)
     * @return
     * @throws CacheConnectException
     */
    public IHikCache getCacheClient()
        throws CacheConnectException
    {
        return getCacheClient(defaultDeploy);
    }
    
    /**
     * 缓存客户端，参数
     * @see
     * @param deploy
     * @return
     * @throws CacheConnectException
     */
    public IHikCache getCacheClient(String deploy)
        throws CacheConnectException
    {
        // 缓存中不存在
        if (deployCacheClientMap.get(deploy) == null) {
            // Double-checked creation: the lock keeps two threads from both building a client for
            // one deploy, and the re-check returns a client another thread created while this one
            // waited. A null deploy fails before this with NullPointerException from
            // ConcurrentHashMap.get.
            synchronized (deployCacheClientMap) {
                if (deployCacheClientMap.get(deploy) != null) {
                    return deployCacheClientMap.get(deploy);
                }
                CacheCluster cluster = deployCacheClusterMap.get(deploy);
                if(cluster == null) {
                	// An unknown deploy name yields null rather than an exception.
                	return null;
                }
                // Only Memcached and Redis clusters get a client; any other subtype leaves no
                // entry, so the final lookup returns null.
                if(cluster instanceof MemcachedCluster) {
                	deployCacheClientMap.put(deploy, new MemcachedClient((MemcachedCluster)cluster));
                } else if(cluster instanceof RedisCluster) {
                	deployCacheClientMap.put(deploy, new RedisClient((RedisCluster)cluster));
                }
            }
        }
        return deployCacheClientMap.get(deploy);
    }

	/**
	 * 集群系统配置名称 与 集群名称对应关系
	 * 
	 * @see
	 * @return
	 */
	public Map<String, String> getDeployMap() {
		// Returns the builder's map itself; keys are deploy names and values are the raw
		// cache.deploy.<name> property values.
		return deployMap;
	}

	/**
	 * 获取集群名称与集群配置信息的关系
	 * 
	 * @see
	 * @return
	 */
	public Map<String, CacheCluster> getDeployCacheClusterMap() {
		return deployCacheClusterMap;
	}
	
	public List<CacheCluster> getCacheClusterList() {
		return cacheClusterList;
	}
	
	/**
	 * 默认集群配置名称
	 * @return
	 */
	public String getDefaultDeployId() {
		return defaultDeploy;
	}
	
    
}
