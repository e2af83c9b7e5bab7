/*
 * Checks where a memcached deploy puts session keys and their _&SB standby copies under three
 * layouts, reading each server directly by port. The class rule starts five port groups once:
 * three next-node servers, two main servers with one backup server, and two main plus two session
 * servers. The last test stops a server and checks that session reads and writes use the copy,
 * while a DB key on that server fails. It then restarts the server and waits for the value to be
 * written back to it.
 */
package com.hikvision.cms.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.common.CacheConstants.DATA_TYPE;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.tools.CacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * where session keys and their standby copies lie in the three server layouts, fail-over and fail-back
 */
public class MemcachedLayoutTest {

    /**
     * Servers of deploy nextnode, where a copy goes to the server after the main one in this
     * order, wrapping round.
     */
    private static final int[] NEXT_NODE = {21221, 21222, 21223};

    /**
     * Main servers of deploy backup, whose copies all go to the single BACKUP server.
     */
    private static final int[] BACKUP_MAIN = {21231, 21232};

    private static final int BACKUP = 21233;

    /**
     * In deploy session, DB data goes to SESSION_MAIN, while session keys and their copies go to
     * SESSION.
     */
    private static final int[] SESSION_MAIN = {21241, 21244};

    private static final int[] SESSION = {21242, 21243};

    @ClassRule
    public static final MemcachedServers servers = new MemcachedServers(NEXT_NODE, BACKUP_MAIN, new int[] {BACKUP},
            SESSION_MAIN, SESSION);

    /** @return the ports (of those given) whose server holds the key */
    private static List<Integer> holders(String key, int... ports) throws Exception {
        // Each port is read directly, so the list shows real placement without going through the
        // client.
        List<Integer> holders = new ArrayList<Integer>();
        for (int port : ports) {
            if (MemcachedServers.read(port, key) != null) {
                holders.add(port);
            }
        }
        return holders;
    }

    private static int indexOf(int port, int[] ports) {
        for (int i = 0; i < ports.length; i++) {
            if (ports[i] == port) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void nextNodeKeepsTheCopyOnTheNextServer() throws Exception {
        for (int i = 0; i < 6; i++) {
            CacheUtil.set("nextnode", "user" + i, "v" + i);
            String key = "app-nn#0#user" + i;
            List<Integer> main = holders(key, NEXT_NODE);
            assertEquals(1, main.size());
            // The copy lies on the next port in list order after the main one, wrapping, so a main
            // key on 21223 has its copy on 21221.
            int next = NEXT_NODE[(indexOf(main.get(0), NEXT_NODE) + 1) % NEXT_NODE.length];
            assertEquals(next, (int) holders(key + "_&SB", NEXT_NODE).get(0));
            assertEquals(1, holders(key + "_&SB", NEXT_NODE).size());
        }
        // DB data is written once with no standby copy, and the second set overwrites it on the
        // same server.
        CacheUtil.set("nextnode", "other", "first", DATA_TYPE.DB);
        List<Integer> first = holders("app-nn#2#other", NEXT_NODE);
        CacheUtil.set("nextnode", "other", "second", DATA_TYPE.DB);
        assertEquals(1, first.size());
        assertEquals("second", MemcachedServers.read(first.get(0), "app-nn#2#other"));
        assertTrue(holders("app-nn#2#other_&SB", NEXT_NODE).isEmpty());
    }

    @Test
    public void backupLayoutKeepsCopiesOnTheBackupServer() throws Exception {
        for (int i = 0; i < 4; i++) {
            CacheUtil.set("backup", "user" + i, "v" + i);
            assertEquals(1, holders("app-bk#0#user" + i, BACKUP_MAIN).size());
            assertEquals("v" + i, MemcachedServers.read(BACKUP, "app-bk#0#user" + i + "_&SB"));
            assertEquals("v" + i, CacheUtil.get("backup", "user" + i));
        }
    }

    @Test
    public void sessionLayoutKeepsSessionsOnSessionServers() throws Exception {
        for (int i = 0; i < 4; i++) {
            CacheUtil.set("session", "user" + i, "v" + i);
            String key = "app-ss#0#user" + i;
            List<Integer> main = holders(key, SESSION);
            assertEquals(1, main.size());
            // With two session servers the copy sits on the other one: index 0 maps to 1 and index
            // 1 maps to 0.
            int other = SESSION[1 - indexOf(main.get(0), SESSION)];
            assertEquals("v" + i, MemcachedServers.read(other, key + "_&SB"));
            assertTrue(holders(key, SESSION_MAIN).isEmpty());
            assertTrue(holders(key + "_&SB", SESSION_MAIN).isEmpty());
            CacheUtil.set("session", "data" + i, "d" + i, DATA_TYPE.DB);
            assertEquals(1, holders("app-ss#2#data" + i, SESSION_MAIN).size());
            assertTrue(holders("app-ss#2#data" + i, SESSION).isEmpty());
        }
    }

    @Test
    public void failsOverToTheCopyAndFailsBack() throws Exception {
        CacheUtil.set("nextnode", "failover", "before");
        String key = "app-nn#0#failover";
        int down = holders(key, NEXT_NODE).get(0);
        String plain = null;
        // Keeps writing DB keys until one lands on the server about to be stopped; the loop ends
        // only when such a key is found.
        for (int i = 0; plain == null; i++) {
            CacheUtil.set("nextnode", "plain" + i, "p", DATA_TYPE.DB);
            if (MemcachedServers.read(down, "app-nn#2#plain" + i) != null) {
                plain = "plain" + i;
            }
        }

        servers.stop(down);
        // With its main server stopped, the session key is read from its copy and is then written
        // during the outage.
        assertEquals("before", CacheUtil.get("nextnode", "failover"));
        CacheUtil.set("nextnode", "failover", "during");
        assertEquals("during", CacheUtil.get("nextnode", "failover"));
        try {
            // A DB key has no copy, so reading it must fail rather than fall to another server.
            CacheUtil.get("nextnode", plain, DATA_TYPE.DB);
            fail("a key whose server is down drifted to another server");
        } catch (CacheConnectException expected) {
        }

        servers.start(down);
        String value = null;
        // Fail-back happens in the background, so the restarted server is polled up to 300 times
        // at 100 ms, about 30 s, until the value written during the outage appears there.
        for (int i = 0; i < 300 && !"during".equals(value); i++) {
            Thread.sleep(100);
            value = MemcachedServers.read(down, key);
        }
        assertEquals("during", value);
        assertEquals("during", CacheConnectFactory.getCache("nextnode").get(key));
    }
}
