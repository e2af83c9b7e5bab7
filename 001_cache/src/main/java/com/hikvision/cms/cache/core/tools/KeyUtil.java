/*
 * Builds and reads cache keys shaped as deploy name, #, DATA_TYPE ordinal, #, then the caller's
 * key. The getKeyPre variants differ only in whether the deploy name comes from the current
 * application or from a given deployId, and whether the type is SESSION or given. hasPersistence
 * and isSession read the type back from the second #-separated segment, and for every input one
 * returns the negation of the other.
 */
package com.hikvision.cms.cache.core.tools;

import com.hikvision.cms.cache.core.CacheConnectFactory;
import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.common.CacheConstants.DATA_TYPE;

public class KeyUtil
{
    
    /**
     * split treats its argument as a regular expression; # has no special meaning there, while $
     * below is only used with lastIndexOf.
     */
    public static final String KEY_SPLIT_S = "#";
    public static final String KEY_SPLIT_D = "$";
    public static final String KEY_SPLIT_KEY = "k";
    /**
     * 根据key判断数据是否需要持久化<br/>
     * 依据key中第一个#后跟着的数据类型<br/>
     * @param key
     * @return true 需要持久化 false 不需要持久化
     */
    public static boolean hasPersistence(String key){
        // Null or empty keys count as persistent.
        if(key==null||key.equals("")){
            return true;
        }
        // For web#3#user the second segment is 3, compared as text with SESSION's ordinal; a key
        // without # yields one segment and counts as persistent.
        String[] keyItems = key.split(KEY_SPLIT_S);
        if(keyItems!=null&&keyItems.length>=2){
            String dataType = keyItems[1];
            if(dataType.equals((DATA_TYPE.SESSION.ordinal()+""))){
                return false;
            }
        }
        return true;
    }
    
    /**
     * 是否是会话数据
     * @param key
     * @return
     */
    public static boolean isSession(String key){
        if(key==null||key.equals("")){
            return false;
        }
        String[] keyItems = key.split(KEY_SPLIT_S);
        if(keyItems!=null&&keyItems.length>=2){
            String dataType = keyItems[1];
            if(dataType.equals((DATA_TYPE.SESSION.ordinal()+""))){
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取当前应用部署id和数据类型为SESSION的缓存key前缀
     * @return 缓存key前缀
     */
    public static String getKeyPre(){
        // The type is written as its enum ordinal, so reordering the DATA_TYPE constants changes
        // which type existing keys decode to.
        return CacheConnectFactory.getDeployName()+KEY_SPLIT_S+DATA_TYPE.SESSION.ordinal()+KEY_SPLIT_S;
    }
    
    /**
     * 获取当前应用部署id和指定数据类型的缓存key前缀
     * @param dataType 指定的数据类型
     * @return 缓存key前缀
     */
    public static String getKeyPre(DATA_TYPE dataType){
        return CacheConnectFactory.getDeployName()+KEY_SPLIT_S+dataType.ordinal()+KEY_SPLIT_S;
    }
    
    /**
     * 获取默认缓存数据类型指定服务部署id的缓存key前缀
     * @param deployId 服务部署id
     * @return 缓存key前缀
     */
    public static String getKeyPre(String deployId){
        return CacheConnectFactory.getDeployName(deployId)+KEY_SPLIT_S+DATA_TYPE.SESSION.ordinal()+KEY_SPLIT_S;
    }
    
    /**
     * 获取指定缓存数据类型指定服务部署id的缓存key前缀
     * @param deployId 服务部署id
     * @param dataType 指定的数据类型
     * @return 缓存key前缀
     */
    public static String getKeyPre(String deployId,DATA_TYPE dataType){
        return CacheConnectFactory.getDeployName(deployId)+KEY_SPLIT_S+dataType.ordinal()+KEY_SPLIT_S;
    }

    /**
     * 获取唯一对象key
     * @param fullKey 完整keyString
     * @return 对象缓存key
     */
    public static String getObjectKey(String fullKey){
        // Returns the text after the last $; with no $, lastIndexOf gives -1 and the whole key is
        // returned, while a$b$c gives c.
        return fullKey.substring(fullKey.lastIndexOf(KEY_SPLIT_D)+1);
    }
    
    /**
     * 判断key是否以_&SB结尾
     * @param key
     * @return boolean 是则true，否则false
     */
    public static boolean isStandByKey(String key){
    	// Null or empty keys are never standby keys.
    	if(key != null && !key.isEmpty()){
    		return key.endsWith(CacheConstants.CACHE_KEY_STANDBY);
    	}
    	return false;
    }
    
    /**
     * 判断key是否为key与list的键值绑定结构（以_&LE结尾）
     * @param key
     * @return boolean 是则true，否则false
     */
    public static boolean isListKey(String key){
    	if(key != null && !key.isEmpty()){
    		return key.endsWith(CacheConstants.CACHE_KEY_LIST);
    	}
    	return false;
    }
}
