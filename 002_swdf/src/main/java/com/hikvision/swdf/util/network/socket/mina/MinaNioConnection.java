/*
 * Wraps one MINA IoSession as an IConnection, offering a blocking request-reply write, a
 * non-blocking write with a callback, and pass-through access to session state and attributes.
 * Both write paths send and then call session.read() while holding a per-session lock stored as a
 * session attribute, so read futures line up with requests in send order. Pending callbacks live
 * in a concurrent map, also stored on the session and keyed by a global sequence number, so every
 * wrapper over the same session shares them.
 */
package com.hikvision.swdf.util.network.socket.mina;

import com.hikvision.swdf.util.network.IConnection;
import com.hikvision.swdf.util.network.callback.ICallBack;

import java.net.SocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;

/**
 * 基于MINA会话的连接；连接器开启了同步读（useReadOperation），应答由 session.read() 取得
 */
public class MinaNioConnection implements IConnection {

	/**
	 * Public so code outside this class can reach the same pending-callback map through the
	 * session attribute.
	 */
	public static final String CALLBACK = "callback";

	private static final String LOCK = "lock";

	/**
	 * Shared by all connections, so callback keys are unique across sessions within this JVM.
	 */
	private static final AtomicLong CALLBACK_SEQUENCE = new AtomicLong();

	private final IoSession session;

	public MinaNioConnection(IoSession session) {
		this.session = session;
	}

	public IoSession getSession() {
		return session;
	}

	@Override
	public long getId() {
		return session.getId();
	}

	/**
	 * 发送并等待应答，超时返回null；发送与取应答在会话锁内，多个调用者的应答按发送顺序对应
	 */
	@Override
	public Object write(Object message) {
		ReadFuture future;
		// Without the lock, two callers could each receive the other's reply future.
		synchronized (getLock()) {
			// Waits for the write to finish before queueing the read, unlike writeNonBlocking.
			session.write(message).awaitUninterruptibly();
			future = session.read();
		}
		// Waits at most ICallBack.DEFAULT_TIMEOUT, outside the lock, so a slow reply does not hold
		// up other senders.
		if (!future.awaitUninterruptibly(ICallBack.DEFAULT_TIMEOUT)) {
			return null;
		}
		return future.getMessage();
	}

	/**
	 * 发送后立即返回；回调存于会话的 callback 属性中，收到应答时调用（已被清理的过期回调不再调用）
	 */
	@Override
	public void writeNonBlocking(Object message, final ICallBack callback) {
		// One key per call; e.g. the third non-blocking write in the JVM gets key "3".
		final String key = String.valueOf(CALLBACK_SEQUENCE.incrementAndGet());
		// Registration time and owning connection are set before the callback becomes visible in
		// the map.
		callback.setRegistTime(System.currentTimeMillis());
		callback.setConn(this);
		// Registered before sending, so a reply that arrives at once still finds its entry.
		getCallBackMap().put(key, callback);
		ReadFuture future;
		synchronized (getLock()) {
			// Does not wait for the write to complete; the lock ties only send order to read
			// order.
			session.write(message);
			future = session.read();
		}
		future.addListener(new IoFutureListener<ReadFuture>() {
			@Override
			public void operationComplete(ReadFuture future) {
				// Only a non-null remove result invokes the callback, so it runs at most once and
				// never after another party has removed it from the map.
				if (getCallBackMap().remove(key) != null) {
					callback.invoke(future.getMessage());
				}
			}
		});
	}

	/** 每个会话一把锁，存于会话的 lock 属性（不用 IoSession 本身，解码时 MINA 会锁它） */
	private Object getLock() {
		// setAttributeIfAbsent makes concurrent first calls agree on one lock; a new Object is
		// built on every call, but only the first one stored is kept.
		session.setAttributeIfAbsent(LOCK, new Object());
		return session.getAttribute(LOCK);
	}

	@SuppressWarnings("unchecked")
	private Map<String, ICallBack> getCallBackMap() {
		// Same pattern as getLock: the first map stored wins and all callers share it.
		session.setAttributeIfAbsent(CALLBACK, new ConcurrentHashMap<String, ICallBack>());
		return (Map<String, ICallBack>) session.getAttribute(CALLBACK);
	}

	@Override
	public void close(boolean immediately) {
		session.close(immediately);
	}

	@Override
	public boolean isConnected() {
		return session.isConnected();
	}

	@Override
	public boolean isClosing() {
		return session.isClosing();
	}

	@Override
	public SocketAddress getLocalAddress() {
		return session.getLocalAddress();
	}

	@Override
	public SocketAddress getRemoteAddress() {
		return session.getRemoteAddress();
	}

	@Override
	public Object getAttribute(Object key) {
		return session.getAttribute(key);
	}

	@Override
	public Object getAttribute(Object key, Object defaultValue) {
		return session.getAttribute(key, defaultValue);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return session.setAttribute(key, value);
	}

	@Override
	public Object removeAttribute(Object key) {
		return session.removeAttribute(key);
	}

	@Override
	public Set<Object> getAttributeKeys() {
		return session.getAttributeKeys();
	}
}
