/*
 * Common contract for a cache backend: store, read and remove string or object values by key. Each
 * operation optionally takes an expiry and a CacheConstants.DATA_TYPE. Writes and removals report
 * a boolean, and failures arrive as DataLoadException. The constants describe the size limit,
 * block length and marker prefix used when large values are stored in blocks.
 */
package com.hikvision.cms.cache.manager;

import com.hikvision.cms.cache.core.common.CacheConstants;

/**
 * <p>
 * 数据存储的统一接口
 * </p>
 */
public interface IDataStore {

    /**
     * 可以支持的最大大小
     */
    public static final int XML_MAX_LENGTH = 1000000;

    /**
     * 分块存储时的大小准备
     */
    public static final int BLOCK_LENGTH = 1000;

    /**
     * 标志大对象已经分块存储
     */
    public static final String BIG_DATA_FLAG = "DATA_BLOCK_COUNT_";


    public boolean set(String key, String value) throws DataLoadException;

    public boolean set(String key, String value, CacheConstants.DATA_TYPE type) throws DataLoadException;

    public boolean set(String key, String value, long exp) throws DataLoadException;

    public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type) throws DataLoadException;

    public String get(String key) throws DataLoadException;

    public String get(String key, CacheConstants.DATA_TYPE type) throws DataLoadException;

    public boolean remove(String key) throws DataLoadException;

    public boolean remove(String key, CacheConstants.DATA_TYPE type) throws DataLoadException;

    public boolean setObject(String key, Object value) throws DataLoadException;

    public boolean setObject(String key, Object value, long exp) throws DataLoadException;

    public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type) throws DataLoadException;

    public boolean setObject(String key, Object value, long exp, CacheConstants.DATA_TYPE type) throws DataLoadException;

    /**
     * DataManager still forwards to both deprecated getObject overloads, so implementations must
     * keep supporting them.
     */
    @Deprecated
    public Object getObject(String key) throws DataLoadException;

    @Deprecated
    public Object getObject(String key, CacheConstants.DATA_TYPE type) throws DataLoadException;
}
