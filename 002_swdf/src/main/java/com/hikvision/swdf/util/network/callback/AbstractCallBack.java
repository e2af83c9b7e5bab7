/*
 * Base callback that keeps its registration time, its timeout (starting at DEFAULT_TIMEOUT) and
 * its connection, and ignores attachments. MinaConnectionManager compares the timeout and
 * registration time to drop expired callbacks.
 */
package com.hikvision.swdf.util.network.callback;

import com.hikvision.swdf.util.network.IConnection;

public abstract class AbstractCallBack implements ICallBack {

	private long registTime = 0;

	private long timeout = DEFAULT_TIMEOUT;

	private IConnection conn;
	
	@Override
	public long getRegistTime() {
		return registTime;
	}

	@Override
	public long getTimeout() {
		return timeout;
	}

	@Override
	public void setRegistTime(long registTime) {
		this.registTime = registTime;
	}

	@Override
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Always null, since setAttachment stores nothing.
	 */
	@Override
	public Object getAttachment() {
		return null;
	}

	@Override
	public void setAttachment(Object attach) {
	}

	@Override
	public IConnection getConn() {
		return conn;
	}

	@Override
	public void setConn(IConnection conn) {
		this.conn = conn;
	}
	
}
