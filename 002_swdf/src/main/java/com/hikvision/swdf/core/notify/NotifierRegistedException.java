/*
 * Checked exception that createNotifier in NotifyManager throws when an event name is already
 * registered; each constructor passes its message and cause straight to Exception.
 */
package com.hikvision.swdf.core.notify;

/**
 * 
 * @ClassName NotifierRegistedException
 */
public class NotifierRegistedException extends Exception {
	/**
	 *serialVersionUID
	 *long
	 */
	private static final long serialVersionUID = 7606191958807771992L;

	
	
	public NotifierRegistedException() {
		super();
	}
	
	public NotifierRegistedException(Throwable e) {
		super(e);
	}
	
	public NotifierRegistedException(String msg) {
		super(msg);
	}
	
	public NotifierRegistedException(String msg, Throwable e) {
		super(msg, e);
	}


}
