package com.hikvision.cms.cache.core.redis.cluster;

import com.hikvision.cms.cache.core.CacheCluster;

/**
 * 类RedisCluster.java的实现描述：redis 集群信息固定属性
 */
public interface RedisCluster extends CacheCluster
{
    /**
     * 连接池大小
     */
    public static final String CONNECTION_POOL_SIZE = "connection-pool-size";

    /**
     * 最大闲置连接个数
     */
    public static final String CONNECT_MAX_IDLE = "connect-max-idle";

    /**
     * 最小闲置连接个数
     */
    public static final String CONNECT_MIN_IDLE = "connect-min-idle";

    /**
     * redis密码
     */
    public static final String CONNECT_AUTH = "auth";

    /**
     * 获取连接的服务器Ip
     *
     * @return String
     */
    public String getConnectionIp();

    /**
     * 获取连接的端口
     *
     * @return int
     */
    public int getConnectionPort();

    /**
     * 获取连接池大小
     *
     * @return int
     */
    public int getConnectionPoolSize();

    /**
     * 获取最大闲置连接个数
     *
     * @return int
     */
    public int getConnectionMaxIdle();

    /**
     * 获取最小闲置连接个数
     *
     * @return int
     */
    public int getConnectionMinIdle();

    /**
     * redis登陆密码
     * @return 密码字符串
     */
    public String getConnectAuth();
}
