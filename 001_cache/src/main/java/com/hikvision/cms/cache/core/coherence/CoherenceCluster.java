package com.hikvision.cms.cache.core.coherence;

import com.hikvision.cms.cache.core.CacheCluster;

public interface CoherenceCluster extends CacheCluster {

    /**
     * @return 集群名
     */
    String getClusterName();

    /**
     * @return 连接模式
     */
    String getConnectModel();

    /**
     * @param connectModel 连接模式
     */
    void setConnectModel(String connectModel);

    /**
     * @return 广播地址
     */
    String getBroadcastAddress();

    /**
     * @param broadcastAddress 广播地址
     */
    void setBroadcastAddress(String broadcastAddress);

    /**
     * @return 广播端口
     */
    int getBroadcastPort();

    /**
     * @param broadcastPort 广播端口
     */
    void setBroadcastPort(int broadcastPort);
}
