package com.hikvision.cms.cache.core.common;

public class CacheConstants {
	/**
	 * 匹配类型<br>
	 * EQ=等于的比较
	 * NOT_EQ=不等于的比较
	 * LIKE=模糊
	 * NOT_LIKE=不属于该模糊
	 */
	public static enum MATCH_TYPE {EQ, NOT_EQ,LIKE,NOT_LIKE};
	
	
	/**
	 * 缓存数据类型，用于指定其工作模式{@link CacheBaseImpl#getDataType()}<br>
	 * SESSION-存放于session；<br>
	 * TEMP-临时数据；<br>
	 * DB-数据库的副本；<br>
	 * FILE-各类文件信息；<br>
	 * OTHER-其他数据
	 */
	public static enum DATA_TYPE {SESSION, TEMP, DB, FILE, OTHER};
	
	/**
	 * 缓存字符串前缀
	 */
	public static final String CACHE_STRING_START = "^";
	/**
	 * 缓存字符串后缀
	 */
	public static final String CACHE_STRING_END = "$";
	
	/**
	 * 新建session
	 */
	public static final String SESSION_NEW = "newcreate";
	
	
	/**
	 * 配置文件目录
	 */
	public static final String CACHE_CONFIG_FOLDER = "conf";
	
	/**
	 * 备用用key
	 */
	public static final String CACHE_KEY_STANDBY = "_&SB";
	/**
	 * 记录keys的key
	 */
	public static final String CACHE_KEY_LIST = "_&LE";
}
