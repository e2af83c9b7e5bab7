/*
 * Hands each incoming event string to NotifyManager, queuing it and then triggering a send at
 * once.
 */
package com.hikvision.swdf.core.notify.listener;

import com.hikvision.swdf.core.notify.NotifyManager;

/**
 * a default web service listener
 */
public class DefaultWebServiceListener {
	public void notifys(String event) {
    	NotifyManager.addNotifyEvent(event);
    	NotifyManager.sendNotify();
	}
}
