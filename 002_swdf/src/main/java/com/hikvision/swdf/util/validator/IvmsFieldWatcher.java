package com.hikvision.swdf.util.validator;

/**
 * 
 * IvmsFieldWatcher.java
 * <p>
 * 描述:IvmsFieldWatcher
 * </p>
 */
public interface IvmsFieldWatcher {

	public Object getFieldValue(String key);
	
}
