/*
 * Adapts an xmemcached client to the AbstractCacheClient contract, with get, set, remove, clear,
 * compare-and-swap and sharded string-list operations. The nested Builder turns a
 * MemcachedCluster's settings into a connected library client. It fails when no server session
 * comes up. The outer class holds that client in a volatile field and rebuilds it lazily in
 * getCache when the constructor's attempt failed. When a key passes isStandBy, each write is
 * mirrored to a second key with a suffix, and reads and writes fall back to that copy when the
 * main operation fails before it completes. List operations spread one logical list over a fixed
 * number of shard keys and modify each shard through CAS.
 */
package com.hikvision.cms.cache.core.cacheclient;

import com.google.code.yanf4j.core.Session;
import com.google.code.yanf4j.core.impl.StandardSocketOption;
import com.hikvision.cms.cache.core.cacheclient.cas.ListProcessor;
import com.hikvision.cms.cache.core.cacheclient.cas.process.CommonCasOperation;
import com.hikvision.cms.cache.core.cacheclient.cas.process.ICASProcessor;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.exception.CacheBuildException;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.exception.DefinitionException;
import com.hikvision.cms.cache.core.memcached.HikMemcachedSessionLocateBuilder;
import com.hikvision.cms.cache.core.memcached.IHealthManager;
import com.hikvision.cms.cache.core.memcached.NodeHealthManager;
import com.hikvision.cms.cache.core.memcached.SessionHealthMonitor;
import com.hikvision.cms.cache.core.memcached.cluster.CacheServer;
import com.hikvision.cms.cache.core.memcached.cluster.MemcachedCluster;
import com.hikvision.cms.cache.core.tools.KeyUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.HashAlgorithm;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.exception.MemcachedException;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装Xmemcached访问接口的缓存实现类
 *
 */
public class MemcachedClient extends AbstractCacheClient{
	
	/**
	 * Static factory that builds and checks the underlying library client; it holds no state of
	 * its own.
	 */
	public static class Builder {
		
		/**
		 * Installs a new NodeHealthManager on the cluster as a side effect, so each call replaces
		 * any earlier one. Returns a client only when its connector exists and has at least one
		 * open session; otherwise it shuts the client down and throws CacheBuildException.
		 * IOException from the library is wrapped the same way.
		 */
		public static net.rubyeye.xmemcached.MemcachedClient build(MemcachedCluster cacheCluster) throws CacheBuildException {
			net.rubyeye.xmemcached.MemcachedClient cli = null;
			try {

				IHealthManager healthManager = new NodeHealthManager();
				cacheCluster.setHealthManager(healthManager);
				String[] servers = cacheCluster.getServers();
				String[] bkservers = cacheCluster.getBackupServers();

				// Main and backup server strings are joined with spaces because AddrUtil parses
				// one space-separated address list. Because this uses putAll, a backup entry with
				// the same key replaces the main entry.
				Map<InetSocketAddress, InetSocketAddress> addressMap = AddrUtil.getAddressMap(StringUtils.join(servers, " "));

				if (bkservers != null && bkservers.length > 0) {
					addressMap.putAll(AddrUtil.getAddressMap(StringUtils.join(
							bkservers, " ")));
				}

				MemcachedClientBuilder builder = new XMemcachedClientBuilder(
						addressMap);
				builder.setSessionLocator(HikMemcachedSessionLocateBuilder.build(cacheCluster));
				// The health monitor is attached as a state listener only when failback is enabled
				// for the cluster.
				if (cacheCluster.isFailBack())
					builder.addStateListener(new SessionHealthMonitor(cacheCluster));
				builder.setConnectionPoolSize(cacheCluster
						.getConnectionPoolSize());
				if (StringUtils.isNotBlank(cacheCluster.getCacheName()))
					builder.setName(cacheCluster.getCacheName());

				if (cacheCluster.getConnectionPoolSize() > 0)
					builder.setConnectionPoolSize(cacheCluster
							.getConnectionPoolSize());

				if (cacheCluster.getConnectTimeout() > 0)
					builder.setConnectTimeout(cacheCluster.getConnectTimeout());

				// Receive and send buffer sizes are configured in kilobytes, so a setting of 64
				// becomes a 65536-byte socket option.
				if (cacheCluster.getReceiveBuf() > 0)
					builder.setSocketOption(StandardSocketOption.SO_RCVBUF,
							1024 * cacheCluster.getReceiveBuf());

				if (cacheCluster.getSendBuf() > 0)
					builder.setSocketOption(StandardSocketOption.SO_SNDBUF,
							cacheCluster.getSendBuf() * 1024);

				if (cacheCluster.getTcpNodelay() != null)
					builder.setSocketOption(StandardSocketOption.TCP_NODELAY,
							cacheCluster.getTcpNodelay());

				if (cacheCluster.getSessionIdleTimeout() > 0)
					builder.getConfiguration().setSessionIdleTimeout(cacheCluster.getSessionIdleTimeout());

				if (cacheCluster.getEnableStats() != null)
					builder.getConfiguration().setStatisticsServer(
							cacheCluster.getEnableStats());

				cli = builder.build();
				// The library can return a client without a connector, so that case is checked as
				// well as the empty session set below.
				if (cli.getConnector() == null) {
					cli.shutdown();
					cli = null;
				}
				if (cli == null) {
					throw new CacheBuildException(
							"MemcachedClient init error.connect to server failed");
				}

				Set<Session> sessionSet = cli.getConnector().getSessionSet();
				if (sessionSet == null || sessionSet.size() == 0) {
					cli.shutdown();
					cli = null;
				}
				if (cli == null) {
					throw new CacheBuildException(
							"MemcachedClient init error.connect to server failed");
				}
				if (cacheCluster.getMergeFactor() > 0)
					cli.setMergeFactor(cacheCluster.getMergeFactor());
				if (cacheCluster.getOptimizeMergeBuffer() != null)
					cli.setOptimizeMergeBuffer(cacheCluster
							.getOptimizeMergeBuffer());

				if (cacheCluster.getOptTimeout() > 0)
					cli.setOpTimeout(cacheCluster.getOptTimeout());

				// The library heartbeat is turned off. A threshold of 1 lets a single operation
				// timeout count against a connection.
				cli.setEnableHeartBeat(false);
				cli.setTimeoutExceptionThreshold(1);
				
			} catch (IOException e){
				log.error("cache client builder error:", e);
				throw new CacheBuildException(e);
			}
			return cli;
		}

	}
	
	
	
	/**
	 * Volatile so that a client built in getCache is visible to threads that read it without
	 * taking syncObj.
	 */
	private volatile net.rubyeye.xmemcached.MemcachedClient cache = null;
	public static final Logger log = LoggerFactory
			.getLogger(MemcachedClient.class);
	private Object syncObj = new Object();
	private MemcachedCluster cacheCluster;
	/**
	 * Set while a build is under way, so other threads skip the lock and fail fast with
	 * CacheConnectException instead of waiting.
	 */
	private volatile boolean isConnecting = false; 
	
	
	
	/**
	 * serverCount is taken from the OTHER data-type server list and controls standby mirroring. A
	 * build failure is only logged: cache stays null and the first operation retries the build
	 * through getCache.
	 */
	public MemcachedClient(MemcachedCluster cacheCluster) throws CacheConnectException {
		try {
			this.cacheCluster = cacheCluster;
			List<CacheServer> lsCache = cacheCluster.getServerMap().get(CacheConstants.DATA_TYPE.OTHER);
			if(lsCache!=null &&lsCache.size()>0)
				this.serverCount = lsCache.size();
			cache = Builder.build(cacheCluster);
		} catch (CacheBuildException e) {
			log.error("cache client builder error:",e);
		}

	}
	
	/**
	 * Uses double-checked locking on syncObj. Only the thread inside the lock rebuilds the client,
	 * and a failed rebuild throws CacheConnectException. A thread that arrives during a rebuild
	 * sees null and gets the not-connected exception.
	 */
	private net.rubyeye.xmemcached.MemcachedClient getCache()
			throws DefinitionException, IOException, CacheConnectException {
		if (cache == null && isConnecting == false) {
			synchronized (syncObj) {
				if (cache == null) {
					isConnecting = true;
					try{
						cache = Builder.build(cacheCluster);
					} catch (CacheBuildException e) {
						log.error("cache client builder error:", e);
						throw new CacheConnectException(e);
					} finally{
						isConnecting = false;
					}
				}
			}
		}
		if (cache == null){
			throw new CacheConnectException("cache server is not connected.");
		}
		return cache;
	}

	
	/**
	 * Called on timeout paths but only logs, so the current client is never discarded there.
	 */
	private void shutdownClient() {
		 log.info("==============shutdownClient has do nothing================"); 
	}

	/**
	 * get cache value by key
	 */
	@Override
	public Object get(String key) throws CacheConnectException {
		// Becomes true once the main read has returned. After that, a failure can only come from
		// the standby read, and that failure yields null.
		boolean bMainNodeOpt = false;
		try {
			Object obj = getCache().get(key);
			bMainNodeOpt = true;
			// A miss on the main key falls through to the standby copy, but only for session keys
			// when there is more than one server.
			if (obj == null && isStandBy(key)) {
				obj = getCache().get(standByKey(key));
			}
			log.debug(genLog("Get", key, obj));
			return obj;
		} catch (MemcachedException e) {
			// A failure before the main read returned goes to the standby key for eligible keys;
			// other keys throw CacheConnectException.
			if (bMainNodeOpt)
				return null;
			else if (!bMainNodeOpt && isStandBy(key)) {
				log.error("cache get from main node MemcachedException:" + key, e);
				return getStandBy(standByKey(key));
			} else {
				throw new CacheConnectException(e);
			}
		} catch (DefinitionException e) {
			log.error("cache get DefinitionException:" + key, e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			if (bMainNodeOpt)
				return null;
			else if (!bMainNodeOpt && isStandBy(key)) {
				return getStandBy(standByKey(key));
			} else {
				log.error("cache get TimeoutException:" + key, e);
				shutdownClient();
				throw new CacheConnectException(e);
			}
		} catch (InterruptedException e) {
			log.error("cache get InterruptedException:" + key, e);
			throw new CacheConnectException(e);
		} catch (IOException e) {
			log.error("cache get IOException:" + key, e);
			throw new CacheConnectException(e);
		}
	}
	
	/**
	 * Eligible only when KeyUtil classifies the key as a session key and serverCount is above 1.
	 * With one server or none, keys are never mirrored.
	 */
	private boolean isStandBy(String key){
		if (KeyUtil.isSession(key) && serverCount>1)
			return true;
		return false;
	}
	
	private Integer serverCount = 0;
	
	/**
	 * Reads only the key it is given, with no further fallback; every failure becomes
	 * CacheConnectException.
	 */
	private Object getStandBy(String key) throws CacheConnectException{
		try {
			Object obj = getCache().get(key);
			log.debug(genLog("Get", key, obj));
			return obj;
		} catch (DefinitionException e) {
			log.error("get stand by DefinitionException:" + key, e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			log.error("get stand by TimeoutException:" + key, e);
			shutdownClient();
			throw new CacheConnectException(e);
		} catch (InterruptedException e) {
			log.error("get stand by InterruptedException:" + key, e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("get stand by MemcachedException:" + key, e);
			throw new CacheConnectException(e);
		} catch (IOException e) {
			log.error("get stand by IOException:" + key, e);
			throw new CacheConnectException(e);
		}
	}
	
	/**
	 * Derives the mirror key by appending CACHE_KEY_STANDBY, so mirroring never changes the
	 * caller's key.
	 */
	private String standByKey(String key){
		return key+CacheConstants.CACHE_KEY_STANDBY;
	}
	
	
	/**
	 * Number of shard keys per logical list; getCasKeyHash returns this for every key.
	 */
	private int defaultCasKeyHash = 5;
	public static final String SPLIT = "#";

	public int getCasKeyHash(String key) {
		return defaultCasKeyHash;
	}

	/**
	 * set K-V Cache with no expiry time
	 */
	@Override
	public boolean set(String key, Object value) throws CacheConnectException {
		// Expiry 0 becomes 0 seconds, which memcached treats as no expiry.
		return set(key, value, 0);
	}

	/**
	 * set K-V cache with expiry time
	 */
	@Override
	public boolean set(String key, Object value, long expiry)
			throws CacheConnectException {
		boolean mainNodeOpt = false;
		boolean optResult = false;
		try {
			// Writes the main key first, then the standby copy. optResult reports only the main
			// write.
			optResult = getCache().set(key, ms2second(expiry), value);
			mainNodeOpt = true;
			if (isStandBy(key)) {
				getCache().set(standByKey(key), ms2second(expiry), value);
			}
			log.debug(genLog("Set", key, value));
			return optResult;
		} catch (MemcachedException e) {
			log.error("cache set MemcachedException:" + key, e);
			if (!mainNodeOpt) {
				if (isStandBy(key)) {
					return setStandBy(standByKey(key), value, expiry);
				} else {
					throw new CacheConnectException(e);
				}
			}
		} catch (DefinitionException e) {
			log.error("cache set DefinitionException:" + key, e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			log.error("cache set TimeoutException:" + key, e);
			if (!mainNodeOpt) {
				if (isStandBy(key)) {
					return setStandBy(standByKey(key), value, expiry);
				} else {
					shutdownClient();
					throw new CacheConnectException(e);
				}
			}
		} catch (InterruptedException e) {
			log.error("cache set InterruptedException:" + key, e);
			throw new CacheConnectException(e);
		} catch (IOException e) {
			log.error("cache set IOException:" + key, e);
			throw new CacheConnectException(e);
		}
		return optResult;
	}
	
	/**
	 * Converts milliseconds to whole seconds, rounding any remainder up: 1500 gives 2, 1000 gives
	 * 1, 999 gives 1 and 0 stays 0.
	 */
	private int ms2second(long ms) {
		return (int) (ms % 1000 > 0 ? ms / 1000 + 1 : ms / 1000);
	}

	/**
	 * Used when the main write failed: stores only the mirror key and returns that write's result.
	 */
	private boolean setStandBy(String key, Object value, long expiry)
			throws CacheConnectException {
		try {
			boolean result = getCache().set(key, ms2second(expiry), value);
			log.debug(genLog("Set", key, value));
			return result;
		} catch (DefinitionException e) {
			log.error("cache set stand by DefinitionException:" + key, e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			log.error("cache set stand by TimeoutException:" + key, e);
			shutdownClient();
			throw new CacheConnectException(e);
		} catch (InterruptedException e) {
			log.error("cache set stand by InterruptedException:" + key, e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache set stand by MemcachedException:" + key, e);
			throw new CacheConnectException(e);
		} catch (IOException e) {
			log.error("cache set stand by IOException:" + key, e);
			throw new CacheConnectException(e);
		}
	}	

	/**
	 * remove K-V Cache
	 */
	@Override
	public boolean remove(String key) throws CacheConnectException {
		boolean mainNodeOpt = false;
		boolean optResult = false;
		try {
			// Deletes the main key, then the standby copy; the result reflects only the main
			// delete.
			optResult = getCache().delete(key);
			mainNodeOpt = true;
			if (isStandBy(key)) {
				getCache().delete(standByKey(key));
			}
			log.debug(genLog("Remove", key, null));
			return optResult;
		} catch (IOException e) {
			log.error("cache remove IOException:" + key, e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache remove DefinitionException:" + key, e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			// A failed main delete still removes the standby copy for eligible keys before the
			// original failure is rethrown. If that cleanup fails, its own CacheConnectException
			// is thrown instead.
			if (!mainNodeOpt && isStandBy(key)) {
				removeStandBy(standByKey(key));
			}
			log.error("cache remove TimeoutException:" + key, e);
			shutdownClient();
			throw new CacheConnectException(e);
		} catch (InterruptedException e) {
			log.error("cache remove InterruptedException:" + key, e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			if (!mainNodeOpt && isStandBy(key)) {
				removeStandBy(standByKey(key));
			}
			log.error("cache remove MemcachedException:" + key, e);
			throw new CacheConnectException(e);
		}
	}
	
	
	/**
	 * Deletes only the given key; every failure becomes CacheConnectException.
	 */
	private void removeStandBy(String key) throws CacheConnectException {
		try {
			getCache().delete(key);
			log.debug(genLog("Remove", key, null));
		} catch (IOException e) {
			log.error("cache remove stand by IOException:" + key, e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache remove stand by DefinitionException:" + key, e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			shutdownClient();
			log.error("cache remove stand by TimeoutException:" + key, e);
			throw new CacheConnectException(e);
		} catch (InterruptedException e) {
			log.error("cache remove stand by InterruptedException:" + key, e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache remove stand by MemcachedException:" + key, e);
			throw new CacheConnectException(e);
		}
	}	
	

	/**
	 * Clear All Cache
	 */
	@Override
	public void clear() throws CacheConnectException {
		try {
			// flushAll is sent through the shared client, so it empties every server in the
			// cluster, not one region.
			getCache().flushAll();
			log.debug(genLog("clear", "all", null));
		} catch (IOException e) {
			log.error("cache clear IOException:", e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache clear DefinitionException:", e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			shutdownClient();
			log.error("cache clear TimeoutException:", e);
			throw new CacheConnectException(e);
		} catch (InterruptedException e) {
			log.error("cache clear InterruptedException:", e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache clear MemcachedException:", e);
			throw new CacheConnectException(e);
		}
	}
	
	
	/**
	 * Picks the shard for list elements. The hash can be negative, which is why callers take
	 * Math.abs before the modulo.
	 */
	protected HashAlgorithm hashAlgorighm = HashAlgorithm.NATIVE_HASH; 

	public long getHash(String key){
		return hashAlgorighm.hash(key);
	}

	@Override
	public Object cas(String key, int timeOutSeconds, ICASProcessor casProcessor) throws CacheConnectException {
		try {
			// add stores the empty-string seed only when the key is absent, so the CAS loop always
			// has an existing entry to read and an existing value is left as it is.
			getCache().add(key, 0, "");
			CommonCasOperation operation = new CommonCasOperation();
			operation.setProcessor(casProcessor);
			// timeOutSeconds is passed as the maximum number of CAS retries, not as a time limit.
			operation.setMaxTries(timeOutSeconds);
			getCache().cas(key, operation);
			// The result is whatever the processor recorded during its last attempt, as held by
			// CommonCasOperation.
			Object result = operation.getResult();
			log.debug(genLog("cas", key, result));
			return result;
		} catch (IOException e) {
			log.error("cache cas IOException:" + key, e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache cas DefinitionException:" + key, e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			shutdownClient();
			log.error("cache cas TimeoutException:" + key, e);
			throw new CacheConnectException(e);
		} catch (InterruptedException e) {
			log.error("cache cas InterruptedException:" + key, e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache cas MemcachedException:" + key, e);
			throw new CacheConnectException(e);
		}
	}
	
	@Override
	public Object cas(String key, ICASProcessor casProcessor) throws CacheConnectException{
		// Allows up to 30 CAS attempts.
		return cas(key, 30, casProcessor);
	}
	


	@Override
	public Map<String, Object> get(List<String> keyList) throws CacheConnectException {
		try {
			// A single bulk request for all keys; any failure fails the whole batch with
			// CacheConnectException.
			return getCache().get(keyList);
		} catch (IOException e) {
			log.error("cache get by keyList IOException", e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache get by keyList DefinitionException", e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			shutdownClient();
			log.error("cache get by keyList TimeoutException", e);
			throw new CacheConnectException(e);
		} catch (InterruptedException e) {
			log.error("cache get by keyList InterruptedException", e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache get by keyList MemcachedException", e);
			throw new CacheConnectException(e);
		}
	}
	
	@Override
	public String[] getList(String key) throws CacheConnectException {
		List<String> realKeys = new ArrayList<String>();
		// Builds one key per shard: for key "k" and 5 shards, that is "k#0" through "k#4", each
		// followed by CACHE_KEY_LIST.
		for (int i = 0; i < getCasKeyHash(key); i++) {
			realKeys.add(key + SPLIT + i + CacheConstants.CACHE_KEY_LIST);
		}

		StringBuffer values = new StringBuffer();
		Map<String, Object> _values = get(realKeys);
		if (_values != null && _values.values() != null) {
			// Shard values are joined in the map's iteration order, and absent shards are skipped.
			// The element order in the result follows that map, not insertion order.
			for (Iterator<Object> iterator = _values.values().iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				if (object != null)
					values.append(object);
			}
		}
		
		return ListProcessor.valuesToArray(values.toString());
	}

	@Override
	public boolean addToList(String key, String element) throws CacheConnectException {
		ListProcessor processor = new ListProcessor(ListProcessor.OPERATOR_TYPE.INCREASE, element);
		// Sends the element to shard abs(hash) % 5; a hash of -7 gives 7 % 5 = 2, so key "k#2"
		// plus the list suffix. The same element always maps to the same shard, which
		// removeFromList relies on. Returns true whatever the processor did; only connection
		// failures come back, as exceptions.
		cas(key + SPLIT + Math.abs(getHash(element)) % getCasKeyHash(key) + CacheConstants.CACHE_KEY_LIST, processor);
		return true;
	}

	@Override
	public boolean removeFromList(String key, String element) throws CacheConnectException {
		// Recomputes the shard exactly as addToList does, so the REDUCTION reaches the shard that
		// holds the element.
		cas(key + SPLIT + Math.abs(getHash(element)) % getCasKeyHash(key) + CacheConstants.CACHE_KEY_LIST,
				new ListProcessor(ListProcessor.OPERATOR_TYPE.REDUCTION, element));
		return true;
	}
	
	
}
