/*
 * Base type for cached entities: subclasses supply the key that forms the primary-key part of the
 * storage key, and the runtime class name is exposed as an XML attribute.
 */
package com.hikvision.cms.cache.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 缓存数据基本数据实体<br>
 * 缓存的实体以key对应xml格式的String存储
 */
public abstract  class CacheBaseDto implements Serializable {
	private static final long serialVersionUID = -3993512334681176810L;
	
	/**
	 * 获取缓存的主键，主要用于生成缓存的key的主键部分
	 * @return
	 */
	public abstract Object getKey();
	
	@XmlAttribute
	public String getClassName() {
		return this.getClass().getName();
	}
	

}
