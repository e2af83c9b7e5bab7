/*
 * Checks how CacheConnect.Builder turns a properties definition into deploys and cluster objects,
 * and how CacheConnectFactory reports the default deploy. The first test reads
 * connect-test.properties from the classpath and checks the settings of each cluster type. The
 * last test feeds hand-built Properties that the builder must refuse with DefinitionException.
 */
package com.hikvision.cms.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hikvision.cms.cache.core.CacheConnect;
import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.coherence.CoherenceCluster;
import com.hikvision.cms.cache.core.exception.DefinitionException;
import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;
import com.hikvision.cms.cache.core.redis.cluster.RedisCluster;

import java.util.Properties;

import org.junit.Test;

public class CacheConnectTest {

    @Test
    public void buildsEachDeployWithItsCluster() {
        CacheConnect connect = CacheConnect.Builder.build("classpath:connect-test.properties");
        assertEquals("default", connect.getDefaultDeployId());
        // The deploy map goes from deploy id to deploy name.
        assertEquals("portal-redis", connect.getDeployMap().get("redis"));

        // Each deploy id maps to its cluster object, whose concrete class follows the type
        // configured for that cluster.
        MemcachedCluster mc = (MemcachedCluster) connect.getDeployCacheClusterMap().get("default");
        assertEquals("mcache", mc.getCacheName());
        assertArrayEquals(new String[] {"127.0.0.1:11211", "127.0.0.1:11212", "127.0.0.1:11213"}, mc.getServers());
        assertEquals(3, mc.getConnectionPoolSize());
        assertEquals(4000, mc.getConnectTimeout());
        assertEquals(1500, mc.getOptTimeout());
        assertEquals(Boolean.TRUE, mc.getTcpNodelay());
        assertTrue(mc.isFailBack());
        assertEquals(50, mc.getMergeFactor());
        assertEquals(8, mc.getCasKeyHash());

        RedisCluster rd = (RedisCluster) connect.getDeployCacheClusterMap().get("redis");
        assertEquals("127.0.0.1", rd.getConnectionIp());
        assertEquals(6380, rd.getConnectionPort());
        assertEquals(8, rd.getConnectionPoolSize());
        assertEquals(4, rd.getConnectionMaxIdle());
        assertEquals(1, rd.getConnectionMinIdle());
        assertEquals("secret", rd.getConnectAuth());
        // A Redis cluster defined without a port must come out with 6379, the usual Redis port.
        RedisCluster noPort = (RedisCluster) connect.getDeployCacheClusterMap().get("noport");
        assertEquals("127.0.0.2", noPort.getConnectionIp());
        assertEquals(6379, noPort.getConnectionPort());

        CoherenceCluster ch = (CoherenceCluster) connect.getDeployCacheClusterMap().get("coh");
        assertEquals("cohcluster", ch.getClusterName());
        assertEquals("cohcache", ch.getCacheName());
        assertEquals("extend", ch.getConnectModel());
        assertEquals("224.3.3.1", ch.getBroadcastAddress());
        assertEquals(3155, ch.getBroadcastPort());
    }

    @Test
    public void factoryAnswersTheDefaultDeploy() {
        assertEquals("default", CacheConnectFactory.getDefaultDeployId());
        // These names, app and app-redis, differ from the portal-redis in connect-test.properties,
        // so the factory reads another definition than the first test.
        assertEquals("app", CacheConnectFactory.getDeployName());
        assertEquals("app-redis", CacheConnectFactory.getDeployName("redis"));
    }

    @Test
    public void refusesWrongDefinitions() {
        // There is no deploy named default, and the definition is refused even though the other
        // deploy and its cluster are complete.
        Properties noDefault = new Properties();
        noDefault.setProperty("cache.deploy.other", "x");
        noDefault.setProperty("cache.deploy.other.cluster", "c");
        noDefault.setProperty("cache.cluster.c.type", "memcached");
        assertRefused(noDefault);
        // A default deploy whose cluster type is not one the builder knows is refused.
        Properties badType = new Properties();
        badType.setProperty("cache.deploy.default", "x");
        badType.setProperty("cache.deploy.default.cluster", "c");
        badType.setProperty("cache.cluster.c.type", "hazelcast");
        assertRefused(badType);
        // Empty properties are refused too.
        assertRefused(new Properties());
    }

    /**
     * Fails the test when build returns. Only DefinitionException counts as a refusal; any other
     * exception propagates and errors the test.
     */
    private static void assertRefused(Properties properties) {
        try {
            CacheConnect.Builder.build(properties);
            fail("accepted " + properties);
        } catch (DefinitionException expected) {
        }
    }
}
