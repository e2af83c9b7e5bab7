package com.hikvision.cms.cache.core.impl;

import com.hikvision.cms.cache.core.common.CacheConstants;
import com.hikvision.cms.cache.core.tools.JaxbBinder;
import com.hikvision.cms.cache.core.tools.KeyUtil;

/**
 * {@link CacheBaseDto}缓存的基本信息,内部缓存的默认实现使用key-xml-value的格式
 *    
 * @param <T> {@link CacheBaseDto}的扩展实现类型
 * 
 */
public class CacheBaseInfo<T> implements Cloneable {
	 
	 private JaxbBinder jaxbBinder;
	 
	 private Class<T> entityClass;
	 
	 private boolean isHandleKeys;
	 
	 private CacheConstants.DATA_TYPE dataType;
	 
	 private String deployId;

	 
	 public CacheBaseInfo(Class<T> entityClass, CacheConstants.DATA_TYPE dataType, boolean isHandleKeys, String deployId) {
			super();
			this.entityClass = entityClass;
			this.jaxbBinder = new JaxbBinder(entityClass);
			this.dataType = dataType;
			this.isHandleKeys = isHandleKeys;
			this.deployId = deployId;
		}


	/*
	 * 获取缓存的前缀
	 */
	public final  String getKeyPre(){
		return KeyUtil.getKeyPre(this.deployId,this.dataType)+entityClass.getName();
	}


	/**
	 * @return the jaxbBinder
	 */
	public JaxbBinder getJaxbBinder() {
		return jaxbBinder;
	}


	/**
	 * @return the entityClass
	 */
	public Class<?> getEntityClass() {
		return entityClass;
	}


	/**
	 * @return the isHandleKeys
	 */
	public boolean isHandleKeys() {
		return isHandleKeys;
	}


	/**
	 * @return the dataType
	 */
	public CacheConstants.DATA_TYPE getDataType() {
		return dataType;
	}


	/**
	 * @return the deployId
	 */
	public String getDeployId() {
		return deployId;
	}


	/**
	 * @param deployId the deployId to set
	 */
	public void setDeployId(String deployId) {
		this.deployId = deployId;
	}


	/**
	 * @param jaxbBinder the jaxbBinder to set
	 */
	public void setJaxbBinder(JaxbBinder jaxbBinder) {
		this.jaxbBinder = jaxbBinder;
	}


	/**
	 * @param entityClass the entityClass to set
	 */
	public void setEntityClass(Class<T> entityClass) {
		this.entityClass = entityClass;
	}


	/**
	 * @param isHandleKeys the isHandleKeys to set
	 */
	public void setHandleKeys(boolean isHandleKeys) {
		this.isHandleKeys = isHandleKeys;
	}


	/**
	 * @param dataType the dataType to set
	 */
	public void setDataType(CacheConstants.DATA_TYPE dataType) {
		this.dataType = dataType;
	}

	@Override
	@SuppressWarnings("unchecked")
	public CacheBaseInfo<T> clone() {
		try {
			return (CacheBaseInfo<T>) super.clone();
		} catch (Exception e) {
			return new CacheBaseInfo<T>(this.entityClass, this.dataType,this.isHandleKeys, deployId);
		}
	}
}
