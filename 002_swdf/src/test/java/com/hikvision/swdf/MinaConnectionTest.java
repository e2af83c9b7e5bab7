/*
 * Exercises the MINA connection manager against a local peer. The peer is a text-line acceptor on
 * a free loopback port that answers each line except "silent" with "echo:" plus the line. The
 * tests cover blocking writes that return the reply, and callback writes that receive it later.
 * They also cover reply matching under concurrent callers, per-connection codecs and handlers,
 * session reuse and replacement, expired-callback cleanup, attributes and refused connections. The
 * peer and the shared manager singleton last for the whole class, and the manager is closed before
 * the peer is disposed.
 */
package com.hikvision.swdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hikvision.swdf.util.network.callback.AbstractCallBack;
import com.hikvision.swdf.util.network.socket.mina.MinaConnectionManager;
import com.hikvision.swdf.util.network.socket.mina.MinaNioConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.codec.textline.TextLineEncoder;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MinaConnectionTest {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static NioSocketAcceptor peer;

    private static InetSocketAddress address;

    /**
     * One manager is shared by all test methods, so a connection from getConnection may already be
     * open from an earlier test.
     */
    private static final MinaConnectionManager manager = MinaConnectionManager.getInstance();

    /** a peer that answers each line with "echo:" and the line, but for "silent" */
    @BeforeClass
    public static void startPeer() throws IOException {
        peer = new NioSocketAcceptor();
        peer.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(UTF8)));
        peer.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) {
                // Sending no answer to "silent" leaves a callback pending with no reply, which
                // cleanSessionDropsExpiredCallbacks relies on.
                if (!"silent".equals(message)) {
                    session.write("echo:" + message);
                }
            }
        });
        // Port 0 lets the system choose a free port, so the bound address is read back for the
        // tests to connect to.
        peer.bind(new InetSocketAddress("127.0.0.1", 0));
        address = peer.getLocalAddress();
    }

    @AfterClass
    public static void stopPeer() {
        manager.close();
        peer.dispose();
    }

    /**
     * Handler for connections made with createConnection. It queues each decoded message so a test
     * can poll with a timeout instead of sleeping.
     */
    static class Recorder extends IoHandlerAdapter {
        final BlockingQueue<Object> messages = new LinkedBlockingQueue<Object>();

        @Override
        public void messageReceived(IoSession session, Object message) {
            messages.add(message);
        }
    }

    /**
     * Queues whatever reply is passed to invoke. The base class is expected to record the
     * connection that wrote, which getConn returns.
     */
    static class Callback extends AbstractCallBack {
        final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        @Override
        public void invoke(Object result) {
            results.add(result);
        }
    }

    /** a codec that upper-cases what it sends */
    static class UpperCaseCodec extends TextLineCodecFactory {
        UpperCaseCodec() {
            super(UTF8);
        }

        @Override
        public TextLineEncoder getEncoder(IoSession session) {
            return new TextLineEncoder(UTF8) {
                @Override
                public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
                    // Upper-cases the text before the normal line encoding, so "abc" goes out as
                    // ABC and the peer answers echo:ABC.
                    super.encode(session, message.toString().toUpperCase(), out);
                }
            };
        }
    }

    @Test
    public void writeReturnsTheReplyAndCallbacksGetIt() throws Exception {
        MinaNioConnection conn = manager.getConnection(address);
        assertEquals("echo:hello", conn.write("hello"));
        Callback callback = new Callback();
        conn.writeNonBlocking("later", callback);
        assertEquals("echo:later", callback.results.poll(10, TimeUnit.SECONDS));
        // The callback is expected to have been given the very connection that wrote.
        assertEquals(conn, callback.getConn());
    }

    @Test
    public void concurrentCallersGetTheirOwnReplies() throws Exception {
        final MinaNioConnection conn = manager.getConnection(address);
        // Eight threads each write 40 lines on one shared connection, alternating blocking writes
        // and callback writes. Each reply must echo that thread's own line, so any reply handed to
        // the wrong caller counts as wrong.
        ExecutorService callers = Executors.newFixedThreadPool(8);
        List<Future<Integer>> crossed = new ArrayList<Future<Integer>>();
        for (int t = 0; t < 8; t++) {
            final int caller = t;
            crossed.add(callers.submit(() -> {
                int wrong = 0;
                for (int i = 0; i < 40; i++) {
                    String line = caller + "-" + i;
                    Object reply;
                    if (i % 2 == 0) {
                        reply = conn.write(line);
                    } else {
                        Callback callback = new Callback();
                        conn.writeNonBlocking(line, callback);
                        reply = callback.results.poll(10, TimeUnit.SECONDS);
                    }
                    wrong += ("echo:" + line).equals(reply) ? 0 : 1;
                }
                return wrong;
            }));
        }
        for (Future<Integer> wrong : crossed) {
            // Each caller must report zero mismatched replies, and the 60-second wait bounds a
            // caller that hangs.
            assertEquals(Integer.valueOf(0), wrong.get(60, TimeUnit.SECONDS));
        }
        callers.shutdown();
    }

    @Test
    public void ownCodecAndHandlerPerConnection() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // Each createConnection opens its own session with its own codec and handler, so each
        // recorder should see only its own connection's reply.
        MinaNioConnection one = manager.createConnection(address, new UpperCaseCodec(), first);
        MinaNioConnection two = manager.createConnection(address, new TextLineCodecFactory(UTF8), second);
        one.write("abc");
        two.write("xyz");
        assertEquals("echo:ABC", first.messages.poll(10, TimeUnit.SECONDS));
        assertEquals("echo:xyz", second.messages.poll(10, TimeUnit.SECONDS));
        // Neither handler may have received an extra or crossed message.
        assertTrue(first.messages.isEmpty() && second.messages.isEmpty());

        // After unRegistConnConfig, a blocking write returns the reply directly and the recorder
        // no longer gets it. The lower-case echo:def also shows that the upper-casing codec no
        // longer applies.
        manager.unRegistConnConfig(one);
        assertEquals("echo:def", one.write("def"));
        assertTrue(first.messages.isEmpty());
        one.close(true);
        two.close(true);
    }

    @Test
    public void reusesOpenSessionsAndReplacesClosedOnes() throws Exception {
        MinaNioConnection first = manager.getConnection(address);
        // A second getConnection to an address with an open session returns the same session id.
        assertEquals(first.getId(), manager.getConnection(address).getId());
        first.close(true);
        // Waits up to 5 seconds for the close to complete, so the next getConnection finds the
        // session closed and has to open a new one.
        first.getSession().getCloseFuture().awaitUninterruptibly(5000);
        MinaNioConnection second = manager.getConnection(address);
        assertNotEquals(first.getId(), second.getId());
        assertEquals("echo:again", second.write("again"));
    }

    @Test
    public void cleanSessionDropsExpiredCallbacks() throws Exception {
        MinaNioConnection conn = manager.getConnection(address);
        Callback expired = new Callback();
        // A negative timeout makes this callback count as expired when cleanSession runs. Because
        // the peer stays silent, both callbacks are still pending at that point.
        expired.setTimeout(-11000);
        Callback pending = new Callback();
        conn.writeNonBlocking("silent", expired);
        conn.writeNonBlocking("silent", pending);
        // Pending callbacks are kept in a map stored as a session attribute under
        // MinaNioConnection.CALLBACK.
        Map<?, ?> callbacks = (Map<?, ?>) conn.getAttribute(MinaNioConnection.CALLBACK);
        assertEquals(2, callbacks.size());
        // cleanSession is expected to remove only the expired entry and keep the pending one.
        manager.cleanSession();
        assertEquals(1, callbacks.size());
        assertTrue(callbacks.containsValue(pending));
        conn.close(true);
    }

    @Test
    public void connectionState() throws Exception {
        MinaNioConnection conn = manager.getConnection(address);
        assertTrue(conn.isConnected());
        assertFalse(conn.isClosing());
        assertEquals(address, conn.getRemoteAddress());
        assertEquals("127.0.0.1", ((InetSocketAddress) conn.getLocalAddress()).getAddress().getHostAddress());
        conn.setAttribute("user", "u1");
        assertEquals("u1", conn.getAttribute("user"));
        // The two-argument getAttribute returns the given default for a key that is not set.
        assertEquals("d", conn.getAttribute("none", "d"));
        assertTrue(conn.getAttributeKeys().contains("user"));
        assertEquals("u1", conn.removeAttribute("user"));
        conn.close(true);
        // isClosing is expected to be true as soon as close(true) returns.
        assertTrue(conn.isClosing());
    }

    @Test
    public void refusedConnectionIsAnIOException() throws Exception {
        int port;
        // Binding a ServerSocket to port 0 and closing it leaves a loopback port that most likely
        // has nothing listening, so both connect attempts below should be refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        try {
            manager.getConnection(new InetSocketAddress("127.0.0.1", port));
            fail("connected to nothing");
        } catch (IOException e) {
            // A failed connect is expected as an IOException whose message starts with "can not
            // connect to ".
            assertTrue(e.getMessage().startsWith("can not connect to "));
        }
        try {
            manager.createConnection(new InetSocketAddress("127.0.0.1", port), new TextLineCodecFactory(UTF8), new Recorder());
            fail("connected to nothing");
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("can not connect to "));
        }
    }
}
