/*
 * Tests the Redis IHikCache and RedisStore against the server of the redis deploy, clearing it and
 * making a fresh store before each test. The client tests cover strings, beans kept as JsonDto
 * text, expiry, batch reads, CAS lists and error replies. The store tests cover values and
 * objects, lists, sets and hashes of strings and beans, and a DataManager that uses the RedisStore
 * as both memory and DB store.
 */
package com.hikvision.cms.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.IHikCache;
import com.hikvision.cms.cache.core.cacheclient.RedisClient;
import com.hikvision.cms.cache.core.cacheclient.cas.ListProcessor;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.manager.DataLoadException;
import com.hikvision.cms.cache.manager.DataManager;
import com.hikvision.cms.cache.manager.RedisStore;
import com.hikvision.cms.cache.manager.serialize.JsonDto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class RedisTest {

    private IHikCache cache;

    private RedisStore store;

    @Before
    public void clear() throws Exception {
        cache = CacheConnectFactory.getCache("redis");
        cache.clear();
        store = new RedisStore();
    }

    @Test
    public void clientKeepsStringsAndBeans() throws Exception {
        // The redis deploy is a Redis cluster, so the factory returns a RedisClient.
        assertTrue(cache instanceof RedisClient);
        Bean bean = new Bean("b1", 3, 4L, false);
        cache.set("s", "text");
        cache.set("b", bean);
        assertEquals("text", cache.get("s"));
        // A bean is kept as JsonDto text, so reading it back goes through JsonDto.toJsonDto to
        // rebuild it.
        assertEquals(bean, JsonDto.toJsonDto((String) cache.get("b")).getObject());
        cache.set("e", "soon", 1500);
        // 1500 ms becomes a TTL of 2 whole seconds, which ttl reads right after the set.
        assertEquals(Long.valueOf(2), store.ttl("e"));
        // Absent keys are left out, so three names give two entries.
        Map<String, Object> values = cache.get(Arrays.asList("s", "missing", "e"));
        assertEquals(2, values.size());
        assertEquals("soon", values.get("e"));
        cache.remove("s");
        assertNull(cache.get("s"));
        cache.clear();
        assertNull(cache.get("b"));
    }

    @Test
    public void clientCasAndLists() throws Exception {
        // CAS on an empty key stores INCREASE's result, x followed by a comma, and the second call
        // appends y to that text.
        assertEquals("x,", cache.cas("c", new ListProcessor(ListProcessor.OPERATOR_TYPE.INCREASE, "x")));
        assertEquals("x,y,", cache.cas("c", 3, new ListProcessor(ListProcessor.OPERATOR_TYPE.INCREASE, "y")));
        assertEquals("x,y,", cache.get("c"));
        // A list that was never written reads as an empty array, not null.
        assertArrayEquals(new String[0], cache.getList("l"));
        cache.addToList("l", "one");
        cache.addToList("l", "two");
        // Adding one again keeps a single one in its first place, so after two is removed the
        // order is one, three.
        cache.addToList("l", "one");
        cache.addToList("l", "three");
        cache.removeFromList("l", "two");
        assertArrayEquals(new String[] {"one", "three"}, cache.getList("l"));
    }

    @Test
    public void errorRepliesKeepTheirOwnException() throws Exception {
        try {
            // A zero expiry makes the server refuse SETEX. The error reply surfaces as
            // CacheConnectException carrying the server's message, which mentions expire.
            cache.set("z", "v", 0);
            fail("SETEX 0 accepted");
        } catch (CacheConnectException expected) {
            assertTrue(expected.getMessage().contains("expire"));
        }
        // The connection must still work after an error reply.
        cache.set("z", "v");
        assertEquals("v", cache.get("z"));
        try {
            // Renaming a missing key is an error reply, which RedisStore wraps in
            // DataLoadException.
            store.rename("none", "other");
            fail("renamed a missing key");
        } catch (DataLoadException expected) {
        }
        assertEquals("v", store.get("z"));
    }

    @Test
    public void storeKeepsValuesAndObjects() throws Exception {
        store.set("k", "v");
        assertEquals("v", store.get("k"));
        store.set("k2", "v2", 5000);
        assertTrue(store.ttl("k2") > 0);
        assertTrue(store.exsit("k"));
        store.rename("k", "k3");
        assertFalse(store.exsit("k"));
        // keys takes a glob pattern, so after the rename k* matches k2 and k3.
        assertEquals(new HashSet<String>(Arrays.asList("k2", "k3")), store.keys("k*"));
        store.remove("k3");
        assertNull(store.get("k3"));

        Bean bean = new Bean("b", 1, 2L, true);
        store.setObject("bean", bean);
        assertEquals(bean, store.getObject("bean"));
        store.setObject("str", "plain", 5000);
        assertEquals("plain", store.getObject("str"));
        assertNull(store.getObject("none"));
        // This wrapper names a class outside JsonDto's accepted ones, and getObject lets JsonDto's
        // IllegalArgumentException through instead of wrapping it.
        store.set("foreign", "{\"className\":\"org.apache.commons.lang.mutable.MutableInt\",\"data\":\"{\\\"value\\\":3}\"}");
        try {
            store.getObject("foreign");
            fail("built a class outside the accepted ones");
        } catch (IllegalArgumentException expected) {
        }
        // The generic variants take the target class when reading. A list stored this way reads
        // back in order through getList, and through getSet with duplicates merged, so two equal
        // beans give one.
        store.setObjectForGeneric("g", bean);
        assertEquals(bean, store.getObjectForGeneric("g", Bean.class));
        store.setObjectForGeneric("gl", Arrays.asList(bean, bean), 5000);
        assertEquals(Arrays.asList(bean, bean), store.getList("gl", Bean.class));
        assertEquals(1, store.getSet("gl", Bean.class).size());
        // Missing keys give empty collections here, unlike lrange and smembers below, which give
        // null.
        assertTrue(store.getList("none", Bean.class).isEmpty());
        assertTrue(store.getSet("none", Bean.class).isEmpty());
    }

    @Test
    public void storeLists() throws Exception {
        // rpush appends in order and lpush prepends, giving a, b, c. lrange with 0 and -1 reads
        // the whole list.
        store.rpush("l", "b", "c");
        store.lpush("l", "a");
        assertEquals(Long.valueOf(3), store.llen("l"));
        assertEquals(Arrays.asList("a", "b", "c"), store.lrange("l", String.class, 0, -1));
        store.lset("l", 1, "B");
        assertEquals("B", store.lindex("l", String.class, 1));
        assertEquals("a", store.lpop("l", String.class));
        assertEquals("c", store.rpop("l", String.class));
        // ltrim with 0 and 0 keeps only the first element.
        store.ltrim("l", 0, 0);
        assertEquals(Arrays.asList("B"), store.lrange("l", String.class, 0, -1));
        // A missing list reads as null.
        assertNull(store.lrange("none", String.class, 0, -1));

        Bean first = new Bean("1", 1, 1L, true);
        Bean second = new Bean("2", 2, 2L, false);
        // Beans are pushed and read back by class. rpush first, second, then lpush second, then
        // lset index 0 to first gives first, first, second.
        store.rpush("beans", first, second);
        store.lpush("beans", second);
        store.lset("beans", 0, first);
        assertEquals(Arrays.asList(first, first, second), store.lrange("beans", Bean.class, 0, -1));
        assertEquals(second, store.lindex("beans", Bean.class, 2));
        assertEquals(first, store.lpop("beans", Bean.class));
        assertEquals(second, store.rpop("beans", Bean.class));
    }

    @Test
    public void storeSets() throws Exception {
        store.sadd("s1", "a", "b", "c");
        store.sadd("s2", "b", "c", "d");
        store.srem("s1", "c");
        assertTrue(store.sismember("s1", "a"));
        assertFalse(store.sismember("s1", "c"));
        assertEquals(Long.valueOf(2), store.scard("s1"));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), store.smembers("s1", String.class));
        assertEquals(new HashSet<String>(Arrays.asList("b")), store.sinter(String.class, "s1", "s2"));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c", "d")), store.sunion(String.class, "s1", "s2"));
        assertEquals(new HashSet<String>(Arrays.asList("a")), store.sdiff(String.class, "s1", "s2"));
        // Intersecting with a missing set gives null, not an empty set.
        assertNull(store.sinter(String.class, "s1", "none"));
        // spop removes a random member, so either remaining one may come back.
        assertTrue(Arrays.asList("a", "b").contains(store.spop("s1", String.class)));

        Bean bean = new Bean("1", 1, 1L, true);
        store.sadd("beans", bean);
        assertTrue(store.sismember("beans", bean));
        assertEquals(new HashSet<Bean>(Arrays.asList(bean)), store.smembers("beans", Bean.class));
        store.srem("beans", bean);
        // Removing the last member leaves no set, so smembers then gives null.
        assertNull(store.smembers("beans", Bean.class));
    }

    @Test
    public void storeHashes() throws Exception {
        Bean bean = new Bean("1", 1, 1L, true);
        store.hset("h", "f1", bean);
        Map<String, Bean> more = new LinkedHashMap<String, Bean>();
        more.put("f2", new Bean("2", 2, 2L, false));
        // hmset adds fields without clearing the one set by hset, so the hash holds f1 and f2.
        store.hmset("h", more);
        assertEquals(bean, store.hget("h", Bean.class, "f1"));
        List<Bean> got = store.hmget("h", Bean.class, "f1", "f2");
        // hmget returns values in the order the fields were asked for.
        assertEquals(Arrays.asList(bean, more.get("f2")), got);
        assertEquals(Long.valueOf(2), store.hlen("h"));
        assertEquals(new HashSet<String>(Arrays.asList("f1", "f2")), store.hkeys("h"));
        assertEquals(2, store.hvals("h", Bean.class).size());
        Map<String, Bean> all = store.hgetAll("h", Bean.class);
        assertEquals(more.get("f2"), all.get("f2"));

        // Plain strings go through the same hash calls and are read back with String.class.
        Map<String, String> strings = new HashMap<String, String>();
        strings.put("a", "1");
        store.hmset("hs", strings);
        store.hset("hs", "b", "2");
        assertEquals("2", store.hget("hs", String.class, "b"));
        assertEquals(Arrays.asList("1", "2"), store.hmget("hs", String.class, "a", "b"));
    }

    @Test
    public void dataManagerOverRedisStore() throws Exception {
        DataManager manager = new DataManager();
        // The same RedisStore serves as both memory store and DB store, so each manager call
        // reaches this Redis server.
        manager.setMemoryStore(store);
        manager.setDbStore(store);
        manager.set("m", "v");
        assertEquals("v", manager.get("m", false));
        Bean bean = new Bean("m", 1, 1L, true);
        manager.setObject("mb", bean, 5000);
        assertEquals(bean, manager.getObject("mb"));
        manager.remove("m");
        assertNull(manager.get("m"));
    }
}
