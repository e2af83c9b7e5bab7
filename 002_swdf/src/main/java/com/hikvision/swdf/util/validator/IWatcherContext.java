/*
 * Declares a single contract that maps a string key and an object to a returned value.
 */
package com.hikvision.swdf.util.validator;

public interface IWatcherContext {
	
	public Object getFieldValueByName(String key,Object obj);

}
