/*
 * Picks the xmemcached session locator for a cluster by checking the cluster's server maps in a
 * fixed order, and returns a new locator built on that same cluster.
 */
package com.hikvision.cms.cache.core.memcached;

import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;
import com.hikvision.cms.cache.core.memcached.locator.BackLonelyMemcachedSessionLocator;
import com.hikvision.cms.cache.core.memcached.locator.BackNextNodeMemcachedSessionLocator;
import com.hikvision.cms.cache.core.memcached.locator.BackSessionLonlyMemcachedSessionLocator;

import java.util.List;

import net.rubyeye.xmemcached.MemcachedSessionLocator;

/**
 * session分散器创建
 */
public class HikMemcachedSessionLocateBuilder {
    /**
     * 创建一个session分散器
     * @param cluster
     * @return
     */
    public static MemcachedSessionLocator build(MemcachedCluster cluster) {
        MemcachedSessionLocator locator;
        //存在备机分散器，仅备机对session进行落盘
        if (cluster.getBackupServerMap() != null && cluster.getBackupServerMap().size() > 0) {
            // Checked first, so a non-empty backup map wins even when a SESSION server list is
            // also set.
            locator = new BackLonelyMemcachedSessionLocator(cluster);
        //存在session服务器，仅此服务器对session进行落盘
        }else if (cluster.getServerMap().get(CacheConstants.DATA_TYPE.SESSION)!=null && cluster.getServerMap().get(CacheConstants.DATA_TYPE.SESSION).size() > 0) {
            // Reached only when the backup map is null or empty; getServerMap() itself must be
            // non-null.
            locator = new BackSessionLonlyMemcachedSessionLocator(cluster);
        } else {
            // Default when neither map holds any entries.
            locator = new BackNextNodeMemcachedSessionLocator(cluster);
        }
        return locator;
    }
}
