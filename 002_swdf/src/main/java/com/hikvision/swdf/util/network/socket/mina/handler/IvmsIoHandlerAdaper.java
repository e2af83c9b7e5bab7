/*
 * Routes MINA session events to per-session handlers held in a concurrent map keyed by session id.
 * A caller registers a handler for a session with setHandler. Every overridden callback logs the
 * event at debug level, looks up that session's handler and forwards the same arguments to it. If
 * no handler is registered, the event is logged and dropped. When a session closes, its handler is
 * told first and then its entry is removed, so the map does not keep handlers for dead sessions.
 */
package com.hikvision.swdf.util.network.socket.mina.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the {@link IoHandler} which controls all the connections.<br/>
 * Create a hashmap to store each connection's {@link IoHandler}, use them to process message
 */
public class IvmsIoHandlerAdaper extends IoHandlerAdapter {

	/**
	 * Keyed by the session id as a decimal string, so id 42 maps to "42". The concurrent map lets
	 * registration happen on one thread while I/O threads look handlers up.
	 */
	private Map<String, IoHandler> handlerPool = new ConcurrentHashMap<String, IoHandler>();
	Logger log = LoggerFactory.getLogger(IvmsIoHandlerAdaper.class);

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		log.debug("exception caught", cause);
		IoHandler handler = getHandler(session);
		if (handler == null) {
			log.debug("there is no handler is registed for session");
			return;
		}
		handler.exceptionCaught(session, cause);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		log.debug("message received,msg:" + message.toString());
		// An unregistered session's events go nowhere. sessionCreated and sessionOpened reach a
		// handler only if setHandler already ran for that id.
		IoHandler handler = getHandler(session);
		if (handler == null) {
			log.debug("there is no handler is registed for session");
			return;
		}
		handler.messageReceived(session, message);
	}

	@Override
	public void messageSent(IoSession session, Object message)
			throws Exception {
		log.debug("message sent,msg:" + message.toString());
		IoHandler handler = getHandler(session);
		if (handler == null) {
			log.debug("there is no handler is registed for session");
			return;
		}
		handler.messageSent(session, message);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		log.debug("session closed" + session.toString());
		IoHandler handler = getHandler(session);
		if (handler == null) {
			log.debug("there is no handler is registed for session");
			return;
		}
		// The handler is called before removal, so during its sessionClosed it can still find
		// itself through getHandler.
		handler.sessionClosed(session);
		removeHandler(session);
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		log.debug("session created" + session.toString());
		IoHandler handler = getHandler(session);
		if (handler == null) {
			log.debug("there is no handler is registed for session");
			return;
		}
		handler.sessionCreated(session);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		log.debug("session idle" + session.toString());
		IoHandler handler = getHandler(session);
		if (handler == null) {
			log.debug("there is no handler is registed for session");
			return;
		}
		handler.sessionIdle(session, status);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		log.debug("session oopended" + session.toString());
		IoHandler handler = getHandler(session);
		if (handler == null) {
			log.debug("there is no handler is registed for session");
			return;
		}
		handler.sessionOpened(session);

	}

	public IoHandler getHandler(IoSession session) {
		// A null session yields null, which every callback treats as having no handler.
		if (session == null)
			return null;
		return handlerPool.get(session.getId() + "");
	}

	public void setHandler(IoSession session, IoHandler handler) {
		if (session == null)
			return;
		// This replaces any handler already stored for the same id. The handler must be non-null,
		// because ConcurrentHashMap rejects null values.
		handlerPool.put(session.getId() + "", handler);
	}

	public void removeHandler(IoSession session) {
		if (session == null)
			return;
		handlerPool.remove(session.getId() + "");
	}
}
