/*
 * Runs against settings whose memcached and Redis servers do not answer, and checks which
 * exception each layer gives. The raw cache clients throw CacheConnectException, while
 * MemcacheStore and RedisStore wrap the failure in DataLoadException. The last test checks that a
 * DataManager with a third-party store serves set and get from that store, so the unreachable
 * memory store does not make them fail.
 */
package com.hikvision.cms.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.manager.DataLoadException;
import com.hikvision.cms.cache.manager.DataManager;
import com.hikvision.cms.cache.manager.IDataStore;
import com.hikvision.cms.cache.manager.MemcacheStore;
import com.hikvision.cms.cache.manager.RedisStore;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * runs with settings whose servers do not answer (src/test/settings/down)
 */
public class CacheDownTest {

    @Test
    public void memcachedNotAnswering() throws Exception {
        try {
            CacheConnectFactory.getCache().get("k");
            fail("memcached answered");
        } catch (CacheConnectException expected) {
        }
        try {
            new MemcacheStore().get("k");
            fail("memcached answered");
        } catch (DataLoadException expected) {
        }
    }

    @Test
    public void redisNotAnswering() throws Exception {
        try {
            CacheConnectFactory.getCache("redis").set("k", "v");
            fail("redis answered");
        } catch (CacheConnectException expected) {
        }
        try {
            new RedisStore().get("k");
            fail("redis answered");
        } catch (DataLoadException expected) {
        }
    }

    @Test
    public void thirdPartySwitchSkipsTheMemoryStore() throws Exception {
        final Map<String, Object> kept = new HashMap<String, Object>();
        // A dynamic proxy stands in for IDataStore, so this path needs no server. A method whose
        // name starts with set stores its first two arguments and answers true. Every other call
        // looks up its first argument.
        IDataStore thirdParty = (IDataStore) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IDataStore.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().startsWith("set")) {
                            kept.put((String) args[0], args[1]);
                            return true;
                        }
                        return kept.get(args[0]);
                    }
                });
        DataManager manager = new DataManager();
        manager.setMemoryStore(new MemcacheStore());
        manager.setThirdPartyStore(thirdParty);
        // If this reached the MemcacheStore, it would throw DataLoadException, since that store's
        // server is down.
        manager.set("k", "v");
        assertEquals("v", manager.get("k"));
    }
}
