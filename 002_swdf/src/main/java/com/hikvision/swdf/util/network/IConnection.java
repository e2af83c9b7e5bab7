package com.hikvision.swdf.util.network;

import com.hikvision.swdf.util.network.callback.ICallBack;

import java.net.SocketAddress;
import java.util.Set;

public interface IConnection {

	/**
	 * 获取连接id
	 * 
	 * @return 连接id
	 */
	long getId();

	/**
	 * 发送数据
	 * 
	 * @param message
	 * @return 发送结果
	 */
	Object write(Object message);

	/**
	 * 非阻塞发送信息
	 * 
	 * @param message
	 * @param callback
	 */
	void writeNonBlocking(Object message, ICallBack callback);

	/**
	 * 关闭该连接
	 * 
	 * @param immediately
	 *            是否立即关闭连接
	 */
	void close(boolean immediately);

	/**
	 * 是否处于连接的状态
	 * 
	 * @return 连接true，否则false
	 */
	boolean isConnected();

	/**
	 * 是否正在关闭此连接，但是尚未关闭。
	 * 
	 * @return true正在关闭，否则false
	 */
	boolean isClosing();

	/**
	 * 获取本地地址
	 * 
	 * @return 本地地址
	 */
	SocketAddress getLocalAddress();

	/**
	 * 获取远程地址
	 * 
	 * @return 远程地址。
	 */
	SocketAddress getRemoteAddress();

	/**
	 * 通过自定义key 获取属性
	 * 
	 * @param key
	 * @return
	 */
	Object getAttribute(Object key);

	/**
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	Object getAttribute(Object key, Object defaultValue);

	/**
	 * @param key
	 * @param value
	 * @return
	 */
	Object setAttribute(Object key, Object value);

	/**
	 * @param key
	 * @return
	 */
	Object removeAttribute(Object key);

	/**
	 * 获取所有属性key
	 * 
	 * @return
	 */
	Set<Object> getAttributeKeys();

}
