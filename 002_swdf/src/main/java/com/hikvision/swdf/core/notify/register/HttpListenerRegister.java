/*
 * Registers HTTP listeners described by a ListenerProtocol with NotifyManager, so that later
 * events reach the protocol's URL. regist wraps the protocol in a new HttpNotifier, checks that it
 * has events, then registers that one notifier under each event name.
 */
package com.hikvision.swdf.core.notify.register;

import com.hikvision.swdf.core.notify.Notifiable;
import com.hikvision.swdf.core.notify.NotifyManager;
import com.hikvision.swdf.core.notify.protocol.ListenerProtocol;
import com.ivms6.core.util.CollectionUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpListenerRegister implements IListenerRegister {
    private static Logger log = LoggerFactory.getLogger(HttpListenerRegister.class);

    @Override
    public void regist(ListenerProtocol protocol) {
        Notifiable l = getListener(protocol);
        if (l == null) {
            log.warn("can't find notifiable bean which name is '" + protocol.getId() + "'.");
            return;
        }
        List<String> events = protocol.getEvents();
        if (CollectionUtils.isEmpty(events)) {
            log.warn("the protocol does not contain the event.");
            return;
        }
        // The same notifier instance is registered for every event, so an event list of two names
        // gives two registrations sharing one object.
        for (String e : events) {
            NotifyManager.registerListener(e, l);
        }
    }

    private Notifiable getListener(ListenerProtocol protocol){
        return new HttpNotifier(protocol);
    }
}
