/*
 * Wraps a Jedis connection pool and serves cache reads, writes, deletes, flushes and optimistic
 * updates against one Redis server. The pool is built once in the constructor from the cluster's
 * host, port, password and pool sizes. Each operation borrows a connection with getCache, runs its
 * commands, and in the finally block hands it back through returnJedis. On any exception it first
 * passes the connection to returnBrokenJedis and rethrows as CacheConnectException. Non-string
 * values are written as JsonDto JSON, and the list methods keep a comma-joined string under one
 * key that they change through cas with a ListProcessor, so concurrent adds and removes are
 * retried instead of overwriting each other.
 */
package com.hikvision.cms.cache.core.cacheclient;

import com.hikvision.cms.cache.core.cacheclient.cas.ListProcessor;
import com.hikvision.cms.cache.core.cacheclient.cas.process.CasEntry;
import com.hikvision.cms.cache.core.cacheclient.cas.process.ICASProcessor;
import com.hikvision.cms.cache.core.exception.CacheBuildException;
import com.hikvision.cms.cache.core.exception.CacheConnectException;
import com.hikvision.cms.cache.core.exception.DefinitionException;
import com.hikvision.cms.cache.core.redis.cluster.RedisCluster;
import com.hikvision.cms.cache.manager.serialize.JsonDto;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Transaction;

/**
 * redis的客户端接口实现类,基于jedis连接池
 * @see AbstractCacheClient
 * <br/><b>内部方法</b>：<br/>
 * <li>{@link #getCache()}</li>
 * <li>{@link #returnJedis(Jedis)}</li>
 * <li>{@link #returnBrokenJedis(Jedis)}</li>
 */
public class RedisClient extends AbstractCacheClient {
	
	/**
	 * Turns the cluster settings into a pool whose total, minimum idle and maximum idle sizes come
	 * straight from the cluster's connection values.
	 */
	public static class Builder {
	    
	    public static JedisPool build(RedisCluster cacheCluster)
	            throws  CacheBuildException {
	        
	        try {
                GenericObjectPoolConfig config = new GenericObjectPoolConfig();
                // 连接池中可用的最大连接数
                config.setMaxTotal(cacheCluster.getConnectionPoolSize());
                // 连接池中最小的空闲连接数
                config.setMinIdle(cacheCluster.getConnectionMinIdle());
                // 连接池中最大的空闲连接数
                config.setMaxIdle(cacheCluster.getConnectionMaxIdle());
                
                return new JedisPool(
                        config,
                        cacheCluster.getConnectionIp(),
                        cacheCluster.getConnectionPort(),0,
                        cacheCluster.getConnectAuth());
            }
	        catch (Exception e) {
                // Any failure while configuring or creating the pool is logged here and wrapped,
                // and the constructor then logs it again and wraps it as CacheConnectException.
                log.error("cache client builder error:", e);
                throw new CacheBuildException(e);
            }
	    }
	    
	}


	/**
	 * 定义redis client
	 */
	private JedisPool cache = null;
	/**
	 * 定义logger接口
	 */
	public static final Logger log = LoggerFactory.getLogger(RedisClient.class);
	/**
	 * redis集群配置
	 */
	private RedisCluster cacheCluster;

	/**
	 * 构造方法,根据集群配置创建连接池,创建失败时抛出CacheConnectException
	 *
	 * @param cacheCluster
	 *            redis集群配置
	 * @throws CacheConnectException
	 *             CacheConnectException
	 */
	public RedisClient(RedisCluster cacheCluster) throws CacheConnectException {
		try {
			// Builder.build either returns a new pool or throws, so a constructed client always
			// holds a non-null pool.
			this.cacheCluster = cacheCluster;
			this.cache = Builder.build(cacheCluster);
        }
        catch (CacheBuildException e) {
            log.error("cache client builder error:", e);
            throw new CacheConnectException(e);
        }
	}

	/**
	 * 从连接池中获取一个实例
	 *
	 * @return jedis对象
	 * @throws DefinitionException
	 *             DefinitionException
	 * @throws IOException
	 *             IOException
	 * @throws CacheConnectException
	 *             CacheConnectException
	 */
	private Jedis getCache() throws DefinitionException, IOException,
			CacheConnectException {
		// Every public operation gets its connection here and must give it back through
		// returnJedis or returnBrokenJedis.
		return cache.getResource();
	}

	/**
	 * 返回一个连接对象给连接池
	 *
	 * @param jedis
	 *            连接对象
	 */
	private void returnJedis(Jedis jedis) {
	    // jedis is null when getCache itself failed, and a disconnected instance is not handed
	    // back to the pool as healthy.
	    if(jedis!=null && jedis.isConnected()) {
	        cache.returnResource(jedis);
	    }
	}

	/**
	 * 如果因为异常而导致连接断开了,应该要执行这个方法,以便连接池的回收.
	 *
	 * @param jedis
	 *            连接对象
	 */
	@SuppressWarnings("deprecation")
	private void returnBrokenJedis(Jedis jedis) {
		// Tells the pool the connection is unusable so that it is discarded rather than lent out
		// again.
		cache.returnBrokenResource(jedis);
		
	}

	/**
	 * get value from redis cache.
	 */
	@Override
	public Object get(String key) throws CacheConnectException {
		Jedis jedis = null;
		try {
			jedis = getCache();
			// Returns the raw string stored under the key, or null when the key is absent; JSON
			// written by set is not decoded here.
			return jedis.get(key);
		} catch (Exception e) {
			returnBrokenJedis(jedis);
			log.error("cache get IOException:" + key, e);
			throw new CacheConnectException(e);
		} finally {
			returnJedis(jedis);
		}
	}

	/**
	 * 存储一个对像到redis中
	 *
	 * @param key
	 *            key主键
	 * @param value
	 *            需要存储的对象,字符串直接存储,其他对象转为json存储
	 * @return 是否存储成功
	 * @throws CacheConnectException
	 *             CacheConnectException
	 */
	@Override
	public boolean set(String key, Object value) throws CacheConnectException {
		Jedis jedis = null;
		try {
			jedis = getCache();
			// Strings, builders and other CharSequence values are stored as their text; everything
			// else goes through JsonDto, so a later get returns the JSON string.
			if(value instanceof CharSequence) {
				jedis.set(key, value.toString());
			} else {
				JsonDto dto = new JsonDto(value);
				jedis.set(key, dto.getJson());
			}
		} catch (Exception e) {
			returnBrokenJedis(jedis);
			log.error("cache set IOException:" + key, e);
			throw new CacheConnectException(e);
		} finally {
			returnJedis(jedis);
		}
		// Reaching here means the write did not throw; a failure never yields false but raises
		// CacheConnectException.
		return true;
	}

	/**
	 * 存储一个对像到redis中,有时效
	 *
	 * @param key
	 *            key主键
	 * @param value
	 *            需要存储的对象,字符串直接存储,其他对象转为json存储
	 * @param expiry
	 *            有效的毫秒数
	 * @return 是否存储成功
	 * @throws CacheConnectException
	 *             CacheConnectException
	 */
	@Override
	public boolean set(String key, Object value, long expiry)
			throws CacheConnectException {
		Jedis jedis = null;
		try {
			jedis = getCache();
			if(value instanceof CharSequence) {
				// SETEX takes whole seconds, so the millisecond expiry is rounded up by ms2second,
				// e.g. 1500 ms becomes 2 s.
				jedis.setex(key, ms2second(expiry), value.toString());
			} else {
				JsonDto dto = new JsonDto(value);
				jedis.setex(key, ms2second(expiry), dto.getJson());
			}
		} catch (Exception e) {
			returnBrokenJedis(jedis);
			log.error("cache set IOException:" + key, e);
			throw new CacheConnectException(e);
		} finally {
			returnJedis(jedis);
		}
		return true;
	}

	/**
	 * 将毫秒转换成秒,如果有剩余就是秒数+1
	 * 
	 * @param expiry
	 *            毫秒数
	 * @return 秒数
	 */
	private int ms2second(long expiry) {
		// Rounds up any positive remainder: 2000 gives 2, 2001 gives 3 and 999 gives 1; the result
		// is narrowed to int.
		return (int) ((expiry % 1000) > 0 ? (expiry / 1000) + 1 : (expiry / 1000));
	}

	/**
	 * 从redis中删除一个对象
	 *
	 * @param key
	 *            key主键
	 * @return 是否删除成功
	 * @throws CacheConnectException
	 *             CacheConnectException
	 */
	@Override
	public boolean remove(String key) throws CacheConnectException {
		Jedis jedis = null;
		try {
			jedis = getCache();
			// DEL on a missing key is not an error, so true is returned whether or not the key
			// existed.
			jedis.del(key);
		} catch (Exception e) {
			returnBrokenJedis(jedis);
			log.error("cache remove MemcachedException:" + key, e);
			throw new CacheConnectException(e);
		} finally {
			returnJedis(jedis);
		}
		return true;
	}

	/**
	 * 清理所有
	 *
	 * @throws CacheConnectException
	 *             CacheConnectException
	 */
	@Override
	public void clear() throws CacheConnectException {
		Jedis jedis = null;
		try {
			jedis = getCache();
			// FLUSHALL empties every database on the Redis server, not only the keys written by
			// this client.
			jedis.flushAll();
			log.debug(genLog("clear", "all", null));
		} catch (Exception e) {
			returnBrokenJedis(jedis);
			log.error("cache clear MemcachedException:", e);
			throw new CacheConnectException(e);
		} finally {
			returnJedis(jedis);
		}
	}

	/**
	 * 在WATCH/MULTI/EXEC下读取值、交给处理器处理并写回新值,冲突时重试,最多times次
	 */
	@Override
	public Object cas(String key, int times, ICASProcessor processor)
			throws CacheConnectException {
		Jedis jedis = null;
		try {
			jedis = getCache();
			// Each attempt re-watches the key, so a write by another client between this read and
			// EXEC aborts the transaction; a times value of zero or less skips the loop and ends
			// in the exception below.
			for (int i = 0; i < times; i++) {
				jedis.watch(key);
				CasEntry entry = new CasEntry();
				entry.setValue(jedis.get(key));
				// The processor may replace the entry's value; its return value is what cas hands
				// back, which is separate from what gets stored.
				Object result = processor.process(entry);
				Object value = entry.getValue();
				Transaction transaction = jedis.multi();
				// When the processor leaves a null value nothing is queued, but EXEC still runs,
				// so the attempt completes and the watch is released.
				if (value != null) {
					transaction.set(key, value instanceof CharSequence ? value.toString() : new JsonDto(value).getJson());
				}
				// Redis returns a null reply from EXEC when a watched key changed, which here
				// means another attempt; any other reply means the write was applied.
				if (transaction.exec() != null) {
					log.debug(genLog("cas", key, result));
					return result;
				}
			}
		} catch (Exception e) {
			returnBrokenJedis(jedis);
			log.error("cache cas Exception:" + key, e);
			throw new CacheConnectException(e);
		} finally {
			returnJedis(jedis);
		}
		// Reached only after every attempt was aborted by a concurrent change; the connection has
		// already been returned in the finally block.
		throw new CacheConnectException(key + " cas try times is greater than " + times);
	}

	/**
	 * 以默认30次尝试调用cas
	 */
	@Override
	public Object cas(String key, ICASProcessor operation)
			throws CacheConnectException {
		// Thirty attempts is the default used by addToList and removeFromList.
		return cas(key,30,operation);
	}

	/**
	 * 一次MGET取多个key,只返回存在的key及其值
	 */
	@Override
	public Map<String, Object> get(List<String> keyList)
			throws CacheConnectException {
		// An empty list returns at once without borrowing a connection.
		if (keyList.isEmpty()) {
			return new HashMap<String, Object>();
		}
		Jedis jedis = null;
		try {
			jedis = getCache();
			// MGET replies with one entry per requested key in the same order, with null for
			// missing keys, so values are matched back by index; a key listed twice is put only
			// once.
			List<String> values = jedis.mget(keyList.toArray(new String[0]));
			Map<String, Object> result = new HashMap<String, Object>();
			for (int i = 0; i < keyList.size(); i++) {
				if (values.get(i) != null) {
					result.put(keyList.get(i), values.get(i));
				}
			}
			return result;
		} catch (Exception e) {
			returnBrokenJedis(jedis);
			log.error("cache get by keyList Exception", e);
			throw new CacheConnectException(e);
		} finally {
			returnJedis(jedis);
		}
	}
	
	@Override
	public String[] getList(String key) throws CacheConnectException {
		// The stored value is read as text and split on commas; a value with no comma after its
		// first character, such as "a", gives an empty array, while "a,b," gives a and b.
		return ListProcessor.valuesToArray((String) get(key));
	}

	@Override
	public boolean addToList(String key, String value)
			throws CacheConnectException {
		// Adding runs as a retried cas so that two clients appending at once do not lose each
		// other's item; the cas result is ignored and true is returned.
		cas(key, new ListProcessor(ListProcessor.OPERATOR_TYPE.INCREASE, value));
		return true;
	}

	@Override
	public boolean removeFromList(String key, String value)
			throws CacheConnectException {
		// Removal uses the same cas path; removing an item that is not present still rewrites the
		// list and returns true.
		cas(key, new ListProcessor(ListProcessor.OPERATOR_TYPE.REDUCTION, value));
		return true;
	}
}
