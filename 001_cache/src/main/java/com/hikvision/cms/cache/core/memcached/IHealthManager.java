package com.hikvision.cms.cache.core.memcached;

import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;

import java.net.InetSocketAddress;

import net.rubyeye.xmemcached.MemcachedClient;

public interface IHealthManager {
    /**
     * 添加失效节点到log记录，后续根据心跳处理失效节点
     * @param memcachedNodeAddr
     * @return
     */
    String addDownNode(InetSocketAddress memcachedNodeAddr);

    /**
     * 从失效节点log中删除，新增节点或者心跳恢复节点以及恢复fail back场景处理谋恢复节点
     * @param memcachedNodeAddr
     * @return
     */
    String removeDownNode(InetSocketAddress memcachedNodeAddr);

    /**
     * 新增恢复节点到记录中
     * @param memcachedNodeAddr
     * @return
     */
    String addBackingNode(InetSocketAddress memcachedNodeAddr);

    /**
     * 删除恢复节点
     * @param memcachedNodeAddr
     * @return
     */
    String removeBackingNode(InetSocketAddress memcachedNodeAddr);

    /**
     * 节点恢复后进行fail back的操作
     * @param memcachedClient
     * @param memcachedNodeAddr
     */
    void failBack(MemcachedClient memcachedClient, InetSocketAddress memcachedNodeAddr, MemcachedCluster cluster);

    /**
     * 判读失效后恢复则不进行集群分散器的漂移
     * @param memcachedNodeAddr
     * @return
     */
    boolean isNodeDown(InetSocketAddress memcachedNodeAddr);

    /**
     * 心跳恢复后有可能实际还没恢复
     * @param memcachedNodeAddr
     * @return
     */
    boolean isNodeRealDown(InetSocketAddress memcachedNodeAddr);
}
