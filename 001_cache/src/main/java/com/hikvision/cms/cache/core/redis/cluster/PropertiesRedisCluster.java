/*
 * Reads Redis connection settings from a Properties object once, in the constructor, and serves
 * them through the RedisCluster getters. Each numeric or host field starts at its initializer
 * value, and that value is passed to the parsing helper as the fallback argument, so the
 * initializers act as the defaults; nothing changes the fields after construction.
 */
package com.hikvision.cms.cache.core.redis.cluster;

import com.hikvision.cms.cache.core.AbstractCacheCluster;
import com.hikvision.cms.cache.core.tools.StringUtil;
import com.ivms6.core.util.NumberUtils;

import java.util.Properties;

/**
 * 类PropertiesRedisCluster.java的实现描述：redis 集群配置类
 */
public class PropertiesRedisCluster extends AbstractCacheCluster implements RedisCluster
{
    /**
     * 连接的服务器Ip
     */
    private String connectionIp = "127.0.0.1";

    /**
     * 连接的端口
     */
    private int connectionPort = 6379;

    /**
     * 连接池大小
     */
    private int connectionPoolSize = 1;

    /**
     * 最大闲置连接个数
     */
    private int connectionMaxIdle = 1;

    /**
     * 最小闲置连接个数
     */
    private int connectionMinIdle = 1;

    /**
     * 连接 redis 的密码
     */
    private String connectionAuth;

    /**
     * 从配置中读取 redis 连接参数，server 格式为 ip:port，缺省时用默认的 ip 与端口
     */
    public PropertiesRedisCluster(Properties pro, String beanId) {
        // The superclass constructor has to run first and receives beanId; getValue, used for
        // every setting below, is inherited from it.
        super(pro, beanId);
        // The server value is expected as ip:port; the host and the port are taken from either
        // side of the colon, each with the current field value passed as the fallback.
        String server = super.getValue(pro, "server");
        connectionIp = StringUtil.defaultIfBlank(StringUtil.substringBefore(server, ":"), connectionIp);
        connectionPort = NumberUtils.toInt(StringUtil.substringAfter(server, ":"), connectionPort);
        connectionPoolSize =
                StringUtil.toInteger(super.getValue(pro, CONNECTION_POOL_SIZE), connectionPoolSize);
        connectionMaxIdle =
                StringUtil.toInteger(super.getValue(pro, CONNECT_MAX_IDLE), connectionMaxIdle);
        connectionMinIdle =
                StringUtil.toInteger(super.getValue(pro, CONNECT_MIN_IDLE), connectionMinIdle);
        // No fallback is passed for the password, so the field holds exactly what getValue returns
        // for the auth key.
        connectionAuth = super.getValue(pro, CONNECT_AUTH);
    }

    @Override
    public String getConnectionIp() {
        return connectionIp;
    }

    @Override
    public int getConnectionPort() {
        return connectionPort;
    }

    @Override
    public int getConnectionPoolSize() {
        return connectionPoolSize;
    }

    @Override
    public int getConnectionMaxIdle() {
        return connectionMaxIdle;
    }

    @Override
    public int getConnectionMinIdle() {
        return connectionMinIdle;
    }

    @Override
    public String getConnectAuth() {
        return connectionAuth;
    }

}
