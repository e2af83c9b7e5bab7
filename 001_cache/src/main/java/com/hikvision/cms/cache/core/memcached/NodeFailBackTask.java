/*
 * Runs on its own thread to copy session entries back after a memcached node recovers. run first
 * picks a source node with findBackNodeAddr. That is the first OTHER entry of the configured
 * backup servers when any exist; otherwise it is the server after the recovered one in the OTHER
 * ring, or failing that in the SESSION ring. It then walks the source node's keys and collects the
 * ones KeyUtil marks as session keys, with the standby marker stripped. Finally it clears the
 * recovered node's backing record through the health manager and rewrites the collected entries
 * through the shared client.
 */
package com.hikvision.cms.cache.core.memcached;

import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.memcached.cluster.CacheServer;
import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;
import com.hikvision.cms.cache.core.tools.KeyUtil;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.KeyIterator;
import net.rubyeye.xmemcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * fail back 任务
 */
public class NodeFailBackTask extends Thread {

    public static final Logger log = LoggerFactory.getLogger(NodeFailBackTask.class);

    private MemcachedCluster cluster;

    private MemcachedClient client;

    /**
     * Address of the node that came back; it is used both to locate the source node and as the key
     * of the backing record.
     */
    private InetSocketAddress failBackNode;

    private IHealthManager healthManager;

    public NodeFailBackTask(IHealthManager healthManager, MemcachedCluster cluster, MemcachedClient client, InetSocketAddress failBackNode){
        this.cluster = cluster;
        this.client = client;
        this.failBackNode = failBackNode;
        this.healthManager = healthManager;
    }

    @Override
    public void run() {
        log.info("start fail back");
        InetSocketAddress backNode = findBackNodeAddr();
        log.info("backnode:" + backNode);
        try{
            KeyIterator it = client.getKeyIterator(backNode);
            // Entries are buffered here so that the backing record is cleared only after the whole
            // key scan has finished.
            Map<String, Object> sessionData = new HashMap<>();
            while(it.hasNext()) {
                String key = it.next();
                if (KeyUtil.isSession(key)) {
                    log.debug(key);
                    // The value is fetched by key through the client, so it comes from whichever
                    // node the client's distribution picks for that key, which is not necessarily
                    // backNode.
                    Object value = client.get(key);
                    // Stripping the standby marker turns a copy's key back into the plain key, so
                    // the write below targets the key's normal location; if two keys become equal
                    // after stripping, the last value read is kept.
                    key = key.replace(CacheConstants.CACHE_KEY_STANDBY,"");
                    sessionData.put(key, value);
                }
            }
            // Cleared before writing so the record does not outlive the scan; the catch block
            // clears it again if anything fails.
            this.healthManager.removeBackingNode(this.failBackNode);
            for(Map.Entry<String, Object> entry:sessionData.entrySet()) {
                // Each entry is stored with an expiry of 1200, which memcached reads as seconds,
                // i.e. 20 minutes.
                client.set(entry.getKey(), 1200, entry.getValue());
            }
        } catch (Exception e) {
            //处理完毕后删除
            this.healthManager.removeBackingNode(this.failBackNode);

            log.error("node fail back error!", e);
        }
    }

    /**
     * 寻找可进行恢复操作的节点信息
     * @return
     */
    private InetSocketAddress findBackNodeAddr() {
        // These initial values are kept only when no backup server is found.
        String addr = "";
        int port = 11211;
        CacheServer backServer = null;
        //定制备机，特定备机进行处理
        if (cluster.getBackupServerMap() != null && cluster.getBackupServerMap().size() > 0) {
            // With a backup map, the first OTHER entry is always used, whichever node failed.
            backServer = cluster.getBackupServerMap().get(CacheConstants.DATA_TYPE.OTHER).get(0);
        } else {
            backServer = findNextNode(cluster, failBackNode);
        }
        if (backServer != null) {
            // major is expected as host:port; the text before the colon becomes the host and the
            // text after it is parsed as the port.
            addr = backServer.getMajor().split(":")[0];
            port = Integer.parseInt(backServer.getMajor().split(":")[1]);
        }
        return new InetSocketAddress(addr, port);
    }

    /**
     * 寻找下一个节点
     * @param config
     * @param failBackNode
     * @return
     */
    private CacheServer findNextNode(MemcachedCluster config, InetSocketAddress failBackNode) {
        List<CacheServer> servers = cluster.getServerMap().get(CacheConstants.DATA_TYPE.OTHER);
        int start = -1;
        for (int i = 0; i < servers.size(); i++) {
            CacheServer server = servers.get(i);
            // Matching compares against the node's IP text plus port, so a major written as a host
            // name never matches; if several entries match, the last one wins.
            if (server.getMajor().equals(failBackNode.getAddress().getHostAddress() + ":" + failBackNode.getPort())) {
                start = i;//寻址指定节点进行后续存活节点寻址
            }
        }
        //存在两次备机列表不一致的风险,如Major全部宕机的情况会找到session中
        if (start == -1) {
            return findNextNodeFromSessionServer(config, failBackNode);
        }
        // Example: with three servers and the recovered node at index 2, getNext wraps to index 0.
        int target = getNext(servers.size(), start);
        return servers.get(target);
    }

    private CacheServer findNextNodeFromSessionServer(MemcachedCluster config, InetSocketAddress failedNode) {
        List<CacheServer> servers = cluster.getServerMap().get(CacheConstants.DATA_TYPE.SESSION);
        if (servers == null) {
            return null;
        }
        int start = -1;
        for (int i = 0; i < servers.size(); i++) {
            CacheServer server = servers.get(i);
            if (server.getMajor().equals(failBackNode.getAddress().getHostAddress() + ":" + failBackNode.getPort())) {
                start = i;//寻址指定节点进行后续存活节点寻址
            }
        }
        // Null here makes findBackNodeAddr fall back to its initial host and port.
        if (start == -1) {
            return null;
        }
        int target = getNext(servers.size(), start);
        return servers.get(target);
    }

    /**
     * 环形取下一个下标
     * @param length
     * @param index
     * @return
     */
    public final int getNext(int length, int index) {
        // The last index wraps to 0, so for a length of 1 the same index 0 comes back.
        if (index == length - 1) {
            return 0;
        }
        return index + 1;
    }
}
