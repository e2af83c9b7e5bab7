/*
 * Builds memcached cluster settings from a Properties object. The constructor reads each setting
 * through getValue and a StringUtil conversion, passing the field's current value as the fallback.
 * It then parses the server, session, standby session and backup server strings into CacheServer
 * lists grouped by data type. getServers and getBackupServers flatten those lists back into
 * address strings, with each major before its backup. The health manager is not built here and
 * stays null until setHealthManager is called.
 */
package com.hikvision.cms.cache.core.memcached.cluster;

import com.hikvision.cms.cache.core.AbstractCacheCluster;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.memcached.IHealthManager;
import com.hikvision.cms.cache.core.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PropertiesMemcachedCluster extends AbstractCacheCluster implements MemcachedCluster {
    /**
     * 1 is handed to the conversion as the fallback pool size.
     */
    private int connectionPoolSize = 1;

    private long connectTimeout = 0;
    
    private long optTimeout = 0;
    
    private int receiveBuf = 0;

    private int sendBuf = 0;
    
    /**
     * The Boolean settings start as null, and null is their fallback, so their getters can return
     * null.
     */
    private Boolean tcpNodelay;

    private long sessionIdleTimeout = 0;
    
    /**
     * No initializer, so the fallback is 0.
     */
    private int mergeFactor;
    
    private Boolean optimizeMergeBuffer;
    
    private Boolean enableHeartBeat;
    
    private Boolean enableStats;
    
    /**
     * Fallback of 5 for the CAS key hash setting.
     */
    private int casKeyHash = 5;

    /**
     * Raw session address strings as configured, kept alongside the parsed SESSION entries in
     * serverMap.
     */
    private String sessionServer = null;

    private String sessionStandbyServer = null;

    private IHealthManager healthManager;

    @Override
    public IHealthManager getHealthManager() {
        return healthManager;
    }

    @Override
    public void setHealthManager(IHealthManager healthManager) {
        this.healthManager = healthManager;
    }

    /**
     * Stays false unless the fail-back property converts to true.
     */
    private boolean failBack = false;

    /**
     * Maps each data type to its ordered entries; the constructor fills OTHER from the server key
     * and SESSION from the session keys.
     */
    private Map<CacheConstants.DATA_TYPE, List<CacheServer>> serverMap;

    /**
     * Parsed from the backup-server key, so every entry here is typed OTHER.
     */
    private Map<CacheConstants.DATA_TYPE, List<CacheServer>> backupServerMap;

    public PropertiesMemcachedCluster(Properties properties, String name) {
        super(properties, name);
        connectionPoolSize = StringUtil.toInteger(super.getValue(properties, CONNECTION_POOL_SIZE), connectionPoolSize);
        connectTimeout = StringUtil.toLong(super.getValue(properties, CONNECT_TIMEOUT), connectTimeout);
        optTimeout = StringUtil.toLong(super.getValue(properties, OPT_TIMEOUT), optTimeout);
        receiveBuf = StringUtil.toInteger(super.getValue(properties, RECEIVE_BUF), receiveBuf);
        sendBuf = StringUtil.toInteger(super.getValue(properties, SEND_BUF), sendBuf);
        tcpNodelay = StringUtil.toBoolean(super.getValue(properties, TCP_NODELAY), tcpNodelay);
        sessionIdleTimeout = StringUtil.toLong(super.getValue(properties, SESSION_IDLE_TIMEOUT), sessionIdleTimeout);
        mergeFactor = StringUtil.toInteger(super.getValue(properties, MERGE_FACTOR), mergeFactor);
        optimizeMergeBuffer = StringUtil.toBoolean(super.getValue(properties, OPTIMIZE_MERGE_BUFFER), optimizeMergeBuffer);
        enableHeartBeat = StringUtil.toBoolean(super.getValue(properties, ENABLE_HEART_BEAT), enableHeartBeat);
        enableStats = StringUtil.toBoolean(super.getValue(properties, ENABLE_STATS), enableStats);
        failBack = StringUtil.toBoolean(super.getValue(properties, FAIL_BACK), failBack);
        casKeyHash = StringUtil.toInteger(super.getValue(properties, CAS_KEY_HASH), casKeyHash);

        //server配置
        this.serverMap = this.handleServerList(properties, SERVER);
        this.sessionServer = super.getValue(properties, SESSION_SERVER);
        this.sessionStandbyServer = super.getValue(properties, SESSION_STANDBY_SERVER);
        // Both session strings go into the same serverMap under SESSION, main first and standby
        // second. Example: server "h1:11211,h2:11211 h3:11211" and session "h4:11211" give OTHER
        // [h1 with backup h2, h3] and SESSION [h4].
        handleServer(this.serverMap, CacheConstants.DATA_TYPE.SESSION, this.sessionServer);
        handleServer(this.serverMap, CacheConstants.DATA_TYPE.SESSION, this.sessionStandbyServer);
        this.backupServerMap = this.handleServerList(properties, BACKUP_SERVER);
    }

    /**
     * 格式化服务配置列表
     * @param properties
     * @param serverTypeString
     * @return
     */
    private Map<CacheConstants.DATA_TYPE, List<CacheServer>> handleServerList(Properties properties, String serverTypeString) {
        // Always returns a map, empty when the property is blank, so this method never yields
        // null.
        Map<CacheConstants.DATA_TYPE, List<CacheServer>> map = new HashMap();
        String servers = super.getValue(properties, serverTypeString);
        if (StringUtil.isBlank(servers)) {
            return map;
        }
        // 处理list
        handleServer(map, CacheConstants.DATA_TYPE.OTHER, servers);

        return map;
    }

    private void handleServer(Map<CacheConstants.DATA_TYPE, List<CacheServer>> map, CacheConstants.DATA_TYPE dataType, String servers) {
        if (StringUtil.isBlank(servers)) {
            return;
        }
        // Entries are separated by spaces; blank pieces are skipped below.
        String[] serverSplit = StringUtil.split(servers, " ");
        for (String server : serverSplit) {
            // 处理list
            if (StringUtil.isBlank(server)) {
                continue;
            }
            CacheServer cacheServer = new CacheServer();
            cacheServer.setDataType(dataType);
            // Only the first two comma-separated parts are used: the major and, if present, the
            // backup; any further parts are ignored.
            String[] serverAddrs = StringUtil.split(server, ",");
            cacheServer.setMajor(serverAddrs[0]);
            if (serverAddrs.length > 1) {
                cacheServer.setBackup(serverAddrs[1]);
            }
            // The list for a type is created on first use and appended to afterwards, so a second
            // call for the same type adds to the existing entries instead of replacing them.
            if (map.get(cacheServer.getDataType()) == null) {
                map.put(cacheServer.getDataType(), new ArrayList<CacheServer>());
            }
            map.get(cacheServer.getDataType()).add(cacheServer);
        }
    }

    public String[] getServers() {
        // Null only after setServerMap(null); the constructor always builds a map.
        if (serverMap == null) {
            return null;
        }
        Iterator<List<CacheServer>> it = serverMap.values().iterator();
        return getServersByIt(it);
    }

    /**
     * 遍历特定记录解析出memcached server信息
     * @param it
     * @return
     */
    private String[] getServersByIt(Iterator<List<CacheServer>> it) {
        // Lists are visited in the map's iteration order, which HashMap does not fix; within each
        // list every major is followed by its backup when one is set, e.g. [h1 with backup h2, h3]
        // gives h1, h2, h3.
        List<String> list = new ArrayList<>();
        while (it.hasNext()) {
            Iterator<CacheServer> cacheServerIt = it.next().iterator();
            while(cacheServerIt.hasNext()) {
                CacheServer cacheServer = cacheServerIt.next();
                list.add(cacheServer.getMajor());
                if (StringUtil.isNotBlank(cacheServer.getBackup())) {
                    list.add(cacheServer.getBackup());
                }
            }
        }
        return list.toArray(new String[0]);
    }

    @Override
    public String[] getBackupServers() {
        // Unlike getServers, an empty map gives null here rather than an empty array.
        if (backupServerMap == null || backupServerMap.size() < 1) {
            return null;
        } else {
            Iterator<List<CacheServer>> it = backupServerMap.values().iterator();
            return getServersByIt(it);
        }
    }

    public int getConnectionPoolSize() {
        return connectionPoolSize;
    }

    public void setConnectionPoolSize(int connectionPoolSize) {
        this.connectionPoolSize = connectionPoolSize;
    }
    
    @Override
    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
    
    @Override
    public long getOptTimeout() {
        return optTimeout;
    }

    public void setOptTimeout(long optTimeout) {
        this.optTimeout = optTimeout;
    }
    
    @Override
    public int getReceiveBuf() {
        return receiveBuf;
    }

    public void setReceiveBuf(int receiveBuf) {
        this.receiveBuf = receiveBuf;
    }
    
    @Override
    public int getSendBuf() {
        return sendBuf;
    }

    public void setSendBuf(int sendBuf) {
        this.sendBuf = sendBuf;
    }
    
    @Override
    public Boolean getTcpNodelay() {
        return tcpNodelay;
    }

    public void setTcpNodelay(Boolean tcpNodelay) {
        this.tcpNodelay = tcpNodelay;
    }
    
    @Override
    public long getSessionIdleTimeout() {
        return sessionIdleTimeout;
    }

    public void setSessionIdleTimeout(long sessionIdleTimeout) {
        this.sessionIdleTimeout = sessionIdleTimeout;
    }
    
    @Override
    public int getMergeFactor() {
        return mergeFactor;
    }

    public void setMergeFactor(int mergeFactor) {
        this.mergeFactor = mergeFactor;
    }
    
    @Override
    public Boolean getOptimizeMergeBuffer() {
        return optimizeMergeBuffer;
    }

    public void setOptimizeMergeBuffer(Boolean optimizeMergeBuffer) {
        this.optimizeMergeBuffer = optimizeMergeBuffer;
    }
    
    @Override
    public Boolean getEnableHeartBeat() {
        return enableHeartBeat;
    }

    public void setEnableHeartBeat(Boolean enableHeartBeat) {
        this.enableHeartBeat = enableHeartBeat;
    }
    
    @Override
    public Boolean getEnableStats() {
        return enableStats;
    }

    public void setEnableStats(Boolean enableStats) {
        this.enableStats = enableStats;
    }

    @Override
    public boolean isFailBack() {
        return failBack;
    }

    public void setFailBack(boolean failBack) {
        this.failBack = failBack;
    }

    @Override
    public Map<CacheConstants.DATA_TYPE, List<CacheServer>> getServerMap() {
        return serverMap;
    }

    /**
     * Replaces the parsed map only; sessionServer and sessionStandbyServer keep their configured
     * values.
     */
    public void setServerMap(Map<CacheConstants.DATA_TYPE, List<CacheServer>> serverMap) {
        this.serverMap = serverMap;
    }

    @Override
    public Map<CacheConstants.DATA_TYPE, List<CacheServer>> getBackupServerMap() {
        return backupServerMap;
    }

    public void setBackupServerMap(Map<CacheConstants.DATA_TYPE, List<CacheServer>> backupServerMap) {
        this.backupServerMap = backupServerMap;
    }

    @Override
    public int getCasKeyHash() {
        return casKeyHash;
    }

    public void setCasKeyHash(int casKeyHash) {
        this.casKeyHash = casKeyHash;
    }

    @Override
    public String getSessionServer() {
        return this.sessionServer;
    }

    public void setSessionServer(String sessionServer) {
        this.sessionServer = sessionServer;
    }

    @Override
    public String getSessionStandbyServer() {
        return sessionStandbyServer;
    }

    public void setSessionStandbyServer(String sessionStandbyServer) {
        this.sessionStandbyServer = sessionStandbyServer;
    }


}
