/*
 * Variant of the next-node locator that sends every standby key to one fixed backup server instead
 * of the ring neighbour. Main keys still hash over the OTHER server list exactly as in the parent.
 */
package com.hikvision.cms.cache.core.memcached.locator;

import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.memcached.cluster.CacheServer;
import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;

import java.util.List;

/**
 * 存在备机时的session分散器：备份key（_&amp;SB）只落在备机上
 */
public class BackLonelyMemcachedSessionLocator extends BackNextNodeMemcachedSessionLocator {

    public BackLonelyMemcachedSessionLocator(MemcachedCluster cluster) {
        super(cluster);
    }

    @Override
    protected CacheServer getStandByServer(List<CacheServer> servers, int index) {
        // Ignores both servers and index and takes the first entry of the OTHER backup list, so an
        // empty backup list makes get(0) throw.
        return cluster.getBackupServerMap().get(CacheConstants.DATA_TYPE.OTHER).get(0);
    }
}
