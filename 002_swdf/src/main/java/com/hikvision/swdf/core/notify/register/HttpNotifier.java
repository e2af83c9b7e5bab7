/*
 * Sends event notifications as HTTP POST requests to the address held in a ListenerProtocol. The
 * identity is read from and written to that protocol, so the protocol must be set, through the
 * constructor or setProtocol, before any method runs. Each call to notifys opens its own
 * connection and closes it again.
 */
package com.hikvision.swdf.core.notify.register;

import com.hikvision.swdf.core.notify.Notifiable;
import com.hikvision.swdf.core.notify.protocol.ListenerProtocol;

import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpNotifier implements Notifiable {

    private static Logger log = LoggerFactory.getLogger(HttpNotifier.class);

    /**
     * Shared with the registering code; setIdentify changes this object itself, not a copy held
     * here.
     */
    private ListenerProtocol protocol;

    public HttpNotifier() {

    }

    public HttpNotifier(ListenerProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public String getIdentify() {
        return protocol.getId();
    }

    @Override
    public void setIdentify(String identify) {
        // Changes the id on the protocol object, so later notification URLs use the new id.
        protocol.setId(identify);
    }

    @Override
    public void notifys(String event) {
        //build url
        String urlStr = "http://" + protocol.getUrl() + "?event=" + event + "&id=" + protocol.getId();
        HttpURLConnection httpUrlConnection = null;
        try {
            log.info("send http notify,target:{},event:{},id:{},protocol Id:{}",
                    urlStr, event, getIdentify(), protocol.getId());
            //create url connection
            URL url = new URL(urlStr);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setUseCaches(false);
            // Connect and read each wait up to 5000 ms, so one notification can block the caller
            // for about ten seconds at most.
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setReadTimeout(5000);
            httpUrlConnection.connect();

            //get response
            int resCode =  httpUrlConnection.getResponseCode();
            // Only 200 counts as success; any other code is logged and nothing else is done.
            if (resCode == HttpURLConnection.HTTP_OK){
                log.info("send notify successfully");
            } else {
                log.info("send notify error,resCode is {}",resCode);
            }

        } catch (Exception e) {
            log.error("call ws to notify listener " + protocol.getId() + " fail.", e);
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    public ListenerProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(ListenerProtocol protocol) {
        this.protocol = protocol;
    }
}
