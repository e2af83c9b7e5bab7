/*
 * Declares the configuration a memcached cluster exposes: connection and buffer settings, fail
 * back and heart beat switches, the parsed server lists grouped by data type, and the health
 * manager that the state listener and the fail back task share.
 */
package com.hikvision.cms.cache.core.memcached.cluster;

import com.hikvision.cms.cache.core.CacheCluster;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.memcached.IHealthManager;

import java.util.List;
import java.util.Map;

public interface MemcachedCluster extends CacheCluster {

    /**
     * Property keys that the properties-based implementation reads through getValue.
     */
    public static final String CONNECTION_POOL_SIZE = "connection-pool-size";
    public static final String CONNECT_TIMEOUT = "connect-timeout";
    public static final String OPT_TIMEOUT = "opt-timeout";
    public static final String FAIL_BACK = "fail-back";
    public static final String RECEIVE_BUF = "receive-buf";
    public static final String SEND_BUF = "send-buf";
    public static final String TCP_NODELAY = "tcp-nodelay";
    public static final String MERGE_FACTOR = "merge-factor";
    public static final String OPTIMIZE_MERGE_BUFFER = "optimize-merge-buffer";
    public static final String ENABLE_HEART_BEAT = "enable-heart-beat";
    public static final String ENABLE_STATS = "enable-stats";
    public static final String SESSION_IDLE_TIMEOUT = "session-idle-timeout";
    public static final String ENABLE_STANDBY = "standby";
    public static final String CAS_KEY_HASH = "cas-key-hash";

    /**
     * Server list keys; their values hold space-separated entries, each a major address optionally
     * followed by a comma and a backup address.
     */
    public static final String SERVER = "server";
    public static final String BACKUP_SERVER = "backup-server";
    public static final String SESSION_SERVER = "session";
    public static final String SESSION_STANDBY_SERVER = "session.standby";

    /**
     * SessionHealthMonitor reads this on each connect and disconnect event, so a manager must be
     * set before the client starts reporting events.
     */
    IHealthManager getHealthManager();

    void setHealthManager(IHealthManager healthManager);

    String[] getServers();

    String[] getBackupServers();

    int getConnectionPoolSize();

    String getCacheName();
    
    long getConnectTimeout();
    
    long getOptTimeout();
    
    int getReceiveBuf();
    
    int getSendBuf();
    
    Boolean getTcpNodelay();
    
    long getSessionIdleTimeout();
    
    int getMergeFactor();
    
    Boolean getOptimizeMergeBuffer();
    
    Boolean getEnableHeartBeat();
    
    Boolean getEnableStats();

    boolean isFailBack();
    
    int getCasKeyHash();

    /**
     * OTHER holds the entries from the server key; SESSION holds the session entry and then the
     * standby session entry, in that order.
     */
    Map<CacheConstants.DATA_TYPE, List<CacheServer>> getServerMap();

    Map<CacheConstants.DATA_TYPE, List<CacheServer>> getBackupServerMap();

    String getSessionServer();

    String getSessionStandbyServer();
}
