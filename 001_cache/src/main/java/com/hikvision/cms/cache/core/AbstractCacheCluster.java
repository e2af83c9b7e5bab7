/*
 * Holds the settings shared by the properties-backed cache clusters. The constructor reads the
 * cluster's name and its comma-separated node list from keys under the given prefix. A node is
 * kept only if an address key exists for it, and the getters expose the result.
 */
package com.hikvision.cms.cache.core;

import com.hikvision.cms.cache.core.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractCacheCluster implements CacheCluster {

	public static final String CACHE_NAME="name";
	public static final String CACHE_DEPLOY="deploy";
	/**群集所在服务器列表*/
	protected List<String> deploys;
    protected Map<String, String> deployMaps;
	/**群集名称*/
	protected String cacheName;
	
	private String prefix;
	
	/**
	 * Builds a full property key: with prefix cache.cluster.a and type name this gives
	 * cache.cluster.a.name.
	 */
	protected String getKey(String type) {
		return this.prefix + CacheCluster.POINT + type;
	}
	
	protected String getValue(Properties properties, String type) {
		return StringUtil.trimToNull(properties.getProperty(getKey(type)));
	}
	
	public AbstractCacheCluster(Properties properties, String prefix) {
		// The prefix must be stored before getValue runs, since getKey reads it.
		this.prefix = prefix;
		this.cacheName = this.getValue(properties, CACHE_NAME);
		String deploysValue = getValue(properties, CACHE_DEPLOY);
		// Without a deploy key, deploys stays null rather than an empty list.
		if (null == deploysValue) {
			return;
		}
		String[] deploysSplit = StringUtils.split(deploysValue, CacheCluster.SPLIT);
		this.deploys = new ArrayList<String>();
		this.deployMaps = new HashMap<String, String>();
		for(String deploy: deploysSplit) {
			// Node addresses sit under the fixed cache.deploy. key, not under the cluster prefix,
			// so deploy value n1,n2 looks up cache.deploy.n1 and cache.deploy.n2.
			String deployTemp = (String)properties.get("cache.deploy." + deploy);
			// 节点未配置地址时停止解析后续节点
			if (StringUtil.isEmpty(deployTemp)) {
				// Nodes added before the gap are kept, so n1,n2 with only n2 unset yields [n1].
				return;
			}
			deploys.add(deploy);
		}
	}
	
	@Override
	public String getCacheName() {
		return this.cacheName;
	}

	@Override
	public List<String> getDeploys() {
		return deploys;
	}
	
	
}
