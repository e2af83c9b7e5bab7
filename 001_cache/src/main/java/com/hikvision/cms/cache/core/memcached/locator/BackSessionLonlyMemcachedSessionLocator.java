/*
 * Locator that routes session keys to the SESSION server list and all other keys to the parent's
 * OTHER list. The next-node standby rule then applies inside whichever list was chosen.
 */
package com.hikvision.cms.cache.core.memcached.locator;

import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.memcached.cluster.CacheServer;
import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;
import com.hikvision.cms.cache.core.tools.KeyUtil;

import java.util.List;

/**
 * 存在session服务器时的session分散器：session数据及其备份只落在session服务器上，
 * 其他数据落在主服务器上
 */
public class BackSessionLonlyMemcachedSessionLocator extends BackNextNodeMemcachedSessionLocator {

    public BackSessionLonlyMemcachedSessionLocator(MemcachedCluster cluster) {
        super(cluster);
    }

    @Override
    protected List<CacheServer> getServers(String key) {
        // Receives the main key because the parent strips the standby suffix first, so a session
        // key and its standby copy always pick from the same list.
        if (KeyUtil.isSession(key)) {
            return cluster.getServerMap().get(CacheConstants.DATA_TYPE.SESSION);
        }
        return super.getServers(key);
    }
}
