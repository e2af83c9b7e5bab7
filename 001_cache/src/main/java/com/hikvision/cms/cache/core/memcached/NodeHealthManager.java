/*
 * Tracks memcached node health in memory, keyed by "ip:port", using two concurrent maps used as
 * sets: one for nodes marked down and one for nodes being recovered. A node goes into the down map
 * through addDownNode, moves to the recovering map through addBackingNode, and leaves it through
 * removeBackingNode. isNodeDown counts a node in either map, while isNodeRealDown counts only the
 * down map. failBack gives this manager to a new NodeFailBackTask so that task can update these
 * maps.
 */
package com.hikvision.cms.cache.core.memcached;

import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

import net.rubyeye.xmemcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  使用log的方式进行管理
 */
public class NodeHealthManager implements IHealthManager {

    public static final Logger log = LoggerFactory.getLogger(NodeHealthManager.class);

    /**
     * 恢复中的失效节点
     */
    private ConcurrentHashMap<String, String> backingNodeMap = new ConcurrentHashMap<>();

    /**
     * 失效列表log
     */
    private ConcurrentHashMap<String, String> downNodeMap = new ConcurrentHashMap<>();

    @Override
    public String addDownNode(InetSocketAddress memcachedNodeAddr) {
        // A null or unresolved address records nothing and returns an empty string instead of a
        // key.
        if (memcachedNodeAddr == null||memcachedNodeAddr.getAddress() == null) {
            return "";
        }
        String node = memcachedNodeAddr.getAddress().getHostAddress() + ":" + memcachedNodeAddr.getPort();
        downNodeMap.put(node, node);
        return node;
    }

    @Override
    public String removeDownNode(InetSocketAddress memcachedNodeAddr) {
        if (memcachedNodeAddr == null||memcachedNodeAddr.getAddress() == null) {
            return "";
        }
        String node = memcachedNodeAddr.getAddress().getHostAddress() + ":" + memcachedNodeAddr.getPort();
        downNodeMap.remove(node);
        return node;
    }

    @Override
    public void failBack(MemcachedClient memcachedClient, InetSocketAddress memcachedNodeAddr, MemcachedCluster config) {
        //fail back
        NodeFailBackTask failback = new NodeFailBackTask(this, config, memcachedClient, memcachedNodeAddr);
        // Each call builds and starts a new task, and nothing here checks for a task already
        // running for the same node.
        failback.start();
    }

    @Override
    public boolean isNodeDown(InetSocketAddress memcachedNodeAddr) {
        if (memcachedNodeAddr == null || memcachedNodeAddr.getAddress() == null) {
            // A null or unresolved address counts as down here, while the add and remove methods
            // ignore it.
            return true;
        }
        String node = memcachedNodeAddr.getAddress().getHostAddress() + ":" + memcachedNodeAddr.getPort();
        // A recovering node still counts as down, so callers keep avoiding it until
        // removeBackingNode runs.
        if (downNodeMap.containsKey(node) || backingNodeMap.containsKey(node)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isNodeRealDown(InetSocketAddress memcachedNodeAddr) {
        if (memcachedNodeAddr == null || memcachedNodeAddr.getAddress() == null) {
            return true;
        }
        String node = memcachedNodeAddr.getAddress().getHostAddress() + ":" + memcachedNodeAddr.getPort();
        if (downNodeMap.containsKey(node)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String addBackingNode(InetSocketAddress memcachedNodeAddr) {
        if (memcachedNodeAddr == null||memcachedNodeAddr.getAddress() == null) {
            return "";
        }
        String node = memcachedNodeAddr.getAddress().getHostAddress() + ":" + memcachedNodeAddr.getPort();
        // The node is removed from the down map before it is added to the recovering map. It is
        // never in both maps, and isNodeRealDown turns false once this line runs.
        downNodeMap.remove(node);
        backingNodeMap.put(node, node);
        return node;
    }

    @Override
    public String removeBackingNode(InetSocketAddress memcachedNodeAddr) {
        if (memcachedNodeAddr == null||memcachedNodeAddr.getAddress() == null) {
            return "";
        }
        String node = memcachedNodeAddr.getAddress().getHostAddress() + ":" + memcachedNodeAddr.getPort();
        // Clears only the recovering state; the down map is not touched.
        backingNodeMap.remove(node);
        return node;
    }
}
