/*
 * Starts a local HTTP receiver and the Spring context from notify-test.xml once for the class. The
 * tests then check listeners registered from configuration, delivery to local and HTTP listeners,
 * each listener's stored copies with their queries and deletes, expiry cleanup, the send queue,
 * and disabling, cancelling and unregistering. Every test begins with an empty notify_data table.
 * RecordingListener keeps counts across tests, so assertions wait for an expected total through
 * await.
 */
package com.hikvision.swdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hikvision.swdf.core.ServiceLocator;
import com.hikvision.swdf.core.notify.INotifyPersistence;
import com.hikvision.swdf.core.notify.Notifiable;
import com.hikvision.swdf.core.notify.NotifyBo;
import com.hikvision.swdf.core.notify.NotifyManager;
import com.hikvision.swdf.core.notify.NotifySendThread;
import com.hikvision.swdf.core.notify.cleaner.DefaultNotifyDataCleaner;
import com.hikvision.swdf.core.notify.listener.DefaultWebServiceListener;
import com.hikvision.swdf.core.notify.register.HttpNotifier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class NotifyTest {

    private static ClassPathXmlApplicationContext context;

    private static HttpServer receiver;

    /**
     * Filled by the HTTP handler with the method and query string of each request, for example
     * "POST event=e3&id=web".
     */
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    private static INotifyPersistence persistence;

    @BeforeClass
    public static void start() throws Exception {
        // Started on a fixed loopback port before the context loads; httpListenerReceivesAPost
        // expects the e3 notification to arrive at /notify on this address.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 21380), 0);
        receiver.createContext("/notify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery());
                // A response length of -1 sends the 200 status with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        receiver.start();
        context = new ClassPathXmlApplicationContext("notify-test.xml");
        // Used directly by the cleaner test to store rows with chosen create times.
        persistence = (INotifyPersistence) ServiceLocator.findService("notifyPersistence");
    }

    @AfterClass
    public static void stop() {
        context.close();
        receiver.stop(0);
    }

    @Before
    public void emptyTable() {
        // Clearing the table before each test keeps the stored-message counts exact.
        new JdbcTemplate((javax.sql.DataSource) context.getBean("dataSource")).update("delete from notify_data");
    }

    private static NotifyBo message(String key, String value) {
        NotifyBo notify = new NotifyBo();
        notify.setKey(key);
        notify.setValue(value);
        return notify;
    }

    private static List<String> ids(List<Notifiable> listeners) {
        List<String> ids = new ArrayList<String>();
        for (Notifiable listener : listeners) {
            ids.add(listener.getIdentify());
        }
        return ids;
    }

    @Test
    public void registersTheConfiguredListenersAtStart() {
        // Listeners come from configuration in order. e1 has two, and the first is the same Spring
        // bean instance rather than a copy.
        assertEquals(Arrays.asList("recordingBean", "created"), ids(NotifyManager.getNotifiier("e1")));
        assertSame(context.getBean("recordingBean"), NotifyManager.getNotifiier("e1").get(0));
        assertEquals(Arrays.asList("recordingBean"), ids(NotifyManager.getNotifiier("e2")));
        assertTrue(NotifyManager.getNotifiier("e3").get(0) instanceof HttpNotifier);
        assertEquals("web", NotifyManager.getNotifiier("e3").get(0).getIdentify());
        assertEquals(3, NotifyManager.events().size());
        // No bean named wsListenerRegister is expected to be found through ServiceLocator.
        assertNull(ServiceLocator.findService("wsListenerRegister"));
    }

    @Test
    public void eachListenerGetsTheEventOnceAndReadsItsOwnCopy() throws Exception {
        NotifyManager.addNotify("e1", message("k1", "v1"));
        // Three messages are added for e1, one alone and two as a list, so key k1 appears twice.
        NotifyManager.addNotify("e1", Arrays.asList(message("k2", "v2"), message("k1", "v3")));
        NotifyManager.sendNotify();
        assertEquals(1, RecordingListener.await("recordingBean", "e1", 1));
        assertEquals(1, RecordingListener.await("created", "e1", 1));

        // Each listener gets its own stored copy of every message, tagged with event, listener id
        // and create time. "created" read all 3 of them when notified.
        List<NotifyBo> own = RecordingListener.READ.get("created");
        assertEquals(3, own.size());
        assertEquals("e1", own.get(0).getEvent());
        assertEquals("created", own.get(0).getListener());
        assertEquals("v1", own.get(0).getValue());
        assertTrue(own.get(0).getCreateTime() != null);
        // Queries by key and listener find two k1 rows for recordingBean. With the extra numeric
        // arguments, the first row expected is the v3 message, and for the listener-only form it
        // is the k2 message.
        assertEquals(2, NotifyManager.queryNotify("k1", "recordingBean").size());
        assertEquals("v3", NotifyManager.queryNotify("k1", "recordingBean", 1, 5).get(0).getValue());
        assertEquals("k2", NotifyManager.queryNotify("recordingBean", 1, 1).get(0).getKey());
        assertTrue(NotifyManager.queryNotify("k1", "nobody").isEmpty());

        // Deleting the three rows of "created" by id leaves the three rows of recordingBean in
        // place, so each copy is a separate row.
        NotifyManager.deleteNotifyById(own.get(0).getId());
        NotifyManager.deleteNotifyByIds(Arrays.asList(own.get(1).getId(), own.get(2).getId()));
        assertTrue(NotifyManager.queryNotify("created").isEmpty());
        assertEquals(3, NotifyManager.queryNotify("recordingBean").size());
    }

    @Test
    public void httpListenerReceivesAPost() throws Exception {
        NotifyManager.addNotifyEvent("e3");
        NotifyManager.sendNotify();
        // The HTTP listener posts with the event and the listener id as query parameters.
        assertEquals("POST event=e3&id=web", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void queueAndWebServiceListenerReachTheListeners() throws Exception {
        // Counts are taken relative to "before" because recordingBean may already have seen e2 in
        // earlier tests.
        int before = RecordingListener.count("recordingBean", "e2");
        // The send thread's queue and the web-service listener entry point should each add one
        // more e2 delivery.
        NotifySendThread.getInstance().addToQueue("e2");
        assertEquals(before + 1, RecordingListener.await("recordingBean", "e2", before + 1));
        new DefaultWebServiceListener().notifys("e2");
        assertEquals(before + 2, RecordingListener.await("recordingBean", "e2", before + 2));
    }

    @Test
    public void cleanerDeletesExpiredMessages() {
        NotifyBo old = message("old", "o");
        old.setEvent("clean");
        old.setListener("cleaner");
        // Create times of 31 and 29 minutes ago sit on either side of the cleaner's cutoff, so
        // only "old" is deleted. Its event then shows up in queryReSendNotify.
        old.setCreateTime(new Date(System.currentTimeMillis() - 31 * 60 * 1000L));
        persistence.persist(old);
        NotifyBo fresh = message("fresh", "f");
        fresh.setEvent("clean");
        fresh.setListener("cleaner");
        fresh.setCreateTime(new Date(System.currentTimeMillis() - 29 * 60 * 1000L));
        persistence.persist(fresh);
        new DefaultNotifyDataCleaner().clean();
        List<NotifyBo> left = persistence.queryNotify("cleaner");
        assertEquals(1, left.size());
        assertEquals("fresh", left.get(0).getKey());
        assertEquals(Arrays.asList("clean"), persistence.queryReSendNotify());
    }

    @Test
    public void disableCancelAndUnregister() throws Exception {
        // While notifications are disabled, adding and sending e2 delivers nothing. After
        // enabling, the added event is cancelled before the send, so no e2 delivery is expected.
        NotifyManager.disableNotify();
        NotifyManager.addNotifyEvent("e2");
        NotifyManager.sendNotify();
        NotifyManager.enableNotify();
        NotifyManager.addNotifyEvent("e2");
        assertTrue(NotifyManager.cancelNotify());
        NotifyManager.sendNotify();
        assertEquals(0, RecordingListener.await("recordingBean", "e2", 1));

        Notifiable bean = (Notifiable) context.getBean("recordingBean");
        Notifiable other = new RecordingListener();
        other.setIdentify("other");
        // Registering the same listener twice for an event returns false the second time.
        // Unregistering works by object or by id, and an unknown event returns false.
        assertTrue(NotifyManager.registerListener("u1", bean));
        assertFalse(NotifyManager.registerListener("u1", bean));
        NotifyManager.registerListener("u1", other);
        NotifyManager.unRegisterListener("u1", bean);
        assertEquals(Arrays.asList("other"), ids(NotifyManager.getNotifiier("u1")));
        NotifyManager.unRegisterListener("u1", "other");
        assertTrue(NotifyManager.getNotifiier("u1").isEmpty());
        assertFalse(NotifyManager.unRegisterListener("none", "other"));
        // After removeNotifier the event itself is gone, so getNotifiier returns null instead of
        // an empty list.
        NotifyManager.removeNotifier("u1");
        assertFalse(NotifyManager.isNotifierExist("u1"));
        assertNull(NotifyManager.getNotifiier("u1"));
    }
}
