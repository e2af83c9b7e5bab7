/*
 * Stores and reads cache entries in a single Redis server through a Jedis connection pool built
 * from the "cache-connect" configuration section. Every operation borrows a connection from the
 * shared pool and issues one or more Redis commands. It hands the connection back in a finally
 * block, and any exception is rethrown as DataLoadException after the connection is marked broken.
 * CharSequence values go to Redis as their string form; other values become JSON, wrapped by
 * JsonDto for setObject/getObject or as plain fastjson text elsewhere. The DATA_TYPE overloads
 * ignore the type and delegate.
 */
package com.hikvision.cms.cache.manager;

import com.alibaba.fastjson.JSON;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.manager.serialize.JsonDto;
import com.ivms6.core.util.CollectionUtils;
import com.ivms6.core.util.NumberUtils;
import com.ivms6.core.util.StringUtils;
import com.ivms6.core.util.cm.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Reads must match writes: getObject expects JsonDto text, while getObjectForGeneric, getList,
 * getSet and the list, set and hash readers expect plain fastjson text, so a key should be read
 * with the method family that wrote it.
 */
public class RedisStore implements IDataStoreForCollection {

    /**
     * The constructor creates this pool once, and every method shares it; each call borrows its
     * own connection, so no Jedis instance is kept between calls.
     */
    JedisPool jedisPool;
    /**
     * Passed as the fallback to NumberUtils.toInt when the port part of the server setting is
     * read.
     */
    static int DEFAULT_PORT = 6379;

    public RedisStore() {
        // The server setting is read as host:port; the text before the colon becomes the host and
        // the text after it the port.
        String server = ConfigManager.getConfiguration("cache-connect", "cache.cluster.0.server");
        String ip = StringUtils.substringBefore(server, ":");
        int port = NumberUtils.toInt(StringUtils.substringAfter(server, ":"), DEFAULT_PORT);
        // Pool limits come from the same configuration section, with 10 total, 2 minimum idle and
        // 5 maximum idle as the fallbacks given to NumberUtils.toInt.
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setMaxTotal(NumberUtils.toInt(
                ConfigManager.getConfiguration("cache-connect", "cache.cluster.0.connection-pool-size"), 10));
        config.setMinIdle(NumberUtils.toInt(
                ConfigManager.getConfiguration("cache-connect", "cache.cluster.0.connection-min-idle"), 2));
        config.setMaxIdle(NumberUtils.toInt(
                ConfigManager.getConfiguration("cache-connect", "cache.cluster.0.connection-max-idle"), 5));

        // The 0 is the Jedis timeout argument and the last argument is the password taken from
        // cache.cluster.0.auth.
        jedisPool = new JedisPool(config, ip, port, 0, ConfigManager.getConfiguration("cache-connect", "cache.cluster.0.auth"));
    }

    /**
     * Borrows a pooled connection; every caller must hand it back through returnJedis or
     * returnBrokenJedis.
     */
    private Jedis getJedis() {
        return jedisPool.getResource();
    }

    /**
     * Returns a connection to the pool for reuse, but only if it is non-null and still connected;
     * a null arrives here when the borrow itself failed.
     */
    @SuppressWarnings("deprecation")
    private void returnJedis(Jedis jedis) {
        if (jedis != null && jedis.isConnected())
            jedisPool.returnResource(jedis);
    }

    /**
     * Marks a connection as broken so the pool invalidates it instead of reusing it; each catch
     * block calls this before its finally block runs returnJedis.
     */
    @SuppressWarnings("deprecation")
    private void returnBrokenJedis(Jedis jedis) {
        jedisPool.returnBrokenResource(jedis);
    }

    /**
     * Plain SET with no expiry; Redis SET also discards any TTL the key had before.
     */
    @Override
    public boolean set(String key, String value) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            jedis.set(key, value);
            return true;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * The DATA_TYPE argument is ignored here and in every other typed overload, so all types share
     * the same string storage.
     */
    @Override
    public boolean set(String key, String value, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return set(key, value);
    }

    /**
     * Expiry is given in milliseconds and rounded up to whole seconds for SETEX: exp 1500 gives
     * 1500/1000 + 1 = 2 seconds, exp 2000 gives exactly 2, and exp 1 gives 1.
     */
    @Override
    public boolean set(String key, String value, long exp) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            // A zero or negative exp yields 0 or fewer seconds, which Redis rejects for SETEX, so
            // the call ends in DataLoadException.
            jedis.setex(key, (int) ((exp % 1000) > 0 ? (exp / 1000) + 1 : (exp / 1000)), value);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
        return true;
    }

    @Override
    public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return set(key, value, exp);
    }

    /**
     * A missing key gives null, as Jedis returns for GET.
     */
    @Override
    public String get(String key) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            return jedis.get(key);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    @Override
    public String get(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return get(key);
    }

    /**
     * DEL on a missing key is not an error, so this returns true whether or not anything was
     * removed.
     */
    @Override
    public boolean remove(String key) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            jedis.del(key);
            return true;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    @Override
    public boolean remove(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return remove(key);
    }

    /**
     * Strings are stored verbatim; any other value is wrapped in a JsonDto and its JSON text
     * stored, which is the form getObject decodes.
     */
    @Override
    public boolean setObject(String key, Object value) throws DataLoadException {
        if (value instanceof CharSequence) {
            return set(key, value.toString());
        } else {
            JsonDto dto = new JsonDto(value);
            return set(key, dto.getJson());
        }
    }

    /**
     * Same split as setObject(key, value), with exp in milliseconds rounded up to seconds by
     * set(key, value, exp).
     */
    @Override
    public boolean setObject(String key, Object value, long exp) throws DataLoadException {
        if (value instanceof CharSequence) {
            return set(key, value.toString(), exp);
        } else {
            JsonDto dto = new JsonDto(value);
            return set(key, dto.getJson(), exp);
        }
    }

    @Override
    public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return setObject(key, value);
    }

    @Override
    public boolean setObject(String key, Object value, long exp, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return setObject(key, value, exp);
    }

    /**
     * A missing key or empty value returns null; anything else is parsed as JsonDto text, so the
     * key must hold what setObject wrote for a non-string value.
     */
    @Override
    public Object getObject(String key) throws DataLoadException {
        String jsonstr = get(key);
        if (StringUtils.isEmpty(jsonstr)) {
            return null;
        } else {
            JsonDto dto = JsonDto.toJsonDto(jsonstr);
            return dto.getObject();
        }
    }

    @Override
    public Object getObject(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
        return getObject(key);
    }

    /**
     * Result of EXISTS for the single key.
     */
    @Override
    public Boolean exsit(String key) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            return jedis.exists(key);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Redis RENAME replaces any value already under newKey and fails when key does not exist,
     * which surfaces here as DataLoadException.
     */
    @Override
    public void rename(String key, String newKey) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            jedis.rename(key, newKey);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * KEYS matches the glob pattern against every key in the database in one command and returns
     * all matches at once.
     */
    @Override
    public Set<String> keys(String pattern) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            return jedis.keys(pattern);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Remaining lifetime in seconds as Redis TTL reports it: -1 for a key without expiry and -2
     * for a missing key.
     */
    @Override
    public Long ttl(String key) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            return jedis.ttl(key);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Non-string values are written as plain fastjson text without the JsonDto wrapper, so they
     * must be read back with getObjectForGeneric, getList or getSet, which take the target class
     * explicitly.
     */
    @Override
    public void setObjectForGeneric(String key, Object value) throws DataLoadException {
        if (value instanceof CharSequence) {
            set(key, value.toString());
        } else {
            set(key, JSON.toJSONString(value));
        }
    }

    /**
     * Like setObjectForGeneric(key, value) but through SETEX, with exp in milliseconds rounded up
     * to seconds.
     */
    @Override
    public void setObjectForGeneric(String key, Object value, long exp) throws DataLoadException {
        if (value instanceof CharSequence) {
            set(key, value.toString(), exp);
        } else {
            set(key, JSON.toJSONString(value), exp);
        }
    }

    /**
     * Null or empty stored text returns null; otherwise fastjson maps the JSON onto clazz.
     */
    @Override
    public <T> T getObjectForGeneric(String key, Class<T> clazz) throws DataLoadException {
        String jsonstr = get(key);
        if (StringUtils.isEmpty(jsonstr)) {
            return null;
        } else {
            return JSON.parseObject(jsonstr, clazz);
        }
    }

    /**
     * Expects the key to hold a JSON array, such as a List written by setObjectForGeneric; a
     * missing or empty value gives the immutable empty list, so callers must not add to it.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    public <T> List<T> getList(String key, Class<T> clazz) throws DataLoadException {
        String jsonstr = get(key);
        if (StringUtils.isEmpty(jsonstr)) {
            return Collections.emptyList();
        } else {
            return JSON.parseArray(jsonstr, clazz);
        }
    }

    /**
     * Builds on getList and copies into a HashSet, so duplicate elements collapse and order is
     * lost; an empty result gives the immutable empty set.
     */
    @Override
    public <T> Set<T> getSet(String key, Class<T> clazz) throws DataLoadException {
        List<T> list = getList(key, clazz);
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptySet();
        }
        Set<T> set = new HashSet<T>();
        set.addAll(list);

        return set;
    }

    /**
     * Appends each value to the tail with its own RPUSH, in argument order, so a failure part-way
     * leaves the earlier values already pushed. Null or empty varargs return without borrowing a
     * connection.
     */
    @SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
    @Override
    public <T> void rpush(String key, T... values) throws DataLoadException {
        if (values == null || values.length == 0) {
            return;
        }
        Jedis jedis = null;
        try {
            jedis = getJedis();
            for (T t : values) {
                if (t instanceof CharSequence) {
                    jedis.rpush(key, t.toString());
                } else {
                    jedis.rpush(key, JSON.toJSONString(t));
                }
            }
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Each value is pushed to the head separately, so the final order is reversed: lpush(key, a,
     * b) leaves b in front of a at the head of the list.
     */
    @SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
    @Override
    public <T> void lpush(String key, T... values) throws DataLoadException {
        if (values == null || values.length == 0) {
            return;
        }
        Jedis jedis = null;
        try {
            jedis = getJedis();
            for (T t : values) {
                if (t instanceof CharSequence) {
                    jedis.lpush(key, t.toString());
                } else {
                    jedis.lpush(key, JSON.toJSONString(t));
                }
            }
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Length of the list; Redis returns 0 for a missing key.
     */
    @Override
    public Long llen(String key) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            return jedis.llen(key);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Overwrites the element at index, with negative indexes counting from the tail; Redis fails
     * for an out-of-range index or a missing key, which surfaces as DataLoadException.
     */
    @Override
    public void lset(String key, long index, Object value) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();

            if (value instanceof CharSequence) {
                jedis.lset(key, index, (String)value);
            } else {
                jedis.lset(key, index, JSON.toJSONString(value));
            }
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Returns the raw element when clazz is String; any other class gets it parsed from JSON. An
     * out-of-range index gives null from Jedis.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T lindex(String key, Class<T> clazz, long index) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            if (clazz == String.class) {
                return (T)jedis.lindex(key, index);
            }
            String jsonstr = jedis.lindex(key, index);
            return JSON.parseObject(jsonstr, clazz);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Keeps only the elements from start to end inclusive, using Redis indexes where negatives
     * count from the tail; ltrim(key, 0, 99) keeps the first 100.
     */
    @Override
    public void ltrim(String key, long start, long end) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            jedis.ltrim(key, start, end);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Removes the head element and returns it raw for String or parsed into clazz otherwise; the
     * element is already gone from Redis if parsing then fails.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T lpop(String key, Class<T> clazz) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            if (clazz == String.class) {
                return (T)jedis.lpop(key);
            }
            String jsonstr = jedis.lpop(key);
            return JSON.parseObject(jsonstr, clazz);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Tail counterpart of lpop, with the same String and JSON handling.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T rpop(String key, Class<T> clazz) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            if (clazz == String.class) {
                return (T)jedis.rpop(key);
            }
            String jsonstr = jedis.rpop(key);
            return JSON.parseObject(jsonstr, clazz);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * start and end are inclusive Redis indexes, so lrange(key, String.class, 0, -1) reads the
     * whole list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> lrange(String key, Class<T> clazz, int start, int end) throws DataLoadException {
        List<String> list = null;
        List<T> result = null;
        Jedis jedis = null;
        try {
            jedis = getJedis();
            list = jedis.lrange(key, start, end);
            // When the range is empty, result is still unassigned, so the method returns null
            // rather than an empty list, unlike getList and hvals.
            if (!CollectionUtils.isNotEmpty(list)) {
                return result;
            }
            if (clazz == String.class) {
                // For String the list from Jedis is returned directly without copying or parsing.
                return (List<T>)list;
            }
            result = new ArrayList<T>();
            for (String jsonstr : list) {
                result.add(JSON.parseObject(jsonstr, clazz));
            }
            return result;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Scans the values in order and adds each non-string value as JSON with its own SADD. The
     * first CharSequence found sends the whole varargs array as String[] in one SADD and returns.
     * For sadd(key, "a", "b") that is a single command adding both.
     */
    @SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
    @Override
    public <T> void sadd(String key, T... values) throws DataLoadException {
        if (values == null || values.length == 0) {
            return;
        }
        Jedis jedis = null;
        try {
            jedis = getJedis();
            for (T t : values) {
                if (t instanceof CharSequence) {
                    jedis.sadd(key, (String[])values);
                    return;
                } else {
                    jedis.sadd(key, JSON.toJSONString(t));
                }
            }
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Members are matched by their exact stored text, so a non-string value must serialize to the
     * same JSON it was added with.
     */
    @SuppressWarnings("deprecation")
    @Override
    public <T> void srem(String key, T value) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();

            if (value instanceof CharSequence) {
                jedis.srem(key, (String)value);
            } else {
                jedis.srem(key, JSON.toJSONString(value));
            }
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Membership test by exact text, using the same string-or-JSON encoding as sadd and srem.
     */
    @SuppressWarnings("deprecation")
    @Override
    public <T> Boolean sismember(String key, T value) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();

            if (value instanceof CharSequence) {
                return jedis.sismember(key, (String)value);
            } else {
                return jedis.sismember(key, JSON.toJSONString(value));
            }
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Set size; Redis returns 0 for a missing key.
     */
    @Override
    public <T> Long scard(String key) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();

            return jedis.scard(key);

        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Removes a random member, then returns it raw for String or parsed into clazz; the member is
     * already gone from Redis if parsing fails.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T spop(String key, Class<T> clazz) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            String jsonstr = jedis.spop(key);
            if (clazz == String.class) {
                return (T)jsonstr;
            }
            return JSON.parseObject(jsonstr, clazz);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Returns null for an empty or missing set rather than an empty set. For String the Jedis set
     * is returned as is; otherwise each member is parsed into a new HashSet, where members parsing
     * to equal objects collapse.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> Set<T> smembers(String key, Class<T> clazz) throws DataLoadException {
        Set<String> set = null;
        Set<T> result = null;
        Jedis jedis = null;
        try {
            jedis = getJedis();
            set = jedis.smembers(key);
            if (!CollectionUtils.isNotEmpty(set)) {
                return result;
            }
            if (clazz == String.class) {
                return (Set<T>)set;
            }
            result = new HashSet<T>();
            for (String jsonstr : set) {
                result.add(JSON.parseObject(jsonstr, clazz));
            }
            return result;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Members present in every listed set, with the same null-on-empty and parsing rules as
     * smembers.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> Set<T> sinter(Class<T> clazz, String... keys) throws DataLoadException {
        Set<String> set = null;
        Set<T> result = null;
        Jedis jedis = null;
        try {
            jedis = getJedis();
            set = jedis.sinter(keys);
            if (!CollectionUtils.isNotEmpty(set)) {
                return result;
            }
            if (clazz == String.class) {
                return (Set<T>)set;
            }
            result = new HashSet<T>();
            for (String jsonstr : set) {
                result.add(JSON.parseObject(jsonstr, clazz));
            }
            return result;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Members present in at least one listed set, with the same rules as smembers.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> Set<T> sunion(Class<T> clazz, String... keys) throws DataLoadException {
        Set<String> set = null;
        Set<T> result = null;
        Jedis jedis = null;
        try {
            jedis = getJedis();
            set = jedis.sunion(keys);
            if (!CollectionUtils.isNotEmpty(set)) {
                return result;
            }
            if (clazz == String.class) {
                return (Set<T>)set;
            }
            result = new HashSet<T>();
            for (String jsonstr : set) {
                result.add(JSON.parseObject(jsonstr, clazz));
            }
            return result;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Members of the first key's set that are absent from all later keys, so sdiff(String.class,
     * "a", "b") keeps what is in a but not in b; same rules as smembers.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> Set<T> sdiff(Class<T> clazz, String... keys) throws DataLoadException {
        Set<String> set = null;
        Set<T> result = null;
        Jedis jedis = null;
        try {
            jedis = getJedis();
            set = jedis.sdiff(keys);
            if (!CollectionUtils.isNotEmpty(set)) {
                return result;
            }
            if (clazz == String.class) {
                return (Set<T>)set;
            }
            result = new HashSet<T>();
            for (String jsonstr : set) {
                result.add(JSON.parseObject(jsonstr, clazz));
            }
            return result;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Writes one field as its string form or as JSON, replacing any value the field already had.
     */
    @SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
    @Override
    public <T> void hset(String key, String field, T value) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            if (value instanceof CharSequence) {
                jedis.hset(key, field, (String)value);
            } else {
                jedis.hset(key, field, JSON.toJSONString(value));
            }
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Encodes every entry before sending all fields in a single HMSET, so an encoding failure
     * leaves the hash untouched; null or empty maps return before a connection is borrowed.
     */
    @SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
    @Override
    public <T> void hmset(String key, Map<String, T> map) throws DataLoadException {
        if (map == null || map.size() == 0) {
            return;
        }
        Jedis jedis = null;
        try {
            jedis = getJedis();
            Map<String, String> jsonMap = null;
            for (Map.Entry<String, T> entry : map.entrySet()) {
                T value = entry.getValue();
                // The map is created on the first entry; since the input is non-empty here,
                // jsonMap is always set by the time HMSET runs.
                if (jsonMap == null) {
                    jsonMap = new HashMap<String, String>();
                }
                if (value instanceof CharSequence) {
                    jsonMap.put(entry.getKey(), value.toString());
                } else {
                    jsonMap.put(entry.getKey(), JSON.toJSONString(value));
                }
            }

            if (jsonMap != null) {
                jedis.hmset(key, jsonMap);
            }

        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * A missing key or field returns null before any parsing; otherwise String gets the raw value
     * and other classes get the parsed JSON.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T hget(String key, Class<T> clazz, String field) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            String value = jedis.hget(key, field);
            if (value == null) {
                return null;
            }
            if (clazz == String.class) {
                return (T)value;
            }
            return JSON.parseObject(value, clazz);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Jedis returns one entry per requested field in the same order, with null for missing fields;
     * an empty field list returns an empty list without contacting Redis.
     */
    @SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
    @Override
    public <T> List<T> hmget(String key, Class<T> clazz, String... fields) throws DataLoadException {
        if (fields == null || fields.length == 0) {
            return Collections.emptyList();
        }
        Jedis jedis = null;
        try {
            jedis = getJedis();
            List<String> list = jedis.hmget(key, fields);
            if (CollectionUtils.isEmpty(list)) {
                return Collections.emptyList();
            }
            if (clazz == String.class) {
                return (List<T>)list;
            }
            List<T> result = new ArrayList<T>();
            for (String jsonstr : list) {
                result.add(JSON.parseObject(jsonstr, clazz));
            }
            return result;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Number of fields in the hash; Redis returns 0 for a missing key.
     */
    @Override
    public Long hlen(String key) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            return jedis.hlen(key);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Field names only, returned as the set Jedis builds.
     */
    @Override
    public Set<String> hkeys(String key) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            return jedis.hkeys(key);
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * Values come in Redis's hash order, which carries no guarantee; an empty or missing hash
     * gives an immutable empty list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> hvals(String key, Class<T> clazz) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            List<String> list = jedis.hvals(key);
            if (CollectionUtils.isEmpty(list)) {
                return Collections.emptyList();
            }
            if (clazz == String.class) {
                return (List<T>)list;
            }
            List<T> result = new ArrayList<T>();
            for (String jsonstr : list) {
                result.add(JSON.parseObject(jsonstr, clazz));
            }
            return result;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

    /**
     * A missing or empty hash gives an immutable empty map. String returns the Jedis map directly;
     * other classes get a new HashMap with each value parsed from JSON under its field name.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> Map<String, T> hgetAll(String key, Class<T> clazz) throws DataLoadException {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            Map<String, String> map = jedis.hgetAll(key);
            if (CollectionUtils.isEmpty(map)) {
                return Collections.emptyMap();
            }
            if (clazz == String.class) {
                return (Map<String, T>)map;
            }
            Map<String, T> result = new HashMap<String, T>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                result.put(entry.getKey(), JSON.parseObject(entry.getValue(), clazz));
            }
            return result;
        } catch (Exception e) {
            returnBrokenJedis(jedis);
            throw new DataLoadException(e);
        } finally {
            returnJedis(jedis);
        }
    }

}
