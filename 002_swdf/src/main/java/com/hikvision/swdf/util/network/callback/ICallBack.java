/*
 * Declares a callback that receives results through invoke, together with a timeout, a
 * registration time, an attachment object and the connection it belongs to.
 */
package com.hikvision.swdf.util.network.callback;

import com.hikvision.swdf.util.network.IConnection;

public interface ICallBack {

	public static final long DEFAULT_TIMEOUT = 30 * 1000;

	public void invoke(Object results);

	public long getTimeout();

	public void setTimeout(long timeout);

	public long getRegistTime();

	public void setRegistTime(long registTime);

	public Object getAttachment();

	public void setAttachment(Object attach);
	
	public IConnection getConn();

	public void setConn(IConnection conn);

}
