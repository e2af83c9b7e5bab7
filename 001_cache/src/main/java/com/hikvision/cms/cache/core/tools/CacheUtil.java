package com.hikvision.cms.cache.core.tools;

import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.common.CacheConstants.DATA_TYPE;
import com.hikvision.cms.cache.core.exception.CacheConnectException;

public class CacheUtil
{
    /**
     * 自动获取部署id和类型的缓存<br/>
     * 默认部署id为当前应用的部署id，缓存类型为{@link com.hikvision.cms.cache.core.common.CacheConstants.DATA_TYPE#SESSION}<br/>
     * 
     * @param key 缓存对应的key
     * @return Object 获取的缓存对象
     * @throws CacheConnectException
     */
    public static Object get(String key) throws CacheConnectException {
        return CacheConnectFactory.getCache().get(KeyUtil.getKeyPre() + key);
    }

    /**
     * 自动获取部署id的缓存<br/>
     * 默认部署id为当前应用的部署id，缓存类型为指定类型<br/>
     * 
     * @param key 缓存对应的key
     * @param type 指定的缓存类型
     * @return Object 获取的缓存对象
     * @throws CacheConnectException
     */
    public static Object get(String key, DATA_TYPE type) throws CacheConnectException {
        return CacheConnectFactory.getCache().get(KeyUtil.getKeyPre(type) + key);
    }

    /**
     * 获取对应部署id的缓存<br/>
     * 缓存类型为{@link com.hikvision.cms.cache.core.common.CacheConstants.DATA_TYPE#SESSION}<br/>
     * 
     * @param deployId 部署id
     * @param key 缓存对应的key
     * @return Object 获取的缓存对象
     * @throws CacheConnectException
     */
    public static Object get(String deployId, String key) throws CacheConnectException {
        return CacheConnectFactory.getCache(deployId).get(KeyUtil.getKeyPre(deployId) + key);
    }

    /**
     * 获取对应部署id和类型的缓存<br/>
     * 
     * @param deployId 部署id
     * @param key 缓存对应的key
     * @param type 指定的缓存类型
     * @return Object 获取的缓存对象
     * @throws CacheConnectException
     */
    public static Object get(String deployId, String key, DATA_TYPE type)
            throws CacheConnectException {
        return CacheConnectFactory.getCache(deployId).get(KeyUtil.getKeyPre(deployId, type) + key);
    }
    
    /**
     * 按完整key（不加前缀）从当前应用的缓存中取值
     * @param key
     * @throws CacheConnectException
     */
    public static Object getKey(String key)
            throws CacheConnectException 
    {
    	return CacheConnectFactory.getCache().get(key);
    }
    
    
    /**
     * 按完整key（不加前缀）从指定部署id的缓存中取值
     * 
     * @param deployId
     * @param key
     * @throws CacheConnectException
     */
    public static Object getKey(String deployId, String key)
            throws CacheConnectException 
    {
    	return CacheConnectFactory.getCache(deployId).get(key);
    }

    
    /**
     * 根据key往当前部署id、缓存类型为{@linkplain com.hikvision.cms.cache.core.common.CacheConstants.DATA_TYPE#SESSION}的缓存中set值
     * 默认服务为当前应用
     * @param key
     * @param value
     * @throws CacheConnectException
     */
    public static void set(String key, Object value)
            throws CacheConnectException {
        CacheConnectFactory.getCache().set(KeyUtil.getKeyPre() + key, value);
    }

    /**
     * 根据key往指定部署id的服务，缓存类型为{@linkplain com.hikvision.cms.cache.core.common.CacheConstants.DATA_TYPE#SESSION}set值
     * 
     * @param deployId
     * @param key
     * @param value
     * @throws CacheConnectException
     */
    public static void set(String deployId, String key, Object value)
            throws CacheConnectException {
        CacheConnectFactory.getCache(deployId).set(KeyUtil.getKeyPre(deployId) + key, value);
    }

    /**
     * 根据key往当前部署id、缓存类型为指定类型的缓存中set值
     * 默认服务为当前应用
     * @param key
     * @param value
     * @param type 缓存类型
     * @throws CacheConnectException
     */
    public static void set(String key, Object value, DATA_TYPE type)
            throws CacheConnectException {
        CacheConnectFactory.getCache().set(KeyUtil.getKeyPre(type) + key, value);
    }

    /**
     * 根据key往指定部署id的服务，缓存类型指定缓存中set值
     * 
     * @param deployId
     * @param key
     * @param value
     * @param type 缓存类型
     * @throws CacheConnectException
     */
    public static void set(String deployId, String key, Object value, DATA_TYPE type)
            throws CacheConnectException {
        CacheConnectFactory.getCache(deployId).set(KeyUtil.getKeyPre(deployId, type) + key, value);
    }

    /**
     * 往当前部署id、指定缓存类型的缓存中set值并设置过期时间
     * 
     * @param key
     * @param value
     * @param expire
     * @param type 缓存类型
     * @throws CacheConnectException
     */
    public static void set(String key, Object value, long expire, DATA_TYPE type)
            throws CacheConnectException {
        CacheConnectFactory.getCache().set(KeyUtil.getKeyPre(type) + key, value, expire);
    }
    /**
     * 以秒为单位设置key值的过期时间
     * 
     * @param key
     * @param value
     * @param expiry
     * @throws CacheConnectException
     */
    public static void set(String key, Object value, long expiry)
            throws CacheConnectException {
    	CacheConnectFactory.getCache().set(KeyUtil.getKeyPre()+key, value, expiry);
    }

    /**
     * 以秒为单位设置指定部署id下key值的过期时间
     * 
     * @param deployId
     * @param key
     * @param value
     * @param expiry
     * @throws CacheConnectException
     */
    public static void set(String deployId, String key, Object value, long expiry)
            throws CacheConnectException {
    	CacheConnectFactory.getCache(deployId).set(KeyUtil.getKeyPre(deployId)+key, value, expiry);
    }

    /**
     * 按默认部署id和默认缓存类型删除对应缓存
     * 
     * @param key
     * @throws CacheConnectException
     */
    public static void delete(String key)
            throws CacheConnectException {
        CacheConnectFactory.getCache().remove(KeyUtil.getKeyPre() + key);
    }

    /**
     * 按默认部署id和指定缓存类型删除对应缓存
     * 
     * @param key 删除缓存的key
     * @param type 指定的缓存类型
     * @throws CacheConnectException
     */
    public static void delete(String key, DATA_TYPE type)
            throws CacheConnectException {
        CacheConnectFactory.getCache().remove(KeyUtil.getKeyPre(type) + key);
    }

    /**
     * 按默认缓存类型删除对应部署id的缓存
     * 
     * @param deployId 部署id
     * @param key 删除缓存的key
     * @throws CacheConnectException
     */
    public static void delete(String deployId, String key)
            throws CacheConnectException {
        CacheConnectFactory.getCache(deployId).remove(KeyUtil.getKeyPre(deployId) + key);
    }

    /**
     * 清空当前部署id的所有缓存
     * 
     * @throws CacheConnectException
     */
    public static void clear()
            throws CacheConnectException {
        CacheConnectFactory.getCache().clear();
    }

    /**
     * 清空指定部署id的所有缓存
     * 
     * @throws CacheConnectException
     */
    public static void clear(String deployId)
            throws CacheConnectException {
        CacheConnectFactory.getCache(deployId).clear();
    }
    
    /**
     * 从缓存列表中获取集合
     * @param key key_&LE
     * @return
     * @throws CacheConnectException
     */
    public static String[] getList(String key) 
    		throws CacheConnectException 
    {
    	return CacheConnectFactory.getCache().getList(KeyUtil.getKeyPre()+key);
    }
    

    /**
     * 从指定部署id的缓存列表中获取集合
     * @param key key_&LE
     * @return
     * @throws CacheConnectException
     */
    public static String[] getList(String deployId, String key) 
    		throws CacheConnectException {
    	return CacheConnectFactory.getCache(deployId).getList(KeyUtil.getKeyPre(deployId)+key);
    }
    
    /**
     * 往list中添加元素
     * @param key key_&LE
     * @param value
     * @throws CacheConnectException
     */
    public static void addToList(String key, String value) 
    		throws CacheConnectException {
    	 CacheConnectFactory.getCache().addToList(KeyUtil.getKeyPre()+key, value);
    }
    
    /**
     * 往指定部署id的缓存list中添加元素
     * @param key key_&LE
     * @param value
     * @throws CacheConnectException
     */
    public static void addToList(String deployId, String key, String value) 
    		throws CacheConnectException {
    	 CacheConnectFactory.getCache(deployId).addToList(KeyUtil.getKeyPre(deployId)+key, value);
    }
    
    /**
     * 删指定缓存集合总value包含该元素的元素
     * @param key key_&LE
     * @param value
     */
    public static void removeFromList(String key, String value)
		throws CacheConnectException
    {
    	CacheConnectFactory.getCache().removeFromList(KeyUtil.getKeyPre()+key, value);
    }
    
    /**
     * 删指定部署id缓存集合总value包含该元素的元素
     * @param key key_&LE
     * @param value
     */
    public static void removeFromList(String deployId, String key, String value)
		throws CacheConnectException 
    {
    	CacheConnectFactory.getCache(deployId).removeFromList(KeyUtil.getKeyPre(deployId)+key, value);
    }
}
