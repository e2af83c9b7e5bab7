/*
 * Listens to xmemcached client state changes and reports them to the cluster's health manager. A
 * disconnect records the address as down. A connect of an address the manager still holds as
 * really down marks it as backing and starts fail back. Exception, shutdown and start events are
 * only logged.
 */
package com.hikvision.cms.cache.core.memcached;

import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;

import java.net.InetSocketAddress;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientStateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionHealthMonitor implements MemcachedClientStateListener {
    public static final Logger log = LoggerFactory.getLogger(SessionHealthMonitor.class);

    private MemcachedCluster cluster;

    public SessionHealthMonitor(MemcachedCluster cluster) {
        this.cluster = cluster;
    }

    @Override
    public void onConnected(MemcachedClient memcachedClient, InetSocketAddress inetSocketAddress) {
        log.info("Connect to " + inetSocketAddress);
        IHealthManager healthManager = this.cluster.getHealthManager();
        //同一个地址对象策略进行fail back避免重复失败的处理
        synchronized (inetSocketAddress.toString().intern()) {
            if (healthManager.isNodeRealDown(inetSocketAddress)) {
                log.info("start failback node:" + inetSocketAddress);
                healthManager.addBackingNode(inetSocketAddress);
                healthManager.failBack(memcachedClient, inetSocketAddress, cluster);
            }
        }
    }

    @Override
    public void onDisconnected(MemcachedClient memcachedClient, InetSocketAddress inetSocketAddress) {
        log.info("DisConnect to " + inetSocketAddress);
        IHealthManager healthManager = this.cluster.getHealthManager();
        // No lock is taken here, unlike in onConnected; every disconnect event is passed on,
        // including repeated ones for the same address.
        healthManager.addDownNode(inetSocketAddress);
    }

    @Override
    public void onException(MemcachedClient memcachedClient, Throwable throwable) {
        log.info("onException ", throwable);
    }

    @Override
    public void onShutDown(MemcachedClient memcachedClient) {
        log.info("onShutDown  " + memcachedClient.getName());
    }

    @Override
    public void onStarted(MemcachedClient memcachedClient) {
        log.info("onStarted  " + memcachedClient.getName());
    }
}
