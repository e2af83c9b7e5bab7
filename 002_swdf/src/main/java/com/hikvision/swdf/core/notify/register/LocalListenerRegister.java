/*
 * Registers in-process listeners with NotifyManager. regist first looks up a bean by the
 * protocol's id through ServiceLocator. If there is none, it treats the protocol's url field as a
 * class name and instantiates that class by reflection. The listener then takes the protocol's id
 * and is registered under each of the protocol's events.
 */
package com.hikvision.swdf.core.notify.register;

import com.hikvision.swdf.core.ServiceLocator;
import com.hikvision.swdf.core.notify.Notifiable;
import com.hikvision.swdf.core.notify.NotifyManager;
import com.hikvision.swdf.core.notify.protocol.ListenerProtocol;
import com.ivms6.core.util.CollectionUtils;
import com.ivms6.core.util.GenericsUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * local listener register
 */
public class LocalListenerRegister implements IListenerRegister {

    private static Logger log = LoggerFactory.getLogger(LocalListenerRegister.class);

    public Notifiable getListener(String id) {
        return (Notifiable) ServiceLocator.findService(id);

    }

    /**
     * The class must implement Notifiable and have an accessible no-argument constructor. A
     * missing class, a failed instantiation or an interface mismatch all give null instead of an
     * exception.
     */
    public Notifiable createListener(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!GenericsUtil.isImplements(clazz, Notifiable.class.getCanonicalName())) {
                return null;
            }
            return (Notifiable) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            log.warn("local class name is wrong.",e);
            return null;
        } catch (InstantiationException e) {
            log.warn("local class name is wrong.",e);
            return null;
        } catch (IllegalAccessException e) {
            log.warn("local class name is wrong.",e);
            return null;
        }
    }

    @Override
    public void regist(ListenerProtocol protocol) {
        Notifiable l = getListener(protocol.getId());
        if (l == null) {
            log.warn("can't find notifiable bean which name is '" + protocol.getId() + "'.");
            l = createListener(protocol.getUrl());
            if (l == null) {
                log.warn("can't create notifiable object which class name is '" + protocol.getUrl()+ "'.");
                return;
            }
        }

        List<String> events = protocol.getEvents();
        // An empty event list stops registration even after a new listener has been created, so
        // that instance is dropped.
        if (CollectionUtils.isEmpty(events)) {
            log.warn("the protocol does not contain the event.");
            return;
        }
        // Set before registration so that a created or looked-up listener reports the protocol's
        // id.
        l.setIdentify(protocol.getId());
        for (String e : events) {
            NotifyManager.registerListener(e, l);
        }
    }
}
