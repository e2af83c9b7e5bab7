/*
 * Exercises the DTO cache base class against two local memcached servers started once for the
 * class, and clears the default cache before each test. BeanCache stores beans as DB data, with or
 * without key-list handling. SecondDeployCache applies the same logic to the deploy named second.
 * The tests cover saves, single and batch reads, removals, the raw stored key and its XML, the key
 * list, deploy isolation and the DtoXmlUtil round trip.
 */
package com.hikvision.cms.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.exception.CacheUnSupportException;
import com.hikvision.cms.cache.core.impl.CacheBaseImpl;
import com.hikvision.cms.cache.core.tools.DtoXmlUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class CacheBaseImplTest {

    /**
     * The flag passed to the super constructor decides whether the cache keeps a list of its keys;
     * without it getAllKey is refused, as the first test checks.
     */
    static class BeanCache extends CacheBaseImpl<Bean, String> {
        BeanCache(boolean isHandleKeys) {
            super(isHandleKeys);
        }

        @Override
        public CacheConstants.DATA_TYPE getDataType() {
            return CacheConstants.DATA_TYPE.DB;
        }
    }

    /**
     * Keeps the default constructor and only changes the deploy id, so its entries go through the
     * connection of deploy second.
     */
    static class SecondDeployCache extends CacheBaseImpl<Bean, String> {
        @Override
        public CacheConstants.DATA_TYPE getDataType() {
            return CacheConstants.DATA_TYPE.DB;
        }

        @Override
        public String getDeployId() {
            return "second";
        }
    }

    @ClassRule
    public static final MemcachedServers servers = new MemcachedServers(new int[] {21211, 21212});

    private final Bean one = new Bean("1", 10, 100L, true);

    private final Bean two = new Bean("2", 20, 200L, false);

    private final Bean three = new Bean("3", null, 300L, null);

    @Before
    public void clear() throws Exception {
        CacheConnectFactory.getCache().clear();
    }

    @Test
    public void savesGetsAndRemovesDtos() throws Exception {
        BeanCache cache = new BeanCache(false);
        assertTrue(cache.save(one));
        cache.save(two, 60000);
        cache.saveAll(Arrays.asList(three));
        assertEquals(one, cache.get("1"));
        assertEquals(three, cache.get("3"));
        // The raw key joins the deploy name app, the DB type code 2, the bean class name and the
        // id 2 with # and $; the stored value is XML, hence the score element.
        String raw = (String) CacheConnectFactory.getCache().get("app#2#" + Bean.class.getName() + "$2");
        assertTrue(raw.contains("<score>200</score>"));

        // Missing ids are left out of the map rather than mapped to null, so four requested ids
        // give three entries.
        Map<String, Bean> found = cache.get(Arrays.asList("3", "missing", "1", "2"));
        assertEquals(3, found.size());
        assertEquals(one, found.get("1"));
        assertEquals(two, found.get("2"));
        assertEquals(three, found.get("3"));

        cache.remove("1");
        assertNull(cache.get("1"));
        cache.removeAll(Arrays.asList("2"));
        // removeAllDto takes beans rather than ids, and three is removed here through its own key.
        cache.removeAllDto(Arrays.asList(three));
        assertTrue(cache.get(Arrays.asList("1", "2", "3")).isEmpty());
        // Without key handling, listing keys must throw CacheUnSupportException.
        try {
            cache.getAllKey();
            fail("keys listed without key handling");
        } catch (CacheUnSupportException expected) {
        }
    }

    @Test
    public void keepsTheKeyList() throws Exception {
        BeanCache cache = new BeanCache(true);
        cache.saveAll(Arrays.asList(one, two, three));
        // The key lists are compared as sets, so their order is not relied on.
        assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3")), new HashSet<String>(cache.getAllKey()));
        cache.remove("2");
        assertEquals(new HashSet<String>(Arrays.asList("1", "3")), new HashSet<String>(cache.getAllKey()));
    }

    @Test
    public void savesOnItsOwnDeploy() throws Exception {
        SecondDeployCache cache = new SecondDeployCache();
        cache.save(one);
        // Deploy second writes under the prefix app-2, and the entry must exist only on that
        // deploy's cache, not on the default one.
        String key = "app-2#2#" + Bean.class.getName() + "$1";
        assertTrue(((String) CacheConnectFactory.getCache("second").get(key)).contains("<score>100</score>"));
        assertNull(CacheConnectFactory.getCache().get(key));
        assertEquals(one, cache.get("1"));
    }

    @Test
    public void dtoXmlRoundTrip() throws Exception {
        String xml = DtoXmlUtil.dtoToXml(two);
        // The XML names the bean class in a className attribute, and the round trip must give an
        // equal Bean.
        assertTrue(xml.contains("className=\"" + Bean.class.getName() + "\""));
        assertEquals(two, DtoXmlUtil.xmlToDto(xml));
        // Quotes, an ampersand and angle brackets in a value must survive escaping. The null
        // fields of three must come back as null.
        Bean quoted = new Bean("Dock \"B\" & <C>", 1, 1L, true);
        assertEquals(quoted, DtoXmlUtil.xmlToDto(DtoXmlUtil.dtoToXml(quoted)));
        assertEquals(three, DtoXmlUtil.xmlToDto(DtoXmlUtil.dtoToXml(three)));
        // Blank input gives null instead of an error.
        assertNull(DtoXmlUtil.xmlToDto(" "));
        // An object with a setter but no getter serializes to an empty row element.
        assertEquals("<row />", DtoXmlUtil.dtoToXml(new Object() {
            @SuppressWarnings("unused")
            public void setNote(String note) {
            }
        }));
    }
}
