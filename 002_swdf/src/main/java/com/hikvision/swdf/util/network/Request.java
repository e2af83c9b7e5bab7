/*
 * Describes a request carrying a message, an identifier and a timeout.
 */
package com.hikvision.swdf.util.network;

public interface Request {

	long getTimeout();

	void setTimeout(long timeout);

	Object getMessage();

	void setMessage(Object message);

	String getId();
}
