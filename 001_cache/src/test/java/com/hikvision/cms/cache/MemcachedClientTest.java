/*
 * Tests the memcached IHikCache and the layers over it against one local memcached server on port
 * 21211, and clears the default cache before each test. It covers plain key and value calls,
 * expiry rounding, list values kept through CAS with ListProcessor, and the deploy and data type
 * prefixes that CacheUtil adds. It also covers DataManager over MemcacheStore, the size and class
 * limits on stored objects, and ListProcessor's rules on their own.
 */
package com.hikvision.cms.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.IHikCache;
import com.hikvision.cms.cache.core.cacheclient.MemcachedClient;
import com.hikvision.cms.cache.core.cacheclient.cas.ListProcessor;
import com.hikvision.cms.cache.core.cacheclient.cas.process.CasEntry;
import com.hikvision.cms.cache.core.common.CacheConstants.DATA_TYPE;
import com.hikvision.cms.cache.core.tools.CacheUtil;
import com.hikvision.cms.cache.manager.DataLoadException;
import com.hikvision.cms.cache.manager.DataManager;
import com.hikvision.cms.cache.manager.MemcacheStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class MemcachedClientTest {

    @ClassRule
    public static final MemcachedServers servers = new MemcachedServers(new int[] {21211});

    private IHikCache cache;

    @Before
    public void clear() throws Exception {
        cache = CacheConnectFactory.getCache();
        cache.clear();
    }

    @Test
    public void keepsKeysAndValues() throws Exception {
        // The default deploy in these settings is a memcached cluster, so the factory hands out a
        // MemcachedClient.
        assertTrue(cache instanceof MemcachedClient);
        cache.set("a", "1");
        cache.set("b", 2);
        assertEquals("1", cache.get("a"));
        assertEquals(2, cache.get("b"));
        // The batch get leaves out missing keys, so three requested keys give two entries.
        Map<String, Object> values = cache.get(Arrays.asList("a", "b", "missing"));
        assertEquals(2, values.size());
        assertEquals("1", values.get("a"));
        assertTrue(cache.remove("a"));
        assertNull(cache.get("a"));
        cache.clear();
        assertNull(cache.get("b"));
    }

    @Test
    public void expiresInRoundedUpSeconds() throws Exception {
        // 1001 ms rounds up to 2 whole seconds, and the 3.5 s wait leaves a margin past that
        // before the key must be gone.
        cache.set("short", "v", 1001);
        assertEquals("v", cache.get("short"));
        Thread.sleep(3500);
        assertNull(cache.get("short"));
    }

    @Test
    public void keepsListsInShardsThroughCas() throws Exception {
        // CAS on a key with no value yet stores the processor's result, here "x,", because list
        // text is each element followed by a comma.
        Object result = cache.cas("plain", new ListProcessor(ListProcessor.OPERATOR_TYPE.INCREASE, "x"));
        assertEquals("x,", result);
        assertEquals("x,", cache.get("plain"));

        String[] elements = {"alpha", "beta", "gamma", "negative element", "delta"};
        for (String element : elements) {
            cache.addToList("list", element);
        }
        // Beta is added a second time, and the check compares as sets, so the order across shard
        // keys does not matter.
        cache.addToList("list", "beta");
        assertEquals(new HashSet<String>(Arrays.asList(elements)), new HashSet<String>(Arrays.asList(cache.getList("list"))));
        cache.removeFromList("list", "gamma");
        cache.removeFromList("list", elements[3]);
        assertEquals(new HashSet<String>(Arrays.asList("alpha", "beta", "delta")),
                new HashSet<String>(Arrays.asList(cache.getList("list"))));
        // The list is spread over shard keys named list#n_&LE, where n is the absolute string hash
        // of the element modulo 5, and alpha's shard is read directly here.
        String shard = "list#" + Math.abs("alpha".hashCode()) % 5 + "_&LE";
        assertTrue(((String) cache.get(shard)).contains("alpha,"));
    }

    @Test
    public void cacheUtilPrefixesDeployAndDataType() throws Exception {
        // CacheUtil prefixes keys with the deploy name and a data type code: app#0# for the
        // default type and app#2# for DB. getKey reads a full key as given.
        CacheUtil.set("k", "session value");
        CacheUtil.set("k", (Object) "db value", DATA_TYPE.DB);
        assertEquals("session value", CacheUtil.getKey("app#0#k"));
        assertEquals("db value", CacheUtil.getKey("app#2#k"));
        assertEquals("db value", CacheUtil.get("k", DATA_TYPE.DB));
        assertEquals("session value", CacheUtil.get("k"));
        // Deleting without a type removes only the default-type entry. The DB value stays, and it
        // is read here through the explicit deploy id default.
        CacheUtil.delete("k");
        assertNull(CacheUtil.get("k"));
        assertEquals("db value", CacheUtil.get("default", "k", DATA_TYPE.DB));

        CacheUtil.addToList("l", "one");
        CacheUtil.addToList("l", "two");
        CacheUtil.removeFromList("l", "one");
        assertArrayEquals(new String[] {"two"}, CacheUtil.getList("l"));
        // The same list is read raw through its prefixed key app#0#l.
        assertArrayEquals(new String[] {"two"}, cache.getList("app#0#l"));
        CacheUtil.clear();
        assertNull(CacheUtil.get("k", DATA_TYPE.DB));
    }

    @Test
    public void sessionKeyHasNoStandByCopyOnASingleServer() throws Exception {
        // With a single server there is nowhere else to hold a standby copy, so no _&SB key may
        // appear.
        CacheUtil.set("s", "v");
        assertEquals("v", CacheUtil.getKey("app#0#s"));
        assertNull(CacheUtil.getKey("app#0#s_&SB"));
    }

    @Test
    public void dataManagerKeepsStringsAndObjects() throws Exception {
        DataManager manager = new DataManager();
        manager.setMemoryStore(new MemcacheStore());
        // A DataManager with only a memory store writes plain strings through it, and the raw key
        // app#0#s shows the default prefix.
        assertTrue(manager.set("s", "plain"));
        assertEquals("plain", manager.get("s"));
        assertEquals("plain", CacheUtil.getKey("app#0#s"));
        manager.set("t", "typed", 60000, DATA_TYPE.TEMP);
        assertEquals("typed", manager.get("t", DATA_TYPE.TEMP));
        manager.remove("t", DATA_TYPE.TEMP);
        assertNull(manager.get("t", DATA_TYPE.TEMP));
        manager.remove("s");
        assertNull(manager.get("s"));

        // setObject and getObject must round-trip a Bean with and without a type and expiry, and
        // an absent key reads as null.
        Bean bean = new Bean("b1", 30, 7L, true);
        assertTrue(manager.setObject("bean", bean));
        assertEquals(bean, manager.getObject("bean"));
        manager.setObject("bean", bean, 60000, DATA_TYPE.DB);
        assertEquals(bean, manager.getObject("bean", DATA_TYPE.DB));
        assertNull(manager.getObject("none"));
    }

    @Test
    public void refusesAnObjectTooBigForMemcacheStore() throws Exception {
        try {
            // A string of 1000001 characters is refused with DataLoadException and this exact
            // message.
            new MemcacheStore().setObject("big", StringUtils.repeat("x", 1000001));
            fail("too big object kept");
        } catch (DataLoadException e) {
            assertEquals("object is too big to save.", e.getMessage());
        }
        // No value may be left under the TEMP type after the refusal.
        assertNull(CacheUtil.get("big", DATA_TYPE.TEMP));
        MemcacheStore store = new MemcacheStore();
        // XML naming a class outside the allowed ones is stored as a plain string. getObject must
        // then fail to build it and report the deserialize error message.
        store.set("foreign", "<org.apache.commons.lang.math.IntRange><min>1</min><max>3</max></org.apache.commons.lang.math.IntRange>", DATA_TYPE.TEMP);
        try {
            store.getObject("foreign");
            fail("built a class outside the accepted ones");
        } catch (DataLoadException e) {
            assertEquals("deserialized value error.", e.getMessage());
        }
    }

    @Test
    public void listProcessorRules() {
        // process returns the new list text and also writes it into the entry, so each call below
        // starts from the previous result.
        CasEntry entry = new CasEntry();
        entry.setValue("a,b,");
        // INCREASE of an element that is already present leaves the text unchanged.
        assertEquals("a,b,", new ListProcessor(ListProcessor.OPERATOR_TYPE.INCREASE, "a").process(entry));
        assertEquals("a,b,c,", new ListProcessor(ListProcessor.OPERATOR_TYPE.INCREASE, "c").process(entry));
        assertEquals("a,c,", new ListProcessor(ListProcessor.OPERATOR_TYPE.REDUCTION, "b").process(entry));
        assertEquals("a,c,", entry.getValue());

        entry.setValue("a,b,c,d,");
        // With no values set, CHECK_REDUCTION returns an empty string. With values a,b,c, and
        // object values b, the entry a,b,c,d, loses a and c. Those two are returned as "a,c," and
        // the entry keeps "b,d,".
        ListProcessor check = new ListProcessor(ListProcessor.OPERATOR_TYPE.CHECK_REDUCTION, "any");
        assertEquals("", check.process(entry));
        check.setValues("a,b,c,");
        check.setObjectValues("b,");
        assertEquals("a,c,", check.process(entry));
        assertEquals("b,d,", entry.getValue());
        // An empty list text yields no empty element.
        assertFalse(Arrays.asList(ListProcessor.valuesToArray("")).contains(""));
        // A null element still gives a non-null result.
        assertNotNull(new ListProcessor(ListProcessor.OPERATOR_TYPE.INCREASE, null).process(entry));
    }
}
