/*
 * Extends the basic store contract with key management (existence, rename, key patterns, time to
 * live), typed object storage, and list, set and hash operations whose names follow Redis
 * commands. Read methods take a Class<T> that tells the implementation which type to convert
 * stored data back into. Write methods return nothing, so a failure is reported only through
 * DataLoadException.
 */
package com.hikvision.cms.cache.manager;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Because it extends IDataStore, an implementation can also be assigned to any of DataManager's
 * store fields.
 */
public interface IDataStoreForCollection extends IDataStore{

    //common method
    public Boolean exsit(String key) throws DataLoadException;

    /**
     * Returns void, so a rename that fails can only be reported by throwing.
     */
    public void rename(String oldKey,String newKey) throws DataLoadException;

    public Set<String> keys(String pattern) throws DataLoadException;

    public Long ttl(final String key) throws DataLoadException;


///SERIAL
    public void setObjectForGeneric(final String key, final Object value) throws DataLoadException;

    public void setObjectForGeneric(final String key, final Object value, final long exp) throws DataLoadException;

    /**
     * The clazz argument names the type that a value written by setObjectForGeneric should be read
     * back as.
     */
    public <T> T getObjectForGeneric(final String key, final Class<T> clazz) throws DataLoadException;


    ///list
    public <T> List<T> getList(final String key, final Class<T> clazz) throws DataLoadException;

    public <T> Set<T> getSet(final String key, final Class<T> clazz) throws DataLoadException;

    /**
     * Varargs lets several values be appended in one call; lpush below does the same at the head.
     */
    public <T> void rpush(final String key, final T... values) throws DataLoadException;

    public <T> void lpush(final String key, final T... values) throws DataLoadException;

    public Long llen(final String key) throws DataLoadException;

    public void lset(final String key, final long index, final Object value) throws DataLoadException;

    public <T> T lindex(final String key, final Class<T> clazz, final long index) throws DataLoadException;

    public void ltrim(final String key, final long start, final long end) throws DataLoadException;

    public <T> T lpop(final String key, final Class<T> clazz) throws DataLoadException;

    public <T> T rpop(final String key, final Class<T> clazz) throws DataLoadException;

    /**
     * start and end are int here, while lindex and ltrim take long, so callers holding long
     * indexes must narrow them.
     */
    public <T> List<T> lrange(final String key, final Class<T> clazz, final int start, final int end) throws DataLoadException;


   ///set
    public <T> void sadd(final String key, final T... members) throws DataLoadException;

    public <T> void srem(final String key, final T member) throws DataLoadException;

    public <T> Boolean sismember(final String key, final T member) throws DataLoadException;

    /**
     * The type parameter T does not appear in the parameters or result, so callers never need to
     * supply it.
     */
    public <T> Long scard(final String key) throws DataLoadException;

    public <T> T spop(final String key, final Class<T> clazz) throws DataLoadException;

    public <T> Set<T> smembers(final String key, final Class<T> clazz) throws DataLoadException;

    /**
     * clazz comes first in sinter, sunion and sdiff because the varargs keys parameter must be
     * last.
     */
    public <T> Set<T> sinter(final Class<T> clazz, final String... keys) throws DataLoadException;

    public <T> Set<T> sunion(final Class<T> clazz, final String... keys) throws DataLoadException;

     public <T> Set<T> sdiff(final Class<T> clazz, final String... keys) throws DataLoadException;

    ///hash

    public <T> void hset(final String key, final String field, final T value) throws DataLoadException;

    public <T> void hmset(final String key, final Map<String, T> map) throws DataLoadException;

    public <T> T hget(String key, Class<T> clazz, String field) throws DataLoadException;

    public <T> List<T> hmget(String key, Class<T> clazz, String... fields) throws DataLoadException;

    public Long hlen(String key) throws DataLoadException;

    /**
     * Field names come back as plain strings with no conversion, unlike hvals and hgetAll, which
     * convert values through clazz.
     */
    public Set<String> hkeys(String key) throws DataLoadException;

    public <T> List<T> hvals(String key, Class<T> clazz) throws DataLoadException;

    public <T> Map<String, T> hgetAll(String key, Class<T> clazz) throws DataLoadException;

}
