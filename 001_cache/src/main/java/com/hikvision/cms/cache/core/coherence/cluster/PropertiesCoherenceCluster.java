/*
 * Holds the settings of one Coherence cluster, read from a Properties object when the object is
 * constructed. The constructor passes the properties and prefix to AbstractCacheCluster and then
 * looks up each field by its key through the inherited getValue. The getters return those values,
 * and the setters can overwrite them afterwards.
 */
package com.hikvision.cms.cache.core.coherence.cluster;

import com.hikvision.cms.cache.core.AbstractCacheCluster;
import com.hikvision.cms.cache.core.coherence.CoherenceCluster;
import com.hikvision.cms.cache.core.tools.StringUtil;

import java.util.Properties;

/**
 * 如果集群是以properties方式注入过来的，集群信息均需要到properties
 * cache-name 是缓存管理器表名称。
 */
public class PropertiesCoherenceCluster 
extends AbstractCacheCluster
implements CoherenceCluster{

    /**
     * These fields are filled only by the constructor and the setters; the properties are never
     * read again later.
     */
    private String clusterName;
    private String cacheName;
    private String connectModel;
    private String broadcastAddress;
    private int broadcastPort;
    
    /**
     * These are the keys handed to getValue, one for each field below.
     */
    private static final String CLUSTER_NAME = "name";
    private static final String CACHE_NAME = "cache-name";
    private static final String CONNECT_MODEL = "connect-model";
    private static final String BROADCAST_ADDRESS = "broadcast-address";
    private static final String BROADCAST_PORT = "broadcast-port";
    
    public PropertiesCoherenceCluster(Properties properties,
            String prefix) {
        // The superclass is built first, so its state from the properties and prefix exists before
        // getValue is used.
        super(properties,prefix);

        this.clusterName = super.getValue(properties, CLUSTER_NAME);
        this.cacheName = super.getValue(properties, CACHE_NAME);
        this.connectModel = super.getValue(properties, CONNECT_MODEL);
        this.broadcastAddress = super.getValue(properties, BROADCAST_ADDRESS);
        // The port is read as text and converted by StringUtil.toInteger, so its handling of a
        // missing or non-numeric value decides the result.
        this.broadcastPort = StringUtil.toInteger(super.getValue(properties, BROADCAST_PORT));
    }

    @Override
    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    @Override
    public String getConnectModel() {
        return connectModel;
    }

    @Override
    public void setConnectModel(String connectModel) {
        this.connectModel = connectModel;
    }

    @Override
    public String getBroadcastAddress() {
        return broadcastAddress;
    }

    @Override
    public void setBroadcastAddress(String broadcastAddress) {
        this.broadcastAddress = broadcastAddress;
    }

    @Override
    public int getBroadcastPort() {
        return broadcastPort;
    }

    /**
     * Changing the port here does not touch the Properties object it was first read from.
     */
    @Override
    public void setBroadcastPort(int broadcastPort) {
        this.broadcastPort = broadcastPort;
    }

    @Override
    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }
    
}
