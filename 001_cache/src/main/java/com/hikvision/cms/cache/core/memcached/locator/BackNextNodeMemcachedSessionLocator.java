/*
 * Maps each cache key to an xmemcached session so that a key and its standby copy land on
 * different servers. getSessionByKey strips the standby suffix, hashes the main key over the
 * configured server list to pick a server, moves to the standby server for standby keys, and then
 * picks one of that server's open sessions. updateSessions rebuilds the address-to-sessions map
 * that every lookup reads. Subclasses change routing by overriding getServers and
 * getStandByServer.
 */
package com.hikvision.cms.cache.core.memcached.locator;

import com.google.code.yanf4j.core.Session;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.memcached.IHealthManager;
import com.hikvision.cms.cache.core.memcached.cluster.CacheServer;
import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;
import com.hikvision.cms.cache.core.tools.KeyUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.HashAlgorithm;
import net.rubyeye.xmemcached.impl.AbstractMemcachedSessionLocator;
import net.rubyeye.xmemcached.utils.AddrUtil;

/**
 * session分散器：key按hash落在配置顺序的服务器上（不随存活节点漂移），
 * 备份key（_&amp;SB）落在主key所在服务器的下一台（环形）。
 * 服务器无存活连接或被健康管理器判定失效时不分配，由客户端转而操作备份key。
 */
public class BackNextNodeMemcachedSessionLocator extends AbstractMemcachedSessionLocator {

    /**
     * Shared source of server lists, backup lists and the health manager; subclasses read it too.
     */
    protected final MemcachedCluster cluster;

    /**
     * Replaced as a whole by updateSessions rather than changed in place, and volatile so lookups
     * on other threads see the newest map without locking.
     */
    private volatile Map<InetSocketAddress, List<Session>> sessionMap = new HashMap<InetSocketAddress, List<Session>>();

    public BackNextNodeMemcachedSessionLocator(MemcachedCluster cluster) {
        this.cluster = cluster;
    }

    @Override
    public Session getSessionByKey(String key) {
        boolean standBy = KeyUtil.isStandByKey(key);
        // For example, k followed by the standby suffix becomes k, so a main key and its standby
        // key hash to the same index.
        String mainKey = standBy ? key.substring(0, key.length() - CacheConstants.CACHE_KEY_STANDBY.length()) : key;
        List<CacheServer> servers = getServers(mainKey);
        if (servers == null || servers.isEmpty()) {
            return null;
        }
        // Math.abs keeps the index non-negative for negative hashes; e.g. hash -7 over 3 servers
        // gives 7 % 3 = 1. Only list order decides the index, not liveness, so a key stays on its
        // server while other nodes go down.
        int index = (int) (Math.abs(HashAlgorithm.NATIVE_HASH.hash(mainKey)) % servers.size());
        // Standby keys reuse the main key's index; in this class getStandByServer turns it into
        // the next server in the ring.
        CacheServer server = standBy ? getStandByServer(servers, index) : servers.get(index);
        if (server == null) {
            return null;
        }
        // Only the server's major address is used, both for the health check and for finding
        // sessions.
        InetSocketAddress address = AddrUtil.getOneAddress(server.getMajor());
        IHealthManager healthManager = cluster.getHealthManager();
        // A node marked down yields null even if sessions to it are still open.
        if (healthManager != null && healthManager.isNodeDown(address)) {
            return null;
        }
        // Sessions are keyed by the remote address recorded in updateSessions, so the major
        // address must equal the address the session reports.
        List<Session> sessions = sessionMap.get(address);
        if (sessions == null || sessions.isEmpty()) {
            return null;
        }
        // Hashes the full key, suffix included, to spread keys over several connections to the
        // same server; e.g. hash 10 over 4 sessions picks session 2.
        return sessions.get((int) (Math.abs(HashAlgorithm.NATIVE_HASH.hash(key)) % sessions.size()));
    }

    /**
     * 主key可落的服务器列表
     */
    protected List<CacheServer> getServers(String key) {
        return cluster.getServerMap().get(CacheConstants.DATA_TYPE.OTHER);
    }

    /**
     * 备份key的服务器：主key服务器的下一台
     */
    protected CacheServer getStandByServer(List<CacheServer> servers, int index) {
        // Wraps around: with 3 servers, index 2 maps to server 0. With a single server the standby
        // key lands on the same server as the main key.
        return servers.get((index + 1) % servers.size());
    }

    @Override
    public void updateSessions(Collection<Session> list) {
        // Builds a fresh map and publishes it only at the end, so a concurrent getSessionByKey
        // sees either the old map or the complete new one.
        Map<InetSocketAddress, List<Session>> map = new HashMap<InetSocketAddress, List<Session>>();
        for (Session session : list) {
            // Closed sessions are dropped, so an address with only closed sessions gets no entry
            // and lookups for it return null.
            if (session.isClosed()) {
                continue;
            }
            List<Session> sessions = map.get(session.getRemoteSocketAddress());
            if (sessions == null) {
                sessions = new ArrayList<Session>();
                map.put(session.getRemoteSocketAddress(), sessions);
            }
            sessions.add(session);
        }
        this.sessionMap = map;
    }
}
