/*
 * Callback contract whose implementers receive node information as an XML string.
 */
package com.hikvision.swdf.ws;

public interface IRemoteConfigObserver {
    public void remoteCfgNotify(String nodeInfoXml);
}
