package com.hikvision.swdf.core.notify.register;

import com.hikvision.swdf.core.ServiceLocator;
import com.hikvision.swdf.core.notify.protocol.ListenerProtocol;
import com.ivms6.core.util.CollectionUtils;
import com.ivms6.core.util.StringUtils;
import com.ivms6.core.util.cm.ConfigManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticConfigRegisterFactory implements IRegisterFactory {

    private static Logger log = LoggerFactory.getLogger(StaticConfigRegisterFactory.class);

    private final String NOTIFY_SECTION = "notify-regist";

    private final String PROTOCOL_SPLIT = "://";

    @Override
    public IListenerRegister createRegister(String protocol) {
        // Three names map to fixed service ids; any other name, such as "mq", is looked up as
        // "mqListenerRegister". If the lookup yields null, registListener skips the entry.
        if ("local".equals(protocol)) {
            return (IListenerRegister) ServiceLocator.findService("localListenerRegister");
        }
        if ("ws".equals(protocol)) {
            return (IListenerRegister) ServiceLocator.findService("wsListenerRegister");
        }
        if ("http".equals(protocol)) {
            return (IListenerRegister) ServiceLocator.findService("httpListenerRegister");
        }
        return (IListenerRegister) ServiceLocator.findService(protocol + "ListenerRegister");
    }


    @Override
    public void registListener() {
        //read params from configmanager
        Map<String, String> registInfoMap = ConfigManager.getSection(NOTIFY_SECTION);
        if (CollectionUtils.isEmpty(registInfoMap)) {
            log.info("no listener is configed.");
            return;
        }

        Iterator<Map.Entry<String, String>> iterator = registInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Only the value is parsed; the entry key is used only in log messages.
            ListenerProtocol protocol = initProtocol(entry.getValue());
            if (protocol == null) {
                log.warn("config is empty:" + entry.getKey());
                continue;
            }
            log.info("register Listner:" + protocol);
            String pName = protocol.getProtocol();
            if (StringUtils.isEmpty(pName)) {
                log.warn("protocol type is empty.");
                continue;
            }
            String id = protocol.getId();
            if (StringUtils.isEmpty(id)) {
                log.warn("listener's id is empty.");
                continue;
            }
            IListenerRegister register = createRegister(pName);
            if (register == null) {
                log.warn("the protocol type [" + pName + "] is not supported.");
                continue;
            }
            register.regist(protocol);
        }

    }

    /**
     * Keeps the current token in sb and uses three flags as phases. The protocol runs up to the
     * first ':', the url up to the first '?', and the rest is key=value pairs split on '=' and
     * '&'.
     */
    private ListenerProtocol initProtocol(String protocolStr) {
        if (StringUtils.isEmpty(protocolStr)) {
            return null;
        }
        if (protocolStr.contains(PROTOCOL_SPLIT)) {
            //init
            ListenerProtocol protocol = new ListenerProtocol();

            //flags
            boolean protocolStart = true;
            boolean urlStart = false;
            boolean paramStart = false;

            //temp vars
            StringBuilder sb = new StringBuilder(protocolStr.length());
            String lastKey = "";

            for (int i = 0; i < protocolStr.length(); i++) {
                char ch = protocolStr.charAt(i);
                sb.append(ch);
                if (protocolStart && ':' == ch) {
                    protocolStart = false;
                    String pName = sb.deleteCharAt(sb.length() - 1).toString();
                    protocol.setProtocol(pName);
                    // skip the "//" following the ':'
                    i = i + 2;
                    urlStart = true;
                    sb.delete(0, sb.length());
                } else if (urlStart && '?' == ch) {
                    urlStart = false;
                    String url = sb.deleteCharAt(sb.length() - 1).toString();
                    protocol.setUrl(url);
                    paramStart = true;
                    sb.delete(0, sb.length());
                } else if (paramStart && '=' == ch) {
                    lastKey = sb.deleteCharAt(sb.length() - 1).toString();
                    sb.delete(0, sb.length());
                } else if (paramStart && '&' == ch) {
                    String value = sb.deleteCharAt(sb.length() - 1).toString();
                    fillProtocolParams(protocol, lastKey, value);
                    sb.delete(0, sb.length());
                } else if (paramStart && i == protocolStr.length() - 1) {
                    String value = sb.toString();
                    fillProtocolParams(protocol, lastKey, value);
                }
            }
            return protocol;
        } else {
            log.warn("the notify regist string is wrong. Must contain subString '://'." + "protocol:" + protocolStr);
            return null;
        }
    }

    /**
     * An empty event value leaves events unset. Any other key, including the empty initial key
     * from a leading pair without '=', is stored as a generic param.
     */
    private void fillProtocolParams(ListenerProtocol protocol, String lastKey, String value) {
        if ("id".equals(lastKey)) {
            protocol.setId(value);
        } else if ("event".equals(lastKey)) {
            if (!StringUtils.isEmpty(value)) {
                List<String> eventList = CollectionUtils.toList(value);
                protocol.setEvents(eventList);
            }
        } else {
            protocol.addParam(lastKey, value);
        }
    }


}
