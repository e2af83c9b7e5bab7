/*
 * Keeps one shared Mina client connector and a pool of sessions keyed by "ip:port", reusing a
 * session while it stays connected and reconnecting when it does not. The connector's codec filter
 * and handler are adapters, so decoders, encoders and handlers for each connection can be
 * registered later by connection id or by session. Each successful pooled lookup may start a
 * periodic sweep that drops dead sessions and expired callbacks. createConnection opens sessions
 * outside the pool.
 */
package com.hikvision.swdf.util.network.socket.mina;

import com.hikvision.swdf.util.network.callback.ICallBack;
import com.hikvision.swdf.util.network.socket.mina.codec.IvmsCodecFactoryAdapter;
import com.hikvision.swdf.util.network.socket.mina.handler.IvmsIoHandlerAdaper;
import com.ivms6.core.util.CollectionUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinaConnectionManager {

	public static final int MAX_PACKET_LEN = 8388608; // 最大包长8M

	public static final int MAX_IDLE_TIME = 30; // 最大空闲时间 30s

	Logger log = LoggerFactory.getLogger(MinaConnectionManager.class);

	private IoConnector connector;

	private IvmsCodecFactoryAdapter codecFactoryAdapter; // 编码转码工厂类

	private IvmsIoHandlerAdaper handlerAdapter; // 消息处理类转发

	private Map<String, IoSession> reverseSessionMap = new ConcurrentHashMap<String, IoSession>(); // 客户端链接模式反向连接池，key为 ip:port

	private long timeout = 60 * 1000;

	private static final MinaConnectionManager instance = new MinaConnectionManager();

	/**
	 * Zero means no lookup yet; the first checkToClean call sets it, so the first sweep comes one
	 * period later.
	 */
	private long lastCleanMoment = 0; // 自定义清除缓存时间

	private long cleanPeriod = 5 * 60 * 1000; // 清除缓存周期，默认5分钟

	private MinaConnectionManager() {
	}

	public static MinaConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Builds the connector on first use and again once close() has disposed it; each rebuild also
	 * creates new adapters, so registrations held by the earlier adapters are not carried over.
	 */
	private synchronized IoConnector getConnector() {
		if (connector == null || connector.isDisposed()) {
			connector = new NioSocketConnector(2); // 配置为客户端连接
			codecFactoryAdapter = new IvmsCodecFactoryAdapter();
			// The codec filter comes before the executor filter, so messages are decoded before
			// they are handed to the thread pool.
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactoryAdapter));
			connector.getFilterChain().addLast("Executor", new ExecutorFilter()); // 接收线程池
			SocketSessionConfig cfg = (SocketSessionConfig) connector.getSessionConfig();
			handlerAdapter = new IvmsIoHandlerAdaper();
			connector.setHandler(handlerAdapter);
			cfg.setMinReadBufferSize(1024);// 初始大小
			cfg.setMaxReadBufferSize(65536);// 最大读缓冲
			cfg.setSendBufferSize(131072);// 发送缓冲
			// Mina takes both values in seconds: 30 * 3 gives 90 s.
			cfg.setIdleTime(IdleStatus.BOTH_IDLE, MAX_IDLE_TIME * 3);
			cfg.setWriteTimeout(MAX_IDLE_TIME * 3); // 发送超时
			cfg.setUseReadOperation(true); // 同步读数据
			cfg.setTcpNoDelay(true);// 禁用Nagle算法，快速响应
			cfg.setKeepAlive(true);// 保持连接心跳
			cfg.setReuseAddress(true);// 复用端口
			cfg.setSoLinger(0);// 关闭时立即丢弃未发送数据
		}
		return connector;
	}

	public IoConnector getManager() {
		return getConnector();
	}

	/**
	 * 
	 * @param dest
	 * @return
	 * @throws IOException
	 */
	public MinaNioConnection getConnection(InetSocketAddress dest) throws IOException {
		if (dest == null) {
			return null;
		}
		IoSession session = null;
		// 寻找反向连接
		String key = dest.getAddress().getHostAddress() + ":" + dest.getPort();
		// Interning makes equal keys the same object, so callers for one address wait on each
		// other while different addresses connect in parallel.
		synchronized (key.intern()) { // 同一地址只建立一个连接
			session = reverseSessionMap.get(key);
			if (session == null) {
				ConnectFuture future = getConnector().connect(dest);
				future.awaitUninterruptibly(timeout);
				session = future.isConnected() ? future.getSession() : null;
				if (session == null)
					future.cancel(); // 超时未连上时取消，免得之后连上的会话无人关闭
			} else if (!session.isConnected()) {
				session.close(true);// 立即关闭
				ConnectFuture future = getConnector().connect(dest);
				future.awaitUninterruptibly(timeout);
				session = future.isConnected() ? future.getSession() : null;
				if (session == null)
					future.cancel(); // 超时未连上时取消，免得之后连上的会话无人关闭
			}
			// Dropping the entry on failure makes the next call try a fresh connect.
			if (session == null) {
				reverseSessionMap.remove(key);
				throw new IOException("can not connect to " + dest.toString());
			} else { // 保存连接
				reverseSessionMap.put(key, session);
				// 检测是否需要清理
				checkToClean();
			}
		}
		return new MinaNioConnection(session);
	}

	/**
	 * Opens a new session on every call and never pools it, so cleanSession never sweeps it.
	 */
	public MinaNioConnection createConnection(InetSocketAddress dest, ProtocolCodecFactory codecFactory,
			IoHandler handler) throws IOException {
		if (dest == null) {
			return null;
		}
		ConnectFuture future = getConnector().connect(dest);
		future.awaitUninterruptibly(timeout);
		if (!future.isConnected()) {
			future.cancel();
			throw new IOException("can not connect to " + dest.toString());
		}
		MinaNioConnection conn = new MinaNioConnection(future.getSession());
		registerConnConfig(conn, codecFactory, handler);
		return conn;
	}

	/**
	 * Sweeps at most once per cleanPeriod: with the 5-minute default, a lookup 300001 ms after the
	 * first one runs cleanSession, and one at 300000 ms does not.
	 */
	private void checkToClean() {
		long now = System.currentTimeMillis();
		if (lastCleanMoment == 0) {
			lastCleanMoment = now;
		}
		if (now > lastCleanMoment + cleanPeriod) {
			cleanSession();
			lastCleanMoment = System.currentTimeMillis();
		}
	}

	public MinaNioConnection getConnection(InetSocketAddress destinationPoint, ProtocolCodecFactory codecFactory,
			IoHandler handler) throws IOException {
		MinaNioConnection conn = getConnection(destinationPoint);
		// The one-argument lookup returns null only for a null address; a failed connect already
		// throws there.
		if (conn == null) {
			throw new IOException("can not connect to " + destinationPoint.toString());
		} else {
			registerConnConfig(conn, codecFactory, handler);
		}
		return conn;
	}

	/**
	 * 为连接注册 专属的转码器，消息处理器
	 * 
	 * @param conn
	 * @param codecFactory
	 * @param handler
	 */
	public void registerConnConfig(MinaNioConnection conn, ProtocolCodecFactory codecFactory, IoHandler handler) {
		// Calling getConnector() forces the lazy setup, so the adapters exist before registration.
		if (conn != null && getConnector() != null && codecFactoryAdapter != null && handlerAdapter != null) {
			// Decoder and encoder sit in separate try blocks, so a failure in one is logged
			// without skipping the other or the handler.
			try {
				codecFactoryAdapter.setDecoder(conn.getId() + "", codecFactory.getDecoder(conn.getSession()));
			} catch (Exception e) {
				log.error("regist decoder error.", e);
			}
			try {
				codecFactoryAdapter.setEncoder(conn.getId() + "", codecFactory.getEncoder(conn.getSession()));
			} catch (Exception e) {
				log.error("regist encoder error.", e);
			}
			handlerAdapter.setHandler(conn.getSession(), handler);
		} else {
			log.error("connector is not inited");
		}

	}

	public void unRegistConnConfig(MinaNioConnection conn) {
		// Uses the same id-string key as registerConnConfig, so it finds the entries registered
		// there.
		String key = conn.getId() + "";
		codecFactoryAdapter.removeDecoder(key);
		codecFactoryAdapter.removeEncoder(key);
		handlerAdapter.removeHandler(conn.getSession());
	}

	public void close() {
		if (connector != null)
			connector.dispose();
	}

	/**
	 * 清除连接
	 */
	public void cleanSession() {
		if (CollectionUtils.isEmpty(reverseSessionMap)) {
			return;
		}
		log.info("start to clean session.");
		List<String> removeKeys = new ArrayList<String>();
		for (Map.Entry<String, IoSession> entry : reverseSessionMap.entrySet()) {
			String key = entry.getKey();
			IoSession session = entry.getValue();
			if (!session.isConnected()) {
				removeKeys.add(key);
				session.close(true);// 立即关闭
			} else { // 清理通道上过期的回调函数
				// A live session keeps its entry, but its callback map stored under CALLBACK is
				// pruned.
				Object callBackAttr = session.getAttribute(MinaNioConnection.CALLBACK);
				if (callBackAttr != null && callBackAttr instanceof Map<?,?>) {
					Map<String, ICallBack> callBackMap = (Map<String, ICallBack>) callBackAttr;
					clean0(callBackMap);
				}
			}
		}
		for (String key : removeKeys) {
			reverseSessionMap.remove(key);
		}
	}

	private void clean0(Map<String, ICallBack> callBackMap) {
		List<String> removeKeys = new ArrayList<String>();
		for (Map.Entry<String, ICallBack> entry : callBackMap.entrySet()) {
			String key = entry.getKey();
			ICallBack callBack = entry.getValue();
			// A callback goes once the clock passes its registration time plus its timeout plus 10
			// s: registered at 1000 ms with timeout 5000 ms, it is removed after 16000 ms.
			long now = System.currentTimeMillis() - 10 * 1000;
			long timeout = callBack.getTimeout();
			if (now - timeout > callBack.getRegistTime()) {
				removeKeys.add(key);
			}
		}
		for (String key : removeKeys) {
			callBackMap.remove(key);
			log.info("clean session for key:" + key);
		}
	}

}
